/*
 * Wraps a TabLayout inflated from sk_tablayout, fills it from a TabHolder's values and forwards
 * tab events to the holder's listener. The selected position is remembered per holder key in a
 * static map that every instance shares. So rebinding with the same key reselects the same tab
 * until clearTabPositions empties the map. Tab colors come from the hosting context's palette when
 * a selected model has been bound, and otherwise from the kiosk theme's highlight color. While the
 * view is attached, a palette listener reapplies the colors whenever a palette is generated.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.TabHolder;
import com.ralvavan.storekit.util.colors.PaletteColors;
import com.ralvavan.storekit.util.colors.PaletteListener;
import com.ralvavan.storekit.view.generic.ModelObserver;

import es.rba.historianationalgeographic.android.R;

import java.util.HashMap;
import java.util.Map;

public class DetailTabLayout extends FrameLayout implements TabLayout.OnTabSelectedListener, PaletteListener, ModelObserver {

    /**
     * This map is keyed by TabHolder key and is static, so saved positions outlive individual
     * views and are shared by all of them.
     */
    private static Map<String, Integer> tabPositions = new HashMap<>();

    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class, so
     * the class must first be touched on the main thread.
     */
    private static final Handler mainHandler = new Handler();

    private TabLayout tabLayout;
    private TabHolder tabModel;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    /**
     * This color is used for the selected tab's text and for the indicator. If a provider exists
     * but has no palette yet, it keeps its previous value, which is 0 on the first bind.
     */
    private int tabColor;
    /**
     * This field is set only when a selected model is bound and is never cleared, so it stays set
     * for later binds of unselected models.
     */
    private PaletteColors.PaletteColorsProvider colorProvider;

    @Override
    public void updateModel(Object model) {
        bind((TabHolder) model);
    }

    public static void clearTabPositions() {
        tabPositions.clear();
    }

    public DetailTabLayout(Context context) {
        this(context, null);
    }

    public DetailTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DetailTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        // The layout is attached to this view, so it must contain the storekit_tablayout_view
        // TabLayout that is looked up next.
        LayoutInflater.from(getContext()).inflate(R.layout.sk_tablayout, this, true);

        tabLayout = (TabLayout) findViewById(R.id.storekit_tablayout_view);
    }

    public void bind(TabHolder model) {
        tabModel = model;
        tabSelectedListener = model.getListener();
        // The listener is registered before the empty-values check. So when the values are empty,
        // the previous tabs stay, and their events go to the new holder's listener.
        tabLayout.setOnTabSelectedListener(this);

        if (tabModel.getValues() == null || tabModel.getValues().length <= 0) {
            return;
        }

        tabLayout.removeAllTabs();

        for (String value : model.getValues()) {
            // Tabs are added unselected, so filling the layout fires no selection and does not
            // overwrite the saved position.
            tabLayout.addTab(tabLayout.newTab().setText(value), false);
        }

        if (model.isSelected()) {
            // The hosting context must implement PaletteColorsProvider, otherwise this cast
            // throws.
            this.colorProvider = (PaletteColors.PaletteColorsProvider) getContext();
        }

        // This resolves tabColor first, because applyTabColors reads it.
        getBackgroundColor();
        applyTabColors();

        // restore the last selected tab for this key once the tabs are laid out
        final Runnable selectTab = new Runnable() {
            @Override
            public void run() {
                // The runnable reads tabModel when it runs, so a rebind before then uses the newer
                // model's key. A key not yet stored starts at tab 0. A stored 3 with only 2 tabs
                // gives a null tab, and nothing is selected.
                int startingPosition = tabPositions.containsKey(tabModel.getKey()) ? tabPositions.get(tabModel.getKey()) : 0;
                TabLayout.Tab tab = tabLayout.getTabAt(startingPosition);
                if (tab != null) {
                    // Selecting fires onTabSelected, which records the position again and notifies
                    // the holder's listener.
                    tab.select();
                }
            }
        };

        mainHandler.post(selectTab);
    }

    private void getBackgroundColor() {
        if (colorProvider != null) {
            getPaletteColors();
        } else {
            tabColor = StoreKitApplication.getInstance().getKioskTheme().getHighlightColor();
        }
    }

    private void getPaletteColors() {
        if (hasNoPalette()) {
            return;
        }

        // Context.getColor exists from API 23; older devices take the single-argument
        // Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabColor = colorProvider.getPaletteColors().getPrimaryColor(getContext().getColor(R.color.app_solid_primary_color));
        } else {
            tabColor = colorProvider.getPaletteColors().getPrimaryColor(getContext().getResources().getColor(R.color.app_solid_primary_color));
        }
    }

    @Override
    public void onPaletteGenerated(@Nullable Palette palette) {
        // The palette argument is ignored; colors are reread from the provider and then reapplied.
        getPaletteColors();
        applyTabColors();
    }

    private void applyTabColors() {
        // Only levels above 23 use the themed call, so API 23 itself takes the single-argument
        // branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // Unselected tabs use the primary text color, and the selected tab takes tabColor.
            tabLayout.setTabTextColors(getResources().getColor(R.color.app_solid_primary_text_color, getContext().getTheme()), tabColor);
        } else {
            tabLayout.setTabTextColors(getResources().getColor(R.color.app_solid_primary_text_color), tabColor);
        }

        tabLayout.setSelectedTabIndicatorColor(tabColor);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The position is saved under the model's key before forwarding, so the next bind with
        // that key restores it.
        tabPositions.put(tabModel.getKey(), tab.getPosition());

        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(tab);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabUnselected(tab);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabReselected(tab);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration mirrors the removal on detach. A view that is bound after being attached is
        // not registered until it is attached again.
        if (!hasNoPalette()) {
            colorProvider.getPaletteColors().addListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!hasNoPalette()) {
            colorProvider.getPaletteColors().removeListener(this);
        }
    }

    public boolean hasNoPalette() {
        // This is true when no provider was taken from the context, or when the provider has no
        // palette yet.
        return colorProvider == null || colorProvider.getPaletteColors() == null;
    }

    @Override
    public void removeAllViews() {
        // Dropping the listener means later tab callbacks are no longer forwarded to any holder.
        tabSelectedListener = null;
        super.removeAllViews();
    }
}
