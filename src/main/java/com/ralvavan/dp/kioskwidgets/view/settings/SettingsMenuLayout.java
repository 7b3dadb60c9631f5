package com.ralvavan.dp.kioskwidgets.view.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.utils.adapter.AFGenAdapter;

import es.rba.historianationalgeographic.android.R;

/**
 * This is the layout (corresponding to a {@link LinearLayout}) that will display the menu in a settings page.
 */
public class SettingsMenuLayout extends LinearLayout implements AdapterView.OnItemClickListener {

    private static final int layoutId = R.layout.settings_menu;

    private ListView listView;
    private SettingsMenuLayoutListener listener;

    public void setSettingsMenuLayoutListener(SettingsMenuLayoutListener listener) {
        this.listener = listener;
    }

    public void setAdapter(AFGenAdapter<SettingsMenuElement> adapter) {
        listView.setAdapter(adapter);
    }

    public void checkItem(int position) {
        listView.setItemChecked(position, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        checkItem(position);
        notifyItemSelected(position);
    }

    /**
     * Notifies the main settings view that a menu item has been selected by the user
     */
    public void notifyItemSelected(int position) {
        if (listener != null) {
            listener.onItemSelected(position);
        }
    }

    protected SettingsMenuLayout() {
        super(null);
    }

    public interface SettingsMenuLayoutListener {
        /**
         * @param position position of the selected item in the menu
         */
        void onItemSelected(int position);
    }
}
