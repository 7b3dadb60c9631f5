/*
 * Store banner for a subscription that chooses between an automatic subscription notice and a
 * linked media banner, and switches content once the user's subscription status is known. Binding
 * a subscription model shows the child that fits its automatic flag, then asks a ListChecker for
 * the products behind the model's tags. If products come back, a second call reports whether the
 * user is subscribed. A subscribed result goes to updateSubscriptionContent, while any error,
 * empty product list or unsubscribed result goes to updateContent; both set the banner's height
 * and feed the visible child. The superclass image and background are kept hidden throughout.
 */
package com.ralvavan.storekit.view.subscription;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.storekit.controller.service.catalog.CategoryLoader;
import com.ralvavan.storekit.controller.callback.catalog.FeatureListCallback;
import com.ralvavan.storekit.controller.callback.catalog.StringListCallback;
import com.ralvavan.storekit.controller.impl.ListChecker;
import com.ralvavan.storekit.entity.BannerElement;
import com.ralvavan.storekit.entity.interfaces.ElementInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.interfaces.SubscriptionInterface;
import com.ralvavan.storekit.factory.DefaultViewFactory;
import com.ralvavan.storekit.factory.ViewFactory;
import com.ralvavan.storekit.view.BaseStoreElementView;
import com.ralvavan.storekit.view.automatic.SubscriptionAutomaticView;
import com.ralvavan.storekit.view.bannerview.generic.CategoryBannerView;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.view.detailview.subscription.util.SubscriptionDialogLauncher;
import com.ralvavan.storekit.builder.StoreElementBuilderImpl;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

/**
 * This view is used to show a banner in the Store. When the user is subscribed to any of
 * the subscription list for this banner, the subscription content is shown
 */
public class SubscriptionBannerView extends CategoryBannerView {

    /**
     * Child shown for automatic subscriptions; after setAutomaticViewEnabled, exactly one of it
     * and mediaView is visible.
     */
    private SubscriptionAutomaticView automaticView;

    /**
     * Element shown in mediaView. It is set only on the non-automatic paths, so it stays null for
     * automatic subscriptions.
     */
    private BannerElement storeElement;

    private CategoryLoader subscriptionController;

    private MediaBannerView mediaView;

    public SubscriptionBannerView(Context context) {
        super(context);
    }

    @Override
    public void setModel(StoreElementInterface storeElement) {
        // All three model entry points cast to SubscriptionInterface and rebind, which includes a
        // full product reload.
        bindSubscription((SubscriptionInterface) storeElement);
    }

    @Override
    public void setModel(ElementInterface storeElement) {
        bindSubscription((SubscriptionInterface) storeElement);
    }

    @Override
    public void updateModel(Object model) {
        bindSubscription((SubscriptionInterface) model);
    }

    @Override
    protected void initialize() {
        super.initialize();

        ViewFactory<BaseStoreElementView> factory = new DefaultViewFactory();

        // Both product lookups, loadIds and loadItems, go through this ListChecker.
        this.subscriptionController = new ListChecker(getContext());

        // Inflated with attachToRoot false and added explicitly below, after mediaView.
        this.automaticView = (SubscriptionAutomaticView) LayoutInflater.from(getContext()).inflate(R.layout.storekit_subscription_automatic_view, this, false);
        this.mediaView = (MediaBannerView) factory.createDefaultView(getContext());
        pendingLayout = false;

        addView(this.mediaView);
        addView(this.automaticView);
    }

    public void bindSubscription(SubscriptionInterface subscription) {
        // super.setModel must run first: it sets the model that the casts below read.
        super.setModel(subscription);

        // Shows the right child for the automatic flag before the product lookup answers, without
        // changing the height yet.
        setAutomaticViewEnabled(((SubscriptionInterface) this.model).isAutomatic());
        loadSubscriptionProducts();
    }

    @Override
    public int getType() {
        return ((SubscriptionInterface) this.model).getType().getType();
    }

    /**
     * @return false, this view does not block touch events
     */
    @Override
    public boolean blocksTouch() {
        return false;
    }


