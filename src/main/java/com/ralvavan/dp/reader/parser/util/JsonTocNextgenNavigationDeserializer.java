/*
 * Turns a JSON object into a navigation model. Each member's value goes to the Gson context as a
 * JsonTocNextgenData, keyed by the member name. The LinkedHashMap keeps the members in the order
 * Gson iterates them.
 */
package com.ralvavan.dp.reader.parser.util;

import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenData;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenNavigation;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the "navigations" object of the JSON toc: each member is a table of contents named by its
 * reader, kept in file order.
 */
public class JsonTocNextgenNavigationDeserializer implements JsonDeserializer<JsonTocNextgenNavigation> {

    @Override
    public JsonTocNextgenNavigation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        Map<String, JsonTocNextgenData> tocs = new LinkedHashMap<>();
        // A value that is not a JSON object, such as an array, makes getAsJsonObject throw
        // IllegalStateException instead of giving an empty navigation.
        JsonObject object = json.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // JsonObject keeps one value per name, so no key is put twice; each value goes through
            // whatever deserializer Gson has registered for JsonTocNextgenData.
            tocs.put(entry.getKey(), context.<JsonTocNextgenData>deserialize(entry.getValue(), JsonTocNextgenData.class));
        }
        return new JsonTocNextgenNavigation(tocs);
    }
}
