/*
 * Stores action lists under string keys and resolves a key to its list; the special key
 * "randomAction" picks one stored list at random instead. A second map holds default actions,
 * which getDefaultActions flattens into one new list. Both maps are filled by merging whole maps
 * in, so a repeated key replaces the earlier list.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ActionResolver extends BoxLayoutElement {

	/**
	 * Shared by all instances and unseeded, so random picks differ from run to run.
	 */
	private static Random random = new Random();

	private Map<String, List<AveActionDescription>> defaultActions = new HashMap<String, List<AveActionDescription>>();
	private Map<String, List<AveActionDescription>> actionsByKey = new HashMap<String, List<AveActionDescription>>();
	
	private boolean initialized = false;

	/**
	 * A null key throws NullPointerException because key.equals runs first; an unknown key returns
	 * null.
	 */
	public List<AveActionDescription> resolveActions(String key) {
		List<AveActionDescription> result = null;
		if (!key.equals("randomAction")) {
			result = this.actionsByKey.get(key);
		} else {
			// With n > 1 keys, an index in 0..n-1 is drawn over the key set's iteration order, so
			// each key is equally likely. With one key, its list is returned directly; with no
			// keys, the result is null.
			if (this.actionsByKey.size() > 1) {
				List<String> keyList = new ArrayList<String>(this.actionsByKey.keySet());
				result = this.actionsByKey.get(keyList.get(random.nextInt(this.actionsByKey.size())));
			} else if (this.actionsByKey.size() > 0) {
				List<String> keyList = new ArrayList<String>(this.actionsByKey.keySet());
				result = this.actionsByKey.get(keyList.get(0));
			} else {
				result = null;
			}
		}
		return result;
	}
	
	public void addActions(Map<String, List<AveActionDescription>> actions) {
		this.actionsByKey.putAll(actions);
	}

	/**
	 * Returns null, not an empty list, when no defaults were added. Otherwise it concatenates
	 * every default list in HashMap iteration order, so the order across keys is not fixed.
	 */
	public List<AveActionDescription> getDefaultActions() {
		List<AveActionDescription> result = null;
		if (this.defaultActions != null && this.defaultActions.size() > 0) {
			List<String> keyList = new ArrayList<String>(this.defaultActions.keySet());
			List<AveActionDescription> resultList = new ArrayList<AveActionDescription>();
			for (String key : keyList) {
				resultList.addAll(this.defaultActions.get(key));
			}
			result = resultList;
		} 
		return result;
	}

	public void addDefaultActions(Map<String, List<AveActionDescription>> actions) {
		this.defaultActions.putAll(actions);
	}

}
