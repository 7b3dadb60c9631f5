package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.utils.adapter.AFIGenItem;

import es.rba.historianationalgeographic.android.R;

/**
 * This view corresponds to one cell (a {@link LinearLayout}) within a {@link SettingsMenuLayout}
 */
public class SettingsMenuCellView extends LinearLayout implements AFIGenItem {

    private TextView titleView;

    @Override
    public void updateModel(Object model) {
        showElement((SettingsMenuElement) model);
    }

    public SettingsMenuCellView(Context context) {
        super(context);

        inflateLayout();
    }

    /**
     * Inflates the {@link SettingsMenuCellView} layout from descriptor, and triggers {@link #findViews()}
     * on the new inflated layout
     */
    public void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.settings_menu_cellview, this);
        findViews();
    }

    /**
     * Finds {@link android.view.View}s from the new inflated menu cell corresponding to the current {@link SettingsMenuCellView}
     */
    private void findViews() {
        titleView = (TextView) findViewById(R.id.settings_menu_cellview_title_textview);
    }

    public void showElement(SettingsMenuElement menuElement) {
        titleView.setText(menuElement.getTitle());
    }
}
