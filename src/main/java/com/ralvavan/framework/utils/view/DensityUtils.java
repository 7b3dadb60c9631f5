/*
 * Converts between dp, px and sp using density factors that setDisplayMetrics caches in static
 * fields, so it must run before any conversion; until then density, scaledDensity and
 * inverseDensity hold -1.
 */
package com.ralvavan.framework.utils.view;

import android.util.DisplayMetrics;

public class DensityUtils {

    static int densityDpi = 0;
    static float scaledDensity = -1f;
    static float density = -1f;
    static float inverseDensity = -1f;

    public static void setDisplayMetrics(DisplayMetrics aMetrics)
    {
        densityDpi = aMetrics.densityDpi;

        scaledDensity = aMetrics.scaledDensity;
        density = aMetrics.density;
        // Computed once so that pxToDp can multiply instead of divide.
        inverseDensity = 1.0f / density;
    }

    public static int dpToPx(int dp)
    {
        // Adding 0.5 before the int cast rounds non-negative results to nearest: 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * density + 0.5f);
    }

    public static int pxToDp(int px)
    {
        return (int) (px * inverseDensity + 0.5f);
    }

    public static int pxToDpWithScale(int px, float customDensity)
    {
        return (int) (px * 1.0f / customDensity + 0.5f);
    }

    public static int spToPx(int value){
        // Multiplies by scaledDensity. With 2, a value of 10 gives 20.
        return  (int)(value * scaledDensity + 0.5f);
    }
}
