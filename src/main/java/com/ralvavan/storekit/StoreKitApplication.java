/*
 * Serves as the abstract Application that publishes itself through a static instance and holds the
 * app-wide factories, services, theme and placeholder drawables used by the store. onCreate runs
 * in a fixed order: it sets the instance, initializes the framework with the subclass's main
 * activity class and loads the placeholder drawables. It then lets the subclass register its
 * objects in initStoreKit, loads locales and registers an activity tracker. The factory, service,
 * handler and theme setters are write-once: a later call keeps the first value and only prints a
 * RuntimeException stack trace. Subclasses supply the main activity class and initStoreKit.
 */
package com.ralvavan.storekit;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.ColorUtils;
import android.util.Log;
import android.util.TypedValue;

import com.ralvavan.dp.connection.model.SocialSharingData;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.service.ServiceFactory;
import com.ralvavan.dp.kioskwidgets.service.ServiceLocator;
import com.ralvavan.dp.kioskwidgets.locale.xml.LocaleManager;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoFactory;
import com.ralvavan.dp.kioskwidgets.services.KioskServices;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.ColorOverlayDrawable;
import com.ralvavan.framework.utils.FrameworkInitializer;
import com.ralvavan.storekit.callback.DownloadCallback;
import com.ralvavan.storekit.theme.KioskTheme;
import com.ralvavan.storekit.controller.ControllerProvider;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.service.issue.FragmentFactory;
import com.ralvavan.storekit.controller.service.issue.IntentFactory;
import com.ralvavan.storekit.factory.ViewFactory;
import com.ralvavan.storekit.refresh.KioskRefresher;

import es.rba.historianationalgeographic.android.R;

public abstract class StoreKitApplication extends Application {

    /**
     * Set in onCreate and read by getInstance; it is null until the Application has been created.
     */
    protected static StoreKitApplication instance;

    private ServiceFactory kioskKitServiceFactory;
    protected ControllerProvider storeKitControllerFactory;
    protected IntentFactory intentFactory;
    protected StoreKitDeepLinkHandlerInterface deepLinkHandler;
    private ServiceLocator kioskManagerFactory;
    private KioskServices kioskPresentationFactory;
    private DownloadCallback storeService;
    private ViewFactory storeElementFactory;
    private FragmentFactory fragmentFactory;
    private TaskInfoFactory taskInfoPushFactory;

    private KioskTheme kioskTheme;

    /* drawables */
    private Drawable waitCoverDrawable;
    /**
     * Loaded in onCreate and used as the source for every getPlaceholderDrawable result, so that
     * method needs onCreate to have run.
     */
    private Drawable placeholderBannerDrawable;

    /**
     * Created in onCreate after initStoreKit; onConfigurationChanged uses it to apply the locale
     * again.
     */
    private LocaleManager appSettingsLoader;

    /* trackers */
    private com.android.a.a_2 activityTracker;

    /**
     * This gets the {@link StoreKitApplication} Singleton.
     *
     * @return the {@link StoreKitApplication} Singleton
     */
    public static StoreKitApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A second onCreate is only logged; instance is still replaced with this object.
        if (instance != null) {
            Log.d("StoreKit", "Application.onCreate was called, but StoreKit was already initialized");
        }

        // Must come before applyPlaceholders, which stores the drawables through getInstance().
        instance = this;

        // getMainActivityClass is called here, before the subclass's initStoreKit, so it must not
        // depend on anything initStoreKit sets up.
        FrameworkInitializer.init(this, getMainActivityClass());

        // Runs before initStoreKit, so subclass setup can already read both drawables through the
        // getters.
        applyPlaceholders();

        // Subclass hook where the write-once setters are meant to be called; each keeps only the
        // first value it receives.
        initStoreKit();

        /* Init localisation */
        appSettingsLoader = new LocaleManager(getApplicationContext());
        // Locales load only after initStoreKit, so appSettingsLoader does not yet exist while
        // initStoreKit runs.
        appSettingsLoader.loadLocales("com/ralvavan/dp/template/resources/aveappsettings.xml");


        // The tracker is handed a KioskRefresher built on this application before it is registered
        // for activity lifecycle callbacks below.
        activityTracker = new com.android.a.a_2();
        activityTracker.a(new KioskRefresher(this));

