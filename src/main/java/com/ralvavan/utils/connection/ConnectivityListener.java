package com.ralvavan.utils.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;
import com.ralvavan.utils.Internet;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the connectivity broadcasts and tells whether the device has a network: to the
 * listeners added here, and to the OnConnectivityChangedListener registered on the EventBus.
 * Registered on the application context by register(Context).
 */
public class ConnectivityListener extends BroadcastReceiver {

    /**
     * Told when the network comes or goes.
     */
    public interface OnConnectivityChangedListener {
        void onConnectivityChanged(boolean hasNetwork);
    }

    private static final CopyOnWriteArrayList<OnConnectivityChangedListener> listeners = new CopyOnWriteArrayList<OnConnectivityChangedListener>();

    private static ConnectivityListener receiver;

    /**
     * Starts listening to the connectivity broadcasts (once per process).
     */
    public static synchronized void register(Context context) {
        if (receiver == null) {
            receiver = new ConnectivityListener();
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static void addOnConnectivityChangedListener(OnConnectivityChangedListener listener) {
        listeners.addIfAbsent(listener);
    }

    public static void removeOnConnectivityChangedListener(OnConnectivityChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        notifyConnectivity(Internet.checkInternetConnection(context));
    }

    /**
     * Tells every listener whether the device has a network.
     */
    public static void notifyConnectivity(final boolean hasNetwork) {
        for (OnConnectivityChangedListener listener : listeners) {
            listener.onConnectivityChanged(hasNetwork);
        }
        EventBus.getInstance().dispatch(new EventHandler1<OnConnectivityChangedListener>(OnConnectivityChangedListener.class) {
            @Override
            public void handle(OnConnectivityChangedListener listener) {
                listener.onConnectivityChanged(hasNetwork);
            }
        });
    }
}
