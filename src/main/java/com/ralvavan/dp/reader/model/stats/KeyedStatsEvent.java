/*
 * Stats event of type 5 identified by a key; equals and hashCode use only the key, so two events
 * with the same key but different names or labels count as equal.
 */
package com.ralvavan.dp.reader.model.stats;

public class KeyedStatsEvent extends StatsEvent {

	private String key;

	public KeyedStatsEvent(String key, String name) {
		super(name);
		this.key = key;
	}

	@Override
	public int getType() {
		return 5;
	}
	
	public String getKey() {
		return this.key;
	}
	
	@Override
	public boolean equals(Object obj) {
		Boolean compare = false;
		if (obj instanceof KeyedStatsEvent) {
			compare = ((KeyedStatsEvent)obj).key.equals(key);
		}
		
		return compare;
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}
}
