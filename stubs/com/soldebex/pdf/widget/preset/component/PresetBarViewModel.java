/*
 * Stand-in for the PDF SDK's PresetBarViewModel, the state of the style preset bar. The stand-in has no preset
 * bar, so it keeps nothing.
 */
package com.soldebex.pdf.widget.preset.component;

import androidx.lifecycle.ViewModel;

public class PresetBarViewModel extends ViewModel {
}
