/*
 * Describes a polygon through a closed flag, name2 and a list of points, all read-only here.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.List;

public class PolygonLayoutElement extends LayoutElementDescription {
	private boolean closed;
	private String name2;
	private List<PolygonPoint> points;
	
	public boolean isClosed() {
		return closed;
	}

	public String getName2() {
		return name2;
	}

	public List<PolygonPoint> getPoints() {
		return points;
	}

	public static class PolygonPoint {
		public double x = 0;
		public double y = 0;
		
		private static String typeName = "BorderPoint";

		@Override
		public String toString() {
			// Uses Object's identity hashCode, so two points at the same coordinates print
			// different prefixes.
			String retVal = typeName + hashCode();
			retVal += ":: x(" + x + "), y(" + y + ")" ;
			return retVal;
		}
	}
}
