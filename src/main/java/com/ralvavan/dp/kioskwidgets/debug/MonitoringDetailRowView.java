/*
 * An adapter row that shows one key and its value. The constructor inflates the row layout into
 * the view and looks up both text views. After that, updateModel casts each model to a string map
 * entry and passes it to bindEntry.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralvavan.utils.adapter.AFItem;

import es.rba.historianationalgeographic.android.R;

import java.util.Map;

public class MonitoringDetailRowView extends AFItem {

    TextView keyView;
    TextView valueView;

    @Override
    @SuppressWarnings("unchecked")
    public void updateModel(Object model) {
        // The model must be a Map.Entry of strings. Any other type fails the cast with a
        // ClassCastException.
        bindEntry((Map.Entry<String, String>) model);
    }

    public MonitoringDetailRowView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater i = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true for attachToRoot adds the inflated children to this view, so the
        // findViewById calls below search inside this row.
        i.inflate(R.layout.afdpkw_simple_entry_adapter_key_value_layout, this, true);
        keyView = (TextView) findViewById(R.id.monitoring_report_adapter_key_value_key);
        valueView = (TextView) findViewById(R.id.monitoring_report_adapter_key_value_value);
    }

    /**
     * Needs initViews to have run first, since both text views are set there. The key must not be
     * null, because equals is called on it.
     */
    public void bindEntry(Map.Entry<String, String> entry) {
        keyView.setText(entry.getKey());
        valueView.setText(entry.getValue());

        // Debug entries are shown on a single, ellipsized line
        if (entry.getKey().equals("Debug")) {
            valueView.setLines(1);
            valueView.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            // This branch undoes the single-line and ellipsis settings, so a view that earlier
            // showed a "Debug" entry shows every line of its value again.
            valueView.setMinLines(0);
            valueView.setMaxLines(Integer.MAX_VALUE);
            valueView.setEllipsize(null);
        }
    }
}
