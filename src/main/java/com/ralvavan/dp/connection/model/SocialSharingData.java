package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that holds Store URLs by StoreType and an issue base URL parsed from metadata.
 */
public class SocialSharingData {

    //region Enums

    public enum StoreType {
        GOOGLE("googleURL"),
        WEB("webURL"),
        AMAZON("amazonURL"),
        ITUNES("itunesURL");

        private final String _key;

        StoreType(String key) {
            _key = key;
        }

        public String getKey() {
            return _key;
        }
    }

    //endregion Enums

    //region Fields

    private Map<StoreType, String> appUrls = new HashMap<StoreType, String>();
    private String issueBaseUrl;

    //endregion Fields

    //region Constructors

    public SocialSharingData(String metadata) {
        parseMetadata(metadata);
    }

    //endregion Constructors

    //region Parse

    private void parseMetadata(String metadata) {
        // Null or empty metadata leaves no app URLs and no issue base URL.
        if (TextUtils.isEmpty(metadata))
            return;
        try {
            // optJSONObject returns null when "socialSharing" is absent or not an object, so
            // nothing is parsed.
            JSONObject landingPageJSON = new JSONObject(metadata).optJSONObject("socialSharing");
            // App URLs are parsed before the issue URL. A JSONException in parseAppUrls skips the
            // issue part, but URLs stored before the error are kept.
            if (landingPageJSON != null) {
                // parse App urls
                parseAppUrls(landingPageJSON);

                // parse Issue base url
                parseIssueUrl(landingPageJSON);
            }
        } catch (JSONException e) {
            Log.e("SocialSharingData", "Error while parsing metadata:", e);
        }
    }

    private void parseAppUrls(@NonNull JSONObject landingPageJSON) throws JSONException {
        if (landingPageJSON.has("application")) {
            // Throws JSONException if "application" is present but not an object.
            JSONObject applicationJSON = landingPageJSON.getJSONObject("application");

            // if the APP data are enabled, continue with parsing
            if (applicationJSON.optBoolean("enabled", false)) {
                // A missing "enabled" counts as false. Only stores whose key is present are
                // stored, so getAppUrl() returns null for the rest.
                for (StoreType storeType : StoreType.values()) {
                    // store Store Url if is defined
                    if (applicationJSON.has(storeType.getKey())) {
                        appUrls.put(storeType, applicationJSON.getString(storeType.getKey()));
                    }
                }
            }
        }
    }

    private void parseIssueUrl(@NonNull JSONObject landingPageJSON) throws JSONException {
        if (landingPageJSON.has("issue")) {
            // Throws JSONException if "issue" is present but not an object.
            JSONObject issueJSON = landingPageJSON.getJSONObject("issue");
            // if the ISSUe data are enabled
            if (issueJSON.optBoolean("enabled", false)) {
                // store BaseUrl if is defined
                if (issueJSON.has("baseURL")) {
                    issueBaseUrl = issueJSON.getString("baseURL");
                }
            }
        }
    }

    //endregion Parse

    //region Getters

    /**
     * Check if any URL exists.
     *
     * @return true if the metadata contains at least a URL, otherwise false.
     */
    public boolean hasAppUrls() {
        // True as soon as one store URL was stored, even an empty one.
        return appUrls.size() == 0 ? false : true;
    }

    /**
     * Check if Base URL exists.
     *
     * @return true if the metadata contains the base url, otherwise false.
     */
    public boolean hasIssueBaseUrl() {
        // An empty "baseURL" string still counts as present.
        return issueBaseUrl == null ? false : true;
    }

    /**
     * Provides the URL according to Store Type passed in from the parameters.
     *
     * @param storeType the desired Store Type.
     * @return The URL if exists, otherwise null.
     */
    @Nullable
    public String getAppUrl(StoreType storeType) {
        return appUrls.get(storeType);
    }

    /**
     * Provides the Base URL.
     *
     * @return The Base URL if exists, otherwise null.
     */
    @Nullable
    public String getIssueBaseUrl() {
        return issueBaseUrl;
    }

    //endregion Getters
}
