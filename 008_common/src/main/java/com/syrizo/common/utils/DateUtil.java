/*
 * Formats a Date as text to the minute, building a new SimpleDateFormat on each call because that
 * class is not thread-safe.
 */
package com.syrizo.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private DateUtil() {
    }

    /**
     * The date as yyyy-MM-dd HH:mm.
     */
    public static String getYYMMDDHHMMStrByDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }
}
