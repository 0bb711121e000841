/*
 * Receives a touch event with signature box and touch coordinates.
 */
package com.renrolia.mobbsign.view;

import android.view.MotionEvent;

public interface SignatureBoxOnTouchListener {
    void onTouch(MotionEvent event, float signatureBoxX, float signatureBoxY, float touchX, float touchY);
}
