/*
 * Stand-in for the PDF SDK's FreeTextCreate tool, which creates free-text annotations (type 2). It keeps the styles given to it.
 */
package com.soldebex.pdf.tools;

import com.soldebex.pdf.model.AnnotStyle;

import java.util.ArrayList;

public class FreeTextCreate implements ToolManager.Tool {

    private ArrayList<AnnotStyle> annotStyles = new ArrayList<>();

    public void setupAnnotStyles(ArrayList<AnnotStyle> annotStyles) {
        this.annotStyles = annotStyles;
    }

    @Override
    public int getCreateAnnotType() {
        return 2;
    }
}
