package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * The class represents a URI action, it resolves a URI (Uniform Resource Identifier).
 */
public class PDFURIAction extends PDFAction
{
	
	protected PDFURIAction(long handle) {
		super(handle);
		
		// The type code is fixed here, so every URI action built from a handle reports the same
		// actionType.
		this.actionType = 4;
	}
	
	/**
	 * Get the URL.
	 * @return 				Returns the URL. Never null; empty if not set.
	 * @exception 			PDFException if the handle is invalid or the native call fails.
	 */
	public String getURL() throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		Integer code = new Integer(0);
		String url = Na_getURL(dataHandle, code);
		// The error code is checked before null is mapped to empty, so only a successful read with
		// no URL returns "".
		if(code.intValue() != 0)
			throw new PDFException(code);
		if(url == null)
			url = "";
		return url;		
	}
	
	/**
	 * Set the URL.   
	 * @param url 			[in]Specifies the URL. Cannot be null. 
	 * @exception 			PDFException if the handle is invalid, the parameter is null or the native call fails.
	 */
	public void setURL(String url) throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		// Only null is rejected. An empty URL is passed to native code unchanged.
		if (url == null)
			throw new PDFException(-9);
		int ret = Na_setURL(dataHandle, url);
		if(ret != 0)
			throw new PDFException(ret);
	}

	/**
	 * Determine if the mouse position should be mapped (as in the ISMAP attribute). 
	 * If true, the mouse coordinates are sent to the server when the resolved URI is accessed.
	 * @return 				Returns true if the mouse position is mapped; 
	 * 						False otherwise.
	 * @exception 			PDFException if the handle is invalid.
	 */
	public boolean isMapMousePos() throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		// Starts as false and is overwritten by the native call with the stored mapping flag.
		Boolean map = new Boolean(false);
		Na_isMapPosition(dataHandle, map);
		return map.booleanValue();
	}
	
	/**
	 * Map mouse position.
	 * @param map 			[in]Specifies whether the mouse position is mapped (as in the ISMAP attribute). 
	 * 						Set true if the mouse coordinates should be sent to the server; false otherwise.
	 * @exception 			PDFException if the handle is invalid.
	 */
	public void setMapMousePos(boolean map) throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		Na_setMapPosition(dataHandle, map);
	}
	
	protected native String Na_getURL(long handle,Integer code);
	protected native int Na_setURL(long handle,String url);
	protected native int Na_isMapPosition(long handle,Boolean b);
	protected native int Na_setMapPosition(long handle,boolean b);
}
