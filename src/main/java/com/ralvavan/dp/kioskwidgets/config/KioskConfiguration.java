package com.ralvavan.dp.kioskwidgets.config;

import com.ralvavan.dp.connection.ConnectionConfig;

/**
 * The kiosk's configuration, set on the application by TemplateApplication: the store source
 * (scope) the kiosk works on.
 */
public class KioskConfiguration {

    private final Source currentSource = new Source();

    /**
     * @return the store the kiosk works on
     */
    public Source getCurrentSource() {
        return currentSource;
    }

    /**
     * A store, named by the connection's store id.
     */
    public static class Source {

        public String getId() {
            return ConnectionConfig.storeId;
        }
    }
}
