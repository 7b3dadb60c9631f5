package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFPath;

/**
 * This class represents a path object created from a path.
 * 
 */
public class PathObject extends PageObject {
	
	/** No fill, path mode is stroked mode. */
	public static final int FILLMODE_NONE = 0;
	
	/** Fill with alternate rule, path mode is filled mode. */ 
	public static final int FILLMODE_ALTERNATE = 1;
	
	/** Fill with winding rule, path mode is filled mode. */
	public static final int FILLMODE_WINDING = 2;
	
	/**
	 * Built by create, or by PageObjects when the native type is TYPE_PATH.
	 */
	protected PathObject(PDFPage page, long handle)
	{
		super(page, handle);
	}
	
	protected static native int Na_create(long pageHandle, Long handle);
	
	protected native int Na_setFillMode(long pageHandle, long handle, int mode);

	protected native int Na_setStrokeState(long pageHandle, long handle, boolean stroke);
	
	protected native int Na_setPathData(long pageHandle, long handle, long pathHandle);
	
	/**
	 * This function is used to create an empty path page object.
	 * 
	 * @param page [in] A PDFPage object.
	 * @return This function returns a PathObject object.
	 * 
	 * @exception PDFException The error codes may be: <br/>
	 * {@link Constants#e_ErrParam} <br/>
	 * {@link Constants#e_ErrUnknown}
	 */
	public static PathObject create(PDFPage page) throws PDFException
	{
		if(page == null || page.getHandle() == 0)
			throw new PDFException(-9);
		
		Long handle = new Long(0);
		// The handle comes back through the boxed value, and a non-zero result throws before any
		// wrapper is made.
		int result = Na_create(page.getHandle(), handle);
		if (result != 0)
			throw new PDFException(result);
		// The new object holds no path data until setPathData is called.
		return new PathObject(page, handle);
	}
	
	/**
	 * This function is used to set path data (Path is used to describe the page object). 
	 * 
	 * @param path [in] A path object with path data to be copied to current path page object.
	 * 
	 * @exception PDFException The error codes may be: <br/>
	 * {@link Constants#e_ErrInvalidObject}. <br/>
	 * {@link Constants#e_ErrParam}. <br/>
	 * {@link Constants#e_ErrUnknown}.
	 */
	public void setPathData(PDFPath path) throws PDFException
	{
		if (page == null || page.getHandle() == 0)
			throw new PDFException(9999);
			
		// A PDFPath with handle 0 is rejected with -9, like a null one.
		if (null == path || path.getHandle() == 0)
			throw new PDFException(-9);
		
		int result = Na_setPathData(page.getHandle(), handle, path.getHandle());
		if (result != 0)
			throw new PDFException(result);
	}

	/**
	 * This function is used to set fill mode. 
	 * 
	 * @param fillMode [in]  It should be one of the values below: <br/>
	 * {@link #FILLMODE_NONE} <br/>
	 * {@link #FILLMODE_ALTERNATE} <br/>
	 * {@link #FILLMODE_WINDING} <br/>
	 * 
	 * @exception PDFException The error codes may be: <br/>
	 * {@link Constants#e_ErrInvalidObject}. <br/>
	 * {@link Constants#e_ErrParam}. <br/>
	 * {@link Constants#e_ErrUnknown}.
	 */
	public void setFillMode(int fillMode) throws PDFException
	{
		if (page == null || page.getHandle() == 0)
			throw new PDFException(9999);
		
		// Valid modes are 0 to 2, FILLMODE_NONE, FILLMODE_ALTERNATE or FILLMODE_WINDING; anything
		// else throws -9 before the native call.
		if (fillMode < FILLMODE_NONE || fillMode > FILLMODE_WINDING)
			throw new PDFException(-9);
		
		int result = Na_setFillMode(page.getHandle(), handle, fillMode);
		if (result != 0)
			throw new PDFException(result);
	}
	
	/**
	 * This function is used to set whether stroke path of current page object.
	 * 
	 * @param stroke [in] It should be true if stroke path of current page object.
	 * 
	 * @exception PDFException The error codes may be: <br/>
	 * {@link Constants#e_ErrInvalidObject}. <br/>
	 * {@link Constants#e_ErrParam}. <br/>
	 * {@link Constants#e_ErrUnknown}.
	 */
	public void setStrokeState(boolean stroke) throws PDFException
	{
		if (page == null || page.getHandle() == 0)
			throw new PDFException(9999);
		
		// Any boolean is accepted, and only the page is checked before the native call.
		int result = Na_setStrokeState(page.getHandle(), handle, stroke);
		if (result != 0)
			throw new PDFException(result);
	}
	
	/**
	 * This function is  used to get  the type of current  page object.
	 * 
	 * @return This function returns {@link #TYPE_PATH}.
	 */
	@Override
	public int getType()
	{
		return TYPE_PATH;
	}
}
