package com.renrolia.mobbsign.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Base64 for values sent to the JavaScript side. A null input gives null.
 */
public final class Base64Converter {

    public static String encodeByteArray(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // NO_WRAP puts the whole value on one line, with no line breaks inside the string.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * The bitmap is compressed to PNG first.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return encodeByteArray(out.toByteArray());
    }
}
