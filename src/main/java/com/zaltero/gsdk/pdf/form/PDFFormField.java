package com.zaltero.gsdk.pdf.form;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>A 'PDFFormField' object represents an 'AcroForm' field in a ‘PDFDoc’, and all its
 * associated annotation widgets.</p>
 *  <p>Use form field or form control to operate PDF interactive Form.</p>
 *  
 */
public class PDFFormField {
	/**
	 * Static consts of the internal object type: Unspecified
	 */
	public static final int		TYPE_UNSPECIFIED = 0;
	/**
	 * Same value as TYPE_UNSPECIFIED. The constructor uses it as the lower bound, so the accepted
	 * type range is 0 to 6 inclusive.
	 */
	public static final int		TYPE_UNKNOWN = 0;
	/**
	 * Static consts of the internal object type: PushButton
	 */
	public static final int		TYPE_PUSHBUTTON = 1;
	/**
	 * Internal object type: CheckBox
	 */
	public static final int		TYPE_CHECKBOX = 2;
	/**
	 * Internal object type: RadioButton
	 */
	public static final int		TYPE_RADIOBUTTON = 3;
	/**
	 * Internal object type: ComboBox
	 */
	public static final int		TYPE_COMBOBOX = 4;
	/**
	 * Internal object type: ListBox
	 */
	public static final int		TYPE_LISTBOX = 5;
	/**
	 * Internal object type: TextField
	 */
	public static final int		TYPE_TEXTFIELD = 6;
	
	//Field flags
	/**
	 * Field flag: read-only.
	 */
	public static final int		FLAG_READONLY = 1;
	/**
	 * Field flag: required.
	 */
	public static final int		FLAG_REQUIRED = (1 << 1);	
	/**
	 * Field flag: no export.
	 */
	public static final int		FLAG_NOEXPORT = (1 << 2);	
	//Flag for FormFieldCombo
	/**
	 *  Field flag: Editable Combo-box / List-box.
	 */
	public static final int		FLAG_COMBO_EDIT = (1 << 8);	
	/**
	 * Field flag: Multiple Select list-box.
	 */
	public static final int		FLAG_CHOICE_MULTISELECT = (1 << 8);	

	// Flags for FormFieldText
	/**
	 * Field flag: Text field is a multi-line field.
	 */
	public static final int		FLAG_TEXT_MULTILINE = (1 << 8);	
	/**
	 * Field flag: Text is a password field.
	 */
	public static final int		FLAG_TEXT_PASSWORD = (1 << 9);			
	/**
	 * Field flag: Text field will not scroll.
	 */
	public static final int		FLAG_TEXT_DONOTSCROLL = (1 << 10);			
	/**
	 * Field flag: Text field will be divided at equal widths.
	 *
	 */
	public static final int		FLAG_TEXT_COMB = (1 << 11);		
	
	/**
	 * Bit 8 (value 256) is shared by FLAG_COMBO_EDIT, FLAG_CHOICE_MULTISELECT, FLAG_TEXT_MULTILINE
	 * and this flag. Bit 9 (value 512) is shared by FLAG_TEXT_PASSWORD and
	 * FLAG_BUTTON_RADIOSINUNISON. Which meaning applies depends on the field type, so a flags
	 * value cannot be read without it.
	 */
	public static final int FLAG_BUTTON_NOTOGGLETOOFF = (1 << 8);			// Cannot toggle to Off.
	/**
	 * Field flag: Radio buttons with same value turn on and off in unison.
	 *
	 */
	public static final int FLAG_BUTTON_RADIOSINUNISON = (1 << 9);
	
	// Event types used for the action lists of a form field
	public static final int		TRIGGER_FORMFIELD_FC = 3;
	/**
	 * The range checks throughout use TRIGGER_FORMFIELD_KS as the lowest and TRIGGER_FORMFIELD_FC
	 * as the highest value. The four event types must therefore stay the contiguous values 0 to 3.
	 */
	public static final int		TRIGGER_FORMFIELD_WF = 1;
	public static final int		TRIGGER_FORMFIELD_WV = 2;
	public static final int		TRIGGER_FORMFIELD_KS = 0;
	
	//alignment properties
	/**
	 * Left alignment of the field text areas.
	 */
	public static final int ALIGNMENT_LEFT = 0;
	/**
	 * Center alignment of the field text areas.
	 */
	public static final int ALIGNMENT_CENTER = 1;
	/**
	 * Right alignment of the field text areas.
	 */
	public static final int ALIGNMENT_RIGHT = 2;	

	/**
	 * A null form, or a form whose handle is 0, makes every native-backed method throw 9999. The
	 * public constructor leaves this null until setForm binds it.
	 */
	private PDFForm mForm = null;
	private String mFieldName = null;
	/**
	 * Set only by the public constructor; the protected one leaves TYPE_UNSPECIFIED, and getType
	 * then asks the native layer when the field is bound to an open form.
	 */
	private int mFieldType = TYPE_UNSPECIFIED;


