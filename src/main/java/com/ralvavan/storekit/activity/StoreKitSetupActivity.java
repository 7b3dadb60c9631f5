package com.ralvavan.storekit.activity;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.push.PushController2;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.impl.BaseKioskController;
import com.ralvavan.storekit.util.deeplink.StoreKitDeepLinkHandler;

import es.rba.historianationalgeographic.android.R;

/**
 * Entry activity that wires the application. It builds the controller and app config, sets the
 * push notification defaults and installs the deep-link handler.
 */
public abstract class StoreKitSetupActivity extends BaseStoreKitActivity {

    protected BaseKioskController controller;
    protected StoreKitAppConfig appConfig;

    /**
     * Create a BaseKioskController. This method is called after
     * super.onCreate(savedInstanceState).
     *
     * @return
     */
    protected abstract BaseKioskController createController();

    /**
     * Create your application configuration. This method is called after
     * controller creation.
     *
     * @return
     */
    protected abstract StoreKitAppConfig createAppConfig();

    /**
     * Create your setup view and manage all the listeners. This method is
     * called before controller setup. To set a view to your Activity, please
     * call setContentView(layoutResID) on your activity. if your ContentView
     * belongs to a ViewGroup, you can directly returns it.
     *
     * @return a valid view to display as content.
     */
    protected abstract View createContentView();

    /***
     * Should perform configuration of the application. This method is called
     * while the kiosk is being configured.
     */
    protected abstract void configureSettings();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view is created before initialize runs, so createContentView cannot use the
        // controller or appConfig yet.
        setupView();
        initialize();
    }

    /**
     * Called from onCreate(). This method creates the Controller, performs the
     * Application configuration and configures the kiosk
     */
    protected void initialize() {
        // Stops with a RuntimeException when the Application class is not a StoreKitApplication,
        // because configure needs that type.
        final Application applicationContext = (Application)getApplicationContext();
        if (applicationContext instanceof StoreKitApplication) {
            controller = createController();
            appConfig = createAppConfig();

            /* Set the application element factory */
            StoreKitApplication skApplication = (StoreKitApplication)applicationContext;
            // configure stores the task info push factory on the application. configureKiosk reads
            // it afterwards, so configure has to run first.
            appConfig.configure(skApplication);

            configureKiosk();
            registerDeepLinkHandler();
        } else {
            throw new RuntimeException("Your Application class should inherit from StoreKitApplication");
        }
    }

    private void registerDeepLinkHandler() {
        final StoreKitApplication storeKitApplication = StoreKitApplication.getInstance();
        storeKitApplication.setDeepLinkHandler(new StoreKitDeepLinkHandler());
    }

    /**
     * configureSettings runs after the title and icons are assigned, so it can replace them.
     * taskInfoFactory and displayOptions are assigned after it and override anything it sets for
     * them.
     */
    protected void configureKiosk() {
        PushController2.appTitle = getAppName();
        PushController2.largeIconRes = getNotificationIcon();
        PushController2.smallIconRes = getNotificationSmallIcon();
        configureSettings();
        PushController2.taskInfoFactory = StoreKitApplication.getInstance().getTaskInfoPushFactory();
        PushController2.displayOptions = createDefaultConfig();

        StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService().setTaskInfoFactory(StoreKitApplication.getInstance().getTaskInfoPushFactory());
    }

    protected int getNotificationSmallIcon() {
        return R.drawable.ic_notification_small;
    }

    protected int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    protected PushController2.DisplayOptions createDefaultConfig() {
        return new PushController2.DisplayOptions(SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormat.AVEPDF);
    }

    /**
     * Override this method if you want to change the application name. This
     * name will be displayed on notification banner
     *
     * @return
     */
    protected String getAppName() {
        return getResources().getString(R.string.afsmt_app_name);
    }

    protected void setupView() {
        createContentView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Registers the controller listener every time the window gains focus, so registerListener can
     * be called many times during one activity's life.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            controller.registerListener();
        }
    }

}
