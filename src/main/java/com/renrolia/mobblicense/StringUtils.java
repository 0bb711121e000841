package com.renrolia.mobblicense;

import android.util.Base64;

public class StringUtils {


    /**
     * Will decode from Base64 the string received in param value
     *
     * @param value
     * @return
     */
    public static String decodeBase64(String  value) {

        byte[] data = Base64.decode(value, Base64.DEFAULT);

        return new String(data);

    }

    /**
     * Will encode on Base64 the string received in param value
     *
     * @param value
     * @return
     */
    public static String encodeBase64(String  value) {

        // NO_WRAP keeps the output on one line; the bytes come from the platform default charset.
        byte[] data = Base64.encode(value.getBytes(), Base64.NO_WRAP);

        return new String(data);

    }
}
