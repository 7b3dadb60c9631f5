package com.ralvavan.framework.utils.time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Now, in epoch seconds
     *
     * @return now
     */
    public static long nowSeconds() {
        // Epoch time does not depend on the zone; UTC only affects the Calendar's fields.
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar c = Calendar.getInstance(tz);
        // Integer division truncates, so 1999 ms gives 1 second.
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Retrieve remaining time (in seconds) between now and a future timestamp
     *
     * @param futureTimestampS future time
     * @return remaining seconds (negative means already passed)
     */
    public static long remainingSeconds(long futureTimestampS) {
        // Negative once the timestamp has passed, e.g. 100 seconds ago gives -100.
        return futureTimestampS - nowSeconds();
    }

    /**
     * Return a timestamp in the future
     *
     * @param offsetS offset in seconds
     * @return the future timestamp
     */
    public static long offsetFromNow(long offsetS) {
        return nowSeconds() + offsetS;
    }

    /**
     * Format a datetime
     *
     * @param timestamp datetime, in epoch seconds
     * @return a formatted datetime, in the default locale
     */
    public static String formatDateTime(long timestamp) {
        DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
        // Seconds back to milliseconds for Date, e.g. 1 becomes 1000; formatted in the default
        // locale and time zone.
        return dateFormat.format(new Date(timestamp * 1000));
    }
}
