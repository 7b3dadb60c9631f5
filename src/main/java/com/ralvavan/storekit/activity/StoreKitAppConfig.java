package com.ralvavan.storekit.activity;

import android.support.annotation.NonNull;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.color.ColorScheme;
import com.ralvavan.storekit.controller.service.issue.FragmentFactory;
import com.ralvavan.storekit.controller.service.issue.IntentFactory;
import com.ralvavan.storekit.factory.DefaultViewFactory;
import com.ralvavan.storekit.factory.ViewFactory;
import com.ralvavan.storekit.util.navigation.DefaultFragmentFactory;
import com.ralvavan.storekit.util.navigation.DefaultIntentFactory;
import com.ralvavan.storekit.util.navigation.NotificationTaskInfoFactory;

import es.rba.historianationalgeographic.android.R;

/**
 * Customization class where clients can change the initial settings of their
 * application
 * 
 */
public abstract class StoreKitAppConfig {

    /**
     * Factory used to build the task infos of push notifications
     * 
     * @return
     */
    protected abstract NotificationTaskInfoFactory createAppInitializer();

    /**
     * Factory to use to have concrete {@link IntentFactory} for this
     * application
     * 
     * @see IntentFactory
     * @return
     */
    protected IntentFactory createAccountManager() {
        return new DefaultIntentFactory();
    }

    /**
     * Factory to use to have concrete {@link FragmentFactory} for this
     * application
     * 
     * @see FragmentFactory
     * @return
     */
    protected FragmentFactory createPrefsStore() {
        return new DefaultFragmentFactory();
    }

    /**
     * Factory to use to bind the concrete {@link ViewFactory} to this
     * application
     * 
     * @see ViewFactory
     * @return
     */
    protected ViewFactory createThemeProvider() {
        return new DefaultViewFactory();
    }

    /**
     * Configure the application instance with concrete provider This method may
     * be overriden for any more configuration. You should call
     * super.configure(app) method if you override it.
     * 
     * @param app
     *            , a non null instance of StoreKitApplication instance
     */
    public void configure(@NonNull StoreKitApplication app) {
        // Each factory method is called once, and its result is stored on the application. An
        // override of configure should call this method so the factories are still installed.
        app.setIntentFactory(createAccountManager());
        app.setFragmentFactory(createPrefsStore());
        // createAppInitializer is the only factory a subclass must supply. StoreKitSetupActivity
        // reads the stored task info push factory right after configure returns.
        app.setTaskInfoPushFactory(createAppInitializer());
        app.setStoreElementFactory(createThemeProvider());
        // The colour scheme takes the primary, primary dark and primary text colour resources, in
        // that order.
        app.setKioskTheme(new ColorScheme(app.getResources().getColor(
                R.color.app_solid_primary_color),
                app.getResources()
                        .getColor(
                                R.color.app_solid_primary_dark_color),
                app.getResources()
                        .getColor(
                                R.color.app_solid_primary_text_color)));
    }

}
