/*
 * Stand-in for the PDF SDK's AnnotStyleDialogFragment, the dialog in which the user edits an AnnotStyle. Nothing is
 * drawn and no user edits it: it keeps the style, whether it is shown, and the listeners and options it is given.
 */
package com.soldebex.pdf.controls;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.soldebex.pdf.model.AnnotStyle;

public class AnnotStyleDialogFragment {

    public static class Builder {

        private final AnnotStyle annotStyle;

        public Builder(AnnotStyle annotStyle) {
            this.annotStyle = annotStyle;
        }

        public AnnotStyleDialogFragment build() {
            return new AnnotStyleDialogFragment(annotStyle);
        }
    }

    private final AnnotStyle annotStyle;
    private boolean showing;
    private boolean canShowRichContentSwitch;
    private DialogInterface.OnDismissListener onDismissListener;
    private AnnotStyle.OnAnnotStyleChangeListener onAnnotStyleChangeListener;

    private AnnotStyleDialogFragment(AnnotStyle annotStyle) {
        this.annotStyle = annotStyle;
    }

    public void show(FragmentManager fragmentManager) {
        showing = true;
    }

    public void dismiss() {
        showing = false;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    public void setOnAnnotStyleChangeListener(AnnotStyle.OnAnnotStyleChangeListener listener) {
        onAnnotStyleChangeListener = listener;
    }

    public void setCanShowRichContentSwitch(boolean canShow) {
        canShowRichContentSwitch = canShow;
    }
}
