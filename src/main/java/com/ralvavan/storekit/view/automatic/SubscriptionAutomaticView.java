/*
 * Shows a subscription notice with a themed button, a status text and a check image, switched
 * between a subscribed and a not-subscribed state. After inflation, onFinishInflate looks up the
 * child views, colors them from the application's kiosk theme and makes a click anywhere on the
 * view open the subscription list for the current SKU list. Callers pick a state with
 * showSubscribed or showNotSubscribed and supply SKUs through setSkuList. Both state methods use
 * the child views, so they work only after inflation outside edit mode.
 */
package com.ralvavan.storekit.view.automatic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.storekit.builder.StoreElementBuilderImpl;
import com.ralvavan.storekit.theme.KioskTheme;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.detailview.subscription.util.SubscriptionDialogLauncher;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

/**
 * Compound view used to display the appropriate warning for subscriptions
 * This view must either be {@link #showSubscribed()} or {@link #showNotSubscribed()}.
 */
public class SubscriptionAutomaticView extends RelativeLayout {

    /**
     * Status line; its color comes from the theme accent and its text from the chosen state.
     */
    private TextView subscriptionText;

    private TextView subscribeToText;

    private View subscriptionButton;

    /**
     * SKUs handed to the subscription dialog. They are read when the view is clicked, so they may
     * be set after inflation, and the field stays null until setSkuList runs.
     */
    private List<String> skuList;

    private ImageView checkImage;

    public SubscriptionAutomaticView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SubscriptionAutomaticView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubscriptionAutomaticView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor the lookups, theming and click handler are skipped, because theming
        // goes through the application singleton; the child fields then stay null.
        if (!isInEditMode()) {
            this.subscriptionText = (TextView) findViewById(R.id.subscription_automatic_text);
            this.subscriptionButton = findViewById(R.id.subscription_button);
            this.subscribeToText = (TextView) findViewById(R.id.subscribe_to_text);
            this.checkImage = (ImageView) findViewById(R.id.subscribe_to_check);

            // Must follow the lookups above, since it colors subscriptionButton and
            // subscriptionText.
            applyTheme();

            // The listener sits on the whole compound view, not only on the button.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubscriptionDialogLauncher.getInstance().showSubscriptionList(getContext(),
                            skuList,
                            StoreElementBuilderImpl.BaseBuilderImpl.ActionType.se_subscription.name());
                }
            });
        }
    }

    private void applyTheme() {
        KioskTheme kioskTheme = StoreKitApplication.getInstance().getKioskTheme();
        this.subscriptionButton.setBackgroundColor(kioskTheme.getPrimaryTint());

        this.subscriptionText.setTextColor(kioskTheme.getAccent());
    }

    /**
     * Call this method to tell the UI that the user has subscribed
     */
    public void showSubscribed() {
        this.subscriptionText.setText(getResources().getString(R.string.store_element_subscription_already_subscriber));
        this.subscriptionButton.setVisibility(VISIBLE);
        this.subscribeToText.setText(getResources().getString(R.string.issue_detail_subscription_subscriber_text));
        this.checkImage.setVisibility(VISIBLE);
    }

    /**
     * Call this method to tell the UI that the user has not subscribed
     */
    public void showNotSubscribed() {
        this.subscriptionText.setText(getResources().getString(R.string.store_element_subscription_not_already_subscriber));
        this.subscriptionButton.setVisibility(VISIBLE);
        this.subscribeToText.setText(getResources().getString(R.string.issue_detail_subscribe_to_text));
        // INVISIBLE rather than GONE keeps the check image's space, so the text does not shift
        // between the two states.
        this.checkImage.setVisibility(INVISIBLE);
    }

    public void setSkuList(List<String> skuList) {
        this.skuList = skuList;
    }

}
