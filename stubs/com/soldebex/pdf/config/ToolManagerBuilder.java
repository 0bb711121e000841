/*
 * Stand-in for the PDF SDK's ToolManagerBuilder: collects the tool modes to turn off and builds a ToolManager
 * that keeps them.
 */
package com.soldebex.pdf.config;

import androidx.fragment.app.FragmentActivity;

import com.soldebex.pdf.PDFViewCtrl;
import com.soldebex.pdf.tools.ToolManager;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class ToolManagerBuilder {

    private final Set<ToolManager.ToolMode> disabledToolModes = EnumSet.noneOf(ToolManager.ToolMode.class);

    public static ToolManagerBuilder from() {
        return new ToolManagerBuilder();
    }

    public ToolManagerBuilder disableToolModes(ToolManager.ToolMode... toolModes) {
        disabledToolModes.addAll(Arrays.asList(toolModes));
        return this;
    }

    /** Builds the tool manager; the activity may be null, and the caller attaches the result to the viewer. */
    public ToolManager build(FragmentActivity activity, PDFViewCtrl pdfViewCtrl) {
        return new ToolManager(disabledToolModes);
    }
}
