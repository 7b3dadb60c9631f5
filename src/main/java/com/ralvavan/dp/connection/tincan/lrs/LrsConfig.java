package com.ralvavan.dp.connection.tincan.lrs;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract generic lrs configuration.
 * <p>Can be specialized for each lrs service.</p>
 */
public abstract class LrsConfig {

    protected Map<String, Object> values = new HashMap<>();
    protected String endpoint = "";

    public LrsConfig() {

    }

    public LrsConfig(final Map configMap) {
        this();

        parse(configMap);
    }

    public String getEndpoint() {
        return endpoint;
    }

    /**
     * Parses an authentication Map to build {@link #values}.
     *
     * @param params A {@link java.util.Map} containing the authentication parameters.
     * @see #values
     */
    abstract void parse(final Map<String, Object> params);

}
