/*
 * Pairs one request result with the columns a row view should display for it; package-private
 * fields are set directly.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import com.ralvavan.dp.kioskwidgets.access.result.RequestResult;

import java.util.List;

public class MonitoredPacketModel {

    RequestResult packet;
    List<MonitoredPacketColumns.Column> visibleColumns;

    public RequestResult getPacket() {
        return packet;
    }

    public List<MonitoredPacketColumns.Column> getVisibleColumns() {
        return visibleColumns;
    }
}
