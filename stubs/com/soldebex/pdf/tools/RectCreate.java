/*
 * Stand-in for the PDF SDK's RectCreate tool, which creates square annotations (type 4). It keeps the styles given to it.
 */
package com.soldebex.pdf.tools;

import com.soldebex.pdf.model.AnnotStyle;

import java.util.ArrayList;

public class RectCreate implements ToolManager.Tool {

    private ArrayList<AnnotStyle> annotStyles = new ArrayList<>();

    public void setupAnnotStyles(ArrayList<AnnotStyle> annotStyles) {
        this.annotStyles = annotStyles;
    }

    @Override
    public int getCreateAnnotType() {
        return 4;
    }
}
