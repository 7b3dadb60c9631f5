/*
 * Bootstraps the kiosk service graph and reports the outcome of the app-install registration to a
 * LoadErrorListener. When the kiosk manager is not online, the constructor builds every service
 * layer, stores each on StoreKitApplication, copies default settings into preferences and
 * registers for flag events. A flag event then arms a timeout and registers the app install with
 * this object as error callback. The listener gets at most one terminal call: onFinished when the
 * timeout fires first, or an error call when onError comes first. The failed and completed flags,
 * shared by the timeout runnable and onError, enforce that single outcome.
 */
package com.ralvavan.storekit.controller.impl;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.ErrorCallback;
import com.ralvavan.dp.connection.request.builder.RequestBuilder;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.FlagListener;
import com.ralvavan.dp.kioskkit.service.ServiceFactory;
import com.ralvavan.dp.kioskkit.service.ServiceProvider;
import com.ralvavan.dp.kioskwidgets.service.DefaultServiceLocator;
import com.ralvavan.dp.kioskwidgets.service.ServiceLocator;
import com.ralvavan.dp.kioskwidgets.services.DefaultKioskServices;
import com.ralvavan.dp.kioskwidgets.services.KioskServices;
import com.ralvavan.framework.utils.XmlMapParser;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.ControllerProvider;
import com.ralvavan.storekit.controller.DefaultControllerProvider;
import com.ralvavan.storekit.controller.StoreKitPreferences;
import com.ralvavan.storekit.coordinator.StoreModelCoordinator;
import com.ralvavan.storekit.listeners.LoadErrorListener;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.StringUtils;

import java.util.Map;
import java.util.Set;

public class BaseKioskController implements ErrorCallback, FlagListener {

    protected KioskKitController kioskManager;
    protected LoadErrorListener listener;
    protected Context context;
    protected Runnable timeoutRunnable;

    /**
     * Set by onError, so a timeout runnable that still runs cannot report success after a failure.
     */
    protected boolean failed = false;
    /**
     * Set once the listener has had its terminal call and never reset, so later flag events or
     * errors report nothing more.
     */
    protected boolean completed = false;

    protected Handler uiHandler = SafeHandler.getInstance().createUIHandler();

    public BaseKioskController(Context context, LoadErrorListener loadErrorListener)
    {
        // Keeps the application context, because the services built from it are stored on
        // StoreKitApplication and outlive any Activity that created this controller.
        this.context = context.getApplicationContext();
        this.listener = loadErrorListener;
        kioskManager = KioskKitController.getInstance(this.context);
        // Services and the flag listener are set up only when the kiosk manager reports it is not
        // online; otherwise the constructor only stores its arguments.
        if(!kioskManager.isOnline())
        {
            initServices();
            registerListener();

        }
    }

    /**
     * Builds the layers in dependency order: ServiceProvider first, then the locator services fed
     * with its APIs, the store coordinator, the presentation services wired to locator managers,
     * and last the controller provider. Each layer is published on StoreKitApplication, whose
     * getters the loaders in this package call in their constructors, so those loaders must be
     * created after this runs.
     */
    protected void initServices() {
        ServiceFactory factory = new ServiceProvider(context);
        StoreKitApplication.getInstance().setKioskKitServiceFactory(factory);

        ServiceLocator locator = new DefaultServiceLocator(context);
        // The locator services get their back ends from the factory, so the factory has to exist
        // before them.
        locator.getIssueService().setItemsApi(factory.getItemsApi());
        locator.getCategoryService().setKioskCategoryService(factory.getCategoryService());
        locator.getSubscriptionService().setDelegate(factory.getCatalogService());
        StoreKitApplication.getInstance().setKioskManagerFactory(locator);

        StoreModelCoordinator coordinator = new StoreModelCoordinator(context);
        StoreKitApplication.getInstance().setStoreService(coordinator);

        // Each presentation service gets its managers from the locator; the session and issue
        // services also get the factory's connection API and listener registry.
        KioskServices kioskServices = new DefaultKioskServices(context);
        kioskServices.getSubscriptionService().setIssueManager(locator.getIssueService());
        kioskServices.getSubscriptionService().setTitleManager(locator.getSubscriptionService());
        kioskServices.getSubscriptionService().setSubscriptionManager(locator.getProductService());
        kioskServices.getTitleService().setIssueManager(locator.getIssueService());
        kioskServices.getTitleService().setTitleManager(locator.getSubscriptionService());
        kioskServices.getTitleService().setCategoryManager(locator.getCategoryService());
        kioskServices.getCategoryService().setIssueManager(locator.getIssueService());
        kioskServices.getCategoryService().setTitleManager(locator.getSubscriptionService());
        kioskServices.getCategoryService().setCategoryManager(locator.getCategoryService());
        kioskServices.getSessionService().setAccountService(factory.getConnectionApi());
        kioskServices.getSessionService().setIssueManager(locator.getIssueService());
        kioskServices.getSessionService().setTitleManager(locator.getSubscriptionService());
        kioskServices.getSessionService().setSubscriptionManager(locator.getProductService());
        kioskServices.getIssueService().setIssueManager(locator.getIssueService());
        kioskServices.getIssueService().setTitleManager(locator.getSubscriptionService());
        kioskServices.getIssueService().setSubscriptionManager(locator.getProductService());
        kioskServices.getIssueService().setRestoreService(factory.getListenerRegistry());

        StoreKitApplication.getInstance().setKioskPresentationFactory(kioskServices);

        ControllerProvider controllerProvider = createController();
        StoreKitApplication.getInstance().setStoreKitControllerFactory(controllerProvider);

        // Settings are applied last, after every service has been registered.
        applySettings(context);
    }

