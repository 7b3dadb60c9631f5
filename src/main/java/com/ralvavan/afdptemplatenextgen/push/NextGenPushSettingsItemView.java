/*
 * A row with a label and a switch that subscribes or unsubscribes one topic through a
 * FavoritesSource obtained from the application's kiosk factory. Construction inflates the layout,
 * finds the views and tints the switch from the kiosk theme. bind copies the model into the label
 * and switch with the listener detached, so restoring state triggers no subscription change. A
 * user toggle updates the model, adds or removes the model's title through the source, then
 * forwards to an optional extra listener that is dropped when the view leaves the window.
 */
package com.ralvavan.afdptemplatenextgen.push;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.contract.FavoritesSource;
import com.ralvavan.framework.utils.view.SwitchTintHelper;
import com.ralvavan.storekit.view.generic.ModelObserver;

import es.rba.historianationalgeographic.android.R;

public class NextGenPushSettingsItemView extends FrameLayout
        implements CompoundButton.OnCheckedChangeListener, ModelObserver {

    private FavoritesSource pushManager;
    private TextView titleLabel;
    private SwitchCompat pushSwitch;
    private ItemModel model;
    private CompoundButton.OnCheckedChangeListener customCheckedListener;

    /**
     * The title is the key given to the favorites source, the subtitle is the visible label text,
     * and checked and enabled mirror the switch state.
     */
    public static class ItemModel {

        private String title;
        private String subtitle;
        private boolean checked;
        private boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getTitle() {
            return title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public ItemModel(String title, String subtitle, boolean checked, boolean enabled) {
            this.title = title;
            this.subtitle = subtitle;
            this.checked = checked;
            this.enabled = enabled;
        }
    }

    @Override
    public void updateModel(Object item) {
        // A model of another type throws ClassCastException.
        ItemModel model = (ItemModel) item;

        bind(model);
    }

    /**
     * Note that tintSwitch takes the off color before the on color, the reverse of this method's
     * order.
     */
    public void setSwitchColors(@ColorInt int onColor, @ColorInt int offColor) {
        SwitchTintHelper.tintSwitch(pushSwitch, offColor, onColor);
    }

    /**
     * Holds a single listener; a new one replaces the previous one.
     */
    public void setCustomOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        customCheckedListener = listener;
    }

    public TextView getTitleLabel() {
        return titleLabel;
    }

    public NextGenPushSettingsItemView(Context context) {
        this(context, null);
    }

    public NextGenPushSettingsItemView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyle.
        this(context, attrs, -1);
    }

    public NextGenPushSettingsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NextGenPushSettingsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * A null model leaves the views showing the previous data but clears the stored model, so
     * later toggles skip the favorites calls and reach only the extra listener.
     */
    public void bind(ItemModel model) {
        this.model = model;
        if (this.model != null) {
            // Detached so that setChecked below does not call onCheckedChanged and add or remove a
            // favorite.
            pushSwitch.setOnCheckedChangeListener(null);
            titleLabel.setText(this.model.getSubtitle());
            pushSwitch.setEnabled(this.model.isEnabled());
            pushSwitch.setChecked(this.model.isChecked());
            pushSwitch.setOnCheckedChangeListener(this);
        }
    }

    protected void initViews() {
        // Each row creates its own favorites source from the factory.
        pushManager = NextGenApplication.getNextGenInstance().getKioskFactory().createPagerHelper(getContext());

        LayoutInflater.from(getContext()).inflate(R.layout.push_settings_item_view, this, true);

        titleLabel = (TextView) findViewById(R.id.title_label);
        pushSwitch = (SwitchCompat) findViewById(R.id.title_push_control);

        // Uses the theme accent as the on color and the theme background as the off color.
        setSwitchColors(NextGenApplication.getNextGenInstance().getKioskTheme().getAccent(), NextGenApplication.getNextGenInstance().getKioskTheme().getBackground());

        pushSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (model != null) {
            // Updates the model first, so a rebind of the same model shows the state the user
            // chose.
            model.setChecked(isChecked);
            if (isChecked) {
                pushManager.addFavorite(model.getTitle());
            } else {
                pushManager.removeFavorite(model.getTitle());
            }
        }

        if (customCheckedListener != null) {
            customCheckedListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The extra listener has to be set again if the view is reattached.
        customCheckedListener = null;
    }
}
