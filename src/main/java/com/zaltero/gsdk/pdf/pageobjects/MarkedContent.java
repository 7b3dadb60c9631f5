package com.zaltero.gsdk.pdf.pageobjects;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.objects.Dictionary;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This class represents marked content which is associated with a page object, a path, image object and so on.
 * 
 * <br/>
 * <br/>
 * Tag name associates with the marked content defines the type of the marked content. Each tag may has parameter, which may be set by {@link #addItem(String, int, Object)}.<br/>
 * Taggings of one marked content can be queried by {@link #countItems()} and {@link #getTagName(int)} or {@link #hasTag(String)} and can be removed by {@link #deleteItem(String)}.
 * 
 *
 */

public class MarkedContent {
	
	/** Constant of parameter type value, it has no parameter. */
	public static final int PARAMTYPE_NONE = 0;
	
	/** Constant of parameter type value. */
	public static final int PARAMTYPE_PROPERTIESDICT = 1;
	
	/** Constant of parameter type value. */
	public static final int PARAMTYPE_DIRECTDICT = 2;
	
	/**
	 * Every native call needs both the marked-content handle and the page handle. A 0 handle, a
	 * null page or a page handle of 0 makes each method throw 9999.
	 */
	private long mcHandle = 0;
	private PDFPage pdfPage = null;
	
	/**
	 * Constructor, should not be invoked by developers, thus private.
	 * @param page [in]		A pdf page object.
	 * @param mcHandle [in]		Handle to a MarkedContent.
	 */
	private MarkedContent(PDFPage page, long mcHandle){
		// Instances are created through reflection by PageObject.getMarkedContent, which is why
		// this constructor can stay private.
		this.mcHandle = mcHandle;
		this.pdfPage = page;
	}
	
	protected native int Na_addItem(long pageHandle, long mcHandle, String tag, int valueType, long valueHandle);
	
	protected native int Na_countItems(long pageHandle, long mcHandle, Integer nCount);
	
	protected native String Na_getTagName(long pageHandle, long mcHandle, int index, Integer pErrCode);
	
	protected native boolean Na_hasTag(long pageHandle, long mcHandle, String tag, Integer pErrCode);
	
	protected native int Na_getItemParam(long pageHandle, long mcHandle, String tag, Integer valueType, Long valueHandle);

	protected native int Na_deleteItem(long pageHandle, long mcHandle, String tag);
	
	/**
	 * This function is used to get count of tagging information for current marked content. Tagging information is used to describe the marked content type.
	 * <br/><br/>
	 * The tagging of marked content, which is in form of dictionary object named <b>MC</b>, stores information of the distinction of associated contents. <br/>
	 * For example, whether the marked content is an actual text or it is just an artifact text.<br/><br/>
	 * 
	 * @return This function will return the count of tagging of current marked content if no error occurs.
	 * @throws PDFException The error codes may be: <br/>
	 * {@link Constants#e_ErrInvalidObject}, the marked content is invalid. <br/>
	 * {@link Constants#e_ErrUnknown}, unknown error.
	 */
	public int countItems() throws PDFException{
		if(mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0)
			throw new PDFException(9999);

		Integer nCount = new Integer(0);
		int result = Na_countItems(pdfPage.getHandle(), mcHandle, nCount);
		if(result != 0)
			throw new PDFException(result);

		return nCount.intValue();
	}
	
	/**
	 * This function is used to get the tag name of current marked content.<br/><br/>
	 * 
	 * The <b>MC</b> dictionary may store several kinds of tagging information. Generally, the key name stands for the type of the tagging, <br/>
	 * and the value object which associated with that key describes context or characteristic of the marked content.<br/><br/>
	 * 
	 * @param index [in]		The index of tagging name that you want.
	 * @return If the marked content does not has the given index of tag, will return null.<br/><br/>
	 * 
	 * @throws PDFException The error codes may be {@link Constants#e_ErrInvalidObject}, the marked content is invalid.
	 */
	public String getTagName(int index) throws PDFException{
		if(mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0)
			throw new PDFException(9999);
		
		String value = null;
		// A negative index never reaches the native side and returns null, the same as a result of
		// -14.
		if(index >= 0){
			Integer pResult = new Integer(0);
			value = Na_getTagName(pdfPage.getHandle(), mcHandle, index, pResult);
			// The error code comes back through pResult. -14 gives null, and any other non-zero
			// code throws.
			if(pResult != null && pResult.intValue() == -14)
				value = null;
			else if(pResult != null && pResult.intValue() != 0)
				throw new PDFException(pResult);
		}
		return value;
	}
	
	/**
	 * This function is used to tell that whether current marked content has a given tag.<br/><br/>
	 * 
	 * @param tag [in]		The name of a tag.
	 * @return If the marked content has the given key word tag, will return true. Otherwise will return false.
	 * <br/><br/>
	 * 
	 * @throws PDFException If params are invalid or error occurs, it will throw exception: <br/>
	 * {@link Constants#e_ErrInvalidObject}, the marked content is invalid. <br/>
	 * {@link Constants#e_ErrParam}, param is invalid. <br/>
	 * {@link Constants#e_ErrUnknown}, unknown error.
	 */
	public boolean hasTag(String tag) throws PDFException{
		if(mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0)
			throw new PDFException(9999);
		
		// Tags made only of whitespace are rejected, but a valid tag is passed on untrimmed.
		if(tag == null || tag.trim().length() == 0)
			throw new PDFException(-9);
		
		Integer pErrCode = new Integer(0);
		boolean value = Na_hasTag(pdfPage.getHandle(), mcHandle, tag, pErrCode);
		if(pErrCode != null && pErrCode.intValue() != 0)
			throw new PDFException(pErrCode);
		
		return value;
	}

	/**
	 * Builds the Dictionary wrapper through its declared (document, handle) constructor, made
	 * accessible for this call. Reflection exceptions propagate to createItemObject.
	 */
	private Dictionary createDictionary(PDFDocument pdfDocument, long dict) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException{
		Class[] paramTypes = new Class[2];
		paramTypes[0] = PDFDocument.class;
		paramTypes[1] = long.class;
		
		Constructor<Dictionary> constructor = Dictionary.class.getDeclaredConstructor(paramTypes);
		constructor.setAccessible(true);
		
		Object[] value = new Object[2];
		value[0] = pdfDocument;
		value[1] = dict;
		
		Dictionary dictionary = constructor.newInstance(value);
		constructor.setAccessible(false);
		return dictionary;
	}
	
	private Object createItemObject(Integer valueType, Long valueHandle) throws PDFException{
		// Both dictionary types produce the same Dictionary wrapper bound to the page's document.
		// PARAMTYPE_NONE and any unknown type yield null.
		switch(valueType)
		{
			case PARAMTYPE_NONE:
				return null;
				
			case PARAMTYPE_PROPERTIESDICT:
			case PARAMTYPE_DIRECTDICT:
			{
				try{
					return createDictionary(pdfPage.getDocument(), valueHandle);
				}catch(Exception e){
					// Any reflection failure becomes PDFException(-1) after the trace is printed.
					e.printStackTrace();
					throw new PDFException(-1);
				}
			}
		}
		return null;
	}
	
	/**
	 * This function is used to get data object of a tag (or parameter). <br/><br/>
	 * 
	 * @param tag [in]		The tagging name.
	 * @return A data object which is used to describe a specified <b>MC</b> dictionary value, or null if the tag has no parameter.
	 * @throws PDFException If params are invalid or error occurs, it will throw exception: <br/>
	 * {@link Constants#e_ErrInvalidObject}, the marked content is invalid. <br/>
	 * {@link Constants#e_ErrParam}, param is invalid. <br/>
	 * {@link Constants#e_ErrUnknown}, unknown error.
	 */
	public Object getItemValue(String tag) throws PDFException{
		if(mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0)
			throw new PDFException(9999);
		
		if(tag == null || tag.trim().length() == 0)
			throw new PDFException(-9);
		
		Long valueHandle = new Long(0);
		Integer valueType = new Integer(0);
		// Unlike getItemType, a missing tag is not special-cased here: any non-zero result, -14
		// included, throws.
		int result = Na_getItemParam(pdfPage.getHandle(), mcHandle, tag, valueType, valueHandle);
		if(result != 0)
			throw new PDFException(result);
		
		return createItemObject(valueType, valueHandle);
	}
	
	/**
	 * This function is used to get data object type of a tag (or parameter).
	 * @param tag [in]		The tagging name.
	 * @return If it succeed, return a type value which represents a specified <b>MC</b> dictionary value type. <br/>
	 * If the tag is not found, return -1. <br/>
	 * If the function succeeds, the value returned be one of the following: <br/>
	 * {@link #PARAMTYPE_DIRECTDICT} <br/>
	 * {@link #PARAMTYPE_NONE} <br/>
	 * {@link #PARAMTYPE_PROPERTIESDICT} <br/>
	 * 
	 * @throws PDFException If params are invalid or error occurs, it will throw exception: <br/>
	 * {@link Constants#e_ErrInvalidObject}, the marked content is invalid. <br/>
	 * {@link Constants#e_ErrParam}, param is invalid. <br/>
	 * {@link Constants#e_ErrUnknown}, unknown error.
	 */
	public int getItemType(String tag) throws PDFException{
		if(mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0)
			throw new PDFException(9999);
		
		if(tag == null || tag.trim().length() == 0)
			throw new PDFException(-9);
		
		int valueType = -1;
		
		Long valueHandle = new Long(0);
		Integer pValue = new Integer(0);
		int result = Na_getItemParam(pdfPage.getHandle(), mcHandle, tag, pValue, valueHandle);
		// A result of -14 maps to the documented -1 return instead of an exception.
		if(result == -14)
			valueType = -1;
		else if(result != 0)
			throw new PDFException(result);
		else
			valueType = pValue;
		
		return valueType;
	}
	
	/**
	 * This function is used to add a tag (or parameter) which associates with the marked content. <br/><br/>
	 * 
	 * @param tag [in]		A tagging name which will be associated with the marked content.
	 * @param valueType [in]	It specifies type of parameter value or whether the marked content has a tag which has parameter. For details, please see below.
	 * @param value [in]		The parameter. It must be consistent with value type.
	 * 
	 * @throws PDFException If params are invalid or error occurs, it will throw exception: <br/>
	 * {@link Constants#e_ErrInvalidObject}, the marked content is invalid. <br/>
	 * {@link Constants#e_ErrMarkedContentTagExist}, already has existing tag. <br/>
	 * {@link Constants#e_ErrParam}, param is invalid. <br/>
	 * {@link Constants#e_ErrDictionaryReadOnly}, can not modify the dictionary. <br/>
	 * {@link Constants#e_ErrUnknown}, unknown error.
	 */
	public void addItem(String tag, int valueType, Object value) throws PDFException{
		if(mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0)
			throw new PDFException(9999);
		
		if(tag == null || tag.trim().length() == 0)
			throw new PDFException(-9);
		
		// Valid types are 0 to 2, PARAMTYPE_NONE through PARAMTYPE_DIRECTDICT; anything else
		// throws -9.
		if(valueType < PARAMTYPE_NONE || valueType > PARAMTYPE_DIRECTDICT)
			throw new PDFException(-9);
		
		// Dictionary types need a value and PARAMTYPE_NONE forbids one. For example,
		// addItem("Span", PARAMTYPE_NONE, null) passes this check, while the same call with a
		// Dictionary throws -9.
		if((PARAMTYPE_PROPERTIESDICT == valueType) || (PARAMTYPE_DIRECTDICT == valueType)){
			if(value == null)
				throw new PDFException(-9);
		}else if(valueType == PARAMTYPE_NONE){
			if(value != null)
				throw new PDFException(-9);
		}
		
		if((PARAMTYPE_PROPERTIESDICT == valueType) || (PARAMTYPE_DIRECTDICT == valueType)){
			// A non-null value of the wrong class gets -15, kept apart from the -9 for a missing
			// value.
			if(!(value instanceof Dictionary))
				throw new PDFException(-15);
		}
		
		Long valueHandle = new Long(0);
		// With PARAMTYPE_NONE the native side receives a value handle of 0.
		if(valueType != PARAMTYPE_NONE){
			valueHandle = Dictionary.class.cast(value).getHandle();
		}
		
		int result = Na_addItem(pdfPage.getHandle(), mcHandle , tag, valueType, valueHandle);
		if(result != 0)
			throw new PDFException(result);
	}
	
	/**
	 * This function is used to delete a tagging information of the marked content. <br/><br/>
	 * 
	 * @param tag [in]		The name of tagging which want to be deleted.
	 * @throws PDFException If params are invalid or error occurs, it will throw exception: <br/>
	 * {@link Constants#e_ErrInvalidObject}, the marked content is invalid. <br/>
	 * {@link Constants#e_ErrParam}, Param is invalid. <br/>
	 * {@link Constants#e_ErrUnknown}, unknown error.
	 */
	public void deleteItem(String tag) throws PDFException{
		if(mcHandle == 0 || pdfPage == null || pdfPage.getHandle() == 0)
			throw new PDFException(9999);
		
		if(tag == null || tag.trim().length() == 0)
			throw new PDFException(-9);
		
		int result = Na_deleteItem(pdfPage.getHandle(), mcHandle , tag);
		if(result != 0)
			throw new PDFException(result);
	}

}
