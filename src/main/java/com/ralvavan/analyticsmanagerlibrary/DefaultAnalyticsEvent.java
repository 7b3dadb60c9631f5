package com.ralvavan.analyticsmanagerlibrary;

import java.util.HashMap;
import java.util.Map;

/**
 * An analytics event (or view) as the app describes it, whatever the vendor: a map of string
 * properties, keyed by the names of {@link AnalyticsPropertyKeys} or by free keys such as
 * "%played". Each controller turns it into its vendor's model.
 */
public class DefaultAnalyticsEvent
{
    /**
     * The known properties; a property is stored under the constant's name.
     */
    public enum AnalyticsPropertyKeys
    {
        CATEGORY, ACTION, LABEL, VALUE, NAME, TITLE, ISSUE, URL, STAT_IDENTIFIER, EXCEPTION, STORE_MODEL, LOCALE,
        USER_ID, VIEW_NAME, VIEW_PATH, GOOGLE_TRACKERNAME, SKU, SKU_PRICE
    }

    private final Map<String, String> properties = new HashMap<String, String>();

    /**
     * Sets a property.
     *
     * @return this event, to chain the calls.
     */
    public DefaultAnalyticsEvent putProperty(AnalyticsPropertyKeys key, String value)
    {
        return putProperty(key.name(), value);
    }

    /**
     * Sets a property under a free key.
     *
     * @return this event, to chain the calls.
     */
    public DefaultAnalyticsEvent putProperty(String key, String value)
    {
        properties.put(key, value);
        return this;
    }

    /**
     * @return the property, or null.
     */
    public String getProperty(AnalyticsPropertyKeys key)
    {
        return getProperty(key.name());
    }

    /**
     * @return the property stored under the free key, or null.
     */
    public String getProperty(String key)
    {
        return properties.get(key);
    }

    /**
     * @return a copy of the properties: changing it leaves the event as it is.
     */
    public Map<String, String> getProperties()
    {
        return new HashMap<String, String>(properties);
    }

    @Override
    public String toString()
    {
        return "DefaultAnalyticsEvent" + properties;
    }
}
