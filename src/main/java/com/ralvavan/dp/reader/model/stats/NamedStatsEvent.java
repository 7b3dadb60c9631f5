/*
 * Stats event of type 4 identified by a source id; equals and hashCode use only that id, so events
 * from one source with different names collapse to a single entry in a hash set.
 */
package com.ralvavan.dp.reader.model.stats;

public class NamedStatsEvent extends StatsEvent {
	private String sourceId;
	public NamedStatsEvent(String sourceId, String name) {
		super(name);
		this.sourceId = sourceId;
	}

	public String getSourceId() {
		return sourceId;
	}

	@Override
	public int getType() {
		return 4;
		
	}
	
	@Override
	public boolean equals(Object obj) {
		Boolean compare = false;
		if (obj instanceof NamedStatsEvent) {
			compare = ((NamedStatsEvent)obj).getSourceId().equals(sourceId);
		}
		
		return compare;
	}

	@Override
	public int hashCode() {
		return sourceId == null ? 0 : sourceId.hashCode();
	}
}
