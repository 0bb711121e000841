/*
 * Stand-in for the PDF SDK's QuickMenu, the pop-up menu shown on a selected annotation. It keeps its three rows of
 * entries; removed entries leave the rows.
 */
package com.soldebex.pdf.tools;

import java.util.ArrayList;
import java.util.List;

public class QuickMenu {

    private final List<QuickMenuItem> firstRowMenuItems = new ArrayList<>();
    private final List<QuickMenuItem> secondRowMenuItems = new ArrayList<>();
    private final List<QuickMenuItem> overflowMenuItems = new ArrayList<>();

    public List<QuickMenuItem> getFirstRowMenuItems() {
        return firstRowMenuItems;
    }

    public List<QuickMenuItem> getSecondRowMenuItems() {
        return secondRowMenuItems;
    }

    public List<QuickMenuItem> getOverflowMenuItems() {
        return overflowMenuItems;
    }

    public void removeMenuEntries(List<QuickMenuItem> items) {
        firstRowMenuItems.removeAll(items);
        secondRowMenuItems.removeAll(items);
        overflowMenuItems.removeAll(items);
    }
}
