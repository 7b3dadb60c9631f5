package com.zaltero.gsdk.pdf.action;

/**
 * PDFDestination - where a go-to action leads: a page index, a zoom mode and its parameters. The
 * native layer reads and fills the fields of an instance passed to it.
 */
public class PDFDestination {
	public int pageIndex = 0;
	public int zoomMode = 0;
	public float left = 0;
	public float top = 0;
	public float right = 0;
	public float bottom = 0;
	public float zoomFactor = 0;

	public PDFDestination() {
	}
}
