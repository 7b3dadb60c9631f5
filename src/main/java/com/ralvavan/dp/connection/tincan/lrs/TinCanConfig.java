package com.ralvavan.dp.connection.tincan.lrs;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

/**
 * Concrete LRS configuration item for TIN CAN service.
 */
public class TinCanConfig extends LrsConfig {

    protected String username;
    protected String password;
    protected boolean enabled;

    public TinCanConfig() {
        super();
    }

    public TinCanConfig(final Map configMap) {
        super(configMap);
    }

    @Override
    void parse(final Map<String, Object> params) {

        if (params == null || params.isEmpty()) {
            return;
        }

        endpoint = CollectionsUtils.optStringFromMap(params, "endpoint", "");
        username = CollectionsUtils.optStringFromMap(params, "username", "");
        password = CollectionsUtils.optStringFromMap(params, "password", "");
        enabled = CollectionsUtils.optBooleanFromMap(params, "enabled", false);

        for (Map.Entry<String, Object> elt : params.entrySet()) {
            putValue(elt.getKey(), elt.getValue());
        }
    }

    /**
     * Put a key-value pair into {@link #values} if needed.<br/>
     * The keys endpoint, username, password and enabled, which are kept in fields,
     * are not added to {@link #values}.
     *
     * @see #values
     */
    private void putValue(String key, Object value) {
        if (key == null || value == null) {
            return;
        }

        if (!key.equals("endpoint")
                && !key.equals("username")
                && !key.equals("password")
                && !key.equals("enabled")) {
            values.put(key, value);
        }
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }
}
