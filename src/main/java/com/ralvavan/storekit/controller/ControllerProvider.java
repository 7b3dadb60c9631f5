/*
 * Declares the factory that the store kit uses to get each of its controllers, loaders, builders
 * and listeners. Callers ask it for one collaborator at a time, so one implementation can be
 * swapped for another without touching call sites. Ten of the getters carry @NonNull.
 */
package com.ralvavan.storekit.controller;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.storekit.controller.service.ContentListener;
import com.ralvavan.storekit.controller.service.ErrorListener;
import com.ralvavan.storekit.controller.service.ItemLoader;
import com.ralvavan.storekit.controller.service.LocaleLoader;
import com.ralvavan.storekit.controller.service.ProductListener;
import com.ralvavan.storekit.controller.service.PurchaseManager;
import com.ralvavan.storekit.controller.service.ResultLoader;
import com.ralvavan.storekit.controller.service.StoreLoader;
import com.ralvavan.storekit.controller.service.issue.IssueActions;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;

import java.util.List;

public interface ControllerProvider  {

    @NonNull
    IssueActions getIssueActions();

    @NonNull
    PurchaseManager getPurchaseManager();

    @NonNull
    StoreElementBuilder getStoreElementBuilder();

    @NonNull
    LocaleLoader createLocaleLoader();

    StoreLoader getCategoryController();

    @NonNull
    ResultLoader<StoreElementInterface, Object, Pair<Object, List>> getResultLoader();

    @NonNull
    ProductListener getIssueController();

    @NonNull
    ItemLoader getItemLoader();

    @NonNull
    ContentListener getPagerElementController();

    ErrorListener getErrorListener();
}
