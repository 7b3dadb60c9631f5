/*
 * Extends StoreKitControllerFactory with three creators that return push subscription, SAML login
 * and session status objects. TemplateKioskController implements it, and TemplateApplication casts
 * its controller factory to this type.
 */
package com.ralvavan.afdptemplatemodule;

import com.ralvavan.afdptemplatemodule.account.PushSubscription;
import com.ralvavan.afdptemplatemodule.account.SamlLogin;
import com.ralvavan.afdptemplatemodule.account.SessionStatus;
import com.ralvavan.storekit.controller.StoreKitControllerFactory;

/**
 * This factory adds some methods to {@link StoreKitControllerFactory}.
 */

public interface TemplateFactory extends StoreKitControllerFactory {


    PushSubscription createViewFactory();

    SamlLogin createSettingsFactory();

    SessionStatus createNotificationFactory();

}
