/*
 * Stand-in for the PDF SDK's ToolbarButtonType: the kinds of annotation toolbar buttons.
 */
package com.soldebex.pdf.widget.toolbar.builder;

public enum ToolbarButtonType {
    INK, ERASER, FREE_TEXT, LINE, SQUARE, CIRCLE, UNDO, REDO
}
