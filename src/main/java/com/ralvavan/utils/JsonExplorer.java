package com.ralvavan.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Reads values out of a JSON object without failing: a missing key, a value of another kind, a
 * non-object or unparseable document all give the default.
 */
public class JsonExplorer {

    private final JsonObject object;

    /**
     * @param json the JSON text of an object
     */
    public JsonExplorer(String json) {
        this(parse(json));
    }

    public JsonExplorer(JsonElement element) {
        this.object = element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static JsonElement parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JsonParser().parse(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonElement opt(String key) {
        if (object == null) {
            return null;
        }
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? null : value;
    }

    /**
     * @return the string form of a primitive value of the key, else the default
     */
    public String optString(String key, String defaultValue) {
        JsonElement value = opt(key);
        return value == null ? defaultValue : value.getAsString();
    }

    /**
     * @return a boolean value of the key (or a "true"/"false" string, or a number: true when not
     * 0), else the default
     */
    public boolean optBoolean(String key, boolean defaultValue) {
        JsonElement value = opt(key);
        if (value == null) {
            return defaultValue;
        }
        if (value.getAsJsonPrimitive().isBoolean()) {
            return value.getAsBoolean();
        }
        if (value.getAsJsonPrimitive().isNumber()) {
            return value.getAsDouble() != 0;
        }
        String text = value.getAsString();
        return StringUtils.isBoolean(text) ? Boolean.parseBoolean(text) : defaultValue;
    }
}
