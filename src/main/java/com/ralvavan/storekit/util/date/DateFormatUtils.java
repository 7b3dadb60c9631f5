/*
 * Builds the date formatter for cells from the cell_date_format string resource. It turns 'Y' into
 * 'y' first, and it falls back to the default SimpleDateFormat when the resource is empty or the
 * pattern is rejected.
 */
package com.ralvavan.storekit.util.date;

import android.content.Context;
import android.text.TextUtils;

import es.rba.historianationalgeographic.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils
{
    /**
     * Returns a new formatter on every call, so callers never share one; SimpleDateFormat is not
     * thread-safe.
     */
    public static SimpleDateFormat getDateFormat(Context context)
    {
        SimpleDateFormat simpleDateFormat;

        String dateFormat = context.getResources().getString(R.string.cell_date_format);
        // 'Y' means the week year and not the calendar year.
        if (!TextUtils.isEmpty(dateFormat))
        {
            dateFormat = dateFormat.replace('Y', 'y');
        }

        try
        {
            if (TextUtils.isEmpty(dateFormat))
            {
                simpleDateFormat = new SimpleDateFormat();
            }
            else
            {
                simpleDateFormat = new SimpleDateFormat(dateFormat);
            }
        }
        catch (Exception e)
        {
            // The SimpleDateFormat constructor throws IllegalArgumentException on a bad pattern;
            // the error is printed and the default pattern is used, so a formatter is always
            // returned.
            e.printStackTrace();
            simpleDateFormat = new SimpleDateFormat();
        }

        return simpleDateFormat;
    }

    public static String formatDate (Context context, Date date)
    {
        // Reads the resource and builds a formatter each time it is called.
        return getDateFormat(context).format(date);
    }
}
