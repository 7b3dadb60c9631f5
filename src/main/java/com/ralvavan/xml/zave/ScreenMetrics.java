package com.ralvavan.xml.zave;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The size of the screen, in pixels, that the zave article views lay themselves out against.
 */
public class ScreenMetrics
{
    /** The width of the screen, in pixels. */
    public static int screenWidth;

    /** The height of the screen, in pixels. */
    public static int screenHeight;

    static
    {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
