/*
 * Turns an int layout code into a store element view. createView passes the code to
 * createViewForType, which matches it against each LayoutType code and calls the matching create
 * method. createDefaultView always returns a banner view. Every create method is public, so a
 * subclass can override one to change the view for that layout without touching the dispatch.
 */
package com.ralvavan.storekit.factory;

import android.content.Context;
import android.view.View;

import com.ralvavan.storekit.entity.interfaces.ComponentInterface;
import com.ralvavan.storekit.entity.types.LayoutType;
import com.ralvavan.storekit.view.BaseStoreElementView;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.view.cardview.SpotlightCardView;
import com.ralvavan.storekit.view.featured.FeaturedItemsView;
import com.ralvavan.storekit.view.grid.StoreElementGridView;
import com.ralvavan.storekit.view.listview.StoreElementListView;
import com.ralvavan.storekit.view.subscription.SubscriptionBannerView;

public class DefaultViewFactory implements ViewFactory {
    @Override
    public View createView(Context context, int type) {
        return createViewForType(context, type);
    }

    @Override
    public View createDefaultView(Context context) {
        return createBannerView(context);
    }

    public BaseStoreElementView createViewForType(Context context, int type) {
        // Empty placeholder view used when the layout type is not recognised
        BaseStoreElementView componentView = new BaseStoreElementView(context) {
            @Override
            public int getType() {
                // Reports the code it was created for, so an unknown layout such as 42 still
                // yields a view whose type is 42.
                return type;
            }

            @Override
            public void onProgress(int progress, int speed, int duration) {

            }

            @Override
            public boolean blocksTouch() {
                return false;
            }

            @Override
            public void updateModel(Object model) {

            }
        };
        // The placeholder is always built first and is replaced only when a code matches. Code 1
        // gives a banner, 4 a grid, 2 a list, 3 a pager, 0 a card, 6 a subscription banner, and 5
        // goes to createNativeView.
        if (type == LayoutType.Banner.getType()) {
            componentView = createBannerView(context);
        } else if (type == LayoutType.Grid.getType()) {
            componentView = createGridView(context);
        } else if (type == LayoutType.List.getType()) {
            componentView = createListView(context);
        } else if (type == LayoutType.Native.getType()) {
            componentView = createNativeView(context);
        } else if (type == LayoutType.Pager.getType()) {
            componentView = createPagerView(context);
        } else if (type == LayoutType.Card.getType()) {
            componentView = createCardView(context);
        } else if (type == LayoutType.Container.getType()) {
            componentView = createContainerView(context);
        }
        return componentView;

    }


    public BaseStoreElementView createListView(Context context) {
        return new StoreElementListView(context);
    }

    /**
     * Serves both the banner layout code and every call to createDefaultView.
     */
    public BaseStoreElementView createBannerView(Context context) {
        return new MediaBannerView<>(context);
    }

    public BaseStoreElementView createPagerView(Context context) {
        return new FeaturedItemsView(context);
    }

    public BaseStoreElementView createGridView(Context context) {
        return new StoreElementGridView(context);
    }

    public BaseStoreElementView createCardView(Context context) {
        return new SpotlightCardView(context);
    }

    public BaseStoreElementView<ComponentInterface> createNativeView(Context context) {
        return null;
    }

    /**
     * Container layouts are shown as subscription banners.
     */
    public BaseStoreElementView createContainerView(Context context) {
        return new SubscriptionBannerView(context);
    }
}
