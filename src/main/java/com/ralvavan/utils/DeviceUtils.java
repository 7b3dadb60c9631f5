package com.ralvavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.UUID;

/**
 * Facts about the device: display size and density, phone or tablet, device identifiers and the
 * gap between the device clock and the network time.
 */
public class DeviceUtils {

    /** Smallest width in dp from which a device counts as a tablet. */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    /** Heap limit under which the device counts as having little memory. */
    private static final long LOW_MEMORY_BYTES = 64L * 1024 * 1024;

    private static final String PREFS_NAME = "DeviceUtilsPreferences";
    private static final String KEY_OPEN_UDID = "openudid";
    private static final String KEY_DEPRECATED_UDID = "udid";

    public enum DeviceType {
        PHONE,
        TABLET
    }

    /**
     * Receives the gap between the network time and the device clock.
     */
    public interface OnCheckDateDifferenceListener {
        /**
         * @param diffTime network time minus device time in ms, or -1 when unknown
         */
        void onDateDifferenceChecked(long diffTime);
    }

    /**
     * @return the size of the display in pixels
     */
    public static Point getDisplaySize(Context context) {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * @return the density of the display in dots per inch (160 for mdpi, 320 for xhdpi...)
     */
    public static int getDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * @return the smaller side of the display in dp
     */
    public static int getSmallestScreenWithDP(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Point size = getDisplaySize(context);
        return Math.round(Math.min(size.x, size.y) / metrics.density);
    }

    /**
     * Groups smallest widths as the resource qualifiers do: 0 below 360dp, 1 below 600dp (phones),
     * 2 below 720dp (7" tablets), 3 from 720dp (10" tablets).
     */
    public static int getSmallestWidthCategory(int smallestWidthDp) {
        if (smallestWidthDp < 360) {
            return 0;
        } else if (smallestWidthDp < 600) {
            return 1;
        } else if (smallestWidthDp < 720) {
            return 2;
        }
        return 3;
    }

    /**
     * @return the diagonal of the display in inches
     */
    public static float getDeviceDiagonalInches(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Point size = getDisplaySize(context);
        double width = size.x / (double) metrics.xdpi;
        double height = size.y / (double) metrics.ydpi;
        return (float) Math.sqrt(width * width + height * height);
    }

    public static DeviceType getDeviceType(Context context) {
        return getSmallestScreenWithDP(context) < TABLET_SMALLEST_WIDTH_DP ? DeviceType.PHONE : DeviceType.TABLET;
    }

    public static boolean isPhone(Context context) {
        return getDeviceType(context) == DeviceType.PHONE;
    }

    public static boolean isInPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * @return true when the heap the application may use is small
     */
    public static boolean hasLowMemory() {
        return Runtime.getRuntime().maxMemory() < LOW_MEMORY_BYTES;
    }

    /**
     * @return the identifier of this installation: made once at random and kept in the preferences
     */
    public static synchronized String getOpenUDID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String udid = preferences.getString(KEY_OPEN_UDID, null);
        if (udid == null) {
            udid = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_OPEN_UDID, udid).apply();
        }
        return udid;
    }

    /**
     * @return the identifier stored by an older version of the application, or null
     */
    public static String getDeprecatedUDID(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_DEPRECATED_UDID, null);
    }

    /**
     * Forgets the identifier stored by an older version of the application.
     */
    public static void clearDeprecatedUDID(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_DEPRECATED_UDID).apply();
    }

    /**
     * @return network time minus device time in ms, or -1 when the network time is not known
     */
    public static long getNetworkDateDifferenceSync() {
        if (Build.VERSION.SDK_INT < 33) {
            // the network time clock came with Android 13
            return -1;
        }
        try {
            return SystemClock.currentNetworkTimeClock().millis() - System.currentTimeMillis();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /**
     * Computes getNetworkDateDifferenceSync on a background thread and gives the result to the
     * listener on the main thread.
     */
    public static void getNetworkDateDifferenceAsync(final OnCheckDateDifferenceListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long difference = getNetworkDateDifferenceSync();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDateDifferenceChecked(difference);
                    }
                });
            }
        }, "NetworkDateDifference").start();
    }
}
