/*
 * Room type converters that store a Date as its epoch-millisecond Long and back; null maps to null
 * either way.
 */
package com.renrolia.mobbsign.repackage;

import androidx.room.TypeConverter;

import java.util.Date;

public abstract class DateConverter {

    @TypeConverter
    public static Date toDate(Long dateLong) {

        return dateLong == null ? null : new Date(dateLong);
    }

    @TypeConverter
    public static Long toTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
