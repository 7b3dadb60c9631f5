package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.ralvavan.utils.connection.ConnectivityListener;
import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactory;
import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactoryImpl;
import com.ralvavan.afdptemplatemodule.settings.view.AnalyticsSettingsView;
import com.ralvavan.afdptemplatemodule.splashscreen.ModuleSplashscreenActivity;
import com.ralvavan.afdptemplatemodule.utils.AppConfig;
import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactory;
import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.presenter.CachePaths;
import com.ralvavan.dp.kioskwidgets.config.KioskConfiguration;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.PushController;
import com.ralvavan.dp.kioskwidgets.push.PushController2;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoFactory;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.store.inapp.InAppBillingManager;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.StoreKitControllerFactory;
import com.ralvavan.storekit.controller.service.issue.IntentFactory;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerNotifView;
import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import es.rba.historianationalgeographic.android.R;

/**
 * This abstract application can be extended by all Template modules.
 */
public abstract class TemplateApplication extends StoreKitApplication {

    private String[] titles;

    KioskControllerFactory factory;

    @Override
    public StoreKitControllerFactory getStoreKitControllerFactory() {
        // Requires controllerFactory to be a TemplateFactory; otherwise the cast throws
        // ClassCastException.
        return getTemplateFactory();
    }

    @Override
    public IntentFactory getIntentFactory() {
        // Requires intentFactory to be a ModuleIntentFactory.
        return getTemplateController();
    }

    public String[] applyPlaceholders() {
        return titles;
    }

    public KioskControllerFactory getFactory() {
        return factory;
    }

    /**
     * Only the first factory is kept. Later calls leave it in place and print a stack trace
     * without throwing.
     */
    public void setFragmentFactory(KioskControllerFactory fragmentFactory) {
        if (factory == null) {
            this.factory = fragmentFactory;
        } else {
            // The exception is built only for its stack trace and is never thrown.
            new RuntimeException("Kiosk Controller's factory " + factory.getClass() + " should be instantiated only once. Think about the right time to instantiate this factory.").printStackTrace();
        }
    }

