/*
 * Binds each data contract of ComponentFactory to one concrete class of the app's data layer,
 * while KioskControllerFactoryImpl supplies the inherited kiosk controller creators. Every creator
 * builds a new object on each call and keeps no reference to it, so callers own what they receive
 * and two calls never share an instance.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.factory.KioskControllerFactoryImpl;
import com.ralvavan.afdptemplatenextgen.data.FavoritesRepository;
import com.ralvavan.afdptemplatenextgen.data.ItemListRepository;
import com.ralvavan.afdptemplatenextgen.data.KioskIssueController;
import com.ralvavan.afdptemplatenextgen.data.KioskListController;
import com.ralvavan.afdptemplatenextgen.data.KioskRepository;
import com.ralvavan.afdptemplatenextgen.data.LibraryController;
import com.ralvavan.afdptemplatenextgen.data.SyncController;
import com.ralvavan.afdptemplatenextgen.data.contract.FavoritesSource;
import com.ralvavan.afdptemplatenextgen.data.contract.IssueSource;
import com.ralvavan.afdptemplatenextgen.data.contract.ItemListSource;
import com.ralvavan.afdptemplatenextgen.data.contract.LibraryActions;
import com.ralvavan.afdptemplatenextgen.data.contract.SettingsSource;
import com.ralvavan.afdptemplatenextgen.data.contract.StoreSource;
import com.ralvavan.afdptemplatenextgen.data.contract.SyncSource;

public class NextGenComponentFactory extends KioskControllerFactoryImpl implements ComponentFactory
{
    /**
     * The context is handed only to the superclass; no creator below keeps it in a field of its
     * own.
     */
    public NextGenComponentFactory(Context context)
    {
        super(context);
    }

    /**
     * The caller's context is passed straight to the new issue controller, which is returned under
     * the LibraryActions contract.
     */
    @Override
    public LibraryActions createStoreAdapter(Context context)
    {
        return new KioskIssueController(context);
    }

    @Override
    public StoreSource createShelfAdapter(Context context)
    {
        return new LibraryController(context);
    }

    @Override
    public SyncSource createDataProvider()
    {
        return new SyncController();
    }

    @Override
    public SettingsSource createTracker()
    {
        return new KioskListController();
    }

    @Override
    public IssueSource createCache()
    {
        // Uses appContext, inherited from KioskControllerFactoryImpl, because the interface gives
        // this creator no Context parameter.
        return new KioskRepository(appContext);
    }

    @Override
    public ItemListSource createLayoutProvider()
    {
        return new ItemListRepository();
    }

    @Override
    public FavoritesSource createPagerHelper(Context context)
    {
        return new FavoritesRepository(context);
    }
}
