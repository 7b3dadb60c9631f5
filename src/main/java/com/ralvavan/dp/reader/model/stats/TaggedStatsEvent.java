/*
 * Stats event of type 6 whose name is always "%p" from the no-arg constructor; category and detail
 * have no setters here.
 */
package com.ralvavan.dp.reader.model.stats;

public class TaggedStatsEvent extends StatsEvent {

	String category;
	String detail;

	public TaggedStatsEvent() {
		super();
	}

	@Override
	public int getType() {
		return 6;
	}

	public String getCategory() {
		return this.category;
	}

	public String getDetail() {
		return this.detail;
	}
}
