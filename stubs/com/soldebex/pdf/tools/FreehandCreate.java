/*
 * Stand-in for the PDF SDK's FreehandCreate tool, which creates ink annotations (type 14). It keeps the styles given to it.
 */
package com.soldebex.pdf.tools;

import com.soldebex.pdf.model.AnnotStyle;

import java.util.ArrayList;

public class FreehandCreate implements ToolManager.Tool {

    private ArrayList<AnnotStyle> annotStyles = new ArrayList<>();

    public void setupAnnotStyles(ArrayList<AnnotStyle> annotStyles) {
        this.annotStyles = annotStyles;
    }

    @Override
    public int getCreateAnnotType() {
        return 14;
    }
}
