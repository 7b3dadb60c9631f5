/*
 * Builds each service of the factory interface lazily on its first request and returns that same
 * instance afterwards, with all of them sharing the application context taken in the constructor.
 * The kiosk manager also gets a listener that reapplies its configuration whenever a named error
 * arrives and logs whether that succeeded. Fields are protected, so a subclass can read or preset
 * them, and a field that is already set is never replaced.
 */
package com.ralvavan.afdptemplatemodule.factory;

import android.content.Context;
import android.util.Log;

import com.ralvavan.afdptemplatemodule.TemplatePreferences;
import com.ralvavan.afdptemplatemodule.ui.redeem.RedeemDialogContract;
import com.ralvavan.afdptemplatemodule.ui.redeem.RedeemDialogPresenter;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.callback.BooleanListener;
import com.ralvavan.dp.kioskwidgets.manager.BaseKioskManager;
import com.ralvavan.dp.kioskwidgets.manager.ContentMarker;
import com.ralvavan.dp.kioskwidgets.manager.KioskListener;
import com.ralvavan.dp.kioskwidgets.manager.KioskManager;

public class KioskControllerFactoryImpl implements KioskControllerFactory {

    protected Context appContext;

    protected KioskManager kioskController;
    protected AnalyticsDispatcherInterface analytics;
    protected RedeemDialogContract redeemController;
    protected TemplatePreferences appSettings;

    public KioskControllerFactoryImpl(Context appContext) {
        // Only the application context is kept, so the long-lived services built here do not hold
        // on to whatever activity or other context was passed in.
        this.appContext = appContext.getApplicationContext();
    }

    @Override
    public KioskManager getKioskController() {
        // The listener below is added only when the manager is first created, so repeated calls
        // never stack listeners.
        if (kioskController == null) {
            kioskController = new BaseKioskManager(appContext);
            kioskController.addListener(new KioskListener() {
                // Content markers and plain errors are ignored by this listener.
                @Override
                public void setListener(ContentMarker contentMarker) {
                }

                @Override
                public void onError(ConnectionError connectionError) {

                }

                @Override
                public void onNamedError(String nameError, ConnectionError connectionError) {
                    // Any named error, whatever its name, makes the manager reapply its
                    // configuration; the result goes only to the debug log.
                    kioskController.applyConfig(new BooleanListener() {
                        @Override
                        public void onResult(boolean success) {
                            Log.d("KioskControllerFactory", "rights updated on login: " + success);
                        }
                    });
                }
            });
        }
        return kioskController;
    }

    @Override
    public AnalyticsDispatcherInterface getAnalytics() {
        if (analytics == null) {
            analytics = new AnalyticsDispatcherImpl(appContext);
        }
        return analytics;
    }

    @Override
    public RedeemDialogContract getRedeemController() {
        if (redeemController == null) {
            redeemController = new RedeemDialogPresenter();
        }
        return redeemController;
    }

    @Override
    public TemplatePreferences getSettings() {
        if (appSettings == null) {
            appSettings = new TemplatePreferences(appContext);
        }

        return appSettings;
    }
}
