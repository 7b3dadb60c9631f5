/*
 * Declares the creators that the app's kiosk controller factory must supply on top of
 * KioskControllerFactory: seven methods, each returning one data contract. Only the store adapter,
 * shelf adapter and pager helper creators take a Context, so the other four must build their
 * objects without one.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactory;
import com.ralvavan.afdptemplatenextgen.data.contract.FavoritesSource;
import com.ralvavan.afdptemplatenextgen.data.contract.IssueSource;
import com.ralvavan.afdptemplatenextgen.data.contract.ItemListSource;
import com.ralvavan.afdptemplatenextgen.data.contract.LibraryActions;
import com.ralvavan.afdptemplatenextgen.data.contract.SettingsSource;
import com.ralvavan.afdptemplatenextgen.data.contract.StoreSource;
import com.ralvavan.afdptemplatenextgen.data.contract.SyncSource;

public interface ComponentFactory extends KioskControllerFactory
{
    public LibraryActions createStoreAdapter(Context context);
    public StoreSource createShelfAdapter(Context context);
    public FavoritesSource createPagerHelper(Context context);
    public SyncSource createDataProvider();
    public SettingsSource createTracker();
    public IssueSource createCache();
    public ItemListSource createLayoutProvider();
}
