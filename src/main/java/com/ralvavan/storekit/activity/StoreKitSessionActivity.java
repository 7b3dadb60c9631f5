/*
 * Base activity for kiosk screens that need an initialized application. onCreate, onStart,
 * onRestart and onResume first check that the application's service factory exists, and if it does
 * not, the process is relaunched and killed. Once that check passes, onCreate takes the error
 * listener and color theme from the application, colors the status bar from that theme and builds
 * the subclass's connectivity notifier. The expired session receiver and the notifier listen only
 * between onResume and onPause. A subclass may opt into a search menu item that opens the kiosk
 * search screen.
 */
package com.ralvavan.storekit.activity;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.cache.WebViewCache;
import com.ralvavan.dp.kiosksearch.activity.SearchKioskActivity;
import com.ralvavan.framework.utils.graphics.drawable.DrawableTinter;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.color.ColorPalette;
import com.ralvavan.storekit.connectivity.ConnectivityNotifier;
import com.ralvavan.storekit.controller.service.ErrorListener;
import com.ralvavan.storekit.util.FeatureFlags;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.view.SnackbarHelper;

import es.rba.historianationalgeographic.android.R;

public abstract class StoreKitSessionActivity extends AppCompatActivity {
    /**
     * Taken from the application's controller factory in onCreate; the expired session receiver
     * installs its callback on it.
     */
    private ErrorListener sessionController;
    private ColorPalette theme;
    private BroadcastReceiver expiredSessionReceiver;
    /**
     * Built by the subclass in onCreate; it may be null, so each use is guarded.
     */
    protected ConnectivityNotifier helper;

    public ColorPalette getKioskTheme(){
        return theme;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (checkAppInitialized()) {
            super.onCreate(savedInstanceState);
            this.sessionController = StoreKitApplication.getInstance().getStoreKitControllerFactory().getErrorListener();
            this.theme = StoreKitApplication.getInstance().getKioskTheme();
            registerExpiredSessionReceiver();
        }
        // applyThemeStatusBar reads the theme assigned above through getKioskTheme.
        applyThemeStatusBar();
        helper = createStoreKitHelper();
    }

    private void registerExpiredSessionReceiver() {
        // Only builds the receiver here; onResume registers it for the ExpiredSessionAction local
        // broadcast and onPause unregisters it.
        expiredSessionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // A broadcast does not act directly: it sets a callback on the session controller,
                // and the snackbar and possible restart run when that controller reports the
                // error.
                sessionController.setCallback(new ErrorListener.ErrorCallback() {
                    @Override
                    public void onError(ConnectionError connectionError) {
                        SnackbarHelper.createSnackbar(findViewById(android.R.id.content), getResources().getString(R.string.expired_session_logout_successfully), 0).show();

                        // The entry screen is relaunched only when login is forced and skipping it
                        // is off; the new-task and clear-task flags drop every activity in the
                        // current task, and the boolean extra is set true for the target to read.
                        if (FeatureFlags.isLoginForced(context) && !FeatureFlags.isSkipForceLoginEnabled(context)) {
                            Intent clearTaskIntent = StoreKitApplication.getInstance().getIntentFactory().issueIntent(context);
                            clearTaskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            clearTaskIntent.putExtra("ExpiredSessionActivityExtra", true);
                            startActivity(clearTaskIntent);
                        }
                    }
                });
            }
        };
    }

    @Override
    protected void onStart() {
        if (checkAppInitialized()) {
            super.onStart();
        }
    }

    @Override
    protected void onResume() {
        if (checkAppInitialized()) {
            super.onResume();
            configureStatusBar();
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.registerReceiver(expiredSessionReceiver, new IntentFilter("ExpiredSessionAction"));
        }
        // Registered on each resume and unregistered in onPause, so the notifier listens only
        // while the activity is in the foreground.
        if(helper != null) {
            helper.register();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewCache.getInstance().removeForContext(this);
        StoreKitUtils.clearRunningTransitions(this);
    }

    @Override
    protected void onRestart() {
        if (checkAppInitialized()) {
            super.onRestart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(expiredSessionReceiver);
        if(helper != null) {
            helper.unregister();
        }
    }

    /**
     * Restarts the app when it has not been initialized.
     */
    private boolean checkAppInitialized() {
        boolean result = true;
        // A missing service factory means the application was not set up. An alarm relaunches the
        // app's launch intent about 100 ms later through a PendingIntent, then System.exit ends
        // the process so the restart begins from scratch.
        if (StoreKitApplication.getInstance() != null && StoreKitApplication.getInstance().getKioskKitServiceFactory() == null) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            Log.e("SKGactivity", "App not initialized, the app is going to reboot; target intent : " + intent);
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
            result = false;
        }
        return result;
    }

    protected abstract ConnectivityNotifier createStoreKitHelper();

    /**
     * Passes 0 to the theme's darken method for the status bar color; runs only on API 21 or
     * later.
     */
    protected void applyThemeStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStatusBarColor(0);
        }
    }

    @TargetApi(21)
    protected void setStatusBarColor(int darken) {
        getConfiguredWindow().setStatusBarColor(getKioskTheme().darken(darken));
    }

    @TargetApi(21)
    protected void setStatusBarColorValue(int darken) {
        // Unlike setStatusBarColor, this takes the final color value directly instead of passing
        // it through the theme.
        getConfiguredWindow().setStatusBarColor(darken);
    }

    private Window getConfiguredWindow() {
        final Window window = getWindow();
        // Clearing translucent status and drawing the system bar backgrounds are both needed for
        // Window.setStatusBarColor to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        return window;
    }

    protected void configureStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (shouldShowSearchMenu()) {
            getMenuInflater().inflate(R.menu.sk_search_menu, menu);
            MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            // The search icon is tinted with the theme's text-on-primary color so it matches the
            // toolbar text.
            searchMenuItem.setIcon(DrawableTinter.tint(ContextCompat.getDrawable(this, R.drawable.ic_search_white_24dp), StoreKitApplication.getInstance().getKioskTheme().getTextOnPrimary()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Defaults to no search item; subclasses return true to show it.
     */
    protected boolean shouldShowSearchMenu() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int itemId = item.getItemId();

        // The search item opens the kiosk search activity; any other item goes to the superclass.
        if (itemId == R.id.action_search) {
            Intent intent = new Intent(StoreKitSessionActivity.this, SearchKioskActivity.class);
            startActivity(intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
