/*
 * Supplies the template module's controllers to store-kit code. It overrides
 * DefaultControllerProvider getters and implements the three TemplateFactory creators. Every
 * method builds a new object on each call, and all except getStoreElementBuilder pass the context
 * inherited from the superclass.
 */
package com.ralvavan.afdptemplatemodule;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.afdptemplatemodule.account.PushSubscription;
import com.ralvavan.afdptemplatemodule.account.PushSubscriptionManager;
import com.ralvavan.afdptemplatemodule.account.SamlLogin;
import com.ralvavan.afdptemplatemodule.account.SamlLoginHandler;
import com.ralvavan.afdptemplatemodule.account.SessionChecker;
import com.ralvavan.afdptemplatemodule.account.SessionStatus;
import com.ralvavan.afdptemplatemodule.category.CategoryLoader;
import com.ralvavan.afdptemplatemodule.controller.issue.KioskIssueController;
import com.ralvavan.afdptemplatemodule.tracking.StoreKitAnalyticsEvents;
import com.ralvavan.storekit.controller.DefaultControllerProvider;
import com.ralvavan.storekit.controller.service.PurchaseManager;
import com.ralvavan.storekit.controller.service.issue.IssueActions;
import com.ralvavan.storekit.builder.StoreElementBuilder;

/**
 * Kiosk specific controller provider.
 */

public class TemplateKioskController extends DefaultControllerProvider implements TemplateFactory {

    public TemplateKioskController(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public IssueActions getIssueActions() {
        // A new instance on every call, so nothing the returned object holds is shared between
        // callers.
        return new KioskIssueController(context);
    }

    @Override
    public PurchaseManager getPurchaseManager() {
        // Purchase management is supplied by a CategoryLoader.
        return new CategoryLoader(context);
    }

    @Override
    public PushSubscription createViewFactory() {
        // Returns the push subscription handler, whatever the method name suggests.
        return new PushSubscriptionManager(context);
    }

    @Override
    public SamlLogin createSettingsFactory() {
        return new SamlLoginHandler(context);
    }

    @Override
    public SessionStatus createNotificationFactory() {
        return new SessionChecker(context);
    }


    @NonNull
    @Override
    public StoreElementBuilder getStoreElementBuilder() {
        // Takes no context, unlike the other getters.
        return new StoreKitAnalyticsEvents();
    }
}
