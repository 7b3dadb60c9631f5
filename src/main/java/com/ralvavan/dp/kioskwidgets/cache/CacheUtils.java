package com.ralvavan.dp.kioskwidgets.cache;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the kiosk's preference caches (reading history): written as text in one fixed format,
 * so that sorting the text sorts the dates.
 */
public class CacheUtils {

    /**
     * Year first, with milliseconds, in UTC.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static SimpleDateFormat newFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String formatDate(Date date) {
        return newFormat().format(date);
    }

    public static Date parseDate(String value) throws ParseException {
        return newFormat().parse(value);
    }

    /**
     * @return true when the value is a date written by formatDate (a cache entry), false for any
     * other preference
     */
    public static boolean isStorable(Object value) {
        if (!(value instanceof String)) {
            return false;
        }
        try {
            parseDate((String) value);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
