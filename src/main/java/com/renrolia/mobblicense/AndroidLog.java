package com.renrolia.mobblicense;

import android.util.Log;

/**
 * License logger writing to the Android log.
 */
public class AndroidLog implements LicenseLogger {

    @Override
    public void warn(String tag, String message) {
        // Log.w writes at WARN priority under the given tag.
        Log.w(tag, message);
    }
}
