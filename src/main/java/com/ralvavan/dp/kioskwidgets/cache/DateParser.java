package com.ralvavan.dp.kioskwidgets.cache;

import java.text.ParseException;
import java.util.Date;

/**
 * Reads back the dates that the kiosk's caches write (CacheUtils.formatDate), e.g. the time an
 * issue was last read.
 */
public class DateParser {

    public static Date parseDate(String value) throws ParseException {
        if (value == null) {
            throw new ParseException("no date", 0);
        }
        return CacheUtils.parseDate(value);
    }
}
