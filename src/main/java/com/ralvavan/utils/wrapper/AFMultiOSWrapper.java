package com.ralvavan.utils.wrapper;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Android calls whose form depends on the system version, in one place.
 */
public class AFMultiOSWrapper {

    public static int getScreenOrientationLandscapeSensor() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    public static int getScreenOrientationPortraitSensor() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    /**
     * @return true when the device has a hardware menu key
     */
    public static boolean deviceHasPersistantMenuKey(Context context) {
        return ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * Shows or hides the status bar while the view is shown.
     */
    public static void setSystemUiStatusBarVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        int flags = view.getSystemUiVisibility();
        if (visible) {
            flags &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        view.setSystemUiVisibility(flags);
    }
}
