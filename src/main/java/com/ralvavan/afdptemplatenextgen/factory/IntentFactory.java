package com.ralvavan.afdptemplatenextgen.factory;

import com.ralvavan.afdptemplatemodule.utils.deeplink.ModuleIntentFactory;
import com.ralvavan.storekit.controller.navigation.intent.StoreKitIntentFactory;

/**
 * The app's intent factory: one object answers both the module's screen intents and the store's
 * deep link intents.
 */
public interface IntentFactory extends ModuleIntentFactory, StoreKitIntentFactory
{
}
