package com.renrolia.mobbsign.repackage;

import android.graphics.Bitmap;
import android.graphics.Rect;

public abstract class BitmapUtils {
    /**
     * Clamps the rect to the bitmap before cropping; the names w, h, l, t hold left, top, right
     * and bottom respectively.
     */
    protected static Bitmap cropBitmap(Rect dirtyRect, Bitmap bitmap) {
        float w = dirtyRect.left;
        float h = dirtyRect.top;
        float l = dirtyRect.right;
        float t = dirtyRect.bottom;

        float dirtyW = dirtyRect.width();
        float dirtyH = dirtyRect.height();

        if (dirtyRect.left < 0)
            w = 0;

        if (dirtyRect.right > bitmap.getWidth())
            l = bitmap.getWidth();

        if (dirtyRect.top < 0)
            h = 0;

        if (dirtyRect.bottom > bitmap.getHeight())
            t = bitmap.getHeight();

        // An empty or inverted rect gives a zero or negative size and createBitmap throws.
        return Bitmap.createBitmap(bitmap, (int) w, (int) h, (int) (l - w), (int) (t - h));
    }

    /**
     * Tries to recycle a bitmap
     * @param bitmap to recycle
     */
    public static void recycleBitmap(Bitmap bitmap){
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