    @Override
    public void onProgress(int status, int readable, int readableProgress) {
        // Until the banner has a media element and a parent, progress goes to the superclass;
        // after that, layout metrics go to mediaView with this view's top offset. Automatic
        // banners never set storeElement, so they always take the first branch.
        if (mediaView == null || storeElement == null || getParent() == null) {
            // Not layouted yet.
            super.onProgress(status, readable, readableProgress);
        } else if (storeElement instanceof BannerElement) {
            mediaView.onLayoutMetricsChanged(status, readable, readableProgress, getTop());
        }
    }

    private void updateContent() {
        // Not-subscribed state. Automatic banners get the fixed automatic height and the
        // not-subscribed text; other banners show the model's link element, with a height taken
        // from getPosition.
        if (((SubscriptionInterface) model).isAutomatic()) {
            setAutomaticViewEnabled(true);
            applyLayoutHeight(getResources().getDimensionPixelSize(R.dimen.subscription_store_element_automatic_height));
            this.automaticView.showNotSubscribed();
            this.automaticView.setSkuList(((SubscriptionInterface) model).getTags());
        } else {
            setAutomaticViewEnabled(false);
            storeElement = (BannerElement) ((SubscriptionInterface) model).getLinkElement();
            applyLayoutHeight(((SubscriptionInterface) model).getPosition());
            mediaView.setModel(storeElement);
        }
    }

    private void updateSubscriptionContent() {
        // Subscribed state: the same split as updateContent, but non-automatic banners show the
        // category element instead of the link element.
        if (((SubscriptionInterface) model).isHideSubscription()) {
            //If there is a subscription to hide => set to 0 height
            applyLayoutHeight(0);
        } else {
            if (((SubscriptionInterface) model).isAutomatic()) {
                setAutomaticViewEnabled(true);
                applyLayoutHeight(getResources().getDimensionPixelSize(R.dimen.subscription_store_element_automatic_height));
                this.automaticView.showSubscribed();
                this.automaticView.setSkuList(((SubscriptionInterface) model).getTags());
            } else if (!((SubscriptionInterface) model).isAutomatic()) {
                setAutomaticViewEnabled(false);
                storeElement = (BannerElement) ((SubscriptionInterface) model).getCategoryElement();
                applyLayoutHeight(((SubscriptionInterface) model).getPosition());
                mediaView.setModel(storeElement);
            }
        }
    }

    private void setAutomaticViewEnabled(boolean enabled) {
        this.automaticView.setVisibility(enabled ? VISIBLE : GONE);
        this.mediaView.setVisibility(enabled ? GONE : VISIBLE);

        // don't show images & background
        this.imageView.setVisibility(GONE);
        this.backgroundView.setVisibility(GONE);
    }

    @Override
    protected void loadImages() {
        // The image and background are hidden again after the superclass loads them, matching
        // setAutomaticViewEnabled.
        super.loadImages();

        // don't show images & background
        this.imageView.setVisibility(GONE);
        this.backgroundView.setVisibility(GONE);
    }

    private void loadSubscriptionProducts() {
        // With no tags no lookup starts, so the banner keeps the state set in bindSubscription.
        if (!((SubscriptionInterface) model).getTags().isEmpty()) {
            this.subscriptionController.loadIds(((SubscriptionInterface) model).getTags(), new FeatureListCallback() {
                @Override
                public void onProducts(String uitemKioskId, List<Product2> products2s) {
                    // Products found lead to the status check; none leads to the not-subscribed
                    // content.
                    if (products2s != null && !products2s.isEmpty()) {
                        checkSubscriptionStatus(products2s);
                    } else {
                        updateContent();
                    }
                }

                @Override
                public void onError(String message) {
                    updateContent();
                }
            });
        }
    }

    private void checkSubscriptionStatus(List<Product2> products2List) {
        if (products2List != null && !products2List.isEmpty()) {
            this.subscriptionController.loadItems(products2List, new StringListCallback() {
                @Override
                public void onItems(List<String> strings, boolean isSubscribed) {
                    if (!isSubscribed) {
                        updateContent();
                    } else {
                        updateSubscriptionContent();
                    }
                }

                @Override
                public void onError(String message) {
                    updateContent();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // A tap on the banner opens the same subscription list as the automatic view, using the
        // model's tags as the SKU list.
        SubscriptionDialogLauncher.getInstance().showSubscriptionList(getContext(),
                ((SubscriptionInterface) model).getTags(),
                StoreElementBuilderImpl.BaseBuilderImpl.ActionType.se_subscription.name());
    }
}
