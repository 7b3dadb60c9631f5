/*
 * Adds a standard toolbar layout on top of the session activity. After the parent's setup,
 * onCreate sets the base layout and looks up the content frame, app bar and coordinator. It then
 * installs the toolbar as the action bar with an up arrow tinted to the kiosk theme, and expands
 * the app bar. Subclasses place their views in the content frame.
 */
package com.ralvavan.storekit.activity;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.ralvavan.framework.utils.drawing.ColorTools;
import com.ralvavan.framework.utils.graphics.drawable.DrawableTinter;
import com.ralvavan.storekit.color.ColorPalette;

import es.rba.historianationalgeographic.android.R;

public abstract class StoreKitToolbarActivity extends StoreKitSessionActivity {

    protected CoordinatorLayout coordinatorLayout;

    protected FrameLayout contentFrame;

    protected AppBarLayout appBarLayout;

    public FrameLayout getContentFrame() {
        return contentFrame;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate assigns the theme that applyToolbarTheme reads, so it must run
        // first.
        super.onCreate(savedInstanceState);
        setBaseLayout();
        contentFrame = (FrameLayout) findViewById(R.id.storekit_activity_content_view);
        appBarLayout = (AppBarLayout) findViewById(R.id.storekit_detail_appBarLayout);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        setupToolbar();

        expandAppBar();

    }

    public void expandAppBar() {
        if (null != appBarLayout) {
            appBarLayout.setExpanded(true, true);
        }
    }

    /**
     * A layout set by an override must keep the ids looked up in onCreate, or those fields stay
     * null.
     */
    protected void setBaseLayout() {
        this.setContentView(R.layout.activity_storekit_base);
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);

        setSupportActionBar(toolbar);

        // Enabling the up arrow before theming gives applyToolbarTheme a navigation icon to tint.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        applyToolbarTheme(toolbar);
    }

    protected void applyToolbarTheme(Toolbar toolbar) {
        if (toolbar != null) {
            ColorPalette theme = getKioskTheme();

            toolbar.setTitleTextColor(theme.getTextOnPrimary());
            // The subtitle uses the title color with its lightness scaled by 0.6.
            toolbar.setSubtitleTextColor(ColorTools.scaleColorLightness(theme.getTextOnPrimary(), 0.6f));
            toolbar.setNavigationIcon(DrawableTinter.tint(toolbar.getNavigationIcon(), getKioskTheme().getTextOnPrimary()));
            toolbar.setOverflowIcon(DrawableTinter.tint(toolbar.getOverflowIcon(), getKioskTheme().getTextOnPrimary()));
        }
    }
}
