package com.zaltero.gsdk.pdf.pageobjects;

import android.graphics.Matrix;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This class represents a page object.
 * 
 * There are four main types of page objects in PDF pages:
 * 	- text objects. 
 * 	- path objects. 
 * 	- image objects. 
 * 	- shading objects. 
 * 
 * {@link PageObjects} has the following methods to access content objects: 
 * 	- PageObjects#getObject - get a specific content object. 
 * 	- PageObjects#countObjects - get count of content objects. 
 * 
 * 
 */
public abstract class PageObject {
	
	/** Object type covering all page objects. */
	public static final int TYPE_ALL = 0;
	
	/** Object type of text. */
	public static final int TYPE_TEXT = 1;
	
	/** Object type of path. */
	public static final int TYPE_PATH = 2;
	
	/** Object type of image. */
	public static final int TYPE_IMAGE = 3;
	
	/** Object type of shading. */
	public static final int TYPE_SHADING = 4;
	
	/** Object type of form XObject. */
	public static final int TYPE_FORMXOBJECT = 5;
	
	/**
	 * A handle of 0 marks an object never bound or already released, and every method then throws
	 * 9999.
	 */
	protected long handle = 0;
	protected PDFPage page = null;

	/**
	 * Constructor, usually invoked by {@link PageObjects#getObject(int, int)} method. 
	 * 
	 * @param page [in]     A valid {@link PDFPage} object.
	 * @param handle [in]    A handle to a page object.
	 */
	protected PageObject(PDFPage page, long handle){
		this.page = page;
		this.handle = handle;
	}
	
	/**
	 * This function is used to get the handle of current page object.
	 * 
	 * @return It returns a handle to current page object.
	 */
	public long getHandle()
	{
		return handle;
	}
	
	protected native int Na_setMatrix(long pageHandle, long handle, Matrix matrix);
	
	protected native int Na_setColor(long pageHandle, long handle, boolean stroke, long color);

	protected native int Na_getMarkedContent(long pageHandle, long handle, Long markedContent);
	
	protected native int Na_release(long pageHandle, long handle);
	
	/**
	 * This function is used to set matrix of current page object.
	 * 
	 * @param matrix [in] It should be set for current page object. Only valid if current page object has a matrix property.
	 * @exception PDFException The error codes may be: <br/>
	 * {@link Constants#e_ErrInvalidObject} <br/>
	 * {@link Constants#e_ErrParam} <br/>
	 * {@link Constants#e_ErrReaderIsNotSupported} <br/>
	 * {@link Constants#e_ErrUnknown}
	 */
	public void setMatrix(Matrix matrix) throws PDFException
	{
		if(this.handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);
		
		if (null == matrix)
			throw new PDFException(-9);
		
		int result = Na_setMatrix(page.getHandle(), handle, matrix);
		if (result != 0)
			throw new PDFException(result);
	}
	
	/**
	 * This function is used to set fill color of current page object.
	 * 
	 * @param color [in] It is 32 bit integer RGB (0x00rrggbb) the color is displayed. Only valid if current page object has the color property.
	 * @exception PDFException The error codes may be: <br/>
	 * {@link Constants#e_ErrInvalidObject} <br/>
	 * {@link Constants#e_ErrParam} <br/>
	 * {@link Constants#e_ErrReaderIsNotSupported} <br/>
	 * {@link Constants#e_ErrUnknown}
	 */
	public void setFillColor(long color) throws PDFException{
		// setFillColor and setStrokeColor share Na_setColor and differ only in the stroke flag,
		// false here. In the 0x00rrggbb layout, red is 0x00FF0000 and green is 0x0000FF00.
		if(this.handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);
		
		int result = Na_setColor(page.getHandle(), handle, false, color);
		if (result != 0)
			throw new PDFException(result);
	}
	
	/**
	 * This function is used to set stroke color of current page object.
	 * 
	 * @param color [in] It is 32 bit integer RGB (0x00rrggbb) the color is displayed. Only valid if current page object has the color property.
	 * @exception PDFException The error codes may be: <br/>
	 * {@link Constants#e_ErrInvalidObject} <br/>
	 * {@link Constants#e_ErrParam} <br/>
	 * {@link Constants#e_ErrReaderIsNotSupported} <br/>
	 * {@link Constants#e_ErrUnknown}
	 */
	public void setStrokeColor(long color) throws PDFException{
		if(this.handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);
		
		int result = Na_setColor(page.getHandle(), handle, true, color);
		if (result != 0)
			throw new PDFException(result);
	}
	
	/**
	 * Builds MarkedContent through its private (page, handle) constructor. Accessibility is turned
	 * off again once construction succeeds.
	 */
	private MarkedContent createMarkedContent(PDFPage page, long mcHandle) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException{
		Class[] paramTypes = new Class[2];
		paramTypes[0] = PDFPage.class;
		paramTypes[1] = long.class;
		
		Constructor<MarkedContent> constructor = MarkedContent.class.getDeclaredConstructor(paramTypes);
		constructor.setAccessible(true);
		
		Object[] value = new Object[2];
		value[0] = page;
		value[1] = mcHandle;
		
		MarkedContent markedContent = constructor.newInstance(value);
		constructor.setAccessible(false);
		return markedContent;
	}

	/**
	 * This function is used to get a {@link MarkedContent} associated with current page object.
	 * 
	 * @return It returns a MarkedContent associated with current page object. Otherwise, it returns null.
	 * @exception PDFException If error occurs, it will throw exception: <br/>
	 * {@link Constants#e_ErrInvalidObject} <br/>
	 * {@link Constants#e_ErrParam}
	 * 
	 */
	public MarkedContent getMarkedContent() throws PDFException{
		if(this.handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);
		
		Long mcHandle = new Long(0);
		int result = Na_getMarkedContent(page.getHandle(), handle, mcHandle);
		if (result != 0)
			throw new PDFException(result);
		
		// A returned handle of 0 means there is no associated marked content, so null is returned.
		if (mcHandle.longValue() == 0)
			return null;
		MarkedContent markedContent = null;
		try{
			markedContent = createMarkedContent(page, mcHandle);

		}catch(Exception e){
			// Reflection failures are printed and yield null instead of an exception.
			e.printStackTrace();
		}
		return markedContent;
	}
	
	/**
	 * This function is used to release a page object.
	 * 
	 * @exception PDFException If error occurs, it will throw exception: <br/>
	 * {@link Constants#e_ErrInvalidObject} <br/>
	 * {@link Constants#e_ErrParam}
	 */
	public void release() throws PDFException{
		if (this.handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);

		int result = Na_release(page.getHandle(), handle);
		if (result != 0)
			throw new PDFException(result);

		// Both fields are cleared only after the native release succeeds. Afterwards every method
		// throws 9999, and on failure the object stays usable.
		handle = 0;
		page = null;
	}
	
	/**
	 * This function is used to get type of current page object.
	 * 
	 * @return This function returns one of the above types (except {@link #TYPE_ALL}). 
	 */
	public abstract int getType();
}
