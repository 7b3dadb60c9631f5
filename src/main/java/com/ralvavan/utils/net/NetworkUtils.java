/*
 * Finds which kind of connection the device's active network uses, asking the system connectivity
 * service and returning an EnumSet that is empty when there is no service, no active network, or
 * it is not connected.
 */
package com.ralvavan.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.EnumSet;

/**
 * The network connections of the device.
 */
public class NetworkUtils {

    /**
     * @return the kinds of connection that are connected now (empty when there is none)
     */
    public static EnumSet<ConnectionType> getAvailableConnection(Context context) {
        EnumSet<ConnectionType> result = EnumSet.noneOf(ConnectionType.class);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return result;
        }
        // Only the active network is looked at, so the set holds at most one kind.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return result;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                result.add(ConnectionType.WIFI);
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                result.add(ConnectionType.ETHERNET);
                break;
            case ConnectivityManager.TYPE_WIMAX:
                result.add(ConnectionType.WIMAX);
                break;
            // Every other network type, including the mobile ones, is reported as MOBILE.
            default:
                result.add(ConnectionType.MOBILE);
                break;
        }
        return result;
    }
}
