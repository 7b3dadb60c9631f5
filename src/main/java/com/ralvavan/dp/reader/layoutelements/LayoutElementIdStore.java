package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.storage.ReaderStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Provides a key-value store for identified LE's and groups.<br/><br/>
 * 
 * The values associated with a key are typed for identified LE's and groups, allowing for a convenient generic get()
 * access.
 * 
 * Here's how it works :
 * 
 * <ul>
 * <li>Each LE can store the variables it wants by calling
 * {@link LayoutElementIdStore#putLayoutElementValue(String, String, Object)}. After calling this method, calling
 * {@link LayoutElementIdStore#getLayoutElementValue(String, String, Object)} with the same LE identifier and variable
 * name will have fetch the value that was previously put.</li>
 * <li>A group of LEs can share variables by using LE Ids as well. Please refer to the documentation of
 * {@link LayoutElementIdStore#putGroupValue(String, String, Object)},
 * {@link LayoutElementIdStore#getGroupInt(List, String, int)} and {@link LayoutElementIdStore#getGroupBoolean(List, String, boolean)}
 * for more information.
 * </ul>
 */
public class LayoutElementIdStore {
	
	/**
	 * Store instance 
	 */
	private static LayoutElementIdStore instance;
	
	/**
	 * The storage used to save key values
	 */
	private ReaderStorage cacheStore;
	
	private LayoutElementIdStore() {
		// All values live in the ReaderStorage instance, one string map per prefixed id.
		cacheStore = ReaderStorage.getInstance();
	}
	
	/**
	 * Gives access to the instance of LayoutElementIdStore
	 * 
	 * @return Instance
	 */
	public static LayoutElementIdStore getInstance() {
		// The store is created lazily; after reset() the next call builds a new store.
		if (instance == null) {
			instance = new LayoutElementIdStore();
		}
		return instance;
	}
	
	/**
	 * Stores a variable's value associated with an LE.
	 * 
	 * @param elementId the identifier of the associated LayoutElement.
	 * @param key the name of the variable
	 * @param value the value of the variable
	 */
	public void putLayoutElementValue(String elementId, String key, Object value) {
		// Prefixes keep element ids and group ids apart: element "a" is stored under
		// "AFLayoutElementID_a", while group "a" is stored under "AFGroupID_a".
		String prefixedId = "AFLayoutElementID_" + elementId;
		putValue(prefixedId, key, value);
	}
	
	/**
	 * Stores a variable's value associated with a group of LEs.
	 * 
	 * @param groupId the identifier of the associated group.
	 * @param key the name of the variable
	 * @param value the value of the variable
	 */
	public void putGroupValue(String groupId, String key, Object value) {
		String prefixedId = "AFGroupID_" + groupId;
		putValue(prefixedId, key, value);
	}
	
	/**
	 * Stores a variable value associated with the given prefixed Id
	 * 
	 * @param prefixedId id that is associated with the key value.
	 * @param key name of the variable
	 * @param value value of the of the given key
	 */
	private void putValue(String prefixedId,String key,Object value){
		Map<String,String> values = cacheStore
				.getValues(prefixedId);
		
		// On the first write for an id, an empty map is registered before the value is put into
		// it.
		if (values == null) {
			values = new HashMap<String, String>();
			cacheStore.putValues(prefixedId, values);
		}
		
		// Every value is stored as its String.valueOf form, so null becomes "null" and 3 becomes
		// "3".
		values.put(key, String.valueOf(value));
	}
	
	
	/**
	 * Fetches a group's boolean value according to the LE ids it contains.<br/><br/>
	 * 
	 * The store is queried for each of the available ids in turn; the value stored under the last id that has one is
	 * returned, or <strong>defaultValue</strong> if there is none.
	 * 
	 * @param availableIds the list of ids to consider for the requested group.
	 * @param key the key for which a value is searched
	 * @param defaultValue the value to be returned if no corresponding value can be found in the store.
	 * @return
	 */
	public boolean getGroupBoolean(List<String> availableIds, String key, boolean defaultValue) {
		// Each listed id is looked up under the group prefix, not the element prefix.
		return getValue("AFGroupID_", availableIds, key, Boolean.valueOf(defaultValue)).booleanValue();
	}
	
	/**
	 * Fetches a LE's boolean value.
	 * 
	 * @param elementId
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public boolean getLayoutElementBoolean(String elementId, String key, boolean defaultValue) {
		List<String> list = new ArrayList<String>();
		list.add(elementId);		
		// A single-id list reuses the group lookup logic, here with the element prefix.
		return getValue("AFLayoutElementID_", list, key, Boolean.valueOf(defaultValue)).booleanValue();
	}
	
	/**
	 * Fetches a group's int value according to the LE ids it contains.<br/><br/>
	 * 
	 * The store is queried for each of the available ids in turn; the value stored under the last id that has one is
	 * returned, or <strong>defaultValue</strong> if there is none.
	 * 
	 * @param availableIds the list of ids to consider for the requested group.
	 * @param key the key for which a value is searched
	 * @param defaultValue the value to be returned if no corresponding value can be found in the store.
	 * @return
	 */
	public int getGroupInt(List<String> availableIds, String key, int defaultValue) {
		return getValue("AFGroupID_", availableIds, key, Integer.valueOf(defaultValue)).intValue();
	}
	
	/**
	 * Fetches a LE's int value.
	 * 
	 * @param elementId
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public int getLayoutElementInt(String elementId, String key, int defaultValue) {
		List<String> list = new ArrayList<String>();
		list.add(elementId);
		return getValue("AFLayoutElementID_", list, key, Integer.valueOf(defaultValue)).intValue();
	}
	
	/**
	 * Fetches a LE's <T> value.
	 * 
	 * @param elementId the identifier of the LayoutElement.
	 * @param key the key for which a value is searched
	 * @param defaultValue the value to be returned if no corresponding value can be found in the store.
	 * @return
	 */
	public <T> T getLayoutElementValue(String elementId, String key, T defaultValue) {
		List<String> list = new ArrayList<String>();
		list.add(elementId);
		return getValue("AFLayoutElementID_", list, key, defaultValue);
	}
	
	@SuppressWarnings("unchecked")
	private <T> T getValue(String prefix,List<String> availableIds,String key,T defaultValue){
		Object value = defaultValue;
		
		Iterator<String> iterator = availableIds.iterator();
		// A value stored under a later id replaces the previous result; ids without a stored
		// value keep the previous result.
		while(iterator.hasNext()){
			
			String elementId = iterator.next();
			
			String prefixedId = prefix + elementId;
			
			// The store receives the previous result, which it may return when the key is absent.
			value = cacheStore.getValue(prefixedId, key, (T) value);

		}
		
		// An empty id list or a null result yields defaultValue. Otherwise the result is cast
		// unchecked to the default's type.
		return (value == null) ? defaultValue : (T)value;
	}

    /**
     * Reset the instance of {@link LayoutElementIdStore}
     */
    public static void reset() {
        // Only the singleton reference is dropped; values already in ReaderStorage are left as
        // they are.
        instance = null;
    }
}
