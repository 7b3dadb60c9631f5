/*
 * Wraps a native form handle and forwards each operation to a native method that returns an error
 * code, turning any nonzero code into a PDFException. Field and control objects are cached in two
 * maps: fields by full name and controls by native handle. Repeated lookups of the same native
 * object therefore return the same Java wrapper. Most public methods first reject a zero form
 * handle with code 9999, which is the state clear() leaves behind. One form filler is kept per
 * form: beginFormFiller creates it once, and endFormFiller releases it so a new one can be begun.
 */
package com.zaltero.gsdk.pdf.form;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.DefaultAppearance;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class PDFForm {
	/**
	 * Alignment values accepted by setAlignment, which rejects anything outside 0 to 2 with code
	 * -9.
	 */
	public final static int ALIGNMENT_LEFT = 0;
	public final static int ALIGNMENT_CENTER = 1;
	public final static int ALIGNMENT_RIGHT = 2;

	/**
	 * Native form handle; when it is zero, the guarded methods throw 9999 before touching native
	 * code.
	 */
	private long mFormHandle = 0L;
	private PDFDocument mDocument = null;
	/**
	 * Field wrappers keyed by full name, filled by getField and updated by removeField and
	 * renameField; the map is also the lock for its own updates.
	 */
	protected HashMap<String, Object> mFormFileds = null;
	/**
	 * Control wrappers keyed by native control handle, so getFormControlFromMap hands out one
	 * wrapper per handle.
	 */
	protected HashMap<Long, Object> mFormControls = null;
	/**
	 * Current form filler, set by beginFormFiller and set back to null by endFormFiller.
	 */
	private PDFFormFiller mFormFiller = null;

	protected PDFForm(PDFDocument doc, long formHandle) {
		this.mFormHandle = formHandle;
		this.mDocument = doc;
		mFormFileds = new HashMap<String, Object>();
		mFormControls = new HashMap<Long, Object>();

	}
	// Reads the file mode through the hidden FileHandler.getFileMode method; -1 when it cannot be read.
	private int getFileMode(FileHandler fileHandler){
		int mode = -1;
		try {
			Method m = FileHandler.class.getDeclaredMethod("getFileMode");
			m.setAccessible(true);
			try {
				// Any invocation failure is printed and leaves mode at -1, the same value returned
				// when the method cannot be found.
				mode = (Integer)m.invoke(fileHandler);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			finally{
				// Runs whatever invoke does, so the Method is not left accessible after this call.
				m.setAccessible(false);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
			return mode;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return mode;
		}
		return mode;   
	}
 
	/**
	 * Drops cached control wrappers but keeps the map and the handle, unlike clear().
	 */
	private void empty() {
		synchronized (mFormControls) {
			if (mFormControls != null && !mFormControls.isEmpty()) {
				mFormControls.clear();
			}
		}
	}

	private static PDFForm getForm(PDFDocument document, long formHandle) {
		return new PDFForm(document, formHandle);
	}

	/**
	 * Zeroing the handle first makes the guarded public methods throw 9999 from then on; both
	 * caches are emptied and then set to null.
	 */
	private void clear() {
		mFormHandle = 0L;

		synchronized (mFormControls) {
			mFormControls.clear();
			mFormControls = null;
		}

		synchronized (mFormFileds) {
			mFormFileds.clear();
			mFormFileds = null;
		}
	}

	/**
	 * Returns the cached wrapper or creates and caches a new one. The check and the insert share
	 * one lock, so two threads cannot create two wrappers for the same handle.
	 */
	protected PDFFormControl getFormControlFromMap(Long controlHandle) {
		synchronized (mFormControls) {
			PDFFormControl control = (PDFFormControl) mFormControls
					.get(controlHandle);
			if (control == null) {
				control = new PDFFormControl(this, controlHandle);
				mFormControls.put(controlHandle, control);
			}

			return control;
		}
	}

	public long getHandle(){
		return mFormHandle;
	}

	public PDFDocument getDocument(){
		return mDocument;
	}

	public int countFields(String fullName) throws PDFException {
		if(mFormHandle == 0L)
			throw new PDFException(9999);

		// Output holder: its value after the native call is what the method returns.
		Integer count = new Integer(0);
		int errorCode = Na_countFields(mFormHandle, fullName, count);
		if(errorCode!= 0){
			throw new PDFException(errorCode);
		}
		return count;
	}

	public PDFFormField getField(String fullName,int index) throws PDFException {

		if(mFormHandle == 0L)
			throw new PDFException(9999);
		// A negative index returns null without any native call.
		if(index < 0)
			return null;
		Integer type = new Integer(0);
		Integer errorCode = new Integer(0);
		String realname = Na_getField(mFormHandle, fullName,index,type,errorCode);
		// Code -14 does not throw; it makes the method return null. Any other nonzero code throws.
		if(errorCode != 0 && errorCode != -14)
			throw new PDFException(errorCode);

		PDFFormField field = null;
		if(errorCode != -14){
			// Keyed by realname, the name returned by native code rather than the one passed in,
			// so repeated lookups of one field return the same object.
			synchronized (mFormFileds) {
				field = (PDFFormField)mFormFileds.get(realname);
				if(field == null){
					field = new PDFFormField(realname,type);
					field.setForm(this);
					mFormFileds.put(realname, field);
				}
			}
		}
		return field;
	}

	public PDFFormControl addField(PDFPage page,PDFFormField field,RectF formControlRect)throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		if(page==null||page.getHandle()==0L||field==null||formControlRect==null)
			throw new PDFException(-9);
		// Output holder for the new control's handle, which is then wrapped through the control
		// cache.
		Long formControlHandle = new Long(0);
		int errorCode = Na_addField(mFormHandle, page.getHandle(), field.getName(), field.getType(), formControlRect, formControlHandle);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		// The field is linked to this form only after the native add succeeds, so a failed call
		// leaves it unchanged.
		field.setForm(this);
		return getFormControlFromMap(formControlHandle);
	}

	public void removeField(PDFFormField field)throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		if(field==null)
			throw new PDFException(-9);
		int errorCode = Na_removeField(mFormHandle, field.getName());
		if(errorCode!=0){
			throw new PDFException(errorCode);
		}
		// The cache entry is removed only after the native removal succeeds, so a failed call
		// leaves the cache as it was.
		synchronized (mFormFileds) {
			mFormFileds.remove(field.getName());
		}
	}

	public PDFFormControl getControlAtPos(PDFPage page,PointF pos,float tolerance,int includeType)throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		// includeType must lie in 0 to 6, the same range validateFieldName allows for a field
		// type.
		if(page==null||page.getHandle()==0L||pos==null||(includeType<0||includeType>6))
			throw new PDFException(-9);
		Long formControlHandle = new Long(0);
		int errorCode = Na_getControlAtPos(mFormHandle, page.getHandle(), pos.x, pos.y, tolerance, includeType, formControlHandle);
		if(errorCode != 0&&errorCode!=-14){
			throw new PDFException(errorCode);
		}
		// A -14 result gives null rather than a wrapper around an unset handle.
		if(errorCode==-14)
			return null;
		return getFormControlFromMap(formControlHandle);
	}

	public PDFFormControl getControlAtDevicePos(PDFPage page,Matrix matrix,Point pos,float tolerance,int includeType)throws PDFException
	{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		if(page==null||page.getHandle()==0L||pos==null||matrix==null||(includeType<0||includeType>6))
			throw new PDFException(-9);

		Long formControlHandle = new Long(0);
		// Same flow as getControlAtPos, but with integer device coordinates and the matrix passed
		// through to native code.
		int errorCode = Na_getControlAtDevicePos(mFormHandle, page.getHandle(), matrix, pos.x, pos.y, tolerance, includeType, formControlHandle);
		if(errorCode != 0&&errorCode!=-14)
			throw new PDFException(errorCode);

		if(errorCode==-14)
			return null;

		return getFormControlFromMap(formControlHandle);
	}

	public DefaultAppearance getDefaultAppearance()throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		// Filled in place by the native call and returned only when the code is 0.
		DefaultAppearance appearance = new DefaultAppearance();
		int errorCode = Na_getDefaultAppearance(mFormHandle, appearance);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		return appearance;
	}

	public int getAlignment() throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		Integer align = new Integer(0);
		int errorCode = Na_getAlignment(mFormHandle, align);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		return align;
	}

	public boolean needConstructAppearances() throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		Integer errorCode = new Integer(0);
		// The error code comes back through the Integer argument, so it must be checked before the
		// boolean is trusted.
		boolean construct = Na_needConstructAppearances(mFormHandle, errorCode);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		return construct;
	}

	public boolean validateFieldName(String name,int type)throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		// A blank or whitespace-only name is rejected with -9, for example "  ".
		if(name==null||name.trim().length()==0||(type<0||type>6))
			throw new PDFException(-9);
		Integer errorCode = new Integer(0);
		boolean result = Na_validateFieldName(mFormHandle, name, type, errorCode);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		return result;
	}

	public String[] getFieldsInCalculationOrder() throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		Integer errorCode = new Integer(0);
		String[] names = Na_getFieldsInCalculationOrder(mFormHandle, errorCode);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
		return names;
	}

	public void reset(final String[] fieldNames, boolean includeExcluded) throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		int errorCode = Na_reset(mFormHandle, fieldNames, includeExcluded);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
	}

	public void setDefaultAppearance(DefaultAppearance defaultAp) throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		if(defaultAp==null)
			throw new PDFException(-9);
		// When bit 0 of flags is set, a positive font size and a font with a nonzero handle are
		// required. For example, flags 3 gets these checks and flags 2 skips them.
		if((defaultAp.flags&1)==1){
			if(defaultAp.fontSize<=0||defaultAp.font==null||defaultAp.font.getHandle()==0L)
				throw new PDFException(-9);
		}
		int errorCode = Na_setDefaultAppearance(mFormHandle, defaultAp);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
	}

	public void setAlignment(int alignment) throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		if(alignment < 0||alignment>2)
			throw new PDFException(-9);
		int errorCode = Na_setAlignment(mFormHandle, alignment);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
	}

	public void setConstructAppearancesFlag(boolean construct) throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		int errorCode = Na_setConstructAppearances(mFormHandle,construct);
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
	}

	public boolean renameField(String oldName,String newName) throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		if(oldName==null||oldName.trim().length()==0||newName==null||newName.trim().length()==0)
			throw new PDFException(-9);
		int errorCode = Na_renameField(mFormHandle, oldName, newName);
		// On -14 the method returns false without touching the cache. On success it returns true
		// after storing the cached entry under newName.
		if(errorCode != 0&&errorCode != -14){
			throw new PDFException(errorCode);
		}
		boolean result = false;
		if(errorCode != -14){
			synchronized (mFormFileds) {
				PDFFormField field = (PDFFormField) mFormFileds.get(oldName);
				if(field!=null){
					mFormFileds.remove(oldName);
				}				
				mFormFileds.put(newName, field);
				result = true;
			}
		}
		return result;
	}

	public boolean setFieldsInCalculationOrder(String[] filedFullNames) throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		// An empty array is rejected with -9 before any native call; a -14 from native code
		// returns false instead of throwing.
		if(filedFullNames==null||filedFullNames.length<=0)
			throw new PDFException(-9);
		int errorCode = Na_setFieldsInCalculationOrder(mFormHandle, filedFullNames);
		if(errorCode != 0&&errorCode != -14){
			throw new PDFException(errorCode);
		}
		boolean result = true;
		if(errorCode == -14)
			result = false;
		return result;
	}

	public PDFFormFiller beginFormFiller() throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		// Returns the existing filler instead of beginning a second one, so callers share one
		// filler until endFormFiller.
		if(mFormFiller!=null)
			return mFormFiller;
		else{
			Long fillerHandle = new Long(0);
			int errorCode = Na_beginFormFiller(mFormHandle, fillerHandle);
			if(errorCode != 0){
				throw new PDFException(errorCode);
			}

			mFormFiller = new PDFFormFiller(this, fillerHandle);
			return mFormFiller;
		}
	}

	public void endFormFiller()throws PDFException{
		// Requires beginFormFiller to have been called first. mFormFiller is cleared once ended.
		if(mFormFiller==null||mFormFiller.getHandle()==0L)
			throw new PDFException(-9);
		int errorCode = Na_endFormFiller(mFormFiller.getHandle());
		if(errorCode!=0){
			throw new PDFException(errorCode);
		}
		mFormFiller = null;
	}

	public void exportToFDF(FileHandler fileHandler)throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		if(fileHandler==null||fileHandler.getHandle()==0L)
			throw new PDFException(-9);
		// Export refuses a handler whose mode is 1, while the import methods require mode 1. If
		// reflection fails, mode is -1, so an export goes ahead and an import throws -1.
		if(getFileMode(fileHandler) == 1)
			throw new PDFException(-1);
		int errorCode = Na_exportToFDF(mFormHandle, fileHandler.getHandle());
		if(errorCode!=0){
			throw new PDFException(errorCode);
		}
	}

	public void importFromFDF(FileHandler fileHandler)throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		if(fileHandler==null||fileHandler.getHandle()==0L)
			throw new PDFException(-9);
		// Inverse of the export check: any mode other than 1, including the -1 from a failed
		// lookup, throws -1.
		if(getFileMode(fileHandler) != 1)
			throw new PDFException(-1);
		int errorCode = Na_importFromFDF(mFormHandle, fileHandler.getHandle());
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
	}

	public void exportToXML(FileHandler fileHandler)throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		if(fileHandler==null||fileHandler.getHandle()==0L)
			throw new PDFException(-9);
		// Same mode rule as exportToFDF.
		if(getFileMode(fileHandler) == 1)
			throw new PDFException(-1);
		int errorCode = Na_exportToXML(mFormHandle, fileHandler.getHandle());
		if(errorCode!=0){
			throw new PDFException(errorCode);
		}
	}

	public void importFromXML(FileHandler reader)throws PDFException{
		if(mFormHandle == 0L)
			throw new PDFException(9999);
		if(reader==null||reader.getHandle()==0L)
			throw new PDFException(-9);
		// Same mode rule as importFromFDF.
		if(getFileMode(reader) != 1)
			throw new PDFException(-1);
		int errorCode = Na_importFromXML(mFormHandle, reader.getHandle());
		if(errorCode != 0){
			throw new PDFException(errorCode);
		}
	}

	/**
	 * Replaces any cached wrapper for this handle, so later getFormControlFromMap calls return
	 * this object.
	 */
	private void setFormControl(PDFFormControl formControl){
		Long controlHandle = new Long(formControl.getHandle());

		synchronized (mFormControls) {
			mFormControls.remove(controlHandle);
			mFormControls.put(controlHandle, formControl);
		}

	}

	/**
	 * Replaces any cached field with the same name, so getField returns this object afterward.
	 */
	private void setFormField(PDFFormField field){
		String name = field.getName();
		synchronized (mFormFileds) {
			mFormFileds.remove(name);
			mFormFileds.put(name, field);
		}
	}

	/**
	 * Stores the filler directly without Na_beginFormFiller, so beginFormFiller will return it as
	 * is.
	 */
	private void setFormFiller(PDFFormFiller filler){
		this.mFormFiller = filler;
	}
	
	/**
	 * Native entry points: int results are error codes with 0 meaning success, and those returning
	 * data report their code through an Integer argument.
	 */
	protected native int Na_countFields(long handle,String fullName,Integer count);
	protected native String Na_getField(long handle,String fullName,int index,Integer fieldType,Integer errorCode);
	protected native int Na_addField(long formhandle,long pagehandle,String fullName,int type,RectF position,Long handle);
	protected native int Na_removeField(long handle,String fullName);
	protected native int Na_getControlAtPos(long formhandle,long pagehandle,float x,float y,float tolerance,int fieldTypeMask,Long handle);
	protected native int Na_getControlAtDevicePos(long formhandle,long pagehandle,Matrix matrix,int x,int y,float tolerance,int fieldTypeMask,Long handle);
	protected native int Na_getDefaultAppearance(long handle,DefaultAppearance defaultAp);
	protected native int Na_getAlignment(long handle,Integer alignment);
	protected native boolean Na_needConstructAppearances(long handle,Integer errorCode);
	protected native boolean Na_validateFieldName(long handle,String name,int type,Integer errorCode);
	protected native String[] Na_getFieldsInCalculationOrder(long handle,Integer errorCode);
	protected native int Na_reset(long handle,String[] fullnames,boolean exclude);
	protected native int Na_setDefaultAppearance(long handle,DefaultAppearance defaultAP);
	protected native int Na_setAlignment(long handle,int align);
	protected native int Na_setConstructAppearances(long handle,boolean setAppearance);
	protected native int Na_renameField(long handle,String oldName,String newName);
	protected native int Na_setFieldsInCalculationOrder(long handle,String[] fullnames);
	protected native int Na_beginFormFiller(long handle,Long fillerHandle);
	protected native int Na_endFormFiller(long handle);
	protected native int Na_exportToFDF(long formhandle,long writerhandle);
	protected native int Na_importFromFDF(long formhandle,long readerhandle);
	protected native int Na_exportToXML(long formhandle,long writerhandle);
	protected native int Na_importFromXML(long formhandle,long readerhandle);
}
