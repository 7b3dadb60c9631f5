package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFPage;

/**
 * This class represents a collection of page objects in a page.
 * 
 * There are four main types of page objects in PDF pages: <br/>
 * 	- Text objects.  <br/>
 * 	- Path objects. <br/>
 * 	- Image objects. <br/>
 * 	- Shading objects. <br/>
 * 
 *
 */
public class PageObjects {
	/**
	 * Every native call needs both this collection handle and the page handle, and either being 0
	 * throws 9999.
	 */
	private long handle = 0;
	private PDFPage page = null;
	
	/**
	 * Constructor, should not be invoked by default.
	 * @param page [in]			A pdf page.
	 * @param handle [in]		Handle of pageobjects.
	 */
	private PageObjects(PDFPage page, long handle){
		this.page = page;
		this.handle = handle;
	}
	
	protected native int Na_countObjects(long pageHandle, long handle, int objectType, Integer nCount);
	
	protected native int Na_getObject(long pageHandle, long handle, int objectType, int index, Long pageObjectHandle);

	protected native int Na_getType(long pageHandle, long objectHandle, Integer pValue);

	protected native int Na_insertObject(long pageHandle, long handle, int objectType, int index, long objectHandle);

	protected native int Na_generateContents(long pageHandle, long handle);

	private PageObject createPageObject(long objectHandle) throws PDFException{
		if(objectHandle == 0)
			throw new PDFException(-9);
		
		PageObject pageObject = null;
		// Starts at -1, so the type is used only after the native side reports 0 through this
		// value.
		Integer pErrCode = new Integer(-1);
		int type = Na_getType(page.getHandle(), objectHandle, pErrCode);
		
		if(pErrCode.intValue() != 0){
			throw new PDFException(pErrCode);
		}
		
		// Only path and image handles get a wrapper. A TYPE_ALL lookup that lands on a text,
		// shading or form object therefore throws -16 instead of returning it.
		switch(type)
		{
			case PageObject.TYPE_PATH:
				pageObject = new PathObject(page, objectHandle);
				break;
				
			case PageObject.TYPE_IMAGE:
				pageObject = new ImageObject(page, objectHandle);
				break;
				
			// Only path and image objects are supported.
			case PageObject.TYPE_TEXT:
			case PageObject.TYPE_SHADING:
			case PageObject.TYPE_FORMXOBJECT:
			default:
				throw new PDFException(-16);
		}
		
		return pageObject;
	}
	
	/**
	 * This function is used to get count of sub text page object/sub path page object/sub image page object/sub shading page, or all of them.
	 * @param objectType [in]	Type of page object. Please see below for valid type value.
	 * @return It will return count of sub text page object/sub path page object/sub image page object/sub shading page, or all of them.
	 * 
	 * @throws PDFException If params are invalid or error occurs, it will throw exception: <br/>
	 * {@link Constants#e_ErrInvalidObject}, the page parameter is invalid. <br/>
	 * {@link Constants#e_ErrUnknown}, unknown error. <br/>
	 * {@link Constants#e_ErrNotSupported}, now can't support page object TEXT 、 SHADING nor FORMXOBJECT.
	 */
	public int countObjects(int objectType) throws PDFException
	{
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);
		
		// Types run from 0 to 5, and anything outside that gives -9.
		if (objectType < PageObject.TYPE_ALL || objectType > PageObject.TYPE_FORMXOBJECT)	
			throw new PDFException(-9);
		
		// Text, shading and form XObject types give -16, so only TYPE_ALL (0), TYPE_PATH (2) and
		// TYPE_IMAGE (3) reach the native side.
		if(objectType == PageObject.TYPE_TEXT || objectType == PageObject.TYPE_SHADING || objectType == PageObject.TYPE_FORMXOBJECT)
			throw new PDFException(-16);
		
		Integer nCount = new Integer(0);
		int result = Na_countObjects(page.getHandle(), handle, objectType, nCount);
		if(result != 0)
			throw new PDFException(result);
		
		return nCount.intValue();	
	}
	
	/**
	 * This function is used to get a specific sub page object, 
	 * @param objectType [in]   Type of page object.
	 * @param index [in]		The specific index of page object.
	 * @return It will return a specific page object, type of which is the same as "objectType_".
	 * If current page doesn't have a specific index of page object, will return null.
	 * 
	 * @throws PDFException If params are invalid or error occurs, it will throw exception: <br/>
	 * {@link Constants#e_ErrInvalidObject}, the page parameter is invalid. <br/>
	 * {@link Constants#e_ErrUnknown}, unknown error. <br/>
	 * {@link Constants#e_ErrNotSupported}, now can't support page object TEXT 、 SHADING nor FORMXOBJECT.
	 */
	public PageObject getObject(int objectType, int index) throws PDFException
	{
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);
		
		if (objectType < PageObject.TYPE_ALL || objectType > PageObject.TYPE_FORMXOBJECT)
			throw new PDFException(-9);
		
		if(objectType == PageObject.TYPE_TEXT || objectType == PageObject.TYPE_SHADING || objectType == PageObject.TYPE_FORMXOBJECT)
			throw new PDFException(-16);
		
		Long pageObjectHandle = new Long(0);
		// index is not range-checked here; the native result decides.
		int result = Na_getObject(page.getHandle(), handle, objectType, index, pageObjectHandle);
		
		if (result != 0 &&  result != -14)
			throw new PDFException(result);
		
		PageObject pageObject = null;
		// A result of -14 is not an error here: it returns null instead of wrapping a handle.
		if(result != -14)
			pageObject = createPageObject(pageObjectHandle);
		
		return pageObject;
	}
	
	/**
	 * This function is used to insert a PageObject to be displayed, it will show before the existed page object/graph.
	 * @param objectType [in]	Type of page object.
	 * @param index [in]		Index is 0-based, and it is only available for "objectType". 
	 * @param pageObject [in]	The page object that will be inserted. Please see {@link PageObject}.
	 * 
	 * @throws PDFException If params are invalid or error occurs, it will throw exception: <br/>
	 * {@link Constants#e_ErrInvalidObject}, the page parameter is invalid. <br/>
	 * {@link Constants#e_ErrUnknown}, unknown error.
	 */
	public void insertObject(int objectType, int index, PageObject pageObject) throws PDFException
	{
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);
		
		// A released or never-created page object has handle 0 and is rejected with -9, like a
		// null one.
		if (objectType < PageObject.TYPE_ALL || objectType > PageObject.TYPE_FORMXOBJECT || pageObject == null || pageObject.getHandle() == 0)
			throw new PDFException(-9);
		
		if(objectType == PageObject.TYPE_TEXT || objectType == PageObject.TYPE_SHADING || objectType == PageObject.TYPE_FORMXOBJECT)
			throw new PDFException(-16);
		
		// index is 0-based and counts only within objectType, as documented above.
		int result = Na_insertObject(page.getHandle(), handle, objectType, index, pageObject.getHandle());
		
		if (result != 0)
			throw new PDFException(result);
	}

	/**
	 * This function is used to generate new contents for the page.
	 * 
	 * @throws PDFException If params are invalid or error occurs, it will throw exception: <br/>
	 * {@link Constants#e_ErrInvalidObject}, the page parameter is invalid. <br/>
	 * {@link Constants#e_ErrUnknown}, unknown error.
	 */
	public void generateContents() throws PDFException
	{
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);
		
		int result = Na_generateContents(page.getHandle(), handle);
		
		if (result != 0)
			throw new PDFException(result);
	}
}
