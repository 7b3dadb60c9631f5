/*
 * Supplies the default concrete implementation for every getter of ControllerProvider. Each getter
 * creates a fresh object on each call and hands it the stored Context when its constructor takes
 * one. A subclass can replace any single piece by overriding its getter, and it can reach the same
 * Context through the protected field. The concrete class behind each getter often has a different
 * name from the getter, so the returned class below is the one to check, not the getter's name.
 */
package com.ralvavan.storekit.controller;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.storekit.builder.StoreElementBuilderImpl;
import com.ralvavan.storekit.controller.service.ContentListener;
import com.ralvavan.storekit.controller.service.ErrorListener;
import com.ralvavan.storekit.controller.service.ItemLoader;
import com.ralvavan.storekit.controller.service.LocaleLoader;
import com.ralvavan.storekit.controller.service.ProductListener;
import com.ralvavan.storekit.controller.service.PurchaseManager;
import com.ralvavan.storekit.controller.service.ResultLoader;
import com.ralvavan.storekit.controller.service.StoreLoader;
import com.ralvavan.storekit.controller.service.issue.IssueActions;
import com.ralvavan.storekit.controller.impl.CategoryListLoader;
import com.ralvavan.storekit.controller.impl.CategoryLoader;
import com.ralvavan.storekit.controller.impl.IssueController;
import com.ralvavan.storekit.controller.impl.IssueDetailsLoader;
import com.ralvavan.storekit.controller.impl.IssueLoader2;
import com.ralvavan.storekit.controller.impl.LoadErrorForwarder;
import com.ralvavan.storekit.controller.impl.ProductListLoader;
import com.ralvavan.storekit.controller.impl.StoreElementLoader;
import com.ralvavan.storekit.controller.impl.StoreModelLoader;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;

import java.util.List;

/**
 * Every getter builds a new instance on each call, so two calls never share a loader or its state.
 */
public class DefaultControllerProvider implements ControllerProvider {

    //---------------------------------------------------------------------------------
    // ATTRIBUTE
    //---------------------------------------------------------------------------------

    protected Context context;


    //---------------------------------------------------------------------------------
    // CONSTRUCTOR
    //---------------------------------------------------------------------------------

    public DefaultControllerProvider(Context context){
        // Passed to every loader whose constructor takes a Context; getStoreElementBuilder,
        // getPagerElementController and getErrorListener do not use it.
        this.context = context;
    }


    //---------------------------------------------------------------------------------
    // METHOD
    //---------------------------------------------------------------------------------

    @Override
    @NonNull
    public LocaleLoader createLocaleLoader(){
        // This is the only getter named create; it builds a new StoreModelLoader the same way the
        // get methods build their objects.
        return new StoreModelLoader(context);
    }

    @Override
    @NonNull
    public StoreLoader getCategoryController(){
        // It has no @NonNull, like the interface method, even though a new object is always
        // returned.
        return new CategoryLoader(context);
    }

    @Override
    @NonNull
    public ResultLoader<StoreElementInterface, Object, Pair<Object, List>> getResultLoader() {
        // StoreElementLoader resolves its services from the application singleton in its
        // constructor, so that singleton must be set up before this is called.
        return new StoreElementLoader(context);
    }

    @Override
    @NonNull
    public ProductListener getIssueController() {
        // The ProductListener contract is backed by IssueLoader2, not by IssueController.
        return new IssueLoader2(context);
    }

    @Override
    @NonNull
    public ItemLoader getItemLoader() {
        return new IssueDetailsLoader(context);
    }

    @Override
    @NonNull
    public IssueActions getIssueActions() {
        // IssueController backs IssueActions, not getIssueController.
        return new IssueController(context);
    }

    @Override
    @NonNull
    public PurchaseManager getPurchaseManager() {
        // PurchaseManager is implemented by CategoryListLoader here.
        return new CategoryListLoader(context);
    }

    @Override
    @NonNull
    public StoreElementBuilder getStoreElementBuilder() {
        // This takes no Context; the builder is created with its no-argument constructor.
        return new StoreElementBuilderImpl();
    }

    @Override
    @NonNull
    public ContentListener getPagerElementController() {
        // ProductListLoader takes no Context either.
        return new ProductListLoader();
    }


    @Override
    public ErrorListener getErrorListener() {
        // It has no @NonNull, but a new LoadErrorForwarder is returned on every call.
        return new LoadErrorForwarder();
    }

}
