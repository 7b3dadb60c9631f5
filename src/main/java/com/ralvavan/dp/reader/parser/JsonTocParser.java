/*
 * Deserializes a JSON table-of-contents file into a JsonTocNextgen with Gson, using a custom
 * deserializer for navigation entries.
 */
package com.ralvavan.dp.reader.parser;

import android.util.Log;

import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgen;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenNavigation;
import com.ralvavan.dp.reader.parser.util.JsonTocNextgenNavigationDeserializer;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralvavan.framework.utils.FileUtils2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public abstract class JsonTocParser {
    /**
     * Returns null when the file is missing or reading fails; malformed JSON makes Gson throw its
     * unchecked exceptions, which are not caught here and propagate after the finally block runs.
     */
    public static JsonTocNextgen parseFile(String pathToFileName) {
        BufferedReader xmlReader = null;
        JsonTocNextgen json = null;
        try {
            xmlReader = new BufferedReader(new FileReader(pathToFileName));
            GsonBuilder gsonB = new GsonBuilder();
            // The anonymous TypeToken subclass captures the navigation type so Gson sends every
            // JsonTocNextgenNavigation value through the custom deserializer.
            gsonB.registerTypeAdapter(new TypeToken<JsonTocNextgenNavigation>() {
            }.getType(), new JsonTocNextgenNavigationDeserializer());
            json = gsonB.create().fromJson(xmlReader, JsonTocNextgen.class);
            xmlReader.close();
        } catch (FileNotFoundException e) {
            Log.w("JSONTocParser", "parseFile::File not found : " + pathToFileName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils2.close(xmlReader);
        }
        return json;
    }
}
