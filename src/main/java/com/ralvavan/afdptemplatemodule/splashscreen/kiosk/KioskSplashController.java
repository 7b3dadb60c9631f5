/*
 * Builds the kiosk's service graph when the splash screen starts and reports the kiosk's
 * connection state back to a load listener. initServices creates a KioskKit service factory, a
 * widget service locator and a set of kiosk services, wires them to each other and registers each
 * with the StoreKitApplication singleton. A store model and template controller are added only
 * when the app config includes the store model. registerListener subscribes to the
 * KioskKitController singleton when offline; onError and notifyError then pass errors to the
 * listener, but only while the kiosk reports itself online.
 */
package com.ralvavan.afdptemplatemodule.splashscreen.kiosk;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.afdptemplatemodule.TemplateKioskController;
import com.ralvavan.afdptemplatemodule.utils.AppConfig;
import com.ralvavan.afdptemplatemodule.utils.ReaderLauncher;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.listener.FlagCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.callback.FlagListener;
import com.ralvavan.dp.kioskkit.service.ServiceFactory;
import com.ralvavan.dp.kioskkit.service.ServiceProvider;
import com.ralvavan.dp.kioskwidgets.service.DefaultServiceLocator;
import com.ralvavan.dp.kioskwidgets.service.ServiceLocator;
import com.ralvavan.dp.kioskwidgets.issue.presenter.IssuePresenter.ReaderListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.services.DefaultKioskServices;
import com.ralvavan.dp.kioskwidgets.services.KioskServices;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.impl.BaseKioskController;
import com.ralvavan.storekit.coordinator.StoreModelCoordinator;
import com.ralvavan.storekit.listeners.LoadErrorListener;
import com.ralvavan.storekit.util.FeatureFlags;

import java.util.Map;

public class KioskSplashController extends BaseKioskController {

    public KioskSplashController(Context context, LoadErrorListener listener) {
        super(context, listener);
    }

    @Override
    protected void initServices() {
        // KioskKit services
        ServiceFactory factory = new ServiceProvider(context);
        StoreKitApplication.getInstance().setKioskKitServiceFactory(factory);

        // kiosk widget services
        ServiceLocator serviceLocator = new DefaultServiceLocator(context);

        // The locator's services are bound before the locator is registered with the application,
        // so it is handed over already wired.
        bindKioskWidgets(factory, serviceLocator);

        StoreKitApplication.getInstance().setKioskManagerFactory(serviceLocator);

        // kiosk widget services
        KioskServices kioskServices = new DefaultKioskServices(context);

        // Must run after bindKioskWidgets, because the extra services are given the locator's
        // services as their managers.
        bindExtraWidgets(factory, serviceLocator, kioskServices);

        StoreKitApplication.getInstance().setKioskPresentationFactory(kioskServices);

        // When the store model is not included, no store service or controller factory is set and
        // applySettings is not called.
        if (AppConfig.isStoreModelIncluded(context)) {
            StoreModelCoordinator storeModelCoordinator = new StoreModelCoordinator(context);
            StoreKitApplication.getInstance().setStoreService(storeModelCoordinator);

            TemplateKioskController templateKioskController = new TemplateKioskController(context);

            StoreKitApplication.getInstance().setStoreKitControllerFactory(templateKioskController);

            // Runs only after both the store service and the controller factory have been set on
            // the application.
            applySettings(context);
        }
    }

    /**
     * The issue service gets its items API and task provider before initialize is called, with a
     * KioskActionForwarder as the reader listener and null as the third argument. The category,
     * subscription and product services are then given a factory service and the context.
     */
    private void bindKioskWidgets(ServiceFactory factory, ServiceLocator serviceLocator) {
        // IssueService services binding
        serviceLocator.getIssueService().setItemsApi(factory.getItemsApi());
        // The issue service gets two providers: the factory's items API and the application's
        // task provider.
        serviceLocator.getIssueService().setTaskInfoFactory(TemplateApplication.getTemplateInstance().createTaskProvider());

        // IssueService initialization
        serviceLocator.getIssueService().initialize(context, new KioskActionForwarder(), null);

        // CategoryService services binding
        serviceLocator.getCategoryService().setKioskCategoryService(factory.getCategoryService());

        // SubscriptionService services binding
        serviceLocator.getSubscriptionService().setDelegate(factory.getCatalogService());

        // CategoryService context binding
        serviceLocator.getCategoryService().setContext(context);

        // SubscriptionService services binding
        serviceLocator.getSubscriptionService().setDelegate(factory.getCatalogService());

        // SubscriptionService context binding
        serviceLocator.getSubscriptionService().attach(context);

        // ProductService services binding
        serviceLocator.getProductService().setDataListener(factory.getSubscriptionService());

        // ProductService context binding
        serviceLocator.getProductService().attach(context);
    }

