/*
 * Converts JSON text into a string-keyed map, and builds URL query strings from a parameter map.
 * parseJson picks one of three map shapes from the top-level JSON element. toQueryString encodes
 * each value with Uri.encode and expands lists into repeated keys.
 */
package com.ralvavan.dp.connection.utils;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.ralvavan.utils.JSONUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JsonParamUtils {

    public static HashMap<String, Object> parseJson(String json) {
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(json);

        // An object gives one entry per member. An array is stored under the single key "issues".
        // Anything else, such as a primitive or JSON null, keeps the original text under "data".
        if (jsonElement.isJsonObject()) {
            return parseJsonObject(jsonElement.getAsJsonObject());
        } else if (jsonElement.isJsonArray()) {
            return parseJsonArray(jsonElement.getAsJsonArray());
        } else {
            return wrapRawData(json);
        }
    }

    private static HashMap<String, Object> parseJsonObject(JsonObject jsonObject) {
        HashMap<String, Object> result = new HashMap<>();

        for (Map.Entry<String, JsonElement> stringJsonElementEntry : jsonObject.entrySet()) {
            result.put(stringJsonElementEntry.getKey(), JSONUtils.getValueFromJsonElement(stringJsonElementEntry.getValue()));
        }

        return result;
    }

    private static HashMap<String, Object> parseJsonArray(JsonArray jsonObject) {
        HashMap<String, Object> result = new HashMap<>();

        result.put("issues", JSONUtils.getValueFromJsonElement(jsonObject));

        return result;
    }

    private static HashMap<String, Object> wrapRawData(String data) {
        HashMap<String, Object> result = new HashMap<>();

        result.put("data", data);

        return result;
    }

    public static String toQueryString(@NonNull Map<String, Object> params, boolean withoutIntro) {

        StringBuilder paramsString = new StringBuilder();

        for (String key : params.keySet()) {
            Object param = params.get(key);

            // Null values are skipped entirely, and keys are appended exactly as given, without
            // encoding.
            if (param != null) {

                if (param instanceof List) {
                    // Each list element becomes its own pair, with %5B%5D being the encoded "[]".
                    // For example, ids=[a,b] gives &ids%5B%5D=a&ids%5B%5D=b.
                    for (String publicationId : (List<String>) param) {
                        paramsString.append("&").append(key).append("%5B%5D").append("=").append(Uri.encode(publicationId));
                    }
                } else {
                    paramsString.append("&").append(key).append("=").append(Uri.encode(String.valueOf(param)));
                }
            }
        }

        // Every pair was written with a leading '&', so the first one is swapped for '?' unless
        // withoutIntro is set, in which case the result can be appended to an existing query. An
        // empty result stays empty. For example, {q: "x y"} gives ?q=x%20y.
        if (!withoutIntro && paramsString.length() > 0) {
            paramsString.replace(0, 1, "?");
        }

        return paramsString.toString();
    }
}
