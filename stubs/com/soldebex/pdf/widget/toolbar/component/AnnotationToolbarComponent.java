/*
 * Stand-in for the PDF SDK's AnnotationToolbarComponent, the annotation toolbar placed in a parent view. It draws
 * no buttons: it keeps the toolbar description, the selected button id (-1 for none) and the click listeners, and
 * shows or hides the parent view. No user clicks it, so the listeners are kept but never called.
 */
package com.soldebex.pdf.widget.toolbar.component;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.soldebex.pdf.widget.preset.component.PresetBarViewModel;
import com.soldebex.pdf.widget.toolbar.ToolManagerViewModel;
import com.soldebex.pdf.widget.toolbar.builder.AnnotationToolbarBuilder;
import com.soldebex.pdf.widget.toolbar.builder.ToolbarItem;

import java.util.ArrayList;
import java.util.List;

public class AnnotationToolbarComponent {

    public interface AnnotationButtonClickListener {
        void onPreItemClick(ToolbarItem item, MenuItem menuItem);

        boolean onInterceptItemClick(ToolbarItem item, MenuItem menuItem);

        void onPostItemClick(ToolbarItem item, MenuItem menuItem);
    }

    private final ViewGroup parent;
    private final List<AnnotationButtonClickListener> buttonClickListeners = new ArrayList<>();
    private AnnotationToolbarBuilder toolbarBuilder;
    private int toolbarItemGravity;
    private int selectedButtonId = -1;

    public AnnotationToolbarComponent(FragmentActivity activity, AnnotationToolbarViewModel annotationToolbarViewModel,
            PresetBarViewModel presetBarViewModel, ToolManagerViewModel toolManagerViewModel, ViewGroup parent) {
        this.parent = parent;
    }

    public void inflateWithBuilder(AnnotationToolbarBuilder builder) {
        toolbarBuilder = builder;
    }

    public void setToolbarItemGravity(int gravity) {
        toolbarItemGravity = gravity;
    }

    public void addButtonClickListener(AnnotationButtonClickListener listener) {
        buttonClickListeners.add(listener);
    }

    public void selectToolbarButton(int id) {
        selectedButtonId = id;
    }

    public void show(boolean animate) {
        parent.setVisibility(View.VISIBLE);
    }

    public void hide(boolean animate) {
        parent.setVisibility(View.GONE);
    }

    public void clearState() {
        selectedButtonId = -1;
    }
}
