/*
 * Base for service settings: the map constructor hands the raw map to the subclass's parse, which
 * fills values.
 */
package com.ralvavan.dp.connection.services.aws;

import java.util.HashMap;

public abstract class ServiceConfig {

    protected HashMap<String, Object> values = new HashMap<String, Object>();

    public ServiceConfig() {

    }

    public ServiceConfig(final HashMap config) {
        this();

        parse(config);
    }

    public HashMap<String, Object> getValues() {
        return values;
    }

    abstract void parse(final HashMap<String, Object> config);
}
