/*
 * Shows one subscription option: its interval, its price and a subscribe strip. The strip's text,
 * check mark, colors, background, border and click action follow an ItemOptions. The child views
 * and helpers are looked up in onFinishInflate, so bindItem and updateModel must run after
 * inflation. bindItem fills the texts and calls updateSubscriptionState, which picks the click
 * action. A disabled or subscribed item shows a snackbar; otherwise a click calls downloadCatalog
 * with the first title id. The download callback reports errors or calls updateSubscriptionState
 * again.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.percent.PercentFrameLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskkit.callback.item.ItemSelectListener;
import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseState;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.service.catalog.CatalogDownloader;
import com.ralvavan.storekit.controller.impl.IssueDownloader;
import com.ralvavan.storekit.details.items.ItemOptions;
import com.ralvavan.storekit.view.SnackbarHelper;
import com.ralvavan.storekit.view.generic.ModelObserver;
import com.ralvavan.storekit.view.restore.RestoreDialog;

import es.rba.historianationalgeographic.android.R;

public class SubscriptionItemView extends PercentFrameLayout implements ModelObserver {

    /**
     * Each view creates its own IssueDownloader in onFinishInflate.
     */
    private CatalogDownloader subscriptionController;
    private ItemOptions subscriptionItem;

    private TextView intervalView;
    private TextView priceView;
    private RelativeLayout subscribeToLayout;
    private TextView subscribeToText;
    private ImageView subscribeToCheck;

    /**
     * Created once per view and set up with showAlreadyBought before it can be shown.
     */
    private RestoreDialog alreadyBoughtDialog;

    // colors for the enabled and disabled states
    private ColorStateList textColors;

    @Override
    public void updateModel(Object value) {
        // A non-ItemOptions value throws ClassCastException; null is ignored by bindItem.
        bindItem((ItemOptions)value);
    }

    public SubscriptionItemView(Context context) {
        super(context);
    }

    public SubscriptionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor nothing is looked up, so every field stays null.
        if (!isInEditMode()) {
            intervalView = (TextView)findViewById(R.id.subscription_interval);
            priceView = (TextView)findViewById(R.id.subscription_price);
            subscribeToLayout = (RelativeLayout)findViewById(R.id.subscribe_to);
            subscribeToText = (TextView)findViewById(R.id.subscribe_to_text);
            subscribeToCheck = (ImageView)findViewById(R.id.subscribe_to_check);
            // Shadow radius 1, offset 2 by 2 pixels, in the theme's shadow color.
            priceView.setShadowLayer(1, 2, 2, StoreKitApplication.getInstance().getKioskTheme().getShadowColor());

            subscriptionController = new IssueDownloader();
            alreadyBoughtDialog = new RestoreDialog(getContext());
            alreadyBoughtDialog.showAlreadyBought();

            // A negative attribute matches when the state is absent, so the second entry is the
            // disabled state.
            int[][] states = {
                    {android.R.attr.state_enabled},
                    {-android.R.attr.state_enabled},
            };

            // Colors pair with the states by index: the theme's enabled color when enabled, the
            // system dark gray when disabled.
            int[] colors = {
                    StoreKitApplication.getInstance().getKioskTheme().getEnabledColor(),
                    getResources().getColor(android.R.color.darker_gray),
            };

            textColors = new ColorStateList(states, colors);

            // The price text switches color through priceView.setEnabled in applyEnabledState.
            priceView.setTextColor(textColors);
            // The view starts enabled until an item is bound.
            applyEnabledState(true);
        }
    }

    public void bindItem(ItemOptions itemOptions){
        // A null item is ignored and the previous binding stays.
        if (itemOptions!=null) {
            subscriptionItem=itemOptions;
            // The interval goes through formatInterval before filling the resource's format
            // string, so known raw values appear localized.
            intervalView.setText(String.format(getContext().getResources().getString(R.string.popup_subscription_time_text),
                                           formatInterval(subscriptionItem.getSource().getSubscriptionInterval())));
            // The SKU's price string is shown unchanged.
            priceView.setText(subscriptionItem.getSource().getSku().getPrice());
            updateSubscriptionState();
        }
    }

    private void updateSubscriptionState() {

        // A subscriber sees the subscriber text and the check; otherwise INVISIBLE hides the check
        // but keeps its space.
        if(subscriptionItem.getSource().isSubscribed()) {
            subscribeToText.setText(getResources().getString(R.string.issue_detail_subscription_subscriber_text));
            subscribeToCheck.setVisibility(View.VISIBLE);
        } else {
            subscribeToText.setText(getResources().getString(R.string.issue_detail_subscribe_to_text));
            subscribeToCheck.setVisibility(View.INVISIBLE);
        }

        applyEnabledState(subscriptionItem.isEnabled());

        // A hidden item uses the dark background, any other the light one.
        setItemBackground(subscriptionItem.isHidden() ? R.drawable.subscription_item_background_dark
                                                      : R.drawable.subscription_item_background_light);

        // An expanded item uses the subs_border_last foreground, any other subs_border.
        setItemForeground(subscriptionItem.isExpanded() ? R.drawable.subs_border_last : R.drawable.subs_border);

        // Disabled or already subscribed items only get an informational snackbar and never start
        // a download. An item with no title ids matches neither branch, which leaves any earlier
        // click listener unchanged.
        if(!subscriptionItem.isEnabled() || subscriptionItem.getSource().isSubscribed()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Snackbar snackbar = SnackbarHelper.createSnackbar(v, getResources().getString(R.string.subscription_already_subscribed_to_title), Snackbar.LENGTH_LONG);
                    // The action label is the system OK string, and the action only dismisses the
                    // snackbar.
                    snackbar.setAction(Resources.getSystem().getString(android.R.string.ok), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }
            });
        }
        else if(subscriptionItem.getSource().getTitleIds() != null && !subscriptionItem.getSource().getTitleIds().isEmpty()) {
            // Only the first title id is used, and it is read when the item is bound, not when it
            // is clicked.
            final String titleId = subscriptionItem.getSource().getTitleIds().get(0);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v)
                {
                    subscriptionController.downloadCatalog(subscriptionItem.getSource(), titleId, subscriptionItem.getKey(), new ItemSelectListener()
                    {
                        @Override
                        public void onItemSelected(@Nullable Product2 product, @Nullable String key, @NonNull PurchaseState purchaseState)
                        {
                            // A connectivity error shows the no-internet snackbar, already bought
                            // opens the dialog, and an error shows a snackbar with OK. Any other
                            // state calls updateSubscriptionState again, so a newly subscribed
                            // item gets the snackbar listener.
                            if (PurchaseState.CONNECTIVITY_ERROR.equals(purchaseState)) {
                                SnackbarHelper.createNoInternetSnackbar(v, null).show();
                            } else if (PurchaseState.ALREADY_BOUGHT.equals(purchaseState)) {
                                alreadyBoughtDialog.show();
                            } else if (PurchaseState.ERROR.equals(purchaseState)) {
                                final Snackbar snackbar = SnackbarHelper.createSnackbar(v, getResources().getString(R.string.an_error_occurred), Snackbar.LENGTH_LONG);
                                snackbar.setAction(Resources.getSystem().getString(android.R.string.ok), new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        snackbar.dismiss();
                                    }
                                });
                                snackbar.show();
                            } else {
                                updateSubscriptionState();
                            }
                        }
                    });
                }
            });
        }
    }

    private void applyEnabledState(boolean isEnabled) {
        // The color is looked up for a one-state set: true gives the theme's enabled color, false
        // matches the negative spec and gives dark gray.
        int subscribeButtonStateColor = textColors.getColorForState(new int[] { isEnabled ? android.R.attr.state_enabled : -android.R.attr.state_enabled }, textColors.getDefaultColor());
        // The subscribe strip's background takes that color directly, because a background color
        // has no state list.
        subscribeToLayout.setBackgroundColor(subscribeButtonStateColor);
        priceView.setEnabled(isEnabled);
    }

    private void setItemBackground(@DrawableRes int drawableRes) {
        // getDrawable with a theme exists from API 21; older versions use the overload without
        // one.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setBackground(getResources().getDrawable(drawableRes, getContext().getTheme()));
        } else {
            setBackgroundDrawable(getResources().getDrawable(drawableRes));
        }
    }

    private void setItemForeground(@DrawableRes int drawableRes) {
        // Only the drawable lookup depends on the API level; the same setForeground call is made
        // in both branches.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setForeground(getResources().getDrawable(drawableRes, getContext().getTheme()));
        } else {
            setForeground(getResources().getDrawable(drawableRes));
        }
    }

    /**
     * Known raw intervals map to string resources; for example, "1 month" becomes
     * popup_subscription_1_month_text. Any other value, such as "12 weeks", is returned unchanged,
     * and a null interval throws NullPointerException at equals.
     */
    private String formatInterval(String interval) {
        if(interval.equals("7 days") || interval.equals("1 month")
                || interval.equals("2 months") || interval.equals("3 months")
                || interval.equals("6 months") || interval.equals("1 year")
                || interval.equals("1 season")) {
            if (interval.equals("7 days")) {
                interval = String.format(getResources().getString(R.string.popup_subscription_7_days_text));
            } else if (interval.equals("1 month")) {
                interval = String.format(getResources().getString(R.string.popup_subscription_1_month_text));
            } else if (interval.equals("2 months")) {
                interval = String.format(getResources().getString(R.string.popup_subscription_2_month_text));
            } else if (interval.equals("3 months")) {
                interval = String.format(getResources().getString(R.string.popup_subscription_3_month_text));
            } else if (interval.equals("6 months")) {
                interval = String.format(getResources().getString(R.string.popup_subscription_6_month_text));
            } else if (interval.equals("1 year")) {
                interval = String.format(getResources().getString(R.string.popup_subscription_1_year_text));
            } else if (interval.equals("1 season")) {
                interval = String.format(getResources().getString(R.string.popup_subscription_1_season_text));
            }
        }
        return interval;
    }
}
