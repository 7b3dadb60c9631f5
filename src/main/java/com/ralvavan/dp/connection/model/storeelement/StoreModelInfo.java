/*
 * Identifies a store model by key and locale and holds its element list. One constructor takes an
 * explicit key and locale and rejects an empty key. The other takes a JSON-derived map and also
 * reads the display name, the default flag and a localization switch stored in a nested metadata
 * JSON string. Both compute id by joining key and locale, and neither fills elements, which must
 * be set through setElements.
 */
package com.ralvavan.dp.connection.model.storeelement;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StoreModelInfo {

    private static String TAG = StoreModelInfo.class.getSimpleName();

    protected String key;
    protected String id;
    protected String locale;
    protected boolean isDefault;
    protected String displayName;
    protected boolean hasLocalizationsSwitch;

    /**
     * {@link StoreElementInfo} list of the StoreModel.
     */
    protected List<StoreElementInfo> elements;

    public StoreModelInfo(String key, String locale) {

        // Throws RuntimeException for a null or empty key, so this path always has a key; locale
        // may still be null.
        if (TextUtils.isEmpty(key)) {

            throw new RuntimeException("StoreModelInfo: StoreModelKey is null or empty");
        }

        this.key = key;
        this.locale = locale;

        this.id = join(this.key, this.locale);
        this.displayName = "";
        this.isDefault = false;
        this.hasLocalizationsSwitch = false;
    }

    public StoreModelInfo(Map<String, Object> jsonStoreModel) {

        if (jsonStoreModel != null) {

            // "metadata" holds a JSON string rather than a nested map, so JSONUtils parses it
            // before hasLocalizationsSwitch is read.
            Map<String, Object> metadata = JSONUtils.dictionaryWithJSONString(CollectionsUtils.optStringFromMap(jsonStoreModel, "metadata", ""));
            hasLocalizationsSwitch = CollectionsUtils.optBooleanFromMap(metadata, "hasLocalizationsSwitch", false);

            displayName = CollectionsUtils.optStringFromMap(jsonStoreModel, "displayName", "");
            isDefault = CollectionsUtils.optBooleanFromMap(jsonStoreModel, "isDefault", false);
            // Falls back to the device's current language code, such as "en".
            locale = CollectionsUtils.optStringFromMap(jsonStoreModel, "locale", Locale.getDefault().getLanguage());
            // Unlike the other constructor, a missing or empty key is accepted here.
            key = CollectionsUtils.optStringFromMap(jsonStoreModel, "key", "");

            id = join(key, locale);
        }
    }

    public String getId() {
        return id;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getKey() {
        return key;
    }

    public void setElements(List<StoreElementInfo> elements) {
        this.elements = elements;
    }

    public List<StoreElementInfo> getElements() {
        return this.elements;
    }

    @Override
    public String toString() {

        return "{" + TAG + " - id:" + id + " displayName:" + displayName + " default:" + isDefault + " locale:" + locale + "}";
    }

    /**
     * Delegates to StringUtils.join, passing a single space as the separator between key and
     * locale.
     */
    private String join(Object... object) {

        return StringUtils.join(object, " ");
    }

    public boolean isLocalizationsSwitch() {
        return hasLocalizationsSwitch;
    }
}