        // Registers the activity tracker as ActivityLifecycleCallbacks
        registerActivityLifecycleCallbacks(activityTracker);
    }

    @SuppressWarnings("deprecation")
    private Drawable loadDrawable(@DrawableRes int resId) {
        // Lollipop and later use the theme-aware getDrawable overload; older versions fall back to
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(resId, getTheme());
        } else {
            return getResources().getDrawable(resId);
        }
    }

    private void applyPlaceholders() {

        /* Init Wait cover */
        getInstance().setWaitCoverDrawable(loadDrawable(R.drawable.wait_cover));

        /* Init placeholder banner */
        getInstance().setPlaceholderBannerDrawable(loadDrawable(R.drawable.placeholder_banner));
    }

    public DownloadCallback getStoreService() {
        return storeService;
    }

    /**
     * Set the store service's instance. It can be set only once.
     *
     * @param storeService the Store service
     */
    public void setStoreService(DownloadCallback storeService) {
        // A later call keeps the first service; the RuntimeException is only created to print its
        // stack trace and is never thrown, so the caller carries on normally.
        if (this.storeService == null)
            this.storeService = storeService;
        else
            new RuntimeException("Service " + this.storeService.getClass() + " should be instantiated only once. " + "Think about the right time to instantiate this service.").printStackTrace();
    }

    public ControllerProvider getStoreKitControllerFactory() {
        return storeKitControllerFactory;
    }

    /**
     * Set the StoreKitController's factory. It can be set only once.
     *
     * @param storeKitControllerFactory the Store Kit Controller's factory
     */
    public void setStoreKitControllerFactory(ControllerProvider storeKitControllerFactory) {
        if (this.storeKitControllerFactory == null)
            this.storeKitControllerFactory = storeKitControllerFactory;
        else
            new RuntimeException("StoreKit Controller's factory " + this.storeKitControllerFactory.getClass() + " should be instantiated only once. " + "Think about the right time to instantiate this factory.").printStackTrace();
    }

    public ServiceFactory getKioskKitServiceFactory() {
        return kioskKitServiceFactory;
    }

    /**
     * The field accepts a value only while it is null, so passing null first leaves it open for a
     * later call; any later value is dropped with a printed stack trace.
     */
    public void setKioskKitServiceFactory(ServiceFactory kioskKitServiceFactory) {
        if (this.kioskKitServiceFactory == null)
            this.kioskKitServiceFactory = kioskKitServiceFactory;
        else
            new RuntimeException("KioskKit Service's Factory " + this.kioskKitServiceFactory.getClass() + " should be instantiated only once. " + "Think about the right time to instantiate this factory.").printStackTrace();
    }

    public ServiceLocator getKioskManagerFactory() {
        return kioskManagerFactory;
    }

    /**
     * Same null-only rule as setKioskKitServiceFactory.
     */
    public void setKioskManagerFactory(ServiceLocator kioskManagerFactory) {
        if (this.kioskManagerFactory == null)
            this.kioskManagerFactory = kioskManagerFactory;
        else
            new RuntimeException("KioskKit Manager's Factory " + this.kioskManagerFactory.getClass() + " should be instantiated only once. " + "Think about the right time to instantiate this factory.").printStackTrace();
    }

    public KioskServices getKioskPresentationFactory() {
        return kioskPresentationFactory;
    }

    /**
     * Same null-only rule as setKioskKitServiceFactory.
     */
    public void setKioskPresentationFactory(KioskServices kioskPresentationFactory) {
        if (this.kioskPresentationFactory == null)
            this.kioskPresentationFactory = kioskPresentationFactory;
        else
            new RuntimeException("KioskKit Presentation's Factory " + this.kioskPresentationFactory.getClass() + " should be instantiated only once. " + "Think about the right time to instantiate this factory.").printStackTrace();
    }

    public IntentFactory getIntentFactory() {
        return intentFactory;
    }

    /**
     * Set the Intent factory.
     *
     * @param intentFactory the Intent factory
     */
    public void setIntentFactory(IntentFactory intentFactory) {
        if (this.intentFactory == null)
            this.intentFactory = intentFactory;
        else
            new RuntimeException("Intent factory " + this.intentFactory.getClass() + " should be instantiated only once. " + "Think about the right time to instantiate this factory.").printStackTrace();
    }

    public FragmentFactory getFragmentFactory() {
        return fragmentFactory;
    }

    /**
     * Set the Fragment factory.
     *
     * @param fragmentFactory the Fragment factory
     */
    public void setFragmentFactory(FragmentFactory fragmentFactory) {
        if (this.fragmentFactory == null)
            this.fragmentFactory = fragmentFactory;
        else
            new RuntimeException("Fragment factory " + this.fragmentFactory.getClass() + " should be instantiated only once. " + "Think about the right time to instantiate this factory.").printStackTrace();
    }

    public TaskInfoFactory getTaskInfoPushFactory() {
        return taskInfoPushFactory;
    }

    /**
     * Set the TaskInfoPush factory.
     *
     * @param taskInfoFactory the TaskInfoPush factory
     */
    public void setTaskInfoPushFactory(TaskInfoFactory taskInfoFactory) {
        if (this.taskInfoPushFactory == null)
            this.taskInfoPushFactory = taskInfoFactory;
        else
            new RuntimeException("TaskInfoPush factory  " + this.taskInfoPushFactory.getClass() + " should be instantiated only once. " + "Think about the right time to instantiate this factory.").printStackTrace();
    }

    public ViewFactory getStoreElementFactory() {
        return storeElementFactory;
    }

    /**
     * Set the StoreKitStoreElement factory.
     *
     * @param storeElementFactory the StoreKitStoreElement factory
     */
    public void setStoreElementFactory(ViewFactory storeElementFactory) {
        if (this.storeElementFactory == null)
            this.storeElementFactory = storeElementFactory;
        else
            new RuntimeException("StoreKitStoreElement factory  " + this.storeElementFactory.getClass() + " should be instantiated only once. " + "Think about the right time to instantiate this factory.").printStackTrace();
    }

    public StoreKitDeepLinkHandlerInterface getDeepLinkHandler() {
        return deepLinkHandler;
    }

    /**
     * Set the StoreKitDeepLinkHandlerInterface to handle the DeepLink activity.
     *
     * @param deepLinkHandler the StoreKitDeepLinkHandlerInterface
     */
    public void setDeepLinkHandler(StoreKitDeepLinkHandlerInterface deepLinkHandler) {
        if (this.deepLinkHandler == null)
            this.deepLinkHandler = deepLinkHandler;
        else
            new RuntimeException("StoreKit DeepLink handler " + this.deepLinkHandler.getClass() + " should be instantiated only once. " + "Think about the right time to instantiate this handler.").printStackTrace();
    }


    /**
     * Gets the main activity class of application.
     * Passed to {@link FrameworkInitializer} on creation.
     *
     * @return main activity class
     */
    public abstract Class getMainActivityClass();


    public KioskTheme getKioskTheme() {
        return kioskTheme;
    }

    /**
     * Set the Kiosk's Theme.
     *
     * @param theme the Kiosk's theme
     */
    public void setKioskTheme(KioskTheme theme) {
        // The theme follows the same null-only rule, so a theme set in initStoreKit cannot be
        // replaced later.
        if (this.kioskTheme == null)
            this.kioskTheme = theme;
        else
            new RuntimeException("Kiosk theme " + this.kioskTheme.getClass() + " should be instantiated only once. " + "Think about the right time to instantiate this class.").printStackTrace();
    }

    /**
     * Gets the wait cover drawable.
     *
     * @return the wait cover
     */
    public Drawable getWaitCoverDrawable() {
        return waitCoverDrawable;
    }

    /**
     * Sets the wait cover drawable.
     *
     * @param waitCoverDrawable the wait cover drawable
     */
    public void setWaitCoverDrawable(Drawable waitCoverDrawable) {
        // Unlike the factory setters, the drawable setters overwrite freely; applyPlaceholders
        // calls both during onCreate.
        this.waitCoverDrawable = waitCoverDrawable;
    }

    /**
     * Gets the placeholder banner drawable.
     *
     * @return the placeholder banner
     */
    public Drawable getPlaceholderBannerDrawable() {
        return placeholderBannerDrawable;
    }

    /**
     * Sets the placeholder banner drawable.
     *
     * @param placeholderBannerDrawable the placeholder banner drawable
     */
    public void setPlaceholderBannerDrawable(Drawable placeholderBannerDrawable) {
        this.placeholderBannerDrawable = placeholderBannerDrawable;
    }

    /**
     * Gets a placeholder drawee for drawees.
     *
     * @param context the context
     * @return the placeholder drawee
     */
    public Drawable getPlaceholderDrawable(Context context) {
        // newDrawable on the constant state gives a new Drawable on each call, so the overlay
        // colour set here leaves the stored placeholder unchanged.
        ColorOverlayDrawable drawee = new ColorOverlayDrawable(this.placeholderBannerDrawable.getConstantState().newDrawable());
        drawee.setOverlayColor(getPlaceholderBackgroundColor(context));
        return drawee;
    }

    /**
     * Gets the model of the Kiosk's Application.
     *
     * @return the kiosk model
     */
    public SocialSharingData getKioskModel() {
        // Asks the KioskKitController singleton for the profile on each call; nothing is cached
        // here.
        return KioskKitController.getInstance(this).getProfile();
    }

    /**
     * Gets the default settings of the Kiosk's Application.
     *
     * @return the resource id of default settings
     */
    public int getDefaultAppSettings() {
        // Public and non-final, so a subclass can override it to return other default settings.
        return R.xml.default_app_settings;
    }

    private static int getPrimaryColor(Context context) {
        TypedValue typedValue = new TypedValue();
        // resolveRefs true follows attribute references to the final value, and data holds the
        // colour when colorPrimary resolves to one.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);

        return typedValue.data;
    }

    private static int getPlaceholderBackgroundColor(Context context) {

        if (context.getResources().getBoolean(R.bool.placeholder_background_enable)) {
            // Alpha 50 of 255 gives roughly 20 percent opacity over the primary colour; e.g.
            // opaque 0xFF3F51B5 becomes 0x323F51B5.
            return ColorUtils.setAlphaComponent(getPrimaryColor(context), 50);
        }

        // With the flag off, the overlay colour is fully transparent.
        return Color.TRANSPARENT;
    }

    /* Internal method to init StoreKit */
    protected abstract void initStoreKit();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // appSettingsLoader is set in onCreate, so this depends on onCreate having run before any
        // configuration change.
        appSettingsLoader.applyLocale();
    }

    @Override
    public void onLowMemory() {
        // Only delegates to the platform; no field held here is released on low memory.
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

}
