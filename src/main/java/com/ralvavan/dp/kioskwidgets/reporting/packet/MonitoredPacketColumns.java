/*
 * Lists the columns that a monitored-packet report row can show or hide.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

public class MonitoredPacketColumns {

    public enum Column {
        ID,
        URL,
        DATA,
        SOURCE,
        CODE,
        TARGET,
        RESPONSE,
        DATE
    }

}
