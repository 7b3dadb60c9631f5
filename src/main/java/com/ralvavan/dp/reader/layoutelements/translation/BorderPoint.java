/*
 * Mutable x/y pair of doubles holding one polygon vertex, either as given by the description or
 * after PolygonView scales it by the owner's bounds.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

public class BorderPoint {


    private static String tag = BorderPoint.class.getSimpleName();
    public double pointX, pointY;


    public BorderPoint() {
        pointX = 0;
        pointY = 0;
    }

    public BorderPoint(double x, double y) {
        pointX = x;
        pointY = y;
    }


    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        builder.append(tag).append(hashCode() );
        builder.append(":: x(").append(pointX).append("), y(").append(pointY).append(")");
        return builder.toString();
    }
}
