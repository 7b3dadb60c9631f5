package com.zaltero.gsdk.pdf.annots;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**  
 * The class representing widget PDF annotation which is one way of interacting with form fields. Also the widget 
 * saves the visual display characteristics and the record of the PDF page.
 */

public class Widget extends Annot {
	/**  
	 * <p>Constructor.</p>  
	 * 
	 * @param annotHandle					The handle of annotation.
	 */
	protected Widget(long annotHandle) {
		// A zero handle is accepted here. Every method below rejects it with error 9999 before
		// calling native code, so an object holding a zero handle fails on first use, not at
		// construction.
		super(annotHandle);
	}
	
	/**
	 * Reset the widget's appearance, make the appearance stream dictionary(/N /D /R) is consistent with 
	 * the form field's value.
	 * 
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 */
	public void resetAppearance() throws PDFException {
		// Every public method starts with this same guard, ahead of its argument checks. A zero
		// handle therefore always reports 9999, even when the arguments are also out of range.
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		// Any nonzero result is thrown here, including -14, which several getters below let
		// through.
		int errCode = Na_resetAppearance(mAnnotHandle);
		if(0 != errCode) {
			throw new PDFException(errCode);
		}
	}

	/**
	 * Get the highlighting mode of the widget.
	 * 
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 * @return the highlighting mode. Please refer to Constants.e_HighlightingModeXXX.
	 */	
	public int getHighlightingMode() throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}
		// A -14 result is not thrown. The method then returns whatever the holder contains,
		// starting from this preset 0.
		Integer highlightingMode = new Integer(0);
		int errCode = Na_getHighLightingMode(mAnnotHandle ,highlightingMode);
		if(0 != errCode && -14 != errCode) {
			throw new PDFException(errCode);
		}
		return highlightingMode.intValue();
	}

	/**
	 * Set the highlighting mode of the widget.
	 * 
	 * @param highlightingMode		[in] The highlighting mode. Please refer to Constants.e_HighlightingModeXXX.
	 * @throws PDFException  	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 */	
	public void setHighLightingMode(int highlightingMode) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}
		
		// Accepted modes are 0 through 4 inclusive. Values such as 5 or -1 throw -9 without any
		// native call.
		if(highlightingMode > 4 || highlightingMode < 0) {
			throw new PDFException(-9);
		}
		
		int errCode = Na_setHighLightingMode(mAnnotHandle ,highlightingMode);
		if(0 != errCode) {
			throw new PDFException(errCode);
		}
	}

	/**
	 * Get the icon fit entry in widget annotation dictionary.
	 * <br/>Note that this entry specifies how to display the button's icon within its annotation rectangle.
	 * 
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 * @return The icon fit object. Null means no data.
	 */	
	public AnnotIconFit getIconFit() throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}
		
		// The object is created here and filled by the native call. A -14 result is not thrown and
		// yields null instead of this object with its zero defaults.
		AnnotIconFit obj = new AnnotIconFit();
		int errCode = Na_getIconFit(mAnnotHandle, obj);
		if(0 != errCode && -14 != errCode) {
			throw new PDFException(errCode);
		}
		
		return errCode == -14 ? null : obj;
	}

	/**
	 * Set the icon fit entry in widget annotation dictionary.
	 * <br/>Note that this entry specifies how to display the button's icon within its annotation rectangle.
	 * 
	 * @param obj			[in] The input icon fit object.
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 */	
	public void setIconFit(AnnotIconFit obj) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}
		
		// Null is rejected with -9 here, so the native call never receives a null object.
		if(obj == null) {
			throw new PDFException(-9);
		}
		int errCode = Na_setIconFit(mAnnotHandle, obj);
		if(0 != errCode) {
			throw new PDFException(errCode);
		}
	}

	/**
	 * Check whether there is the Appearance Characteristics(MK) entry in the widget annotation dictionary.
	 * <br/>There is not default MK entry in the PDF specification. 
	 * 
	 * @param entry			[in] The name of entry.
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 * @return true, if exists a MK entry; otherwise return false.
	 */	
	public boolean hasMKEntry(int entry) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		// entry must lie in 0 through 10 inclusive; removeMKEntry enforces the same bounds.
		if(entry < 0 || entry > 10) {
			throw new PDFException(-9);
		}
		
		// The holder starts false, so a -14 result returns false instead of throwing.
		Boolean isFonts = new Boolean(false);
		int errCode = Na_hasMKEntry(mAnnotHandle, entry, isFonts);
		if(0 != errCode && -14 != errCode) {
			throw new PDFException(errCode);
		}
		
		return isFonts.booleanValue();
	}

	/**
	 * Remove the Appearance Characteristics(MK) entry in the widget annotation dictionary.
	 * 
	 * @param entry			[in] The name of entry.
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 * @return true, success. False, failed.
	 */	
	public boolean removeMKEntry(int entry) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}
		
		if(entry < 0 || entry > 10) {
			throw new PDFException(-9);
		}		
		
		// -14 becomes a false return; all other nonzero codes throw.
		int errCode = Na_removeMKEntry(mAnnotHandle, entry);
		if(0 != errCode && -14 != errCode) {
			throw new PDFException(errCode);
		}
		return errCode != -14;
	}

	/**
	 * Get the rotation entry in the widget annotation dictionary.
	 * <br/>The rotation entry specifies the number of degrees that the annotation is rotated clockwise by.
	 * 
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 * @return The rotation value. If not exists, return 0.
	 */
	public int getMKRotation() throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		// On -14 this preset 0 is returned, the documented value when the rotation entry does not
		// exist.
		Integer rotation = new Integer(0);
		int errCode = Na_getMKRotation(mAnnotHandle, rotation);
		if(0 != errCode && -14 != errCode) {
			throw new PDFException(errCode);
		}

		return rotation.intValue();
	}

	/**
	 * Set the rotation entry in widget annotation dictionary.
	 * 
	 * @param rotation		[in] The rotation value, which should be a multiple of 90.
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 */	
	public void setMKRotation(int rotation) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}
		
		// Java's remainder keeps the sign and does not normalize, so -90, 270 and 450 all pass
		// while 45 or 100 throw -9. The value reaches native code unchanged.
		if(rotation % 90 != 0) {
			throw new PDFException(-9);
		}	
		int errCode = Na_setMKRotation(mAnnotHandle, rotation);
		if(0 != errCode) {
			throw new PDFException(errCode);
		}
	}

	/**
	 * Get the border color or background color in MK Entry.
	 * 
	 * @param colorType		[in] The color type, 1 or 2, selecting the border color or the background color. 
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 * @return The RGB color with transparency. The higher 8bits are the transparency, the next 8bits are the blue, the next 8bits are the green, and the low 8bits are the red.
	 */	
	public long getMKColor(int colorType) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		// colorType must be exactly 1 or 2; anything else throws -9.
		if(1 > colorType || colorType > 2) {
			throw new PDFException(-9);
		}
		// The result is a long so a color with the top byte set stays positive. With the layout in
		// the method contract, opaque red is 0xFF0000FFL, which would be negative as an int. On
		// -14 the preset 0 is returned.
		Long color = new Long(0L);
		int errCode = Na_getMKColor(mAnnotHandle, colorType, color);
		if(0 != errCode && -14 != errCode) {
			throw new PDFException(errCode);
		}
		
		return color.longValue();
	}
	
	/**
	 * Set the border color or background color in MK entry.
	 * 
	 * @param colorType		[in] The color type, 1 or 2, selecting the border color or the background color. 
	 * @param color			[in] The RGB color with transparency. The higher 8bits are the transparency, the next 8bits are the blue, the next 8bits are the green, and the low 8bits are the red.
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 */
	public void setMKColor(int colorType, long color) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		// Same bounds as getMKColor; color itself is passed on without any check.
		if(1 > colorType || colorType > 2) {
			throw new PDFException(-9);
		}
		int errCode = Na_setMKColor(mAnnotHandle, colorType, color);
		if(0 != errCode) {
			throw new PDFException(errCode);
		}
	}	

	
	/**
	 * Get the captions in MK entry.
	 * 
	 * @param type				[in] Type of the caption. Please refer to Constants.e_MKCaptionRollover, Constants.e_MKCaptionNormal and Constants.e_MKCaptionDown. 
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 * @return The normal or rollover or down caption. If not exists, return null.
	 */
	public String getMKCaption(int type) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		// Caption types are 3 through 5. Icon types use the disjoint range 6 through 8, so passing
		// an icon constant here throws -9.
		if(3 > type || type > 5) {
			throw new PDFException(-9);
		}
		// The native call returns the caption and reports its status through this holder. On -14
		// the returned caption is handed back as is; the contract gives null when no caption
		// exists.
		Integer errCode = new Integer(0);
		String caption = Na_getMKCaption(mAnnotHandle, type, errCode);
		if(0 != errCode.intValue() && -14 != errCode.intValue()) {
			throw new PDFException(errCode);
		}

		return caption;
	}

	/**
	 * Set the captions in MK entry.
	 * 
	 * @param type				[in] Type of the caption. Please refer to Constants.e_MKCaptionRollover, Constants.e_MKCaptionNormal and Constants.e_MKCaptionDown. 
	 * @param caption			[in] String for the caption.
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 */
	public void setMKCaption(int type, String caption) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		if(3 > type || type > 5) {
			throw new PDFException(-9);
		}

		int errCode = Na_setMKCaption(mAnnotHandle, type, caption);
		if(0 != errCode) {
			throw new PDFException(errCode);
		}
	}	

	/**
	 * Get the icon normal or rollover or down icon in MK entry.
	 * 
	 * @param type				[in] Type of the icon. Please refer to Constants.e_MKIconNormal, Constants.e_MKIconRollover and Constants.e_MKIconDown. 
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 * @return the bitmap corresponded to the type. if not exists, return null.
	 */
	public Bitmap getMKIconBitmap(int type) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		// Icon types are 6 through 8 inclusive, disjoint from the caption range 3 through 5.
		if(6 > type || type > 8) {
			throw new PDFException(-9);
		}
			
		// Status arrives through this holder, not the return value. On -14 the bitmap from the
		// native call is returned unchanged.
		Integer errCode = 0;
		Bitmap bitmap = Na_getMKIconBitmap(mAnnotHandle, type, errCode);
		if(0 != errCode.intValue() && -14 != errCode.intValue()) {
			throw new PDFException(errCode);
		}
		
		return bitmap;
	}

	/**
	 * Set the icon normal or rollover or down icon in MK entry.
	 * 
	 * @param type				[in] Type of the icon. Please refer to Constants.e_MKIconNormal, Constants.e_MKIconRollover and Constants.e_MKIconDown. 
	 * @param image				[in] The input image object.
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 */
	public void setMKIconImage(int type, Image image) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		// The null test comes before any use of image, so a null argument throws -9 instead of a
		// NullPointerException.
		if(6 > type || type > 8 || image == null) {
			throw new PDFException(-9);
		}
		int errCode;
		
		// Bitmap-backed images pass their current frame's Bitmap; all others pass their native
		// handle. A null frame or a zero handle throws -9 before any native call.
		if(image.isAndroidBitmap()) {
			Bitmap bitmap  = image.getCurrentFrameBitmap();
			if(bitmap == null) {
				throw new PDFException(-9);
			}
			errCode = Na_setMKIconBitmapImage(mAnnotHandle, type, bitmap);			
		} else {
			long imgHandle = image.getHandle();
			if(imgHandle == 0L) {
				throw new PDFException(-9);
			}
			errCode = Na_setMKIconImage(mAnnotHandle, type, imgHandle);			
		}

		if(0 != errCode) {
			throw new PDFException(errCode);
		}
	}

	/**
	 * Get the count of the actions in widget annotation dictionary. 
	 * <br/>The trigger event can be an entry in an additional-actions dictionary.
	 * 
	 * @param triggerEvent		[in] The trigger event that actions are to be triggered by the event. Please refer to Const.e_TriggerWidgetXXX.
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 * @return the action count
	 */
	public int countActions(int triggerEvent) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		// triggerEvent must be 0 through 9, the same range every action method here enforces.
		if(triggerEvent < 0 || triggerEvent > 9) {
			throw new PDFException(-9);
		}
		Integer actionCount = new Integer(0);
		// Unlike the other getters here, -14 is not tolerated and is thrown.
		int errCode = Na_countActions(mAnnotHandle, triggerEvent, actionCount);
		if(0 != errCode) {
			throw new PDFException(errCode);
		}
		return actionCount.intValue();
	}
	/**
	 * Get the specified action in widget annotation dictionary.
	 * <br/>The trigger event can be an entry in an additional-actions dictionary.
	 * 
	 * @param triggerEvent		[in] The trigger event that actions are to be triggered by the event. Please refer to Const.e_TriggerWidgetXXX.
	 * @param actionIndex		[in] The index of the action to be retrieved.
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 * @return The action object. Null means no action with the specified index.
	 */
	public PDFAction getAction(int triggerEvent, int actionIndex) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		if(triggerEvent < 0 || triggerEvent > 9) {
			throw new PDFException(-9);
		}

		PDFAction pdfAction = null;
		// A negative index returns null without a native call. A -14 from the native call also
		// returns null.
		if(actionIndex < 0) {
			return pdfAction;
		}
		Long actionHandle = new Long(0L);
		int errCode = Na_getAction(mAnnotHandle, triggerEvent, actionIndex, actionHandle);
		if(0 != errCode && -14 != errCode) {
			throw new PDFException(errCode);
		}
		if(errCode == -14) {
			return pdfAction;
		}
		// PDFAction.getAction(long) is not public, so it is called through reflection.
		try {
			// Reflective call to PDFAction.getAction(long). invoke passes null as the target,
			// which only works for a static method, and unboxes actionHandle to long. Any
			// reflection failure is printed and leaves pdfAction null, so the caller sees the same
			// null as for a missing action.
			Method method = PDFAction.class.getDeclaredMethod("getAction", long.class);
			method.setAccessible(true);
			try {
				pdfAction = (PDFAction) method.invoke(null, actionHandle);
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InvocationTargetException e1) {
				e1.printStackTrace();
			}
			// Accessibility is turned back off on this Method object once the call is done.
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
		
		return pdfAction;
	}
	/**
	 * Set the specified action in widget annotation dictionary. It is similar to {@link #insertAction(int, int, PDFAction)}, but you can set a new action to replace a original action.
	 * <br/>The trigger event can be an entry in an additional-actions dictionary.
	 * 
	 * @param triggerEvent		[in] The trigger event that actions are to be triggered by the event. Please refer to Const.e_TriggerWidgetXXX.
	 * @param actionIndex		[in] The index of the action to be set.
	 * @param pdfAction			[in] The action to be set. The handle of the PDFAction can not be 0.
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 * @return true if set action successfully, false if the actionIndex is bigger than the count of originally exists.
	 */
	public boolean setAction(int triggerEvent, int actionIndex, PDFAction pdfAction) throws PDFException  {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		// These checks run before the index test. A null action or a zero-handle action therefore
		// throws -9 even when actionIndex is negative; only a valid action with a negative index
		// returns false.
		if(triggerEvent < 0 || triggerEvent > 9 || pdfAction == null || pdfAction.getHandle() == 0L) {
			throw new PDFException(-9);
		}

		if(actionIndex < 0) {
			return false;
		}
		 
		// -14 gives false instead of an exception; other nonzero codes throw.
		int errCode = Na_setAction(mAnnotHandle, triggerEvent, actionIndex, pdfAction.getHandle());
		if(0 != errCode && -14 != errCode) {
			throw new PDFException(errCode);
		}		
		return errCode != -14;
	}
	/**
	 * Insert an action to the specified position in widget annotation dictionary.
	 * <br/>The trigger event can be an entry in an additional-actions dictionary.
	 * 
	 * @param triggerEvent		[in] The trigger event that actions are to be triggered by the event. Please refer to Const.e_TriggerWidgetXXX.
	 * @param actionIndex		[in] The position by which the action is to be inserted.
	 * @param pdfAction			[in] The action to be inserted. The handle of the pdfAction can not be 0.
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 */
	public void insertAction(int triggerEvent, int actionIndex, PDFAction pdfAction) throws PDFException  {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		if(triggerEvent < 0 || triggerEvent > 9 || pdfAction == null || pdfAction.getHandle() == 0L) {
			throw new PDFException(-9);
		}
		// actionIndex is not range-checked here, unlike setAction and removeAction. Any nonzero
		// result, including -14, throws.
		int errCode = Na_insertAction(mAnnotHandle, triggerEvent, actionIndex, pdfAction.getHandle());
		if(0 != errCode) {
			throw new PDFException(errCode);
		}
	}
	/**
	 * Remove the specified action from widget annotation dictionary.
	 * <br/>The trigger event can be an entry in an additional-actions dictionary.
	 * 
	 * @param triggerEvent		[in] The trigger event that actions are to be triggered by the event. Please refer to Const.e_TriggerWidgetXXX.
	 * @param actionIndex		[in] The position of the action to be removed.
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 * @return true, if success; Otherwise, return false if the actionIndex is bigger than the count of originally exists.
	 */
	public boolean removeAction(int triggerEvent, int actionIndex) throws PDFException  {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		if(triggerEvent < 0 || triggerEvent > 9) {
			throw new PDFException(-9);
		}
		// A negative index returns false without a native call, as in setAction.
		if(actionIndex < 0) {
			return false;
		}	
		int errCode = Na_removeAction(mAnnotHandle, triggerEvent, actionIndex);
		if(0 != errCode && -14 != errCode) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}
	/**
	 * Remove all actions in widget annotation dictionary.
	 * <br/>The trigger event can be an entry in an additional-actions dictionary.
	 * 
	 * @param triggerEvent		[in] The trigger event that actions are to be triggered by the event. Please refer to Const.e_TriggerWidgetXXX.
	 * @throws PDFException 	 if failed, the exception indicates the reason of failure. Please refer to {@link PDFException} for details.
	 * @return true, if success; Otherwise, return false if the specified entry can not be found.
	 */
	public boolean removeAllActions(int triggerEvent) throws PDFException {
		if(0L == mAnnotHandle) {
			throw new PDFException(9999);
		}

		if(triggerEvent < 0 || triggerEvent > 9) {
			throw new PDFException(-9);
		}
	
		// -14 gives false instead of throwing; other nonzero codes throw.
		int errCode = Na_removeAllActions(mAnnotHandle, triggerEvent);
		if(0 != errCode && -14 != errCode) {
			throw new PDFException(errCode);
		}

		return errCode != -14;
	}
	
	/**
	 * Plain holder read and filled by Na_getIconFit and Na_setIconFit. Each FLAG_ constant is one
	 * bit: SCALEWAY 0x1, ASPECTRATIO 0x2, POSITION 0x4, FITBOUNDS 0x8, so FLAG_SCALEWAY |
	 * FLAG_POSITION is 5. The SCALEWAY_ values 0 to 3 belong in scaleWay, not in flags.
	 */
	public static class AnnotIconFit {
		/**
		 * Scaling should be always happened.
		 */
		public static final int SCALEWAY_ALWAYS = 0;

		/**
		 * Scaling should be done only when the icon is bigger than the annotation rectangle.
		 */
		public static final int SCALEWAY_BIGGER = 1;

		/**
		 * Scaling should be done only when the icon is smaller than the annotation rectangle.
		 */
		public static final int SCALEWAY_SMALLER = 2;

		/**
		 * Scaling should be never happened.
		 */
		public static final int SCALEWAY_NEVER = 3;

		/**
		 * The left/bottom position will be used while scaling to fit rectangle.
		 */
		public static final int FLAG_POSITION = 0x01 << 2;

		/**
		 * The aspect ratio should be used while scaling to fit rectangle.
		 */
		public static final int FLAG_ASPECTRATIO = 0x01 << 1;
		
		/**
		 * If set, icon should be cropped after scaling to fit Bounds.
		 * If not set, the entire icon should be scaled to fit inside the BBox annotation rectangle.
		 */
		public static final int FLAG_FITBOUNDS = 0x01 << 3;

		/**
		 * The weigh of scale.
		 */
		public static final int FLAG_SCALEWAY = 0x01 << 0;

		/**
		 * The flags of this object, it is the combination of
		 * {@link #FLAG_POSITION}, {@link #FLAG_SCALEWAY}, {@link #FLAG_ASPECTRATIO} and {@link #FLAG_FITBOUNDS}.
		 */
		public int flags = 0;
		
		/**
		 * The scale way, it is one of
		 * {@link #SCALEWAY_ALWAYS}, {@link #SCALEWAY_BIGGER}, {@link #SCALEWAY_SMALLER} and {@link #SCALEWAY_NEVER}.
		 */
		public int scaleWay = 0;
		
		/**
		 * Whether scaling should be done proportionally or not.
		 */
		public boolean originalRatio = false;
		
		/**
		 * The normalized, horizontal offset from the left side of the Widget annotation rectangle to the left side of the icon. 
		 * It is valid only if {@link #FLAG_POSITION} is set.
		 */
		public float left = 0.0f;
		
		/**
		 * The normalized, vertical offset from the bottom of the Widget annotation rectangle to the bottom of the icon. 
		 * It is valid only if {@link #FLAG_POSITION} is set.
		 */
		public float bottom = 0.0f;
		
		/**
		 * If set, that means the icon should be cropped after scaling to fit Bounds.
		 * If not set, that means the entire icon should be scaled to fit inside the BBox annotation rectangle.
		 */
		public boolean fitBounds = false;
	}
	
	/**
	 * The String and Bitmap getters return their result and report status through the Integer
	 * argument. The AnnotIconFit argument is read or filled in place.
	 */
	protected native int Na_getIconFit(long annotHandle, AnnotIconFit obj);
	protected native int Na_setIconFit(long annotHandle, AnnotIconFit obj);
	protected native String Na_getMKCaption(long annotHandle, int type, Integer errCode);
	protected native int Na_setMKCaption(long annotHandle, int type, String caption);
	protected native Bitmap Na_getMKIconBitmap(long annotHandle, int type, Integer errCode);	
	protected native int Na_setMKIconBitmapImage(long annotHandle, int type, Bitmap bitmap);
	protected native int Na_setMKIconImage(long annotHandle, int type, long imageHandle);
}
