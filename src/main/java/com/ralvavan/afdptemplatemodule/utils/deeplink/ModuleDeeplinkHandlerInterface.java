package com.ralvavan.afdptemplatemodule.utils.deeplink;

import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;

/**
 * The module's deep link handler, installed on the application by the splash screen in place of
 * the store's.
 */
public interface ModuleDeeplinkHandlerInterface extends StoreKitDeepLinkHandlerInterface {
}
