/*
 * Formats a Date as a year-month-day string using the device's default locale.
 */
package com.renrolia.mobbsign.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateStringConverter {

    private final static String LOG_TAG = "[DateStringConverter]";
    private static final String LICENSE_DATE_FORMAT = "yyyy-MM-dd";

    public static String dateAsStringWithFormat(Date date) {
        // Returned unchanged if formatting throws, so a failure yields an empty string and a log
        // entry instead of an exception.
        String dateFormat = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(LICENSE_DATE_FORMAT, Locale.getDefault());
            dateFormat = sdf.format( date );
        } catch (Exception ex){
            Log.e(LOG_TAG, ex.getLocalizedMessage());
        }
        return dateFormat;
    }
}
