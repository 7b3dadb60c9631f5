/*
 * Gathers device and app details once, at construction: screen pixels, app version, two flags
 * persisted in the DPConnectionSharedPreferences file, and the open and deprecated UDIDs from
 * DeviceUtils. The package-private setters change a flag in memory and write it back only when the
 * value actually changes. toRequestMap turns the gathered values into the deviceInformation map
 * that the connectors send with connect, metadata and notification requests.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

    private final Context context;
    private String openUdid;
    private String deprecatedUdid;
    private String appVersionName;
    private int appVersionCode;
    private int screenWidth;
    private int screenHeight;
    private boolean newsstandCompatible;
    private boolean tester;
    private boolean hasPackageInfo;

    DeviceInfo(Context context) {
        this.context = context;

        // Measured only once, so the reported size reflects the orientation at the moment this
        // object is built.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        try {
            // Set to true first and reset in the catch, so the version fields are reported only
            // when the package lookup succeeded.
            hasPackageInfo = true;
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = pInfo.versionName;
            appVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            hasPackageInfo = false;
            e.printStackTrace();
        }

        // Shared preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences("DPConnectionSharedPreferences", Context.MODE_PRIVATE);
        // This flag is stored as a string while the tester flag is stored as a boolean;
        // parseBoolean yields true only for "true" (any case), so a missing or other value reads
        // as false.
        newsstandCompatible = Boolean.parseBoolean(sharedPreferences.getString("isNewsstandCompatible", "false"));
        tester = sharedPreferences.getBoolean("isTester", false);

        openUdid = DeviceUtils.getOpenUDID(context);
        deprecatedUdid = DeviceUtils.getDeprecatedUDID(context);
    }

    void setNewsstandCompatible(boolean nsCompatible) {
        // Skips the preference write when nothing changed; apply() writes asynchronously.
        if (newsstandCompatible != nsCompatible) {
            newsstandCompatible = nsCompatible;
            SharedPreferences sharedPrefs = context.getSharedPreferences("DPConnectionSharedPreferences", Context.MODE_PRIVATE);
            // "" + newsstandCompatible produces "true" or "false", which parseBoolean in the
            // constructor reads back.
            sharedPrefs.edit()
                    .putString("isNewsstandCompatible", "" + newsstandCompatible)
                    .apply();
        }
    }


    public boolean isTester() {
        return tester;
    }

    void setTester(boolean tester) {
        if (this.tester != tester) {
            this.tester = tester;

            SharedPreferences sharedPrefs = context.getSharedPreferences("DPConnectionSharedPreferences", Context.MODE_PRIVATE);
            sharedPrefs.edit().putBoolean("isTester", this.tester).apply();
        }
    }

    @Nullable
    public String getOpenUdid() {
        return openUdid;
    }

    @Nullable
    public String getDeprecatedUdid() {
        return deprecatedUdid;
    }

    /**
     * Clears the stored copy through DeviceUtils as well as the field, so getDeprecatedUdid
     * returns null from then on; SessionConnector calls this after a successful connect.
     */
    void clearDeprecatedUdid() {
        DeviceUtils.clearDeprecatedUDID(context);
        deprecatedUdid = null;
    }

    /**
     * Builds a new map on each call; for example, a 1080 by 1920 screen gives screenSize
     * "1080x1920", and appVersion and appBuild are left out when the package lookup failed.
     */
    Map<String, String> toRequestMap() {
        HashMap<String, String> result = new HashMap<>();
        String screenSize = screenWidth + "x" + screenHeight;
        result.put("os", "Android");
        result.put("version", getOsVersion());
        result.put("modele", getModel());
        result.put("screenSize", screenSize);
        result.put("newsstand_compatible", String.valueOf(newsstandCompatible));

        if (hasPackageInfo) {
            result.put("appVersion", appVersionName);
            result.put("appBuild", String.valueOf(appVersionCode));
        }

        return result;
    }

    // region Static Properties

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public String getPackageName() {
        return context.getPackageName();
    }


    // endregion

}
