/*
 * Stand-in for the PDF SDK's AnnotationToolbarBuilder: describes the buttons of an annotation toolbar. It keeps the
 * toolbar's tag and its buttons in order.
 */
package com.soldebex.pdf.widget.toolbar.builder;

import java.util.ArrayList;
import java.util.List;

public class AnnotationToolbarBuilder {

    private final String tag;
    private final List<ToolbarItem> toolbarItems = new ArrayList<>();

    private AnnotationToolbarBuilder(String tag) {
        this.tag = tag;
    }

    public static AnnotationToolbarBuilder withTag(String tag) {
        return new AnnotationToolbarBuilder(tag);
    }

    public AnnotationToolbarBuilder addCustomButton(int titleRes, int iconRes, int id) {
        toolbarItems.add(new ToolbarItem(null, id, false, titleRes, iconRes));
        return this;
    }

    public AnnotationToolbarBuilder addToolButton(ToolbarButtonType buttonType, int id) {
        toolbarItems.add(new ToolbarItem(buttonType, id, false, 0, 0));
        return this;
    }

    public AnnotationToolbarBuilder addToolStickyButton(ToolbarButtonType buttonType, int id) {
        toolbarItems.add(new ToolbarItem(buttonType, id, true, 0, 0));
        return this;
    }
}
