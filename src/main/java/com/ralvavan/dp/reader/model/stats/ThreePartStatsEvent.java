/*
 * Stats event of type 2 carrying three string parts plus a name.
 */
package com.ralvavan.dp.reader.model.stats;

public class ThreePartStatsEvent extends StatsEvent {
	private String first;
	private String second;
	private String third;
	
	
	public ThreePartStatsEvent(String first, String second, String third, String name) {
		super(name);
		
		// Nulls become "" before being stored, so equals can call equals on every part without
		// null checks.
		if (second == null)
			second = "";
		
		if (third == null)
			third = "";
		
		if (first == null)
			first = "";
		
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public String getFirst() {
		return this.first;
	}
	
	public String getSecond() {
		return this.second;
	}
	
	public String getThird() {
		return this.third;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public boolean equals(Object obj) {
		Boolean compare = false;
		if (obj instanceof ThreePartStatsEvent) {
			ThreePartStatsEvent cmp = (ThreePartStatsEvent)obj;
			// Equality uses only the three parts and ignores the name and label, e.g.
			// ("a","b",null) equals ("a","b","") because null was stored as "".
			compare = cmp.first.equals(first) && cmp.second.equals(second) && cmp.third.equals(third);
		}
		
		return compare;
	}
}
