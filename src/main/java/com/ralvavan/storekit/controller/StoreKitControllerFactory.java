package com.ralvavan.storekit.controller;

/**
 * The controller factory of a StoreKit application: the {@link ControllerProvider} that an
 * application module extends with its own factory methods (see TemplateFactory).
 */
public interface StoreKitControllerFactory extends ControllerProvider {
}