	/**
	 * The type stays TYPE_UNSPECIFIED here, and the name is stored without the blank check the
	 * public constructor makes.
	 */
	protected PDFFormField(PDFForm form, String fieldName){
		this.mForm = form;
		this.mFieldName = fieldName;
	}
	
	/**
	 * Create a form field properties.
	 * 
	 * @param fieldName       [in] A form field name.
	 * @param type            [in] A form field type.
	 * 
	 * @exception  PDFException {@code e.getLastError()} returns -9 if the field name is null or empty,
	 *             or -16 if the field type is outside the predefined field types.
	 *  
	 */
	public PDFFormField(String fieldName, int type) throws PDFException
	{
		// Whitespace-only names are rejected, but an accepted name is stored untrimmed. For
		// example, " a " stays " a " and is passed that way to every native call.
		if (fieldName == null || fieldName.trim().length() == 0) throw new PDFException(-9);
		if (type < TYPE_UNKNOWN || type > TYPE_TEXTFIELD) throw new PDFException(-16);

		this.mFieldName = fieldName;
		this.mFieldType = type;
	}
	
	/**
	 * Binds or rebinds the field. From then on every method uses this form's handle together with
	 * the same field name.
	 */
	protected void setForm(PDFForm form){
		this.mForm = form;
	}
	
	/**
	 * Get the form field's name
	 * 
	 */
	public String getName(){
		return this.mFieldName;
	}
	
	/**
	 * Count the number of actions defined for a field.
	 * 
	 * @param eventType    [in] The triggered event type.
	 * 
	 * @return  the number of actions.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if eventType is less than 0 or greater than 3,
	 *             or the error code of the failed native call.
	 * 
	 */
	public int countActions(int eventType) throws PDFException{
		int result;
		Integer count;
		
		// This is the binding check every native-backed method repeats. A blank name, no form, or
		// a form handle of 0 gives 9999 before any argument is checked.
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) throw new PDFException(9999);
		
		// eventType must lie in 0..3 (TRIGGER_FORMFIELD_KS to TRIGGER_FORMFIELD_FC); anything else
		// gives -9.
		if (eventType < TRIGGER_FORMFIELD_KS || eventType > TRIGGER_FORMFIELD_FC)
			throw new PDFException(-9);
		
		// The count is read back from this box after the native call, so it must be a fresh
		// instance and not a shared cached one from Integer.valueOf. If the call leaves the box
		// untouched, the method returns -1, including on result -14.
		count = new Integer(-1);
		result = Na_countActions(mForm.getHandle(), mFieldName, eventType, count);
		// Result -14 is not treated as an error in this class
		if (result != 0 && result != -14)
			throw new PDFException(result);
		
