/*
 * Stand-in for the PDF SDK's ToolManager: the tool layer of the viewer. It keeps the current tool (the pan tool,
 * which creates no annotation), the tool modes turned off by its builder and the listeners its callers register.
 * No touch input reaches it, so no other tool is chosen and the listeners are kept but never called.
 */
package com.soldebex.pdf.tools;

import android.os.Bundle;

import com.soldebex.pdf.Annot;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ToolManager {

    public interface Tool {
        int getCreateAnnotType();
    }

    public enum ToolMode {
        LINK_ACTION, RICH_MEDIA, DIGITAL_SIGNATURE, TEXT_SQUIGGLY, TEXT_STRIKEOUT, TEXT_HIGHLIGHTER, SIGNATURE,
        STAMPER, RUBBER_STAMPER, RECT_LINK, FORM_SIGNATURE_CREATE, FORM_TEXT_FIELD_CREATE, TEXT_LINK_CREATE,
        FORM_CHECKBOX_CREATE, FORM_RADIO_GROUP_CREATE, TEXT_REDACTION, CLOUD_CREATE, RULER_CREATE, CALLOUT_CREATE,
        SOUND_CREATE, FILE_ATTACHMENT_CREATE, RECT_REDACTION, PERIMETER_MEASURE_CREATE, AREA_MEASURE_CREATE,
        FORM_COMBO_BOX_CREATE, FORM_LIST_BOX_CREATE, FREE_TEXT_SPACING_CREATE, FREE_TEXT_DATE_CREATE,
        RECT_AREA_MEASURE_CREATE, SMART_PEN_INK, SMART_PEN_TEXT_MARKUP, COUNT_MEASUREMENT, ARROW_CREATE,
        POLYLINE_CREATE, POLYGON_CREATE, TEXT_UNDERLINE, TEXT_HIGHLIGHT, FREE_HIGHLIGHTER
    }

    public interface AnnotationModificationListener {
        void onAnnotationsAdded(Map<Annot, Integer> annots);

        void onAnnotationsPreModify(Map<Annot, Integer> annots);

        void onAnnotationsModified(Map<Annot, Integer> annots, Bundle extra);

        void annotationsCouldNotBeAdded(String errorMessage);

        void onAnnotationsPreRemove(Map<Annot, Integer> annots);

        void onAnnotationsRemoved(Map<Annot, Integer> annots);

        void onAnnotationsRemovedOnPage(int pageNum);
    }

    public interface QuickMenuListener {
        void onQuickMenuShown();

        void onQuickMenuDismissed();

        boolean onShowQuickMenu(QuickMenu quickMenu, Annot annot);

        boolean onQuickMenuClicked(QuickMenuItem menuItem);
    }

    private final Set<ToolMode> disabledToolModes = EnumSet.noneOf(ToolMode.class);
    private final List<AnnotationModificationListener> annotationModificationListeners = new ArrayList<>();
    // The pan tool: it creates no annotation.
    private Tool tool = () -> -1;
    private boolean quickMenuDisabled;
    private QuickMenuListener quickMenuListener;

    public ToolManager(Set<ToolMode> disabledToolModes) {
        this.disabledToolModes.addAll(disabledToolModes);
    }

    public Tool getTool() {
        return tool;
    }

    public void deselectAll() {
        // No annotation can be selected without touch input.
    }

    public void addAnnotationModificationListener(AnnotationModificationListener listener) {
        annotationModificationListeners.add(listener);
    }

    public void setDisableQuickMenu(boolean disabled) {
        quickMenuDisabled = disabled;
    }

    public void setQuickMenuListener(QuickMenuListener listener) {
        quickMenuListener = listener;
    }

    public void onClose() {
        // No tool has unfinished work to commit.
    }
}
