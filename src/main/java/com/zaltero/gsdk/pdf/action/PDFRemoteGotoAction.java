package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * The class represents a remote goto action, go to a place in another file specified by its name.
 */
public class PDFRemoteGotoAction extends PDFAction
{
	
	protected PDFRemoteGotoAction(long handle) {
		super(handle);
		
		// The type code is fixed here, so every remote goto action built from a handle reports the
		// same actionType.
		this.actionType = 2;
	}
	
	/**
	 * Set the destination. This is the page to be viewed in the other file.
	 * @param dest			[in]Specifies the destination. Cannot be null.
	 * @exception			PDFException if the handle is invalid or the parameter is null.
	 */
	public void setDestination(PDFDestination dest) throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		if (dest == null)
			throw new PDFException(-9);
		// The destination object itself, not a handle, is passed to native code.
		Na_setDestination(dataHandle,dest);
	}
	
	/**
	 * Get the destination. This is the page to be viewed in the other file.
	 * @return 				Returns the destination. Never null.
	 * @exception			PDFException if the handle is invalid.
	 */
	public PDFDestination getDestination() throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		// A fresh destination is allocated here and filled in by the native call. That is why the
		// result is never null, even when nothing has been set.
		PDFDestination dest = new PDFDestination();
		Na_getDestination(dataHandle,dest);
		return dest;
	}
	
	/**
	 * Set the path to another PDF document.
	 * @param path			[in]Specifies the path to another PDF document. It cannot be null.
	 * @exception			PDFException if the handle is invalid, the parameter is null or the native call fails.
	 */
	public void setFileName(String path) throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		// Only null is rejected. An empty path is passed to native code unchanged.
		if (path == null)
			throw new PDFException(-9);
		int ret = Na_setFileName(dataHandle,path);
		if(ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * Get the path to another PDF document.
	 * @return 				Returns the path to another document. Never null; empty if not set.
	 * @exception			PDFException if the handle is invalid or the native call fails.
	 */
	public String getFileName() throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		Integer code = new Integer(0);
		String filename = Na_getFileName(dataHandle,code);
		// A nonzero code throws. Only a successful read with no stored path yields "".
		if(code.intValue() != 0)
			throw new PDFException(code);
		if(filename == null)
			filename = "";
		return filename;
	}
	
	/**
	 * Set the destination name. This is the name of the destination inside the other PDF document.
	 * @param name			[in]Specifies the name of the destination inside the other PDF document. Cannot be null.
	 * @exception			PDFException if the handle is invalid, the parameter is null or the native call fails.
	 */
	public void setDestName(String name) throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		if (name == null)
			throw new PDFException(-9);
		int ret = Na_setDestName(dataHandle,name);
		if(ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * Get the destination name. This is the name of the destination inside the other PDF document.
	 * @return 				Returns the destination name. Never null; empty if not set.
	 * @exception			PDFException if the handle is invalid or the native call fails.
	 */
	public String getDestName() throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		Integer code = new Integer(0);
		String name = Na_getDestName(dataHandle,code);
		if(code.intValue() != 0)
			throw new PDFException(code);
		if(name == null)
			name = "";
		return name;
	}
	
	protected native int Na_setDestination(long handle,PDFDestination dest);
	protected native int Na_getDestination(long handle,PDFDestination dest);
	protected native int Na_setFileName(long handle,String name);
	protected native String Na_getFileName(long handle,Integer code);
	protected native int Na_setDestName(long handle,String name);
	protected native String Na_getDestName(long handle,Integer code);
}
