package com.ralvavan.storekit.controller.navigation.intent;

/**
 * The intent factory of a StoreKit application, as the application hands it out. Every
 * {@link com.ralvavan.storekit.controller.service.issue.IntentFactory} is one.
 */
public interface StoreKitIntentFactory {
}
