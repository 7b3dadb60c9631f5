package com.zaltero.gsdk.pdf.action;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFAttachment;

/**
 * The class represents a submit form action, submit the data from the document's interactive form to another document.
 */
public class PDFSubmitFormAction extends PDFAction
{
	/**
	 * Each flag is a single bit, so flags combine with bitwise OR. For example, FLAGS_INCLUDE |
	 * FLAGS_XFDF is 0x21. No constant is defined for bit 0x1000.
	 */
	public static final long	FLAGS_INCLUDE = 0x00000001;
	public static final long	FLAGS_INCLUDENOVALUEFIELDS = 0x00000002;
	public static final long	FLAGS_EXPORTFORMAT = 0x00000004;
	public static final long	FLAGS_GETMETHOD = 0x00000008;
	/**
	 * The extra leading zero does not change the value: this is 0x10.
	 */
	public static final long	FLAGS_SUBMITCOORDINATES = 0x000000010;
	public static final long	FLAGS_XFDF = 0x00000020;
	public static final long	FLAGS_INCLUDEAPPENDSAVES = 0x00000040;
	public static final long	FLAGS_INCLUDEANNOTATIONS = 0x00000080;
	public static final long	FLAGS_SUBMITPDF  = 0x00000100;
	public static final long	FLAGS_CANONICALFORMAT = 0x00000200;
	public static final long	FLAGS_EXCLNONUSERANNOTS = 0x00000400;
	public static final long	FLAGS_EXCLFKEY = 0x00000800;
	public static final long	FLAGS_EMBEDFORM = 0x00002000;
	
	protected PDFSubmitFormAction(long handle) {
		super(handle);
		
		// The type code is fixed here, so every submit form action built from a handle reports the
		// same actionType.
		this.actionType = 9;
	}
	
	/**
	 * Get the attached attachment.
	 * @return 				Attached attachment object. It may be null.
	 * @exception 			PDFException if the handle is invalid.
	 */
	public PDFAttachment getAttachment()  throws PDFException
	{
		PDFAttachment attachment = null;
		if (dataHandle == 0) 
			throw new PDFException(9999);
		Long attHandle = new Long(0);
		Na_getAttachmentHandle(dataHandle,attHandle);
		if (attHandle.longValue() != 0) {
			try {
				// Failures while wrapping the handle are printed and swallowed, so null is
				// returned instead.
				attachment = createAttachment(attHandle);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return attachment;
	}
	
	/**
	 * Set the attached attachment.   
	 * @param attachment 	[in]Specifies the attachment's object. Cannot be null. 
	 * @exception 			PDFException if the handle is invalid or the parameter is null.
	 */
	public void setAttachment(PDFAttachment attachment)  throws PDFException
	{
		if (dataHandle == 0)
			throw new PDFException(9999);
		if (attachment == null)
			throw new PDFException(-9);
		// Unlike the getter, the Java object itself is passed to native code rather than its
		// handle.
		Na_setAttachmentHandle(dataHandle,attachment);
	}
	
	
	/**
	 * Get the field names of the set. 
	 * @return 				Returns the field names of the set.
	 * @exception 			PDFException if the handle is invalid or the native call fails.
	 */
    public String[] getFields() throws PDFException
    {
    	if (dataHandle == 0)
    		throw new PDFException(9999);
    	Integer code = new Integer(0);
    	String[] s = Na_getFields(dataHandle,code);
    	if(code.intValue() != 0)
    		throw new PDFException(code);
    	// Returned exactly as native code produced it. Unlike the string getters, there is no
    	// null-to-empty mapping here.
    	return s;
    }

	/**
	 * Set the field names of the set. 
	 * @param fields 		[in]Specifies the field names of the set. Cannot be null or empty, nor contain null or blank names.
	 * @exception 			PDFException if the handle is invalid, the parameter is invalid or the native call fails.
	 */
    public void setFields(String[] fields) throws PDFException
    {
    	if (dataHandle == 0)
    		throw new PDFException(9999);
    	if (fields == null || fields.length == 0)	
    		throw new PDFException(-9);
    	// Every name must be non-blank after trim(). For example, {"name", "  "} fails with -9 and
    	// nothing is sent to native code.
    	for(int i = 0; i < fields.length; i++)
    		if (fields[i] == null || fields[i].trim().length() == 0)
    			throw new PDFException(-9);
    	int ret = Na_setFields(dataHandle,fields,fields.length);
    	if(ret != 0)
    		throw new PDFException(ret);
    }
	
	/**
	 * Get flags specify various characteristics of the submission. 
	 * @return 				Flags, a combination of the FLAGS_ constants.
	 * @exception 			PDFException if the handle is invalid.
	 */
    public long getFlags() throws PDFException
    {
    	if (dataHandle == 0)
    		throw new PDFException(9999);
    	// Starts at -1 and is overwritten by the native call. The int is widened to long on
    	// return, so a negative value sign-extends: -1 becomes 0xFFFFFFFFFFFFFFFF.
    	Integer flags = new Integer(-1);
    	Na_getFlags(dataHandle,flags);
    	return flags.intValue();
    }

	/**
	 * Set flags. 
	 * @param flags			[in]Specifies the flags. They define various characteristics of the submission. 
	 * @exception 			PDFException if the handle is invalid.
	 */
    public void setFlags(int flags) throws PDFException
    {
    	if (dataHandle == 0)
    		throw new PDFException(9999);
    	// Takes an int while the FLAGS_ constants are long, so callers must cast a combination.
    	// For example, (int)(FLAGS_GETMETHOD | FLAGS_SUBMITPDF) is 0x108.
    	Na_setFlags(dataHandle,flags);
    }
    
    protected native int Na_getFlags(long handle,Integer flags);
    protected native int Na_setFlags(long handle,int flags);
    
    protected native String[] Na_getFields(long handle,Integer code);
    protected native int Na_setFields(long handle,String[] fields,int size);
        
    protected native int Na_setAttachmentHandle(long handle,PDFAttachment attHandle);
    protected native int Na_getAttachmentHandle(long handle,Long att);
}
