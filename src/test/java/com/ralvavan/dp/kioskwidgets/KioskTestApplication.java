package com.ralvavan.dp.kioskwidgets;

import com.ralvavan.dp.kioskkit.service.ServiceFactory;
import com.ralvavan.dp.kioskkit.service.ServiceProvider;
import com.ralvavan.dp.kioskwidgets.service.DefaultServiceLocator;
import com.ralvavan.dp.kioskwidgets.service.ServiceLocator;
import com.ralvavan.dp.kioskwidgets.services.DefaultKioskServices;
import com.ralvavan.dp.kioskwidgets.services.KioskServices;
import com.ralvavan.storekit.StoreTestApplication;

/**
 * Test support: the application the kiosk's tests run in while the app's own (NextGenApplication,
 * whose splash screen makes the kiosk services in KioskSplashController.initServices) is not in
 * the build yet: the store's test application, with the kiosk's services made and published as
 * KioskSplashController makes and publishes them.
 */
public class KioskTestApplication extends StoreTestApplication {

    @Override
    protected void initStoreKit() {
        // KioskKit services
        ServiceFactory factory = new ServiceProvider(this);
        setKioskKitServiceFactory(factory);

        // kiosk widget services, bound as KioskSplashController.bindKioskWidgets binds them
        ServiceLocator serviceLocator = new DefaultServiceLocator(this);
        serviceLocator.getIssueService().setItemsApi(factory.getItemsApi());
        // No reader here: the splash screen's forwarder to the reader is left out.
        serviceLocator.getIssueService().initialize(this, null, null);
        serviceLocator.getCategoryService().setKioskCategoryService(factory.getCategoryService());
        serviceLocator.getSubscriptionService().setDelegate(factory.getCatalogService());
        serviceLocator.getCategoryService().setContext(this);
        serviceLocator.getSubscriptionService().attach(this);
        serviceLocator.getProductService().setDataListener(factory.getSubscriptionService());
        serviceLocator.getProductService().attach(this);
        setKioskManagerFactory(serviceLocator);

        // kiosk services over the widget services, bound as KioskSplashController.bindExtraWidgets
        // binds them
        KioskServices kioskServices = new DefaultKioskServices(this);
        kioskServices.getSubscriptionService().setIssueManager(serviceLocator.getIssueService());
        kioskServices.getSubscriptionService().setTitleManager(serviceLocator.getSubscriptionService());
        kioskServices.getSubscriptionService().setSubscriptionManager(serviceLocator.getProductService());
        kioskServices.getTitleService().setIssueManager(serviceLocator.getIssueService());
        kioskServices.getTitleService().setTitleManager(serviceLocator.getSubscriptionService());
        kioskServices.getTitleService().setCategoryManager(serviceLocator.getCategoryService());
        kioskServices.getCategoryService().setIssueManager(serviceLocator.getIssueService());
        kioskServices.getCategoryService().setTitleManager(serviceLocator.getSubscriptionService());
        kioskServices.getCategoryService().setCategoryManager(serviceLocator.getCategoryService());
        kioskServices.getSessionService().setAccountService(factory.getConnectionApi());
        kioskServices.getSessionService().setIssueManager(serviceLocator.getIssueService());
        kioskServices.getSessionService().setTitleManager(serviceLocator.getSubscriptionService());
        kioskServices.getSessionService().setSubscriptionManager(serviceLocator.getProductService());
        kioskServices.getIssueService().setIssueManager(serviceLocator.getIssueService());
        kioskServices.getIssueService().setTitleManager(serviceLocator.getSubscriptionService());
        kioskServices.getIssueService().setSubscriptionManager(serviceLocator.getProductService());
        kioskServices.getIssueService().setRestoreService(factory.getListenerRegistry());
        kioskServices.getAccountManager().setIssueManager(serviceLocator.getIssueService());
        kioskServices.getAccountManager().setTitleManager(serviceLocator.getSubscriptionService());
        setKioskPresentationFactory(kioskServices);
    }
}
