/*
 * Gathers device and environment attributes into one key/value map for statistics. A single shared
 * instance reads the screen size, language, SDK level, device type, client id, model and
 * manufacturer once, in its constructor. Each call to getParams then refreshes only the "cn"
 * connection entry before returning that same map.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.net.ConnectionType;
import com.ralvavan.utils.net.NetworkUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;

public class DeviceInfoCollector {
    private Context context;
    private String screenSize;
    private int screenWidth;
    private int screenHeight;
    /**
     * Filled once by the constructor, and afterwards only the "cn" key is rewritten. Every caller
     * of getParams receives this same map.
     */
    HashMap<String, Object> params;

    private static DeviceInfoCollector instance;

    /**
     * Creates the instance lazily. The context from the first call is kept, and contexts passed on
     * later calls are ignored.
     */
    public static DeviceInfoCollector getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoCollector(context);
        }
        return instance;
    }

    private DeviceInfoCollector(Context context) {
        this.context = context;
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // Width comes first, so a display 1080 pixels wide and 1920 high gives "1080x1920".
        screenSize = screenWidth + "x" + screenHeight;

        params = new HashMap<String, Object>();

        params.put("screenSize", screenSize);
        params.put("lng", Locale.getDefault().getDisplayLanguage());
        params.put("os", Build.VERSION.SDK_INT);
        DeviceUtils.DeviceType deviceType = DeviceUtils.getDeviceType(this.context);
        params.put("deviceType", deviceType.toString());
        params.put("idclient", DeviceUtils.getOpenUDID(this.context));
        params.put("mdl", Build.DEVICE);
        params.put("manufact", Build.MANUFACTURER);
    }

    private void addConnectionType() {
        EnumSet<ConnectionType> connectionTypes = NetworkUtils.getAvailableConnection(context);

        String connection = "";

        // EnumSet iterates in the enum's declaration order, so the order of the parts is fixed.
        // Connection types not listed in the switch add nothing.
        for (ConnectionType ct : connectionTypes) {

            switch (ct) {
                case MOBILE:
                    connection += "gsm;";
                    break;
                case WIFI:
                    connection += "wifi;";
                    break;
                case WIMAX:
                    connection += "wimax;";
                    break;
                case ETHERNET:
                    connection += "ethernet;";
                    break;
            }
        }

        // With no recognised connection the value is "offline". Otherwise the trailing ";" is
        // dropped: for example, MOBILE and WIFI build "gsm;wifi;", which becomes "gsm;wifi".
        if (connection.equals("")) {
            connection = "offline";
        } else {
            connection = connection.substring(0, connection.length() - 1);
        }

        params.put("cn", connection);
    }

    /**
     * Recomputes the connection entry on every call so it matches the current network, then
     * returns the shared map itself rather than a copy.
     */
    public HashMap<String, Object> getParams() {
        addConnectionType();
        return params;
    }
}
