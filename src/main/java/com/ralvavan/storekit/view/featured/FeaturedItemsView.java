/*
 * Shows a store element's featured items in a parallax pager and turns taps on them into
 * navigation. The constructor builds the page indicator drawable and the pager from resources,
 * then binds the element. Binding asks the pager element controller to load its content, with this
 * view as the listener. The result arrives in onSubCategoriesLoaded, which turns each featured
 * item into a cell model by media type and hands the list to the pager. Cells report taps back
 * through onItemClicked, which first resolves the item for the store element builder and then
 * opens an item, a deep link or a video, depending on the link kind.
 */
package com.ralvavan.storekit.view.featured;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.ItemInfo;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.FeaturedItem2;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.ListCellViewModel;
import com.ralvavan.dp.kioskwidgets.model.cellview.VideoCellViewModel;
import com.ralvavan.dp.kioskwidgets.model.cellview.WebCellViewModel;
import com.ralvavan.dp.kioskwidgets.view.cellview.listener.CellViewItemListener;
import com.ralvavan.dp.kioskwidgets.view.pager.parallax.ParallaxPagerView;
import com.ralvavan.framework.utils.deeplink.DeepLinkCallback;
import com.ralvavan.framework.utils.deeplink.DeepLinkHandler;
import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.builder.StoreElementBuilder;
import com.ralvavan.storekit.controller.StoreKitDeepLinkHandlerInterface;
import com.ralvavan.storekit.controller.service.ContentListener;
import com.ralvavan.storekit.entity.PagerElement;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.listeners.CategoryListListener;
import com.ralvavan.storekit.util.StoreKitUtils;
import com.ralvavan.storekit.util.resolver.ThumbnailResolver;
import com.ralvavan.storekit.view.BaseStoreElementView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager associated  with a parallax to display featured items on the store.
 */
public class FeaturedItemsView extends BaseStoreElementView implements CellViewItemListener, CategoryListListener, RecyclerViewVertical.TouchBlocker {

    /**
     * Pager of the parallax items.
     */
    private ParallaxPagerView pagerView;

    /**
     * All items held by the pager.
     */
    private List<CellViewItem> cellItems;

    /**
     * Resolves a clicked cell in resolveItem; one instance is reused for every click.
     */
    private ThumbnailResolver itemClickHandler = new ThumbnailResolver();

    /**
     * Element currently bound; null until bind receives a non-null element. It is read by getType
     * and by the resolver callback when that callback fires.
     */
    private PagerElement storeElement;

    /**
     * Loads the content of the element bound to this view.
     */
    private ContentListener elementController;

    private boolean loading = false;

    public FeaturedItemsView(Context context) {
        this(context, null);
    }

