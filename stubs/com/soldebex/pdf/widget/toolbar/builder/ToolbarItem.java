/*
 * Stand-in for the PDF SDK's ToolbarItem: one button of a toolbar. It keeps the button's kind (null for a custom
 * button), id, whether it is sticky, and the title and icon resources of a custom button.
 */
package com.soldebex.pdf.widget.toolbar.builder;

public class ToolbarItem {

    final ToolbarButtonType buttonType;
    final int id;
    final boolean sticky;
    final int titleRes;
    final int iconRes;

    ToolbarItem(ToolbarButtonType buttonType, int id, boolean sticky, int titleRes, int iconRes) {
        this.buttonType = buttonType;
        this.id = id;
        this.sticky = sticky;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }
}