    /**
     * Registers the task info factory once the kiosk is configured.
     */
    public void setKioskConfiguration(KioskConfiguration configuration) {
        // With no kiosk services yet, no task info factory is registered.
        if (getKioskManagerFactory() != null) {
            getKioskManagerFactory().getIssueService().setTaskInfoFactory(createTaskProvider());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectivityListener.register(this);
        // Must run before the next line: getFactory() is null until setFragmentFactory has been
        // called.
        initFactories();
        getFactory().getAnalytics().sendView("splashscreen");
    }

    protected void initFactories() {
        setFragmentFactory(new KioskControllerFactoryImpl(this));
        // The stored analytics setting is applied before the splashscreen view is sent.
        AnalyticsSettingsView.setTrackingEnabled(getFactory().getSettings().isAnalyticsEnabled());
    }

    @Override
    protected void initStoreKit() {
        KioskKitController.autoSubscribe = true;
        KioskKitController.shutdown();

        // The value is read from AppConfig on every initStoreKit call.
        InAppBillingManager.enabled = AppConfig.isConsumablePurchaseEnabled(this);

        ConnectionConfig.storeId = ConnectionConfig.storeIdFor(this.getResources().getString(R.string.afdptek_public_market_cfg));

        // Cleared first, so a repeated call does not add duplicates.
        ConnectionConfig.registeredItems.clear();
        ConnectionConfig.registeredItems.add("com.ralvavan.appfactory.googleplay.nextgenkiosk");
        ConnectionConfig.registeredItems.add("com.ralvavan.appfactory.amazon.nextgenkiosk");
        ConnectionConfig.registeredItems.add("com.ralvavan.appfactory.apps.kiosklight");
        ConnectionConfig.registeredItems.add("com.ralvavan.appfactory.apps.kiosknextgen");

        // Update display metrics
        DensityUtils.setDisplayMetrics(this.getResources().getDisplayMetrics());

        // Display metrics are set before the image loader, the download manager and the kiosk
        // components are set up.
        initImageLoader();
        initDownloadManager();
        initKioskComponents();
    }

    protected void initImageLoader() {
        CachePaths.initIssuesPath(this);
        CachePaths.initCoversPath(this);
        // Must follow initCoversPath, which sets coversPath.
        ImageLoader.CACHE_SDCARD_DIR_PATH = CachePaths.coversPath;
    }

    protected void initKioskComponents() {
        // Create or retrieve push controller instance.
        PushController.getInstance(getApplicationContext());

        // Set app title to add in notification.
        PushController2.appTitle = getAppName();

        // Set large and small notification icons.
        PushController2.largeIconRes = getNotificationIcon();
        // Both icons come from overridable hooks, so subclasses can change them.
        PushController2.smallIconRes = getSmallNotificationIcon();

        // Set the launcher activity.
        initSplashscreen();

        // Set the TaskInfoFactory used to build tasks for issues.
        PushController2.taskInfoFactory = createTaskProvider();

        // Set the handled source type and format.
        PushController2.displayOptions = this.createNotificationInfo();
    }

    /**
     * Override this method to set the launcher class.
     */
    protected void initSplashscreen() {
        // Subclasses override this to set a different launcher activity.
        PushController2.launcherClass = ModuleSplashscreenActivity.class;
    }

    /**
     * Factory pattern to construct TaskInfo from a TaskInfoFactory.
     */
    public TaskInfoFactory createTaskProvider() {
        // The default ignores the issue and the context and returns an empty TaskInfo; subclasses
        // override this to fill it.
        return new TaskInfoFactory() {
            @Override
            public TaskInfo createTaskInfo(IssueKiosk issueKiosk, Context context) {
                return new TaskInfo();
            }
        };
    }

    /**
     * Override to customize handled source format / source type by your app.
     *
     * @return content / pdf options by default.
     */
    protected PushController2.DisplayOptions createNotificationInfo() {
        return new PushController2.DisplayOptions(SourceInfo.SourceType.CONTENT, SourceInfo.SourceFormat.AVEPDF);
    }

    /**
     * Override this to change small notification icon for push system tray.
     *
     * @return small notification icon.
     */
    protected int getSmallNotificationIcon() {
        return R.drawable.ic_notification_small;
    }

    /**
     * Override this to change notification icon for push system tray.
     *
     * @return notification icon.
     */
    protected int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    /**
     * Override this to change the app title used in notifications.
     *
     * @return application title.
     */
    protected String getAppName() {
        return getString(R.string.afsmt_app_name);
    }

    protected void initDownloadManager() {
        // Set zave issue persistent path
        ZaveDownloadManager.getInstance(getApplicationContext()).setZaveDestinationPathBuilder(new ZaveDownloadManager.ZaveDestinationPathBuilder() {
            @Override
            public String buildPathFromId(Context context, String issueId) {
                // Uses the application context, not the context argument.
                return CachePaths.getIssuePath(TemplateApplication.this.getApplicationContext(), issueId);
            }
        });

        // Set notification template for download
        ZaveDownloadManager.getInstance(this).setTasksManagerNotifView(new TasksManagerNotifView(this, android.R.drawable.stat_sys_download, "title", "notifTitle...", null));
    }

    /**
     * @return the intent factory as {@link ModuleIntentFactory}
     */
    public ModuleIntentFactory getTemplateController() {
        // Throws ClassCastException if intentFactory is not a ModuleIntentFactory.
        return (ModuleIntentFactory) intentFactory;
    }

    /**
     * @return the controller factory as {@link TemplateFactory}
     */
    public TemplateFactory getTemplateFactory() {
        return (TemplateFactory) storeKitControllerFactory;
    }

    /**
     * Static factory method returning this Application instance.
     *
     * @return {@link TemplateApplication} instance.
     */
    public static TemplateApplication getTemplateInstance() {
        // Requires the static instance to be a TemplateApplication.
        return (TemplateApplication) instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        if (factory != null) {
            factory = null;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext, so the base context is already attached when
        // MultiDex installs.
        MultiDex.install(this);
    }
}