    /**
     * Register the controller on KioskManager events.
     */
    public void registerListener() {

        // Falls back to the singleton when the field is null, so this method works even if the
        // constructor path did not set it.
        if(kioskManager == null)
        {
            kioskManager = KioskKitController.getInstance(context);
        }

        kioskManager.registerFlagListener((FlagListener) this);
    }

    public ControllerProvider createController() {
        return new DefaultControllerProvider(context);
    }

    @Override
    public void onFlag(boolean wasFirstLaunch) {
        // Each flag event arms a new timeout and a new install registration; wasFirstLaunch is not
        // consulted.
        scheduleTimeout();
    }

    public void scheduleTimeout()
    {
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {

                // Reports success only if no error arrived and no terminal call has been made yet.
                if(!failed && listener != null && !completed) {
                    completed = true;
                    listener.onFinished();
                }
            }
        };
        // The delay is the total request backoff time plus 10000 ms, ten seconds past it. The
        // runnable is posted before the install is registered, so an error reported synchronously
        // by registerAppInstall finds it and cancels it.
        uiHandler.postDelayed(timeoutRunnable, RequestBuilder.totalBackoffTimeout() + 10000);

        ConnectionHelper.getInstance(context).registerAppInstall(this);
    }

    @Override
    public void onError(ConnectionError error) {
        // Cancels the pending success report before marking the failure.
        cancelTimeout();
        failed = true;

        // With no listener, or with a terminal call already made, the error is only recorded in
        // failed.
        if(listener != null && !completed) {
            completed = true;
            if(ConnectionError.isNoError(error)){
                listener.onNetworkError(error);
            }else{
                listener.onServerError(error);
            }
        }
    }

    protected void cancelTimeout()
    {
        if(uiHandler != null && timeoutRunnable != null)
        {
            uiHandler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    protected void applySettings(Context context) {
        // Each value is typed by trying boolean, then integer, then float, then a gravity word,
        // falling back to a string. So "true" is stored as a boolean, "12" as an int rather than a
        // float because the integer test comes first, "1.5" as a float and "left" as Gravity.LEFT.
        Map<String, String> settings = XmlMapParser.readStringMap(context, StoreKitApplication.getInstance().getDefaultAppSettings());
        Set<String> keySet = settings.keySet();
        for (String key : keySet) {
            String value = settings.get(key);
            if (StringUtils.isBoolean(value)) {
                StoreKitPreferences.putBoolean(context, key, Boolean.valueOf(value));
            } else if (StringUtils.isInteger(value)) {
                StoreKitPreferences.putInt(context, key, Integer.valueOf(value));
            } else if (StringUtils.isFloat(value)) {
                StoreKitPreferences.putFloat(context, key, Float.valueOf(value));
            } else {
                applySetting(context, key, value);
            }
        }
    }

    protected void applySetting(Context context, String key, String value) {
        // Matching ignores case, so "Center" also maps to Gravity.CENTER_HORIZONTAL; any other
        // text is stored unchanged as a string.
        if ("left".equalsIgnoreCase(value)) {
            StoreKitPreferences.putInt(context, key, Gravity.LEFT);
        } else if ("right".equalsIgnoreCase(value)) {
            StoreKitPreferences.putInt(context, key, Gravity.RIGHT);
        } else if ("center".equalsIgnoreCase(value)) {
            StoreKitPreferences.putInt(context, key, Gravity.CENTER_HORIZONTAL);
        } else {
            StoreKitPreferences.putString(context, key, value);
        }
    }
}
