/*
 * Shows snackbars when the network drops and when a broadcast error can be retried, and calls the
 * overridable onRetryRequested when the user taps retry or the network returns. register builds
 * two receivers once and listens for system connectivity broadcasts and for local "error503Intent"
 * broadcasts. unregister removes both and dismisses the snackbars, so the two calls must come in
 * pairs. Snackbars are created lazily on getAnchorView's view and then reused; nothing is shown
 * while it returns null.
 */
package com.ralvavan.storekit.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ralvavan.dp.connection.issues.BaseConnection;
import com.ralvavan.storekit.view.SnackbarHelper;
import com.ralvavan.utils.Internet;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utility to display Snackbar related to no internet and retry action if this change.
 *
 * Do not forget to call it's {@link #register()} and {@link #unregister()} in your activity or fragment lifecycle.
 */
public abstract class ConnectivityNotifier {

    /**
     * Snackbar to retry to fetch the data
     */
    private Snackbar retrySnackbar;

    /**
     * Snackbar to inform the network lost.
     */
    private Snackbar offlineSnackbar;

    /**
     * The receiver for errors who need a retry mechanism.
     */
    private BroadcastReceiver localReceiver;

    /**
     * The reciever for connectivity change.
     */
    private BroadcastReceiver connectivityReceiver;

    private Context context;

    public ConnectivityNotifier(Context context) {
        super();
        // Keeps only the application context, so the receivers do not hold on to the activity or
        // view passed in.
        this.context = context.getApplicationContext();
    }

    private void createReceivers() {

        // Each receiver is built only once, so repeated register and unregister cycles reuse the
        // same objects.
        if (localReceiver == null) {
            localReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    showRetrySnackbar(context, intent);
                }
            };
        }

        if (connectivityReceiver == null) {
            // Starts from the connection state at creation and updates it on every broadcast. A
            // broadcast is passed on while offline, or when the connection returns after being
            // lost. Example: previous true and now true is ignored, while previous false and now
            // true calls onConnectivityChanged with true, which dismisses the offline snackbar and
            // requests a retry.
            final AtomicBoolean wasConnected = new AtomicBoolean(Internet.checkInternetConnection(context));
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    boolean connected = Internet.checkInternetConnection(context);
                    if(!connected || !wasConnected.get()) {
                        onConnectivityChanged(context, Internet.checkInternetConnection(context));
                    }
                    wasConnected.set(connected);
                }
            };
        }
    }

    public void register() {
        createReceivers();

        // Connectivity change receiver
        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        context.registerReceiver(connectivityReceiver, connectivityFilter);
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, new IntentFilter("error503Intent"));
    }

    public void unregister() {

        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must follow a register call.
        context.unregisterReceiver(connectivityReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(localReceiver);

        dismissSnackbars();
    }

    public void dismissSnackbars() {

        // The offline snackbar stays visible while the device is still without a connection.
        if (offlineSnackbar != null && Internet.checkInternetConnection(context)) offlineSnackbar.dismiss();
        if (retrySnackbar != null) retrySnackbar.dismiss();
    }

    public void onConnectivityChanged(Context context, boolean isConnected) {
        if(getAnchorView() != null) {
            if (offlineSnackbar == null) {
                offlineSnackbar = SnackbarHelper.createNoInternetSnackbar(getAnchorView(), null);
            }
            if (isConnected) {
                offlineSnackbar.dismiss();
                // A retry caused by reconnecting passes a null intent.
                onRetryRequested(context, null);
            } else {
                showSnackbar(offlineSnackbar);
            }
        }
    }

    public void showRetrySnackbar(final Context context, final Intent intent) {
        if(getAnchorView() != null) {
            if (retrySnackbar == null) {
                // The click listener captures the context and intent of the broadcast that first
                // created the snackbar; later broadcasts reuse it, so a tap always retries with
                // that first intent.
                retrySnackbar = SnackbarHelper.createOfflineErrorSnackbar(getAnchorView(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetryRequested(context, intent);
                    }
                });
            }
            // Shown only when online, since the offline snackbar covers the disconnected case.
            if (Internet.checkInternetConnection(context)) {
                showSnackbar(retrySnackbar);
            }
        }
    }

    protected void showSnackbar(Snackbar message) {
        // Skips snackbars that are already visible or queued, so repeated broadcasts do not show
        // them again.
        if (!message.isShownOrQueued()) {
            message.show();
        }
    }

    /**
     * Empty by default; subclasses override it to reload their data.
     */
    public void onRetryRequested(Context context, @Nullable Intent intent) {

    }

    public abstract View getAnchorView();
}
