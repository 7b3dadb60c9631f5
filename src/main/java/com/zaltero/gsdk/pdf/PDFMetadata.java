/*
 * Reads and writes metadata values by key, as strings or DateTime objects, through native calls on
 * the handle of the owning PDFDocument. The getters return null for status -14 and throw on other
 * non-zero codes; the setters throw on any non-zero code. A key that is null or only whitespace is
 * rejected with -9 before any native call.
 */
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;

public class PDFMetadata {
	/**
	 * Only the document is stored; its handle is fetched again on each call.
	 */
	private PDFDocument mdoc = null;
	
	protected PDFMetadata(PDFDocument doc) {
		mdoc = doc;
	}
	
	// Error codes: 9999 = no document, -9 = bad parameter, -14 = not found, 0 = success
	protected native String Na_getString(long doc, String key, Integer errorCode);
	/**
	 * Here the native call returns the value and reports its status through the Integer argument,
	 * which is read back afterwards.
	 */
	public String getString(String key) throws PDFException {
		if(mdoc == null || mdoc.getHandle() == 0)
			throw new PDFException(9999);
		if(key == null || key.trim().length() == 0)
			throw new PDFException(-9);
		
		Integer errorCode = new Integer(0);
		String ret = Na_getString(mdoc.getHandle(), key, errorCode);		
		if ((errorCode.intValue() == 0) 
				|| (errorCode.intValue() == -14))
			return errorCode.intValue() == -14 ? null : ret;
		else			
			throw new PDFException(errorCode);
	}
	
	protected native int Na_getDateTime(long doc, String key, DateTime ret);
	public DateTime getDateTime(String key) throws PDFException {
		if(mdoc == null)
			throw new PDFException(9999);
		if(key == null || key.trim().length() == 0)
			throw new PDFException(-9);
		
		// A fresh DateTime is passed to the native call and returned only on status 0.
		DateTime ret = new DateTime();
		int errorCode = Na_getDateTime(mdoc.getHandle(), key, ret);
		if ((errorCode == 0) 
				|| (errorCode == -14))
			return errorCode == -14 ? null : ret;
		else			
			throw new PDFException(errorCode);
	}
	
	protected native int Na_setString(long doc, String key, String val);
	public void setString(String key, String val) throws PDFException {
		if(mdoc == null)
			throw new PDFException(9999);
		// val must be non-null, but an empty string passes.
		if(key == null || key.trim().length() == 0 || val == null)
			throw new PDFException(-9);
		
		int errorCode = Na_setString(mdoc.getHandle(), key, val);
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}
	
	protected native int Na_setDateTime(long doc, String key, DateTime val);
	public void setDateTime(String key, DateTime val) throws PDFException {
		if(mdoc == null)
			throw new PDFException(9999);
		if(key == null || key.trim().length() == 0 || val == null)
			throw new PDFException(-9);
		
		int errorCode = Na_setDateTime(mdoc.getHandle(), key, val);
		if (errorCode != 0)
			throw new PDFException(errorCode);		
	}
}
