/*
 * Converts JSON text, read from a file or a string, into plain Java maps, lists and scalar values.
 * Each entry point parses its input with JsonParser. The string entry points first check the
 * root's kind. The parsed tree then goes to createMapFromJsonObject or an array converter, which
 * call getValueFromJsonElement to recurse through nested objects and arrays. No state is kept
 * between calls.
 */
package com.ralvavan.utils;

import com.ralvavan.framework.utils.FileUtils2.StreamCloser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JSONUtils {

	/**
	 * To retrieve the json file and creates the hashmap
	 * @param file path of the json file
	 * @return the hashmap
	 */
	public static HashMap<String, Object> createMapFromJSONFile(final String file) {
		JsonElement jsonElement = null;
		JsonParser parser = new JsonParser();
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(file);
			jsonElement = parser.parse(fileReader);

		} catch (final FileNotFoundException e) {
			// A missing file surfaces as Gson's unchecked JsonIOException, so callers need no
			// checked-exception handling.
			throw new JsonIOException(e);
		} finally {
			// Runs on both success and failure, so the reader is closed before conversion starts;
			// the parsed tree no longer needs it.
			StreamCloser.closeQuietly(fileReader);
		}
		// The root must be a JSON object, because getAsJsonObject throws for an array or primitive
		// root.
		return createMapFromJsonObject(jsonElement.getAsJsonObject());
	}
	
	public static HashMap<String, Object> dictionaryWithJSONString(final String jsonString) {
		final HashMap<String, Object> map = new HashMap<String, Object>();
		
		final JsonParser parser = new JsonParser();
		final JsonElement read = parser.parse(jsonString);
		
		// A root that is not an object, such as "[1]" or "5", yields the empty map instead of an
		// error.
		if (read.isJsonObject())
			return createMapFromJsonObject(read.getAsJsonObject());
		return map;
	}
	
	public static List<String> createListFromJsonArray(final String jsonString) {
		final List<String> map = new ArrayList<String>();
		
		final JsonParser parser = new JsonParser();
		final JsonElement read = parser.parse(jsonString);
		
		// A non-array root yields the empty list.
		if (read.isJsonArray())
			return createListFromJsonArray(read.getAsJsonArray());
		return map;
	}
	
	public static List<HashMap<String, Object>> createHashMapListFromJsonArray(final String jsonString) {
		final List<HashMap<String, Object>> map = new ArrayList<HashMap<String,Object>>();
		
		final JsonParser parser = new JsonParser();
		final JsonElement read = parser.parse(jsonString);
		
		if (read.isJsonArray())
			return createHashMapListFromJsonArray(read.getAsJsonArray());
		return map;
	}
	
	public static List<String> createListFromJsonArray(final JsonArray jsonArray ) {
		final List<String> map = new ArrayList<String>();
		for (JsonElement jsonElement : jsonArray) {
			// Only scalars are kept, in string form, so [1,"a",null,{}] gives ["1","a"].
			if (!jsonElement.isJsonNull() && jsonElement.isJsonPrimitive())
				map.add(jsonElement.getAsString());
		}
		
		return map;
	}
	
	public static List<HashMap<String, Object>> createHashMapListFromJsonArray(final JsonArray jsonArray ) {
		final List<HashMap<String, Object>> map = new ArrayList<HashMap<String,Object>>();
		for (JsonElement jsonElement : jsonArray) {
			// Every element must be a JSON object, or getAsJsonObject throws.
			map.add(createMapFromJsonObject(jsonElement.getAsJsonObject()));
		}
		
		return map;
	}

	/**
	 * To create the map from the JsonObject
	 * 
	 * @param parent,
	 *            JsonObject parent
	 * @return The map
	 */
	public static HashMap<String, Object> createMapFromJsonObject(final JsonObject parent) {
		HashMap<String, Object> mymap = new HashMap<String, Object>();

		for (Map.Entry<String, JsonElement> entry : parent.entrySet()) {
			mymap.put(entry.getKey(), getValueFromJsonElement(entry.getValue()));
		}

		return mymap;
	}

	/**
	 * To convert the JsonElement into a plain Java value
	 * 
	 * @param jsonElement
	 * @return the object
	 */
	public static Object getValueFromJsonElement(final JsonElement jsonElement) {

		Object value = null;
		
		// Objects become HashMap, arrays become List, JSON null becomes Java null, booleans become
		// Boolean, strings become String, and numbers become BigInteger or BigDecimal.
		if (jsonElement.isJsonObject()) {
			value = createMapFromJsonObject(jsonElement.getAsJsonObject());
		} else if (jsonElement.isJsonArray()) {
			JsonArray jsonArray = jsonElement.getAsJsonArray();

			List<Object> jsonList = new ArrayList<Object>(jsonArray.size());

			for (JsonElement jsonElementInArray : jsonArray) {
				jsonList.add(getValueFromJsonElement(jsonElementInArray));
			}

			value = jsonList;
		} else if (jsonElement.isJsonNull()) {
			value = null;
		} else {
			JsonPrimitive jsonPrimitive = jsonElement.getAsJsonPrimitive();
			if (jsonPrimitive.isBoolean()) {
				value = jsonPrimitive.getAsBoolean();
			} else if (jsonPrimitive.isString()) {
				value = jsonPrimitive.getAsString();
			} else {
				String number = jsonPrimitive.getAsString();
				
				try {
					// Integral text such as "42" parses as BigInteger. Text such as "4.2" or "1e3"
					// throws NumberFormatException and falls back to BigDecimal, so precision is
					// kept and nothing overflows.
					value = new BigInteger(number);
				} catch (NumberFormatException e) {
					value = new BigDecimal(number);
				}
			}
		}
		
		return value;

	}

}
