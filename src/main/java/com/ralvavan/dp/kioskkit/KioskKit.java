package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.DataCallback;
import com.ralvavan.dp.connection.model.ItemInfo;
import com.ralvavan.dp.kioskkit.callback.ShelfListener;
import com.ralvavan.dp.kioskkit.model.FeaturedItem2;
import com.ralvavan.dp.kioskwidgets.config.KioskConfiguration;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The featured items (shelves) of the kiosk: read from the controller's cache, and requested from
 * the server by category and language. Shares its cache with KioskKitController.
 */
public class KioskKit {

    private static KioskKit instance;

    private final KioskKitController controller;
    private final ConnectionHelper helper;
    private final KioskConfiguration configuration = new KioskConfiguration();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private KioskKit(Context context) {
        controller = KioskKitController.getInstance(context);
        helper = ConnectionHelper.getInstance(context);
    }

    public static synchronized KioskKit getInstance(Context context) {
        if (instance == null || KioskKitController.peekInstance() != instance.controller) {
            instance = new KioskKit(context.getApplicationContext());
        }
        return instance;
    }

    public KioskConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * The featured items of the cache kept under a language.
     */
    public List<FeaturedItem2> getFeaturedItems(String language) {
        try {
            return controller.database.getFeaturedItemDao().getDao().queryForEq("key", language);
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The featured items of the cache with these ids.
     */
    public List<FeaturedItem2> getItems(java.util.Collection<String> ids) {
        try {
            return controller.database.getFeaturedItemDao().getDao().queryBuilder().where().in("id", ids).query();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The featured items of a category from the server; kept in the cache, then handed to the
     * listener on the main thread.
     */
    public void requestShelf(final String categoryId, final String language, final ShelfListener listener) {
        helper.fetchRelated(language, categoryId, new DataCallback() {
            @Override
            public void onData(String name, String id, final List<ItemInfo> items, final ConnectionError error) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final List<FeaturedItem2> featured = new ArrayList<>();
                        if (items != null) {
                            for (ItemInfo info : items) featured.add(new FeaturedItem2(info));
                            controller.database.getFeaturedItemDao().createOrUpdateAll(featured);
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onShelfLoaded(language, categoryId, featured, error);
                            }
                        });
                    }
                }).start();
            }
        });
    }
}
