package com.ralvavan.afdptemplatenextgen;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactory;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactory;
import com.ralvavan.afdptemplatenextgen.activities.NextGenDebugActivity;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.afdptemplatenextgen.factory.ComponentFactory;
import com.ralvavan.afdptemplatenextgen.factory.IntentFactory;
import com.ralvavan.afdptemplatenextgen.factory.NextGenComponentFactory;
import com.ralvavan.afdptemplatenextgen.factory.NotificationTaskFactory;
import com.ralvavan.reporting.ErrorReporter;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushController2;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoFactory;
import com.ralvavan.storekit.controller.navigation.intent.StoreKitIntentFactory;
import com.ralvavan.utils.DeviceUtils;
import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.Stetho;

import io.fabric.sdk.android.Fabric;

/**
 * Application subclass
 */
public class NextGenApplication extends TemplateApplication {

    private ComponentFactory kioskFactory;

    @Override
    public KioskControllerFactory getFactory() {
        // This is null until setFragmentFactory has run.
        return getKioskFactory();
    }

    @Override
    public ModuleIntentFactory getTemplateController(){
        // This and getStoreKitDeepLinkHandler return the same intent factory object.
        return getNextGenComponent();
    }

    public StoreKitIntentFactory getStoreKitDeepLinkHandler(){
        return getNextGenComponent();
    }

    /**
     * @return the singleton instance of main application (within Android framework)
     */
    public static NextGenApplication getNextGenInstance() {
        return ((NextGenApplication) instance);
    }

    @Override
    public void onCreate() {
        // Crash reporting starts before super.onCreate, so failures during the base initialisation
        // are reported too. Debug builds skip it entirely.
        if (!BuildConfig.DEBUG) {
            final Fabric fabric = new Fabric.Builder(this)
                    .kits(new Crashlytics())
                    .appIdentifier("CRASHLYTICS_APP_IDENTIFIER")
                    .build();
            Fabric.with(fabric);

            ErrorReporter.setKey("git_sha", BuildConfig.GIT_SHA);
            ErrorReporter.setKey("version", BuildConfig.VERSION_NAME);
            ErrorReporter.setKey("package_name", getPackageName());
            // Device id and user id are both set to the same OpenUDID value.
            ErrorReporter.setKey("device_id",DeviceUtils.getOpenUDID(this));
            ErrorReporter.setUserId(DeviceUtils.getOpenUDID(this));
        }

        super.onCreate();
        // Stetho runs after the base init and only when the preference described below is true; it
        // defaults to false.
        initStetho();
        NextGenDebugActivity.apply(getSharedPreferences("DEBUG_PREF", Context.MODE_PRIVATE));
    }

    private void initStetho() {
        /*
        by default stetho is not initialized
        You can enable it, by altering a boolean in your shared preferences.
        Add the key "DEBUG_STETHO_ACTIVATED" and set it to true in the "DEBUG_PREF" preferences in order to enable stetho

        If you want to disable stetho again, change this preference to "false"
         */
        boolean stethoEnabled = getSharedPreferences("DEBUG_PREF", Context.MODE_PRIVATE).getBoolean("DEBUG_STETHO_ACTIVATED", false);

        if (stethoEnabled) {
            Stetho.initializeWithDefaults(this);
        }
    }

    @Override
    protected void initFactories() {
        //let's create the portion of factories that are used by this application.
        ComponentFactory factory = new NextGenComponentFactory(this);
        // Going through setFragmentFactory means a second initialisation keeps the first factory.
        setFragmentFactory(factory);
        AnalyticsSettingsView.setTrackingEnabled(getFactory().getSettings().isAnalyticsEnabled());
    }

    @Override
    protected void initStoreKit() {
        super.initStoreKit();
    }

    @Override
    public TaskInfoFactory createTaskProvider() {
        return new NotificationTaskFactory();
    }

    @Override
    protected void initSplashscreen(){
        PushController2.launcherClass = NextGenKioskSplashscreenActivity.class;
    }

    @Override
    protected void initKioskComponents() {
        //initialize the push controller
        PushController.getInstance(getApplicationContext());
        // These are static fields on PushController2, shared by the whole process, and the last
        // assignment wins.
        PushController2.appTitle = getAppName();
        PushController2.largeIconRes = getNotificationIcon();
        PushController2.smallIconRes = getSmallNotificationIcon();
        // This sets PushController2.launcherClass to the NextGen splash screen.
        initSplashscreen();

        //initialize the task factory
        PushController2.taskInfoFactory = createTaskProvider();
        PushController2.displayOptions = createNotificationInfo();
    }

    /**
     * init the fragment factory. Should be instantiated only once !
     */
    public void setFragmentFactory(ComponentFactory kioskFactory) {
        // The first factory wins. Later calls keep the existing one, and the exception is only
        // printed, never thrown, so startup continues.
        if (this.kioskFactory == null) {
            this.kioskFactory = kioskFactory;
        } else {
            new RuntimeException("Kiosk Controller's factory " + this.kioskFactory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    /**
     * @return the {@link ComponentFactory}
     */
    public ComponentFactory getKioskFactory() {
        return kioskFactory;
    }

    @Override
    public Class getMainActivityClass() {
        return BuildConfig.class;
    }

    /**
     * @return the intent factory of the application
     */
    public IntentFactory getNextGenComponent() {
        // This throws ClassCastException if intentFactory holds anything other than an
        // IntentFactory; null passes through.
        return (IntentFactory) this.intentFactory;
    }
}
