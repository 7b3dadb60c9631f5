/*
 * Tracks a named set of boolean toggles in insertion order, with a cached allTrue flag that tells
 * whether every toggle is on. putState defines a toggle and its default; the set and reset methods
 * change current values and return the refreshed flag. States also round-trip through a
 * slash-separated string, where position i matches the i-th toggle.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ToggleStateDescription extends LayoutElementDescription {
	
	private Map<String, Boolean> states = new LinkedHashMap<String, Boolean>();
	private Map<String, Boolean> defaultStates = new LinkedHashMap<String, Boolean>();
	private List<AveActionDescription> actions5 = new ArrayList<AveActionDescription>();
	/**
	 * Starts true, so an empty set counts as all on; the set methods and resetStates return this
	 * cached flag.
	 */
	private boolean allTrue = true;

	public void putState(String name, Boolean value) {
		this.states.put(name, value);
		this.defaultStates.put(name, value);
		// Unboxes value, so a null Boolean throws here, after both maps already hold the null.
		this.allTrue = this.allTrue && value;
	}
	
	public List<AveActionDescription> getActions4() {
		return this.actions5;
	}
	
	public void setActions(List<AveActionDescription> actions) {
		this.actions5 = actions;
	}
	
	public boolean setState(String key, boolean value) {
		this.states.put(key, value);
		// Shortcut: if the new value is true and all toggles were already true, the flag stays
		// true without a scan; any other case rescans. A new key goes into states but not
		// defaultStates, so resetStates drops it.
		return value && this.allTrue ? true : this.updateAllTrue();
	}
	
	/**
	 * index follows insertion order, and an index out of range throws IndexOutOfBoundsException.
	 * Example: with toggles a, b and c, index 1 sets b.
	 */
	public boolean setStateAt(int index, boolean value) {
		List<String> keys = new ArrayList<String>(this.states.keySet());
		this.states.put(keys.get(index), value);
		return value && this.allTrue ? true : this.updateAllTrue();
	}

	/**
	 * Stops at the first false value, and an empty map yields true.
	 */
	public boolean updateAllTrue() {
		boolean result = true;
		Iterator<Map.Entry<String, Boolean>> it = this.states.entrySet().iterator();
		while (it.hasNext() && result) {
			Map.Entry<String, Boolean> item = it.next();
			result = item.getValue();
		}
		this.allTrue = result;
		return this.allTrue;
	}

	private void copyStates(Map<String, Boolean> source, Map<String, Boolean> target) {
		// Clearing first drops any key present only in target.
		target.clear();
		Iterator<Map.Entry<String, Boolean>> it = source.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Boolean> item = it.next();
			target.put(item.getKey(), item.getValue().booleanValue());
		}
	}
	
	public boolean resetStates() {
		this.copyStates(this.defaultStates, this.states);
		return this.updateAllTrue();
	}
	
	/**
	 * Builds a new map with the same key order instead of editing in place, and sets allTrue
	 * directly; on an empty set, passing false makes allTrue false even though no toggle is off.
	 */
	public boolean setAllStates(boolean value) {
		Map<String, Boolean> newStates = new LinkedHashMap<String, Boolean>();
		Iterator<Map.Entry<String, Boolean>> it = this.states.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Boolean> item = it.next();
			newStates.put(item.getKey(), value);
		}
		this.states = newStates;
		return (this.allTrue = value);
	}
	
	/**
	 * Null or empty input restores the defaults. Otherwise the i-th part maps to the i-th toggle
	 * through Boolean.valueOf, so only "true", ignoring case, gives true. Toggles beyond the parts
	 * are dropped from states, and extra parts are ignored. Example: toggles a, b, c with
	 * "true/false" leave a=true, b=false and no c, so allTrue is false.
	 */
	public void setStatesFromPath(String splitedPath) {
		if (splitedPath != null && !splitedPath.equals("")) {
			String[] parts = splitedPath.split("/");
			Map<String, Boolean> newStates = new LinkedHashMap<String, Boolean>();
			Iterator<Map.Entry<String, Boolean>> it = this.states.entrySet().iterator();
			for (int i = 0; it.hasNext() && i < parts.length; i++) {
				Map.Entry<String, Boolean> item = it.next();
				newStates.put(item.getKey(), Boolean.valueOf(parts[i]));
			}
			this.states = newStates;
			this.updateAllTrue();
		}
		else
		{
			this.resetStates();
		}
	}
	
	/**
	 * Writes each value followed by "/", so states true, false give "true/false/". split drops the
	 * trailing empty part, so setStatesFromPath reads the string back to the same values. An empty
	 * set gives "", which setStatesFromPath treats as a reset.
	 */
	public String getStatesPath() {
		StringBuilder sb = new StringBuilder();
		Iterator<Map.Entry<String, Boolean>> it = this.states.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Boolean> item = it.next();
			sb.append(item.getValue()).append("/");
		}
		return sb.toString();
	}
}
