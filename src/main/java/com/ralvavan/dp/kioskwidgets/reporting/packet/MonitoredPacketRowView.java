/*
 * Renders one monitored packet as a list row. The constructor inflates the row layout, looks up
 * one TextView per column and registers each one in a map keyed by column. The adapter hands a
 * MonitoredPacketModel to updateModel, and bindModel fills every text field from its
 * RequestResult. bindModel then shows or collapses each registered view depending on whether its
 * column is in the model's visible list. inflateViews must run before registerColumnViews, because
 * registration stores the references that the lookups produce.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.access.result.RequestResult;
import com.ralvavan.utils.adapter.AFIGenItem;

import es.rba.historianationalgeographic.android.R;

import java.util.HashMap;

public class MonitoredPacketRowView extends LinearLayout implements AFIGenItem {

    private TextView idText;
    private TextView urlText;
    private TextView dataText;
    private TextView sourceText;
    private TextView codeText;
    private TextView targetText;
    private TextView responseText;
    private TextView dateText;

    /**
     * Lets bindModel toggle visibility generically; all eight enum constants are registered, so
     * the loop covers every column.
     */
    HashMap<MonitoredPacketColumns.Column, View> columnViews = new HashMap<>();

    @Override
    public void updateModel(Object model) {
        // The cast throws ClassCastException if the adapter passes anything other than a
        // MonitoredPacketModel.
        bindModel((MonitoredPacketModel) model);
    }

    public MonitoredPacketRowView(Context context) {
        super(context);
        // Order matters: if registration ran first, the map would hold null views and bindModel
        // would throw NullPointerException on setVisibility.
        inflateViews();
        registerColumnViews();
    }

    private void registerColumnViews() {
        columnViews.put(MonitoredPacketColumns.Column.ID, idText);
        columnViews.put(MonitoredPacketColumns.Column.DATE, dateText);
        columnViews.put(MonitoredPacketColumns.Column.URL, urlText);
        columnViews.put(MonitoredPacketColumns.Column.DATA, dataText);
        columnViews.put(MonitoredPacketColumns.Column.SOURCE, sourceText);
        columnViews.put(MonitoredPacketColumns.Column.CODE, codeText);
        columnViews.put(MonitoredPacketColumns.Column.TARGET, targetText);
        columnViews.put(MonitoredPacketColumns.Column.RESPONSE, responseText);

    }

    private void inflateViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot true places the inflated views inside this LinearLayout, so the
        // findViewById calls below search them.
        inflater.inflate(R.layout.afdpkw_monitoring_report_list_item, this, true);

        idText = (TextView) findViewById(R.id.montoring_report_row_id);
        dateText = (TextView) findViewById(R.id.montoring_report_row_date);
        urlText = (TextView) findViewById(R.id.montoring_report_row_url);
        dataText = (TextView) findViewById(R.id.montoring_report_row_data);
        sourceText = (TextView) findViewById(R.id.montoring_report_row_source);
        codeText = (TextView) findViewById(R.id.montoring_report_row_code);
        targetText = (TextView) findViewById(R.id.montoring_report_row_target);
        responseText = (TextView) findViewById(R.id.montoring_report_row_response);

        setBackgroundResource(R.drawable.list_selector);
    }

    public void bindModel(MonitoredPacketModel packetModel) {
        RequestResult packet = packetModel.getPacket();
        // The ID column shows the packet's status code; concatenating an empty string turns it
        // into a String for setText.
        idText.setText(packet.getStatusCode() + "");
        dateText.setText(packet.formatDate());
        urlText.setText(packet.getUrl());
        dataText.setText(packet.getData());
        sourceText.setText(packet.getSource());
        codeText.setText(packet.getCode());
        targetText.setText(packet.getTarget());
        responseText.setText(packet.getResponse());

        // Each registered column is either VISIBLE or GONE, so hidden columns take no space. For
        // example, a visible list of [URL, DATE] leaves only those two shown, and an empty list
        // hides all eight. A null visible list throws NullPointerException at contains.
        for (MonitoredPacketColumns.Column key : columnViews.keySet()) {
            if (packetModel.getVisibleColumns().contains(key)) {
                columnViews.get(key).setVisibility(VISIBLE);
            } else {
                columnViews.get(key).setVisibility(GONE);
            }
        }
    }
}