    /**
     * Gives each kiosk service managers taken from the locator. The issue manager is the locator's
     * issue service, the title manager is its subscription service, the subscription manager is
     * its product service and the category manager is its category service. Only some services
     * receive each manager.
     */
    private void bindExtraWidgets(ServiceFactory factory, ServiceLocator serviceLocator, KioskServices kioskServices) {
        // SubscriptionService services binding
        kioskServices.getSubscriptionService().setIssueManager(serviceLocator.getIssueService());
        kioskServices.getSubscriptionService().setTitleManager(serviceLocator.getSubscriptionService());
        kioskServices.getSubscriptionService().setSubscriptionManager(serviceLocator.getProductService());

        // TitleService services binding
        kioskServices.getTitleService().setIssueManager(serviceLocator.getIssueService());
        kioskServices.getTitleService().setTitleManager(serviceLocator.getSubscriptionService());
        kioskServices.getTitleService().setCategoryManager(serviceLocator.getCategoryService());

        // CategoryService services binding
        kioskServices.getCategoryService().setIssueManager(serviceLocator.getIssueService());
        kioskServices.getCategoryService().setTitleManager(serviceLocator.getSubscriptionService());
        kioskServices.getCategoryService().setCategoryManager(serviceLocator.getCategoryService());

        // SessionService services binding
        kioskServices.getSessionService().setAccountService(factory.getConnectionApi());
        // The session service's account service is the factory's connection API.
        kioskServices.getSessionService().setIssueManager(serviceLocator.getIssueService());
        kioskServices.getSessionService().setTitleManager(serviceLocator.getSubscriptionService());
        kioskServices.getSessionService().setSubscriptionManager(serviceLocator.getProductService());

        // IssueService services binding
        kioskServices.getIssueService().setIssueManager(serviceLocator.getIssueService());
        kioskServices.getIssueService().setTitleManager(serviceLocator.getSubscriptionService());
        kioskServices.getIssueService().setSubscriptionManager(serviceLocator.getProductService());
        // The issue service takes the factory's restore listener registry, while the session
        // service above takes the account service.
        kioskServices.getIssueService().setRestoreService(factory.getListenerRegistry());

        // AccountManager services binding
        kioskServices.getAccountManager().setIssueManager(serviceLocator.getIssueService());
        // The account manager receives only an issue manager and a title manager.
        kioskServices.getAccountManager().setTitleManager(serviceLocator.getSubscriptionService());
    }

    @Override
    public void registerListener() {
        if (!isKioskReady()) {
            kioskManager = KioskKitController.getInstance(context);
            // The controller adds itself as a flag listener on the singleton and keeps that
            // instance in kioskManager.
            kioskManager.addListener((FlagListener) this);
        } else {
            // When already online, no listener is added and a no-error result is reported at once
            // through notifyError, which checks the online state again.
            notifyError(ConnectionError.noError);
        }
    }

    @Override
    public void onError(final ConnectionError error) {
        // The pending timeout is cancelled and failed is set for every error, including the
        // no-error case.
        cancelTimeout();
        failed = true;

        if (ConnectionError.isNoError(error)) {
            // For a no-error result the session is fetched first; the listener is told only once
            // the callback fires, and the boolean it passes is ignored.
            ConnectionHelper.getInstance(context).fetchSession(new FlagCallback() {
                @Override
                public void onStateChanged(boolean value) {
                    notifyError(error);
                }
            });
        } else if (listener != null && isKioskReady()) {
            // Any other error reaches onServerError only with a listener present and the kiosk
            // online; otherwise it is dropped.
            listener.onServerError(error);
        }
    }

    public void notifyError(ConnectionError error) {
        // With no listener, or while offline, the error is not passed on.
        if (listener != null && isKioskReady()) {
            listener.onNetworkError(error);
        }
    }

    /**
     * @return true if login is forced and the user is not signed in
     */
    public static boolean canOpenKiosk(Context context) {
        // Short-circuits: when login is not forced, the signed-in state is never queried and the
        // result is false. When login is forced and the user is signed in, the result is also
        // false.
        return FeatureFlags.isLoginForced(context)
                && !KioskKitController.getInstance(context).isSignedIn();
    }

    /**
     * @return true if the network state is online, false otherwise
     */
    public boolean isKioskReady() {
        // Reads the singleton's online state on each call, with nothing cached.
        return KioskKitController.getInstance(context)
                .isOnline();
    }

    /**
     * @return true if the network state is online, false otherwise
     */
    public boolean isKioskLoaded() {
        // Gives the same result as isKioskReady, read from the same singleton.
        return KioskKitController.getInstance(context)
                .isOnline();
    }

    /**
     * @return true if the login details and their account are available
     */
    public boolean hasKioskContent() {
        // Login details are fetched twice; if they are null the second fetch is skipped and the
        // result is false.
        return KioskKitController.getInstance(context).getLoginDetails() != null &&
                (KioskKitController.getInstance(context).getLoginDetails().getAccount() != null);
    }

    /**
     * Launches the reader for an issue
     */
    private static class KioskActionForwarder implements ReaderListener {

        /**
         * A static nested class, so it holds no reference to the controller.
         */
        @Override
        public void onReaderOpen(Activity activity, IssueKiosk issue, String productIdentifier, String previewState, String type, Map<String, Object> displayedScreenAndKioskImpression) {
            // Passes every argument on unchanged, including the impression map.
            ReaderLauncher.launchReader(activity, issue, productIdentifier, previewState, type, displayedScreenAndKioskImpression);
        }

    }
}
