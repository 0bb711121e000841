package com.renrolia.mobblicense;

import android.util.Base64;

/**
 * The license as read on Android, Base64 decoded by android.util.Base64.
 */
public class AndroidRSALicense extends AbstractRSALicense {

    @Override
    protected byte[] decodeBase64(String value) {
        // Invalid Base64 throws IllegalArgumentException, which the callers catch.
        return Base64.decode(value, Base64.DEFAULT);
    }
}
