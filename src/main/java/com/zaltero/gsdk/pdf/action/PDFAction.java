package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.pdf.PDFAttachment;

/**
 * PDFAction - the base of the PDF actions (URI, launch, named, remote go-to, submit form), bound
 * to a native action handle. Wrappers are built from a handle by getAction(long), which picks the
 * class of the action type.
 */
public class PDFAction {
	protected long dataHandle = 0;
	protected int actionType = 0;

	protected PDFAction(long handle) {
		dataHandle = handle;
	}

	/**
	 * Build the wrapper of the action's type for a native handle; null for a zero handle.
	 */
	protected static PDFAction getAction(long handle) {
		if (handle == 0) {
			return null;
		}
		int type = Na_getType(handle);
		switch (type) {
		case 2:
			return new PDFRemoteGotoAction(handle);
		case 4:
			return new PDFURIAction(handle);
		case 5:
			return new PDFLaunchAction(handle);
		case 8:
			return new PDFNamedAction(handle);
		case 9:
			return new PDFSubmitFormAction(handle);
		default:
			PDFAction action = new PDFAction(handle);
			action.actionType = type;
			return action;
		}
	}

	public long getHandle() {
		return dataHandle;
	}

	/**
	 * Wrap the attachment handle that the native layer gave for this action.
	 */
	protected PDFAttachment createAttachment(Long handle) throws Exception {
		java.lang.reflect.Constructor<PDFAttachment> constructor =
				PDFAttachment.class.getDeclaredConstructor(long.class);
		constructor.setAccessible(true);
		return constructor.newInstance(handle.longValue());
	}

	protected static native int Na_getType(long handle);
}
