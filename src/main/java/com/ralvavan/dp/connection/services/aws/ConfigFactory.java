/*
 * Builds a ServiceConfig from a JSON string, returning a CognitoConfig when the root object has a
 * non-null "amazon-dynamo" entry and null otherwise.
 */
package com.ralvavan.dp.connection.services.aws;

import android.text.TextUtils;

import com.ralvavan.utils.JSONUtils;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class ConfigFactory {

    public static ServiceConfig createFromJson(String jsonConfig) {

        ServiceConfig config = null;

        // Empty input and the literal text "null" give null without parsing; any other input must
        // parse as a JSON object.
        if (!TextUtils.isEmpty(jsonConfig) && !jsonConfig.equals("null")) {
            Map<String, Object> rootConfig = JSONUtils.createMapFromJsonObject(
                    new JsonParser().parse(jsonConfig).getAsJsonObject()
            );
            if (rootConfig == null) {
                return null;
            }

            if (rootConfig.get("amazon-dynamo") != null) {
                config = new CognitoConfig((HashMap) rootConfig.get("amazon-dynamo"));
            }
        }

        return config;
    }
}
