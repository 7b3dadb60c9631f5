/*
 * Reads which extra sign-up fields, first and last name, an account-creation screen asks for, from
 * a JSON metadata string into a key-to-enabled map. The constructor parses once through
 * parseMetadata and findEntry. Afterwards the has methods report whether a field was listed, and
 * the checked methods whether it was listed as true.
 */
package com.ralvavan.dp.connection.model;

import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.JSONUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility to extract enabled/disabled extra information on account creation
 */
public class AccountExtraInfo {

    /**
     * Keys
     */
    public enum ExtraInfoKey {

        UNKNOWN,
        FIRST_NAME,
        LAST_NAME;

        /**
         * Exact, case-sensitive match on the constant name, so "first_name" or "FirstName" gives
         * UNKNOWN.
         */
        public static ExtraInfoKey fromName(final String pExtraInfoKey) {
            for (ExtraInfoKey key : ExtraInfoKey.values()) {
                if (key.name().equals(pExtraInfoKey)) {
                    return key;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * Key/value holder
     */
    public static class ExtraInfoEntry {
        ExtraInfoKey key;
        boolean enabled;

        ExtraInfoEntry(final ExtraInfoKey pKey, final boolean pEnabled) {
            this.key = pKey;
            this.enabled = pEnabled;
        }
    }

    /**
     * Entries.
     */
    private Map<ExtraInfoKey, Boolean> extraInfoFlags = new HashMap<AccountExtraInfo.ExtraInfoKey, Boolean>();

    /**
     * @param pMetadata
     *            metadata with metadata about extra information asked by an account creation screen
     */
    public AccountExtraInfo(final String pMetadata) {
        super();

        parseMetadata(pMetadata);
    }

    /**
     * Parses asked info form the given metadata.
     */
    private void parseMetadata(final String pMetadata) {
        // Expects an object whose "createAccountExtraInformations" value is a list of maps such as
        // {"FIRST_NAME": true}. Malformed JSON, a non-object root or wrongly typed elements are
        // logged and stop parsing, keeping any flags already stored; null or empty metadata leaves
        // the map empty.
        if (!TextUtils.isEmpty(pMetadata)) {
            try {
                JsonParser parser = new JsonParser();
                JsonObject object = parser.parse(pMetadata).getAsJsonObject();
                Map<String, Object> values = JSONUtils.createMapFromJsonObject(object);

                if (values != null && values.get("createAccountExtraInformations") != null) {
                    @SuppressWarnings("unchecked")
                    List<Map<String, Boolean>> extraInfos = (List<Map<String, Boolean>>) values.get("createAccountExtraInformations");
                    for (Map<String, Boolean> entry : extraInfos) {
                        ExtraInfoEntry extraInfoEntry = findEntry(entry);
                        if (extraInfoEntry != null) {
                            // A key listed twice keeps the later value.
                            extraInfoFlags.put(extraInfoEntry.key, extraInfoEntry.enabled);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("AccountExtraInfo", "Error while parsing metadata:", e);
            }
        }
    }

    /**
     * @return a valid key/value pair from the given entry.
     */
    public static ExtraInfoEntry findEntry(final Map<String, Boolean> pEntry) {
        // Returns the first recognized key in the map's iteration order; a map with only unknown
        // keys yields null, and the caller skips it.
        for (Map.Entry<String, Boolean> entrySet : pEntry.entrySet()) {
            if (ExtraInfoKey.fromName(entrySet.getKey()) != ExtraInfoKey.UNKNOWN) {
                return new ExtraInfoEntry(ExtraInfoKey.fromName(entrySet.getKey()), entrySet.getValue());
            }
        }

        return null;
    }
    
    public boolean hasFirstName() {
        return extraInfoFlags.containsKey(ExtraInfoKey.FIRST_NAME);
    }

    public boolean hasLastName() {
        return extraInfoFlags.containsKey(ExtraInfoKey.LAST_NAME);
    }
    
    /**
     * A field listed as false gives false here, while hasFirstName is true for any listed value.
     */
    public boolean isFirstNameChecked(){
        return (hasFirstName() && extraInfoFlags.get(ExtraInfoKey.FIRST_NAME));
    }

    public boolean isLastNameChecked(){
        return (hasLastName() && extraInfoFlags.get(ExtraInfoKey.LAST_NAME));
    }
}
