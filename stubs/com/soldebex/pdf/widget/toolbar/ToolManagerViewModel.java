/*
 * Stand-in for the PDF SDK's ToolManagerViewModel, which shares the ToolManager between the viewer and its toolbars.
 * It keeps the tool manager.
 */
package com.soldebex.pdf.widget.toolbar;

import androidx.lifecycle.ViewModel;

import com.soldebex.pdf.tools.ToolManager;

public class ToolManagerViewModel extends ViewModel {

    private ToolManager toolManager;

    public void setToolManager(ToolManager toolManager) {
        this.toolManager = toolManager;
    }
}