		return count;
		
	}
	
	/**
	 * Get the n'th action of field for a specified event. 
	 * 
	 * @param eventType    [in] One of the event types defined in "formfield events".
	 * @param index        [in] A 0-based index (must be less than the number returned by {@link #countActions}).
	 * 
	 * @return     The action object at index, or null.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if eventType is less than 0 or greater than 3,
	 *             or the error code of the failed native call.
	 * 
	 */
	public PDFAction getAction(int eventType, int index) throws PDFException{
		int result;
		Long action;
		PDFAction ac = null;
		
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) throw new PDFException(9999);
		
		if (eventType < TRIGGER_FORMFIELD_KS || eventType > TRIGGER_FORMFIELD_FC)
			throw new PDFException(-9);
		
		// A negative index returns null without a native call. An index at or past the count is
		// left to the native call.
		if (index < 0) return ac;

		action = new Long(0L);
		result = Na_getAction(mForm.getHandle(), mFieldName, eventType, index, action); 
		
		if (result != 0 && result != -14)
			throw new PDFException(result);
		
		// -14 means there is no action at this index, so null is returned without using
		// reflection.
		if (result == -14) return ac;
		
		// PDFAction.getAction is a non-public method, so we use reflection to invoke this method
		try {
			// Long.TYPE selects a parameter of primitive long; Long.class would not match it and
			// would end in NoSuchMethodException. Passing null as the receiver below works only
			// for a static method.
			Method method = PDFAction.class.getDeclaredMethod("getAction", Long.TYPE);
			method.setAccessible(true);
			
			try {
				// The Long handle is unboxed to long for the call. Any reflection failure is only
				// printed, so the caller gets null, just as it does for result -14.
				ac = (PDFAction)method.invoke(null, action);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			
			try {
				method.setAccessible(false);
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
	    return ac;
	}
	
	/**
	 * Get the text alignment of this field.
	 * 
	 * @return  Text alignment type, one of ALIGNMENT_LEFT,ALIGNMENT_CENTER,ALIGNMENT_RIGHT, or -1 if none was returned.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public int getAlignment() throws PDFException{
		int result;
		Integer alignType;


		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) throw new PDFException(9999);

		// -1 is what the caller sees if the native call leaves the box unchanged, including on
		// -14.
		alignType = new Integer(-1);
		result = Na_getAlignment(this.mForm.getHandle(), this.mFieldName, alignType); 
		
		if (result != 0 && result != -14)
			throw new PDFException(result);
		
		return alignType;
	}
	
	/**
	 * Get the field flags
	 * 
	 * @return The field flags.
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public int getFlags() throws PDFException{
		Integer flag;
		int result;
		
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) throw new PDFException(9999);
		
		flag = new Integer(0);
		result = Na_getFlags(mForm.getHandle(), mFieldName, flag);
		// Unlike the other getters, -14 is treated as an error here and thrown.
		if (result != 0 )
			throw new PDFException(result);
		
		return flag;
	}
	
	/**
	 * Get the type of a field. 
	 * 
	 */
	public int getType(){
		if (mFieldType == TYPE_UNSPECIFIED && mFieldName != null && mFieldName.trim().length() != 0 && mForm != null && mForm.getHandle() != 0) {
			Integer type = new Integer(TYPE_UNSPECIFIED);
			if (Na_getType(mForm.getHandle(), mFieldName, type) == 0)
				return type;
		}
		return mFieldType;
	}
	
	/**
	 * Get the default value of field indicates a default state of the field
	 * 
	 * @return The default value of field.
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public String getDefaultValue() throws PDFException{
		String defaultValue = null;
		Integer result;

		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) throw new PDFException(9999);
		
		result = new Integer(0);
		// On -14 the native string is returned as it is, not forced to null as getAlternateName
		// does.
		defaultValue = Na_getDefaultValue(mForm.getHandle(), mFieldName, result);
		if (result != 0 && result != -14 ){
			throw new PDFException(result);
		}
		return defaultValue;
	}
	
	/**
	 * Get the value of the field is a string that is to be presented to the user. 
	 * 
	 * @return The current value of field.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public String getValue() throws PDFException{
		String value;
		Integer result;
		
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) throw new PDFException(9999);
		
		result = new Integer(0);
		// As in getDefaultValue, -14 passes the native string through unchanged.
		value = Na_getValue(mForm.getHandle(), mFieldName, result);
		if (result != 0 && result != -14 ){
			throw new PDFException(result);
		}
		return value;
	}
	
	/**
	 * Count the number of form controls associated with this field in the specified page.
	 * 
	 * @param page     [in] The pdf page is associated with form control of field.
	 * 
	 * @return     the number of form controls. a count of 1 means that this form field is a unique form field.
	 *             A count > 1 means a collection of identical form controls with the specified name.
	 *             A count of 0 means such a matched from control can't be found in page.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if the page is null or has no handle,
	 *             or the error code of the failed native call.
	 * 
	 */
	public int countControls(PDFPage page) throws PDFException{
		Integer result;
		
		if (mFieldName == null || mFieldName.trim().length() == 0 || mForm == null || mForm.getHandle() == 0) throw new PDFException(9999);
		
		// A page with handle 0 is rejected with -9 before the native call.
		if (page == null || page.getHandle() == 0) throw new PDFException(-9);
		
		result = new Integer(0);

		int res = Na_countControls(mForm.getHandle(), page.getHandle(), mFieldName, result);
		if (res != 0 && res != -14)
		{
			throw new PDFException(res);
		}

		// On -14 this is whatever the box holds, which is 0 unless the native call wrote to it.
		return result;
	}
	
	/**
	 * Get the n'th control that corresponds to this field from pdf page.
	 * 
	 * @param page     [in] The pdf page is associated with form control of field.
	 * @param index    [in] A 0-based index (must be less than the number returned by {@link #countControls}).
	 * 				   Note that the parameter is typically 0, unless the field is a collection
	 * 				   for example with Radio button control, then it can be larger than 0.
	 * 
	 * @return     The form control object at index, or null.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if the page is null or has no handle,
	 *             or the error code of the failed native call.
	 * 
	 */
	public PDFFormControl getControl(PDFPage page, int index) throws PDFException
	{
		int result;
		Long annot;
		PDFFormControl formControl = null;

		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		if (page == null || page.getHandle() == 0) throw new PDFException(-9);
		
		// A negative index returns null without a native call.
		if (index < 0) return formControl;
		
		annot = new Long(0L);

		result = Na_getControl(this.mForm.getHandle(), page.getHandle(), this.mFieldName, index, annot);
		
		if (result != 0 && result != -14)
			throw new PDFException(result);
		
		// The handle written by the native call is resolved through the form, so the result is
		// whatever the form maps that handle to.
		if (result != -14)
			formControl = this.mForm.getFormControlFromMap(annot);

		return formControl;
	}
	
	/**
	 * Removes a form control specified from field.
	 * 
	 * @param control     [in] The control object to be removed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if the control is null or has no handle,
	 *             or the error code of the failed native call.
	 * 
	 */
	public void removeControl(PDFFormControl control) throws PDFException{
		int result;

		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		if (control == null || control.getHandle() == 0) throw new PDFException(-9);
		
		// Any nonzero result, -14 included, is thrown here, unlike the action removers, which
		// return false.
		result = this.Na_removeControl(this.mForm.getHandle(), this.mFieldName, control.getHandle()); 
		if (result != 0)
		{
			throw new PDFException(result);
		}
	}
	
	/**
	 * Get the default appearance for this field.
	 * 
	 * @return     Return the default appearance of field specified, or null.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public DefaultAppearance getDefaultAppearance() throws PDFException{
		DefaultAppearance dfa = null;
		int result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		// The native call fills this object. On -14 the object is dropped and null is returned.
		dfa = new DefaultAppearance();
		result = Na_getDefaultAppearance(this.mForm.getHandle(), this.mFieldName, dfa); 
		if (result != 0 && result != -14)
		{
			throw new PDFException(result);
		}
		
		if (result == -14) dfa = null;
		
		return dfa;
	}
	
	/**
	 * Get the alternate name of the field, which should be used in place of the actual field name wherever the field must be identified in the UI.
	 * 
	 * @return     The alternate name of the field, or null.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public String getAlternateName() throws PDFException{
		String aName;
		Integer result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		result = new Integer(0);
		aName = Na_getAlternateName(this.mForm.getHandle(), this.mFieldName, result);
		// -14 means there is no alternate name, so null is returned whatever the native call gave
		// back.
		if (result == -14){
			aName = null;
		}else if (result != 0 && result != -14){
			throw new PDFException(result);
		}
		
		return aName;
	}
	
	/**
	 * Get the mapping name of the field, which should be exported by the submit-form action rather than the field's real name.
	 * 
	 * @return     The mapping name of the field, or null.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public String getMappingName() throws PDFException{
		String mName;
		Integer result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		result = new Integer(0);
		mName = Na_getMappingName(this.mForm.getHandle(), this.mFieldName, result);
		// -14 means there is no mapping name, so null is returned whatever the native call gave
		// back.
		if (result == -14){
			mName = null;
		}else if (result != 0 && result != -14){
			throw new PDFException(result);
		}
		
		return mName;	
	}
	
	/**
	 * Get the maximum length of the field's text, in characters.
	 * 
	 * @return     The max length of text, or -1.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public int getMaxLen() throws PDFException{
		Integer result, maxLen;
		int nMaxLen = -1;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		maxLen = new Integer(-1);
		result = Na_getMaxLen(this.mForm.getHandle(), this.mFieldName, maxLen);
		// Both -14 and a box the native call left unchanged give -1, so -1 alone cannot tell which
		// case occurred.
		if (result == -14){
			nMaxLen = -1;
		}else if (result != 0 && result != -14){
			throw new PDFException(result);
		}else{
			nMaxLen = maxLen;
		}
		return nMaxLen;	
	}
	
	/**
	 * Get the field’s options for list fields.
	 * 
	 * @return     The options for list fields of field specified, or null.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public ChoiceOption[] getOptions() throws PDFException{
		ChoiceOption[] options;
		Integer result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		result = new Integer(0);
		options = Na_getOptions(this.mForm.getHandle(), this.mFieldName, result);
		// -14 yields null rather than an empty array.
		if (result == -14){
			options = null;
		}else if (result != 0 && result != -14){
			throw new PDFException(result);
		}
		return options;	
	}
	
	/**
	 * Get the index of top visible option of the field. 
	 * 
	 * @return     Return the index of top visible option of the field, or -1.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public int getTopVisibleIndex() throws PDFException{
		int result, topIndex = -1;
		Integer index;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		index = new Integer(-1);
		result = Na_getTopVisibleIndex(this.mForm.getHandle(), this.mFieldName, index);
		// Both -14 and a box the native call left unchanged give -1.
		if (result == -14){
			topIndex = -1;
		}else if (result != 0 && result != -14){
			throw new PDFException(result);
		}else
		    topIndex = index;
		return topIndex;
	}
	
	///////////////////////////////////////////////////////////////
	//Operations
	///////////////////////////////////////////////////////////////
	
	/**
	 * Sets the action at a given index in an ancillary action list.
	 * 
	 * @param eventType   [in] The value of the event.
	 * @param index    [in] Index of the action in the ancillary action list to replace.
	 * @param action   [in] The action to be set.
	 * 
	 * @return     true means setting specified action is successfully, and false means setting action failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if eventType is less than 0 or greater than 3
	 *             or the action is null or has no handle, or the error code of the failed native call.
	 * 
	 */
	public boolean setAction(int eventType, int index, PDFAction action) throws PDFException
	{
		boolean res = false;
		int result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		// The event type range and the action's handle are checked before the index. An action
		// with handle 0 gives -9.
		if (eventType < TRIGGER_FORMFIELD_KS || eventType > TRIGGER_FORMFIELD_FC || action == null || action.getHandle() == 0)
			throw new PDFException(-9);
		
		// A negative index returns false without a native call, so false means either a rejected
		// index or -14.
		if (index < 0) return res;
		
		result = Na_setAction(this.mForm.getHandle(), this.mFieldName, eventType, index, action.getHandle());
		if (result != 0 && result != -14)
			throw new PDFException(result);
		
		// -14 means the native layer did nothing; this is reported as false rather than thrown.
		if (result != -14)
			res = true;
		
		return res;	
	}
	
	/**
	 * Inserts the action at the given index in an ancillary action list
	 * 
	 * @param eventType    [in] The event type set action.
	 * @param index    [in] index of the action in the ancillary action list.
	 * @param action   [in] The action to be inserted.
	 * 
	 * @return   true means inserting the action successfully, false means inserting action failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if eventType is less than 0 or greater than 3
	 *             or the action is null or has no handle, or the error code of the failed native call.
	 * 
	 */
	public boolean insertAction(int eventType, int index, PDFAction action) throws PDFException
	{
		boolean res = false;
		int result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		if (eventType < TRIGGER_FORMFIELD_KS || eventType > TRIGGER_FORMFIELD_FC || action == null || action.getHandle() == 0)
			throw new PDFException(-9);
		
		// A negative index returns false without a native call.
		if (index < 0) return res;
		
		result = Na_insertAction(this.mForm.getHandle(), this.mFieldName, eventType, index, action.getHandle());
		if (result != 0 && result != -14)
			throw new PDFException(result);
		
		if (result != -14)
			res = true;
		
		return res;	
	}
	
	/**
	 * Removes a single action at a specified index from an ancillary action list
	 * 
	 * @param eventType    [in] The type of event.
	 * @param index    [in] index of the action in the ancillary action list to remove.
	 * 
	 * @return  true means removing the action successfully, false means removing the action failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if eventType is less than 0 or greater than 3,
	 *             or the error code of the failed native call.
	 * 
	 */
	public boolean removeAction(int eventType, int index) throws PDFException
	{
		boolean res = false;
		int result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		if (eventType < TRIGGER_FORMFIELD_KS || eventType > TRIGGER_FORMFIELD_FC)
			throw new PDFException(-9);
		
		// A negative index returns false without a native call.
		if (index < 0) return res;
		
		result = Na_removeAction(this.mForm.getHandle(), this.mFieldName, eventType, index);
		if (result != 0 && result != -14)
			throw new PDFException(result);
		
		if (result != -14)
			res = true;
		
		return res;	
	}
	
	/**
	 * Removes all the action of a specified event type from an ancillary action list. 
	 * 
	 * @param eventType    [in] The type of event.
	 * 
	 * @return  true means removing action successfully, false means removing action failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if eventType is less than 0 or greater than 3,
	 *             or the error code of the failed native call.
	 * 
	 */
	public boolean removeAllActions(int eventType) throws PDFException
	{
		boolean res = false;
		int result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		if (eventType < TRIGGER_FORMFIELD_KS || eventType > TRIGGER_FORMFIELD_FC)
			throw new PDFException(-9);
		
		// There is no index here. Only -14 gives false; other nonzero results throw.
		result = Na_removeAllActions(this.mForm.getHandle(), this.mFieldName, eventType);
		if (result != 0 && result != -14)
			throw new PDFException(result);
		
		if (result != -14)
			res = true;
		
		return res;	
	}
	
	/**
	 * Validates new field values against the validation script for the field, 
	 * determining whether the value is undergoing entry.
	 * 
	 * @param newValue        [in] the new value of field.
	 * 
	 * @return  true means validating new field value successfully, and else means failed. 
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if the input value is null or empty,
	 *             or the error code of the failed native call.
	 * 
	 */
	public boolean validateValue(String newValue) throws PDFException
	{
		int result;
		Boolean bValid;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		// An empty string is rejected here, although setValue accepts one.
		if (newValue == null || newValue.length() == 0) throw new PDFException(-9);
		
		bValid = new Boolean(false);
		
		result = Na_validateValue(this.mForm.getHandle(), this.mFieldName, newValue, bValid);
		// Any nonzero result, -14 included, is thrown. The validation outcome itself is only in
		// bValid.
		if (result != 0)
			throw new PDFException(result);
		
		return bValid;
	}
	
	/**
	 * Validates new field values against the key-stroke validation script for the field, determining whether the filtered value is valid.
	 * The current value of the event is replaced with the value returned by the validation.
	 * 
	 * @param event        [in] Parameter object of key Stroke Event.
	 * 
	 * @return     true means event triggering successfully, otherwise means failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form; -9 if the event is null,
	 * the beginning or ending offset is less than zero, the end offset is smaller than the beginning offset,
	 * or an offset is greater than the length of the current value; or the error code of the failed native call.
	 * 
	 */
	public boolean validateKeyStrokeEvent(KeyStrokeEvent event) throws PDFException
	{
		Boolean result;
		Integer resCode;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		// Offsets must satisfy 0 <= start <= end. With currentValue "abc", start = end = 3 is
		// allowed (caret after the last character), while 4 gives -9.
		if (event == null || (event.start > event.end) || (event.start < 0) || (event.end < 0)) 
			throw new PDFException(-9);
		
		// When currentValue is null, only the sign and order of the offsets are checked.
		if (event.currentValue != null && ((event.start > event.currentValue.length())
			|| (event.end > event.currentValue.length()))){
			throw new PDFException(-9);
		}
		
		resCode = new Integer(0);
		result = new Boolean(false);
		// The native result replaces event.currentValue before resCode is checked. The caller's
		// event is therefore already changed even when this method then throws.
		event.currentValue = Na_validateKeyStrokeEvent(this.mForm.getHandle(), this.mFieldName, event, result, resCode);
		
		if (resCode != 0)
			throw new PDFException(resCode);
		
		return result;
	}
	
	/**
	 * Calculate the given field in a PDF form.
	 *  
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 */
	public void calculate() throws PDFException
	{
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		// Any nonzero result, -14 included, is thrown.
		int result = Na_calculate(this.mForm.getHandle(), this.mFieldName);
		if (result != 0)
			throw new PDFException(result);
	}

	/**
	 * Format the value of field when the field value is about to be
	 * committed ,updating its appearance to reflect the new value.
	 * 
	 * @return  true means formatting field value successfully, and false means failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public boolean format() throws PDFException
	{
		int res;
		Boolean result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		result = new Boolean(false);
		
		// The native call reports its status through res and the formatting outcome through
		// result.
		res = Na_format(this.mForm.getHandle(), this.mFieldName, result);
		
		if ( res != 0)
			throw new PDFException(res);
		
		return result;
		
	}
	
	/**
	 * Set the text alignment of this field.
	 * 
	 * @param alignType		[in] Alignment type. Valid values are: ALIGNMENT_LEFT,ALIGNMENT_CENTER,ALIGNMENT_RIGHT 
	 * 
	 * @return    true means set alignment successfully, and false means failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if the align type is less than
	 *             {@link #ALIGNMENT_LEFT} or greater than {@link #ALIGNMENT_RIGHT}, or the error code of the failed native call.
	 * 
	 */
	public boolean setAlignment(int alignType) throws PDFException
	{
		int result;

		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		// Only 0, 1 and 2 are accepted, so the ALIGNMENT constants must stay contiguous for this
		// check.
		if (alignType < ALIGNMENT_LEFT || alignType > ALIGNMENT_RIGHT) throw new PDFException(-9);
		
		result = Na_setAlignment(this.mForm.getHandle(), this.mFieldName, alignType); 
		if (result != 0 && result != -14)
		{
			throw new PDFException(result);
		}
		
		if (result == -14)
			return false;
		else
			return true;
	}
	
	/**
	 * Sets the field flags
	 * 
	 * @param flags    [in] field flags you want to set, a combination of the types of flags.
	 * 
	 * @return  true means set flag successfully, and false means failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public boolean setFlags(int flags) throws PDFException{
		int result;

		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		// flags are passed through unchecked. Because bits 8 and 9 mean different things per field
		// type, the caller must combine flags suited to the field's type.
		result = Na_setFlags(this.mForm.getHandle(), this.mFieldName, flags); 
		if (result != 0 && result != -14)
		{
			throw new PDFException(result);
		}
		
		if (result == -14)
			return false;
		else
			return true;
	}
	
	/**
	 * Set the default value of this field
	 * 
	 * @param value    [in] New default value of field to set.
	 * 
	 * @return  true means set default field successfully, and false means failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if the value is null,
	 *             or the error code of the failed native call.
	 * 
	 */
	public boolean setDefaultValue(String value) throws PDFException
	{
		int result;

		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		// An empty string is accepted; only null is rejected.
		if (value == null) throw new PDFException(-9);
		
		result = Na_setDefaultValue(this.mForm.getHandle(), this.mFieldName, value);
		if (result != 0 && result != -14)
			throw new PDFException(result);
		
		if (result == -14)
			return false;
		else
			return true;
	}
	
	/**
	 * Set the current value of this field
	 * 
	 * @param value    [in] current value of field to set.
	 * 
	 * @return  true means set value successfully, and false means failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if the value is null,
	 *             or the error code of the failed native call.
	 * 
	 */
	public boolean setValue(String value) throws PDFException
	{
		int result;

		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		// An empty string is accepted; only null is rejected.
		if (value == null) throw new PDFException(-9);
		
		result = Na_setValue(this.mForm.getHandle(), this.mFieldName, value);
		if (result != 0 && result != -14)
			throw new PDFException(result);
		
		if (result == -14)
			return false;
		else
			return true;
	}
	
	/**
	 * Set the default appearance for this field.
	 * 
	 * @param dfa    [in] The default appearance to set for field.
	 * 
	 * @return      true means set default appearance successfully, and false means failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form; -9 if:
	 * <ul>
	 * <li>the dfa object is null;
	 * <li>the font flag (bit 1) is set, and its font is null or has no handle, or font size is not greater than 0;
	 * <li>the text matrix flag (bit 4) is set, and its text matrix is null;
	 * </ul> 
	 * or the error code of the failed native call.
	 * 
	 */
	public boolean setDefaultAppearance(DefaultAppearance dfa) throws PDFException{
		int result;

		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) throw new PDFException(9999);
		
		if (dfa == null) throw new PDFException(-9);
		// Bit value 1 marks the font as set. It then requires a font with a nonzero handle and a
		// positive size; a size of 0 gives -9.
		if ((dfa.flags & 1) == 1){
			if ((dfa.fontSize <= 0) || 
				(dfa.font == null) || (dfa.font.getHandle() == 0)){
				throw new PDFException(-9);
			}
		}
		
		// Bit value 4 marks the text matrix as set, and the matrix must then be non-null. Other
		// flag bits are not checked here.
		if ((dfa.flags & 4) == 4){
			if ( dfa.textMatrix == null){
				throw new PDFException(-9);
			}
		}

		result = Na_setDefaultAppearance(this.mForm.getHandle(), this.mFieldName, dfa); 
		if (result != 0 && result != -14)
		{
			throw new PDFException(result);
		}
		
		if (result == -14)
			return false;
		else
			return true;
	}
	
	/**
	 * Set the alternate name of the field, which should be used in place of the actual field name wherever the field must be identified in the UI.
	 * 
	 * @param aName    [in] The new alternate name of the field to set. 
	 * 
	 * @return  true means set alternate name successfully, and false means failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if the name is null,
	 *             or the error code of the failed native call.
	 * 
	 */
	public boolean setAlternateName(String aName) throws PDFException{
		
		int result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) 
			throw new PDFException(9999);
		
		// An empty name is accepted; only null is rejected.
		if (aName == null) throw new PDFException(-9);
		
		result = Na_setAlternateName(this.mForm.getHandle(), this.mFieldName, aName);
		if (result != 0 && result != -14)
		{
			throw new PDFException(result);
		}
		if (result == -14)
			return false;
		else
			return true;
	}
	
	/**
	 * Set the mapping name of the field, which should be exported by the submit-form action rather than the field's real name.
	 * 
	 * @param mName    [in] The new mapping name of the field to set. 
	 * 
	 * @return  true means set mapping name successfully, and false means failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if the name is null,
	 *             or the error code of the failed native call.
	 * 
	 */
	public boolean setMappingName(String mName) throws PDFException{
		
		int result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) 
			throw new PDFException(9999);

		// An empty name is accepted; only null is rejected.
		if (mName == null) throw new PDFException(-9);
		
		result = Na_setMappingName(this.mForm.getHandle(), this.mFieldName, mName);
		if (result != 0 && result != -14)
		{
			throw new PDFException(result);
		}
		if (result == -14)
			return false;
		else
			return true;
	}
	
	/**
	 * Set the maximum length of the field's text, in characters.
	 * 
	 * @param maxLen    [in] The max length of text of the field to set.
	 * 
	 * @return  true means set max length successfully,false means failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public boolean setMaxLen(int maxLen) throws PDFException{
		
		int result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) 
			throw new PDFException(9999);

		// maxLen is passed unchecked, so negative values reach the native call.
		result = Na_setMaxLen(this.mForm.getHandle(), this.mFieldName, maxLen);
		if (result != 0 && result != -14)
		{
			throw new PDFException(result);
		}
		if (result == -14)
			return false;
		else
			return true;
	}
	
	/**
	 * Sets the field's options for list fields.
	 * 
	 * @param options    [in] the array of options set to field.
	 * 
	 * @return      true means set the options successfully, false means failed.
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, -9 if the options are null or empty
	 *             or some option object is null, or the error code of the failed native call.
	 * 
	 */
	public boolean setOption(ChoiceOption[] options) throws PDFException{
		
		int result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) 
			throw new PDFException(9999);

		// Every element must be non-null. The fields inside each ChoiceOption are not checked
		// here.
		if ((options == null) || (options.length == 0)) throw new PDFException(-9);
		for (int i = 0; i < options.length; i++){
			if (options[i] == null){
				throw new PDFException(-9);
			}
		}
		
		result = Na_setOptions(this.mForm.getHandle(), this.mFieldName, options);
		if (result != 0 && result != -14)
		{
			throw new PDFException(result);
		}
		if (result == -14)
			return false;
		else
			return true;
	}
	
	/**
	 * Sets the index of the top visible option of "List Box" field. 
	 * 
	 * @param index     [in] The index to set.
	 * 
	 * @return        true means setting the top visible index successfully, and false means failed
	 *                (also when the index is less than 0).
	 * 
	 * @exception  PDFException 9999 if the field is not bound to an open form, or the error code of the failed native call.
	 * 
	 */
	public boolean setTopVisibleIndex(int index) throws PDFException{
		
		int result;
		
		if (this.mFieldName == null || this.mFieldName.trim().length() == 0 || this.mForm == null || this.mForm.getHandle() == 0) 
			throw new PDFException(9999);

		// A negative index gives false without a native call.
		if ((index < 0)) return false;
		
		result = Na_setTopVisibleIndex(this.mForm.getHandle(), this.mFieldName, index);
		if (result != 0 && result != -14)
		{
			throw new PDFException(result);
		}
		if (result == -14)
			return false;
		else
			return true;
	}

	/**
	 * Each native method takes the form handle and the field name. Those returning int give the
	 * status, with 0 meaning success. Those returning a String or an array give the status in
	 * their Integer argument. Other results come back through the boxed Integer, Long, Boolean or
	 * DefaultAppearance arguments, which the callers read after the call.
	 */
	protected native int Na_countActions(long handle, String fieldName, int eventType, Integer count);
	protected native int Na_countControls(long handle, long page, String fieldName, Integer count);
	protected native int Na_setValue(long handle, String fieldName, String value);
	protected native int Na_calculate(long handle, String fieldName);
	protected native int Na_setDefaultValue(long handle, String fieldName, String value);
    protected native int Na_getAction(long handle, String fieldName, int eventType, int index, Long action);
    protected native int Na_removeAction(long handle, String fieldName, int eventType, int index);
    protected native int Na_insertAction(long handle, String fieldName, int eventType, int index, long action);
    protected native int Na_removeAllActions(long handle, String fieldName, int eventType);
    protected native int Na_setAction(long handle, String fieldName, int eventType, int index, long action);
    protected native int Na_getControl(long handle, long page, String fieldName, int index, Long control);
    protected native int Na_removeControl(long handle, String fieldName, long control);
    protected native int Na_setFlags(long handle, String fieldName, int flags);
    protected native int Na_getFlags(long handle, String fieldName, Integer flags);
    protected native int Na_getAlignment(long handle, String fieldName, Integer align);
    protected native int Na_setAlignment(long handle, String fieldName, int align);
    protected native String Na_getDefaultValue(long handle, String fieldName, Integer ret);
    protected native String Na_getValue(long handle, String fieldName, Integer ret);
    protected native int Na_setDefaultAppearance(long handle, String fieldName, DefaultAppearance dfa);
    protected native int Na_getDefaultAppearance(long handle, String fieldName, DefaultAppearance dfa);
    protected native String Na_validateKeyStrokeEvent(long handle, String fieldName, KeyStrokeEvent event, Boolean result, Integer res);
    protected native int Na_validateValue(long handle, String fieldName, String value, Boolean result);
    protected native int Na_getType(long handle, String fieldName, Integer type);
    protected native int Na_format(long handle, String fieldName, Boolean bFlag);
    protected native int Na_setAlternateName(long handle, String fieldName, String aName);
    protected native String Na_getAlternateName(long handle, String fieldName, Integer ret);
    protected native int Na_setMappingName(long handle, String fieldName, String mName);
    protected native String Na_getMappingName(long handle, String fieldName, Integer ret);
    protected native int Na_setMaxLen(long handle, String fieldName, int maxLen);
    protected native int Na_getMaxLen(long handle, String fieldName, Integer maxLen);
    protected native int Na_setOptions(long handle, String fieldName, ChoiceOption[] options);
    protected native ChoiceOption[] Na_getOptions(long handle, String fieldName, Integer ret);
    protected native int Na_setTopVisibleIndex(long handle, String fieldName, int index);
    protected native int Na_getTopVisibleIndex(long handle, String fieldName, Integer index);
    
	/**
	 * A 'KeyStrokeEvent' object, representing key stroke events of form field. Note that values for
	 * start & end are applicable when some text is selected in the text field or combo box,
	 * and are set to the left & right indexes of the text selection respectively.
	 * 
	 */
	public static class KeyStrokeEvent{
	    
		/**
		 * The string currently in the text field.
		 *  
		 */
		public String currentValue = null;
		/**
		 * The inputValue parameter is the keyboard input to be added to the current string.
		 * 
		 */
		public String inputValue = null;
		
		/**
		 * The start index of current text field.
		 * 
		 */
		public int start = 0;
		/**
		 * The end index of current text field.
		 * 
		 */
		public int end = 0;
		/**
		 * Whether the field value is about to be committed.
		 * 
		 */
		public boolean willCommit = false;
	}

	/**
	 * A 'ChoiceOption' object represents a ‘option’ to be set into the list-box field.
	 */
	public static class ChoiceOption{
		/**
		 * The value of option.
		 */
		public String optionValue = null;
		/**
		 * The label of option. This will display on screen. If this option is null, the label of option will be the same as the value of option.
		 */
		public String optionLabel = null;
		/**
		 * Specify whether the option is selected.
		 */
		public boolean selected = false;
		/**
		 * Specify whether the option is default selected.
		 */
		public boolean defaultSelected = false;
	}		
}
