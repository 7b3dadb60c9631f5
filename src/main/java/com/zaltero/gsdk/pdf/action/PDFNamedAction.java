package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;

/**
 * The class represents a named action
 */
public class PDFNamedAction extends PDFAction
{
	
	protected PDFNamedAction(long handle) {
		super(handle);
		
		// The type code is fixed here, so every named action built from a handle reports the same
		// actionType.
		this.actionType = 8;
	}
	
	/**
	 * Get the special operation that should be performed from the current action.
	 * @return				Returns the special operation. Never null; empty if not set.
	 * @exception 			PDFException if the handle is invalid or the native call fails.
	 */
	public String getName() throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		// The native error code comes back through this value. A nonzero code throws before an
		// empty name can be returned.
		Integer code = new Integer(0);
		String name = Na_getName(dataHandle,code);
		if(code.intValue() != 0)
			throw new PDFException(code);
		if(name == null)
			name = "";
		return name;
	}

	/**
	 * Set the special operation that should be performed.  
	 * @param name 			[in]Specifies the special operation. Cannot be null.
	 * @exception 			PDFException if the handle is invalid, the parameter is null or the native call fails.
	 */
	public void setName(String name) throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		if (name == null)
			throw new PDFException(-9);
		int ret = Na_setName(dataHandle,name);
		if(ret != 0)
			throw new PDFException(ret);
	}
	
	protected native int Na_setName(long handle,String name);
	protected native String Na_getName(long handle,Integer code);
}
