/*
 * Static bitmap helpers: one crops a bitmap to a rectangle after clamping the rectangle to the
 * bitmap's edges, and one recycles a bitmap only when it is non-null and not already recycled.
 */
package com.renrolia.mobbsign.repackage;

import android.graphics.Bitmap;
import android.graphics.Rect;

public abstract class BitmapUtils {
    /**
     * Clamps the rect to the bitmap before cropping.
     */
    protected static Bitmap cropBitmap(Rect dirtyRect, Bitmap bitmap) {
        float left = dirtyRect.left;
        float top = dirtyRect.top;
        float right = dirtyRect.right;
        float bottom = dirtyRect.bottom;

        float dirtyW = dirtyRect.width();
        float dirtyH = dirtyRect.height();

        // Each edge is clamped on its own. For example, rect (-3, 10, 250, 90) on a 200x100 bitmap
        // crops from x 0 to 200 and y 10 to 90, giving 200x80.
        if (dirtyRect.left < 0)
            left = 0;

        if (dirtyRect.right > bitmap.getWidth())
            right = bitmap.getWidth();

        if (dirtyRect.top < 0)
            top = 0;

        if (dirtyRect.bottom > bitmap.getHeight())
            bottom = bitmap.getHeight();

        // If the clamped width or height is zero or less, as with a rect lying wholly outside the
        // bitmap, createBitmap throws IllegalArgumentException.
        return Bitmap.createBitmap(bitmap, (int) left, (int) top, (int) (right - left), (int) (bottom - top));
    }

    /**
     * Tries to recycle a bitmap
     * @param bitmap to recycle
     */
    public static void recycleBitmap(Bitmap bitmap){
        // The null and isRecycled checks make repeated calls, or calls with null, do nothing.
        if(bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
