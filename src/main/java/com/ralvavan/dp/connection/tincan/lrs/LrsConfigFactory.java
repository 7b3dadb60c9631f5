package com.ralvavan.dp.connection.tincan.lrs;

import android.text.TextUtils;

import com.ralvavan.utils.JSONUtils;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * A factory to build a concrete {@link LrsConfig} child with the target server
 * response.
 */
public class LrsConfigFactory {

    /**
     * Creates a lrs configuration item from a target server response expressed as Json.
     *
     * @param jsonConfig the Json string as received by the server.
     */
    public static LrsConfig createFromJson(String jsonConfig) {

        LrsConfig config = null;
        if (!TextUtils.isEmpty(jsonConfig) && !jsonConfig.equals("null")) {
            Map<String, Object> rootConfig = JSONUtils.createMapFromJsonObject(
                    new JsonParser().parse(jsonConfig).getAsJsonObject()
            );
            if (rootConfig == null) {
                return null;
            }

            if (rootConfig.get("tincan-lrs") != null) {
                config = new TinCanConfig((Map) rootConfig.get("tincan-lrs"));
            }
        }

        return config;
    }
}
