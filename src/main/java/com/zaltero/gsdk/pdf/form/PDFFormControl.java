/*
 * Wraps one native form control as a Widget, holding the control handle and the owning form. Each
 * accessor rejects a zero handle with code 9999, calls a native method and turns a nonzero error
 * code into a PDFException. getIndex also requires the form's handle to be nonzero. PDFForm
 * creates instances through its control cache, so one handle maps to one object per form.
 */
package com.zaltero.gsdk.pdf.form;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.annots.Widget;

public class PDFFormControl extends Widget
{ 
	/**
	 * Kept alongside the handle given to Widget; getHandle returns this one.
	 */
	private long mformControlHandle = 0L;
	private PDFForm mForm = null;
	
	protected PDFFormControl(PDFForm form,long handle){
		super(handle);
		this.mformControlHandle = handle;
		this.mForm = form;
	}
	@Override
	public long getHandle()
	{
		return mformControlHandle;
	}
	
	/**
	 * Returns this same object, since the control is itself the widget.
	 */
	public Widget getWidgetAnnot(){
		return this;
	}
	
	public String getFieldName()throws PDFException{
		if(mformControlHandle==0L)
			throw new PDFException(9999);
		// Output holder for the native error code, checked before the name is returned.
		Integer errorCode = new Integer(0);
		String name = Na_getFieldName(mformControlHandle, errorCode);
		if(errorCode!=0)
			throw new PDFException(errorCode);
		return name;
	}
	
	public String getExportValue()throws PDFException{
		if(mformControlHandle==0L)
			throw new PDFException(9999);
		Integer errorCode = new Integer(0);
		String value = Na_getExportValue(mformControlHandle, errorCode);
		// Code -14 does not throw; whatever value native code returned is passed back.
		if(errorCode!=0&&errorCode != -14)
			throw new PDFException(errorCode);		
		return value;
	}
	
	public boolean isChecked()throws PDFException{
		if(mformControlHandle == 0L)
			throw new PDFException(9999);
		Integer errorCode = new Integer(0);
		boolean ischecked = Na_isChecked(mformControlHandle, errorCode);
		if(errorCode!=0)
			throw new PDFException(errorCode);
		return ischecked;
	}
	
	public boolean isDefaultChecked()throws PDFException{
		if(mformControlHandle == 0L)
			throw new PDFException(9999);
		Integer errorCode = new Integer(0);
		boolean isdefaultchecked = Na_isDefaultChecked(mformControlHandle, errorCode);
		if(errorCode!=0)
			throw new PDFException(errorCode);
		return isdefaultchecked;
	}
	
	public void setExportValue(String exportValue)throws PDFException{
		if(mformControlHandle == 0L)
			throw new PDFException(9999);
		// Null, empty or whitespace-only values are rejected with -9 before the native call.
		if(exportValue==null||exportValue.trim().length()<1)
			throw new PDFException(-9);
		int errorCode = Na_setExportValue(mformControlHandle, exportValue);
		if(errorCode!=0)
			throw new PDFException(errorCode);
	}
	
	public void setChecked(boolean ischecked)throws PDFException{
		if(mformControlHandle == 0L)
			throw new PDFException(9999);
		int errorCode = Na_setChecked(mformControlHandle, ischecked);
		if(errorCode!=0)
			throw new PDFException(errorCode);
	}
	
	
	public void setDefaultChecked(boolean defaultChecked) throws PDFException{
		if(mformControlHandle == 0L)
			throw new PDFException(9999);
		int errorCode = Na_setDefaultChecked(mformControlHandle, defaultChecked);
		if(errorCode!=0)
			throw new PDFException(errorCode);
	}
	
	
	public boolean doJavaScriptAction(int trigger) throws PDFException{
		if(mformControlHandle == 0L)
			throw new PDFException(9999);
		// trigger must lie in 0 to 9. A -14 from native code returns false instead of throwing,
		// and success returns true.
		if(trigger<0||trigger>9)
			throw new PDFException(-9);
		int errorCode = Na_doJavaScriptAction(mformControlHandle, trigger);
		if(errorCode!=0&&errorCode != -14)
			throw new PDFException(errorCode);
		boolean result = true;
		if(errorCode == -14)
			result = false;
		return result;
	}
	
	public int getIndex()throws PDFException{
		// Both handles are checked because the native index lookup also takes the form handle.
		if(mformControlHandle == 0L||mForm.getHandle()==0L)
			throw new PDFException(9999);
		// Output holder whose value after the native call is returned as the index.
		Integer index = new Integer(0);
		int errorCode = Na_getIndex(mForm.getHandle(), mformControlHandle, index);
		if(errorCode!=0)
			throw new PDFException(errorCode);
		return index;
	}
	
	/**
	 * Natives that return data report errors through the Integer argument; the others return the
	 * code directly.
	 */
	protected native String Na_getFieldName(long handle,Integer errcode);
	protected native String Na_getExportValue(long handle,Integer errcode);
	protected native boolean Na_isChecked(long handle,Integer errcode);
	protected native boolean Na_isDefaultChecked(long handle,Integer errcode);
	protected native int Na_setExportValue(long handle,String exportValue);
	protected native int Na_setChecked(long handle,boolean ischeck);
	protected native int Na_setDefaultChecked(long handle,boolean isDefault);
	protected native int Na_doJavaScriptAction(long handle,int trigger);
	protected native int Na_getIndex(long formHandle,long controlHandle,Integer index);
}
