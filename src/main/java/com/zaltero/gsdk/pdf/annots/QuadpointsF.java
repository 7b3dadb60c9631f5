package com.zaltero.gsdk.pdf.annots;

/**
 * QuadpointsF - the four corners of a quadrilateral in page coordinates (the area of a link or a
 * text markup).
 */
public class QuadpointsF {
	public float x1, y1;
	public float x2, y2;
	public float x3, y3;
	public float x4, y4;

	public QuadpointsF() {
	}
}
