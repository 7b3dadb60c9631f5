package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

/**
 * The class represents a launch action in the document.
 * <p>
 * A Launch action launches an application, or opens or prints a document.
 * </p>
 */
public class PDFLaunchAction extends PDFAction
{

	/**
	 * Built only from an existing native handle. The type code is fixed here, so every launch
	 * action reports the same actionType.
	 */
	protected PDFLaunchAction(long handle) {
		super(handle);
		
		this.actionType = 5;
	}
	
	/**
	 * Get the attached attachment.
	 * @return				Returns the attached attachment object.
	 * 							Returns null if the object is not set or cannot be created.
	 * @exception			PDFException if the action handle is invalid.
	 */
	public PDFAttachment getAttachment() throws PDFException
	{
		PDFAttachment attachment = null;
		// A zero handle means no native action is bound. Every method checks this first, so no
		// native call ever receives a zero handle.
		if (dataHandle == 0)
			throw new PDFException(9999);
		// The native call stores the attachment handle in att. Zero means no attachment is set.
		Long att = new Long(0);
		Na_getAttachment(dataHandle, att);
		if (att.longValue() != 0) {
			// Failures while wrapping the handle are printed and swallowed, so the caller gets
			// null rather than an exception.
			try {
				attachment = createAttachment(att);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return attachment;
	}
	
	/**
	 * Set the attached attachment. 
	 * @param attachment	[in]Specifies the attachment's object, Cannot be null. 
	 * @exception			PDFException if the handle is invalid, the parameter is null or the native call fails.
	 */
	public void setAttachment(PDFAttachment attachment) throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		if (attachment == null)
			throw new PDFException(-9);
		// Only the attachment's native handle is passed to native code, not the Java object.
		int ret = Na_setAttachment(dataHandle, attachment.getHandle());
		if(ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * Get the filename. 
	 * @return				Returns the filename. Never null; empty if not set.
	 * @exception			PDFException if the handle is invalid or the native call fails.
	 */
	public String getFileName() throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		// The native getter reports failure through this value. Zero means success.
		Integer nErrCode = new Integer(0);
		String name = Na_getFileName(dataHandle,nErrCode);
		// The error code is checked before null is mapped to empty, so a failed read throws
		// instead of returning "".
		if(nErrCode.intValue() != 0)
			throw new PDFException(nErrCode);
		if(name == null)
			name = ""; 
		return name;
	}
	
	/**
	 * Set the filename. 
	 * @param name			[in]Specifies the filename. Cannot be null.
	 * @exception			PDFException if the handle is invalid, the parameter is null or the native call fails.
	 */
	public void setFileName(String name) throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		// Null is rejected with -9 before the native call, so native code never receives a null
		// string. An empty string is passed through unchanged.
		if (name == null)
			throw new PDFException(-9);
		int ret = Na_setFileName(dataHandle,name);
		if(ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * Get the default path.
	 * @return				Returns the default path. Never null; empty if not set.
	 * @exception 			PDFException if the handle is invalid or the native call fails.
	 */
	public String getDefaultPath() throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		Integer nErrCode = new Integer(0);
		String path = Na_getDefaultPath(dataHandle,nErrCode);
		if(nErrCode.intValue() != 0)
			throw new PDFException(nErrCode);
		if(path == null)
			path = "";
		return path;
	}
	
	/**
	 * Set the default path. 
	 * @param path			[in]Specifies the default path of file to be launched. Cannot be null.
	 * @exception 			PDFException if the handle is invalid, the parameter is null or the native call fails.
	 */
	public void setDefaultPath(String path) throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		if (path == null)
			throw new PDFException(-9);
		int nErrCode= Na_setDefaultPath(dataHandle, path);
		if(nErrCode != 0)		
			throw new PDFException(nErrCode);
	}
	
	/**
	 * Get the operation. 
	 * @return 				Returns the operation. Never null; empty if not set.
	 * @exception 			PDFException if the handle is invalid or the native call fails.
	 */
	public String getOperation() throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		Integer nErrCode = new Integer(0);
		String op = Na_getOperation(dataHandle,nErrCode);
		if(nErrCode.intValue() != 0)
			throw new PDFException(nErrCode);
		if(op == null)
			op = "";
		return op;
	}
	
	/**
	 * Set the operation. 
	 * @param op			[in]Specifies the operation. Cannot be null.
	 * @exception 			PDFException if the handle is invalid, the parameter is null or the native call fails.
	 */
	public void setOperation(String op) throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		if (op == null)
			throw new PDFException(-9);
		int ret = Na_setOperation(dataHandle,op);
		if(ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * Get the parameters.
	 * @return 				Returns the parameters. Never null; empty if not set.
	 * @exception 			PDFException if the handle is invalid or the native call fails.
	 */
	public String getParameters() throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		Integer nErrCode = new Integer(0);
		String s = Na_getParameters(dataHandle,nErrCode);
		if(nErrCode.intValue() != 0)
			throw new PDFException(nErrCode);
		if(s == null)
			s = "";
		return s;
	}
	
	/**
	 * Set the parameters. 
	 * @param parameter		[in]Specifies the parameters. Cannot be null.  
	 * @exception 			PDFException if the handle is invalid, the parameter is null or the native call fails.
	 */
	public void setParameters(String parameter) throws PDFException
	{
		if (dataHandle == 0)
			throw new PDFException(9999);
		if (parameter == null)
			throw new PDFException(-9);
		int ret = Na_setParameters(dataHandle,parameter);
		if(ret != 0)
			throw new PDFException(ret);
	}
	
	/**
	 * Determine whether the application should open a new window. 
	 * @return 				Returns true if the application should open a new window; 
	 * 							false if it should reuse an existing window if one is available.
	 * @exception 			PDFException if the handle is invalid.
	 */
	public boolean isNewWindow() throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		// Starts as false and is overwritten by the native call with the stored flag.
		Boolean b = new Boolean(false);
		Na_isNewWindow(dataHandle,b);
		return b.booleanValue();
	}
	
	/**
	 * Decide whether to open a new window. 
	 * @param isNew			[in]Specifies whether to open a new window. 
	 * 							Set true then the application should open a new window; 
	 * 							false then the application should reuse an existing window if one is available. 
	 * @exception 			PDFException if the handle is invalid.
	 */
	public void setNewWindow(boolean isNew) throws PDFException
	{
		if (dataHandle == 0) 
			throw new PDFException(9999);
		Na_setNewWindow(dataHandle,isNew);
	}
	
	protected native String Na_getFileName(long handle,Integer code);
	protected native int Na_setFileName(long handle,String name);
	
	protected native String Na_getDefaultPath(long handle, Integer code);
	protected native int Na_setDefaultPath(long handle, String path);

	protected native int Na_getAttachment(long handle,Long outAtt);
	protected native int Na_setAttachment(long handle,long outAtt);

	protected native String Na_getOperation(long handle, Integer code);
	protected native int Na_setOperation(long handle,String operation);

	protected native String Na_getParameters(long handle, Integer code);
	protected native int Na_setParameters(long handle,String param);

	protected native int Na_isNewWindow(long handle,Boolean isNew);
	protected native int Na_setNewWindow(long handle,boolean isNew);
}