    public FeaturedItemsView(Context context, PagerElement elem) {
        super(context);

        // The controller is fetched before bind runs at the end of this constructor, since bind
        // calls loadContent on it.
        elementController = StoreKitApplication.getInstance().getStoreKitControllerFactory().getPagerElementController();

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int pager_indicator_color = getResources().getColor(R.color.storekit_pageindicator_main);
        int pager_indicator_darker_shade;

        //Calculate a darker shade of the color if the luminance of the color is greater than 20%, make it lighter otherwise.
        if(ColorUtils.calculateLuminance(pager_indicator_color) > 0.2f) {
            // For example, a white indicator (luminance 1.0) takes the -0.2 shift, while black
            // (luminance 0) takes +0.2.
            pager_indicator_darker_shade = ColorTools.shiftColorLightness(pager_indicator_color, -0.2f);
        } else {
            pager_indicator_darker_shade = ColorTools.shiftColorLightness(pager_indicator_color, 0.2f);
        }
        Drawable shape = getResources().getDrawable(R.drawable.issue_pager_indicator_shape);
        // A second drawable built from the same constant state serves as the selected dot, so the
        // two can be given different color filters.
        Drawable shapeSelected = shape.getConstantState().newDrawable();
        shape.setColorFilter(pager_indicator_color, PorterDuff.Mode.MULTIPLY);
        shapeSelected.setColorFilter(pager_indicator_darker_shade, PorterDuff.Mode.MULTIPLY);

        StateListDrawable listDrawable = new StateListDrawable();
        // The selected state is added first because a StateListDrawable uses the first matching
        // entry and the empty state set matches every state; in the other order the selected dot
        // would never show.
        listDrawable.addState(new int[] { android.R.attr.state_selected }, shapeSelected);
        listDrawable.addState(new int[] {}, shape);

        String pagerAutomaticallyEnable = getResources().getString(R.string.storekit_featured_items_animated_enable);
        boolean animated = false;
        // Only the exact resource text "true" turns auto-animation on; any other value, including
        // "True", leaves it off.
        if (pagerAutomaticallyEnable != null && pagerAutomaticallyEnable.contentEquals("true")) {
            animated = true;
        }

        int interval = 0;
        try {
            // If the interval resource is not an integer, the stack trace is printed and the pager
            // gets an interval of 0; a value such as "4000" yields 4000.
            interval = Integer.valueOf(getResources().getString(R.string.storekit_featured_items_interval));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        // Create the pager.
        pagerView = new ParallaxPagerView(context, animated, interval, listDrawable, StoreKitApplication.getInstance().getPlaceholderDrawable(context));
        addView(pagerView);

        //Fetch issue information & parallax elements.
        bind(elem);
    }

    @Override
    public void setModel(StoreElementInterface storeElement) {
        // Both model entry points funnel into bind; anything that is not a PagerElement fails the
        // cast.
        bind((PagerElement) storeElement);
    }

    @Override
    public void updateModel(Object model) {
        bind((PagerElement) model);
    }

    /**
     * Stores a non-null element, tags the pager with its identifier and starts a content load
     * whose result returns in onSubCategoriesLoaded. The progress bar is turned on here in every
     * case, including a null element, and turned off there.
     */
    public void bind(PagerElement element) {
        if (element != null) {
            super.setModel(element);

            storeElement = element;
            pagerView.setUniqueId(storeElement.getIdentifier());

            elementController.loadContent(storeElement, this);
        }

        StoreKitUtils.toggleProgressBar(this, true);
    }

    /**
     * Called when the featured items of the element are loaded.
     * Fill the parallax with these.
     *
     * @param featuredItems   {@inheritDoc}.
     * @param connectionError {@inheritDoc}.
     */
    @Override
    public void onSubCategoriesLoaded(List<FeaturedItem2> featuredItems, ConnectionError connectionError) {
        // The progress bar is hidden before the checks, so it also goes away on an error or an
        // empty result. In those cases the pager keeps whatever items it already had.
        StoreKitUtils.toggleProgressBar(this, false);
        // A ConnectionError counts as success when it is null or when isNoError reports it as
        // such.
        if ((connectionError == null || ConnectionError.isNoError(connectionError)) && featuredItems != null && !featuredItems.isEmpty()) {
            //Fill the pager with items.
            cellItems = new ArrayList<>();
            // Each successful load builds a fresh list, so items from an earlier load are replaced
            // rather than merged.
            for (FeaturedItem2 featuredItem : featuredItems) {
                // Java matches the video and web cases wherever default is written. Every other
                // media type falls to default and becomes a list cell with parallax ids, HTML and
                // background ids.
                switch (featuredItem.getMediaType()) {
                    default:
                        // For every cell kind, the clickable flag is true unless the link kind is
                        // none, and this view is the tap listener.
                        cellItems.add(new CellViewItem(featuredItem.getId(), new ListCellViewModel(
                                featuredItem.getLinkType(),
                                featuredItem.getLinkSource(),
                                featuredItem.getParallaxElementIds(),
                                !featuredItem.getLinkType().equals(ItemInfo.LinkKind.none),
                                featuredItem.getParallaxElementHtml(),
                                featuredItem.getImages(),
                                featuredItem.getParallaxBackgroundIds()), featuredItem.getMediaType(), this));
                        break;

                    case video:
                        cellItems.add(new CellViewItem(featuredItem.getId(), new VideoCellViewModel(
                                featuredItem.getLinkType(),
                                featuredItem.getLinkSource(),
                                featuredItem.getMediaSource(),
                                !featuredItem.getLinkType().equals(ItemInfo.LinkKind.none),
                                featuredItem.getImages()), featuredItem.getMediaType(), this));
                        break;

                    case web:
                        cellItems.add(new CellViewItem(featuredItem.getId(), new WebCellViewModel(
                                featuredItem.getLinkType(),
                                featuredItem.getLinkSource(),
                                featuredItem.getMediaSource(),
                                !featuredItem.getLinkType().equals(ItemInfo.LinkKind.none),
                                featuredItem.getImages()), featuredItem.getMediaType(), this));
                        break;
                }
            }
            pagerView.setItems(cellItems);
        }
    }

    @Override
    public int getType() {
        // Reads the type from the bound element, so bind must already have received a non-null
        // element.
        return storeElement.getType().getType();
    }

    /**
     * The view blocks the touch event.
     *
     * @return true
     */
    @Override
    public boolean blocksTouch() {
        return true;
    }

    /**
     * Progress updates are ignored by this view.
     */
    @Override
    public void onProgress(int status, int readable, int readableProgress) {
    }

    @Override
    public void onItemClicked(CellViewItem elementInterface) {
        if (elementInterface != null) {

            // The item is resolved for the store element builder before any navigation, whether or
            // not the link below leads anywhere.
            resolveItem(elementInterface);

            // The link target is read from getTitle and the link kind from getSource; nothing more
            // happens when the target is null.
            String url = elementInterface.getItem().getTitle();
            ItemInfo.LinkKind linkKind = elementInterface.getItem().getSource();
            if (url != null) {
                Class<?> linkClass = null;
                // Category, title and issue links map to model classes and share the item intent.
                // Url and video links are handled separately, and any other kind opens nothing.
                if (linkKind == ItemInfo.LinkKind.category) {
                    linkClass = Category.class;
                } else if (linkKind == ItemInfo.LinkKind.title) {
                    linkClass = Title.class;
                } else if (linkKind == ItemInfo.LinkKind.issue) {
                    linkClass = Issue.class;
                }

                Intent intent = null;
                if (linkClass != null) {
                    /** Linked to any item. */
                    intent = createItemIntent(linkClass, url);
                } else if (linkKind == ItemInfo.LinkKind.url) {
                    /** Link to an URL. */
                    Uri deepLink = Uri.parse(url);
                    // Deep link.
                    final StoreKitDeepLinkHandlerInterface deepLinkHandler = StoreKitApplication.getInstance().getDeepLinkHandler();
                    // 3 * 1000 (3000) is passed as the delay, and the callback below hides the
                    // progress bar again.
                    StoreKitUtils.showProgressBarDelayed(this, 3 * 1000);
                    // The context is cast to AppCompatActivity, so this view must live in one. The
                    // handler's callback starts the activity itself; intent stays null on this
                    // branch, so the startActivity block below is skipped.
                    deepLinkHandler.handleUri((AppCompatActivity) getContext(), deepLink, new DeepLinkCallback() {

                        /**
                         * Handle the retrieved intent.
                         *
                         * @param intent Intent retrieved.
                         */
                        @Override
                        public void onIntent(@Nullable Intent intent) {
                            StoreKitUtils.toggleProgressBar(FeaturedItemsView.this, false);

                            if (intent != null) {
                                getContext().startActivity(intent);
                            }
                        }
                    }, DeepLinkHandler.DeepLinkSource.deepLinkFromBanner);
                } else if (linkKind == ItemInfo.LinkKind.video) {
                    intent = createVideoIntent(Uri.parse(url));
                }

                if (intent != null) {
                    // A missing handler activity is logged instead of crashing the app.
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("DeepLink", "ActivityNotFoundException : " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Creates an intent that can be used to launch an item.
     *
     * @param clz       The class of the item.
     * @param itemUrlId The url id of the item.
     * @return The intent that can be used to launch the item.
     */
    public Intent createItemIntent(Class<?> clz, String itemUrlId) {
        // The download intent from the application's intent factory is the base. The Class object
        // travels as a Serializable extra next to the id.
        Intent intent = StoreKitApplication.getInstance().getIntentFactory().downloadIntent(
                getContext());
        intent.putExtra("EXTRA_ITEM_CLASS", clz);
        intent.putExtra("EXTRA_ITEM_ID", itemUrlId);

        return intent;
    }

    public Intent createVideoIntent(Uri data) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(data, "video/*");
        return intent;
    }

    public void resolveItem(@NonNull CellViewItem cellViewItem) {
        // The callback reads storeElement whenever the resolver calls back, so it uses the element
        // bound at that moment.
        itemClickHandler.resolve(cellViewItem, new ThumbnailResolver.TextCallback() {
            @Override
            public void onResolved(String kioskId) {
                StoreElementBuilder builder = StoreKitApplication.getInstance()
                        .getStoreKitControllerFactory().getStoreElementBuilder();
                // Builds an extended item tagged with the resolved id, using the bound element and
                // its store model as style. It is applied through the factory's builder with
                // status code 5.
                builder.apply(builder.extendedItem().withTag(kioskId)
                        .withElement(storeElement).withStyle(storeElement.getStoreModel())
                        .withStatusCode(5));
            }
        });
    }
}
