/*
 * Marker interface that adds nothing to DeepLinkHandler beyond a store-specific type.
 */
package com.ralvavan.storekit.controller;

import com.ralvavan.framework.utils.deeplink.DeepLinkHandler;

public interface StoreKitDeepLinkHandlerInterface extends DeepLinkHandler {
}
