/*
 * Wraps a native annotation handle and turns a raw handle into the wrapper class of its subtype,
 * chosen by the subtype string the native layer reports. create builds a temporary base Annot only
 * to call getType, then maps that string to a subclass. getType rejects a zero handle and, after
 * the native call, throws if the Integer passed to it is non-zero. The remaining native methods
 * take the handle first and are declared here for the subclasses.
 */
package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;

/**
 * Annot - the base of the PDF annotations (links, markups, widgets), bound to a native annot
 * handle. Wrappers are built from a handle by create(long), which picks the class of the
 * annotation's subtype.
 */
public class Annot {
	protected long mAnnotHandle = 0;

	protected Annot(long annotHandle) {
		mAnnotHandle = annotHandle;
	}

	/**
	 * Build the wrapper of the annotation's subtype for a native handle; null for a zero handle.
	 */
	protected static Annot create(long handle) {
		if (handle == 0) {
			return null;
		}
		String type;
		try {
			// The temporary wrapper serves only to read the subtype. If that read throws, create
			// returns null, the same as for a zero handle.
			type = new Annot(handle).getType();
		} catch (PDFException e) {
			return null;
		}
		if ("Link".equals(type)) {
			return new Link(handle);
		} else if ("Widget".equals(type)) {
			return new Widget(handle);
		} else if ("Line".equals(type)) {
			return new Line(handle);
		} else if ("Ink".equals(type)) {
			return new Ink(handle);
		} else if ("Square".equals(type)) {
			return new Square(handle);
		} else if ("FreeText".equals(type)) {
			return new FreeText(handle);
		} else if ("Polygon".equals(type)) {
			return new Polygon(handle);
		} else if ("PolyLine".equals(type)) {
			return new Polyline(handle);
		} else if (!"Popup".equals(type)) {
			return new Markup(handle);
		}
		return new Annot(handle);
	}

	public long getHandle() {
		return mAnnotHandle;
	}

	/**
	 * Get the annotation subtype ("Link", "Widget", "Line", ...).
	 *
	 * @throws PDFException 9999 for a released annotation.
	 */
	public String getType() throws PDFException {
		// A released or never-bound annotation has handle 0, and it is rejected before any native
		// call is made.
		if (mAnnotHandle == 0) {
			throw new PDFException(9999);
		}
		Integer errorCode = new Integer(0);
		String type = Na_getType(mAnnotHandle, errorCode);
		if (errorCode.intValue() != 0) {
			throw new PDFException(errorCode.intValue());
		}
		// A null subtype becomes "". create then treats "" as Markup, because "" is not "Popup".
		return type == null ? "" : type;
	}

	protected native String Na_getType(long handle, Integer errorCode);

	protected native int Na_resetAppearance(long handle);

	protected native int Na_getHighLightingMode(long handle, Integer mode);

	protected native int Na_setHighLightingMode(long handle, int mode);

	protected native int Na_hasMKEntry(long handle, int entry, Boolean hasEntry);

	protected native int Na_removeMKEntry(long handle, int entry);

	protected native int Na_getMKRotation(long handle, Integer rotation);

	protected native int Na_setMKRotation(long handle, int rotation);

	protected native int Na_getMKColor(long handle, int colorType, Long color);

	protected native int Na_setMKColor(long handle, int colorType, long color);

	protected native int Na_countActions(long handle, int trigger, Integer count);

	protected native int Na_getAction(long handle, int trigger, int index, Long actionHandle);

	protected native int Na_setAction(long handle, int trigger, int index, long actionHandle);

	protected native int Na_insertAction(long handle, int trigger, int index, long actionHandle);

	protected native int Na_removeAction(long handle, int trigger, int index);

	protected native int Na_removeAllActions(long handle, int trigger);

	protected native QuadpointsF[] Na_getQuadPoints(long handle, Integer errorCode);

	protected native int Na_setQuadPoints(long handle, QuadpointsF[] quadpoints);

	protected native int Na_getColor(long handle, boolean isBorderColor, Long color);

	protected native int Na_setColor(long handle, boolean isBorderColor, long color);
}
