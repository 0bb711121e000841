/*
 * Stand-in for the PDF SDK's AnnotationToolbarViewModel, the state of the annotation toolbar. The stand-in toolbar
 * keeps its own state, so this keeps nothing.
 */
package com.soldebex.pdf.widget.toolbar.component;

import androidx.lifecycle.ViewModel;

public class AnnotationToolbarViewModel extends ViewModel {
}
