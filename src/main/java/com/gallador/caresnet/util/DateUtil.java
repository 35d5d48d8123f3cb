package com.gallador.caresnet.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Utilities to make date API calls easier to use
 */
public abstract class DateUtil {

    /**
     * Date format used for the current date
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Gets the current date in {@code yyyy-MM-dd} format
     * @return The formatted date string
     */
    public static String getCurrentDate() {
        // Formats in the device's default time zone and locale, with zero-padded fields, so month
        // 3 is written as 03.
        return dateFormat.format(Calendar.getInstance().getTime());
    }
}
