package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Link annotation wrapper. Action methods require a type from 0 to 9. getAction, setAction and
 * removeAction treat a negative index as "nothing to do" rather than as an error.
 */
public class Link extends Annot {
	protected Link(long annotHandle) {
		super(annotHandle);
	}
	
	/**
	 * Get the link highlighting mode.
	 * 
	 * @return the highlighting mode.
	 * @exception PDFException -
	 * @see PDFException
	 */
	public int getHighlightingMode() throws PDFException{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		// On -14 the holder's initial 0 is returned as the mode.
		Integer mode = new Integer(0);
		int error_code = Na_getHighLightingMode(mAnnotHandle, mode);
		if (error_code != 0
				&& error_code != -14)
			throw new PDFException(error_code);
		return mode;	
	}
	
	/**
	 * Set the link highlighting mode.
	 * 
	 * @param mode
	 *            The highlighting mode, from 0 to 4. Mode 4 is not supported.
	 * @exception PDFException -
	 * @see PDFException
	 */
	public void setHighLightingMode(int mode) throws PDFException{
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		// The range is checked before the unsupported case, so 5 or -1 give -9 while 4 gives -16.
		if (mode > 4 || mode < 0)
			throw new PDFException(-9);
		if (mode == 4)
			throw new PDFException(-16);
		int error_code = Na_setHighLightingMode(mAnnotHandle, mode);
		if (error_code != 0)
		    throw new PDFException(error_code);
	}

	/**
	 * Get the quadrilaterals of the annotation.
	 * 
	 * @return The array of the quadPoint structure, or null if it is absent.
	 * @throws PDFException -
	 * @see PDFException
	 */
	public QuadpointsF[] getQuadPoints() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		Integer error_code = new Integer(0);
		QuadpointsF[] result = Na_getQuadPoints(mAnnotHandle, error_code);
		if (error_code != 0
				&& error_code != -14)
			throw new PDFException(error_code);
		if (error_code == -14)
			return null;
		return result;
	}
	
	/**
	 * Set the quadrilaterals of the annotation.
	 * 
	 * @param quadpoints
	 *            The array of the quadPoint structure.
	 * @throws PDFException -
	 * @see PDFException
	 */
	public void setQuadPoints(QuadpointsF[] quadpoints) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// Every element is checked before the native call, so an empty array or a single null
		// element rejects the whole call with -9 and nothing is written.
		if (quadpoints == null || quadpoints.length == 0)
			throw new PDFException(-9);
		for (int i = 0; i < quadpoints.length; ++i) {
			if (quadpoints[i] == null)
				throw new PDFException(-9);
		}

		int error_code = Na_setQuadPoints(mAnnotHandle, quadpoints);
		if (error_code != 0)
			throw new PDFException(error_code);
	}

	/**
	 * Get the number of the actions.
	 * 
	 * @param type type of the specific action, from 0 to 9.
	 * @return the number of the action.
	 * @throws PDFException -
	 * @see PDFException
	 */
	public int countActions(int type) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		if (!(0 <= type && type <= 9))
			throw new PDFException(-9);
		Integer result = new Integer(0);
		// There is no -14 allowance here, so any non-zero code throws.
		int error_code = Na_countActions(mAnnotHandle, type, result);
		if (error_code != 0)
			throw new PDFException(error_code);
		return result;
	}

	/**
	 * Get the action.
	 * 
	 * @param type
	 *            the specific aciton type
	 * @param index
	 *            The index specified by user.
	 * @return The action we get, or null if it is absent or cannot be created.
	 * @throws PDFException -
	 * @see PDFException
	 */
	public PDFAction getAction(int type, int index)
			throws PDFException {
		Method m = null;
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		if (!(0 <= type && type <= 9))
			throw new PDFException(-9);
		PDFAction returnAction = null;

		// A negative index returns null without calling native code.
		if (index >= 0) {
			Long actionHandle = new Long(0);
			int error_code = Na_getAction(mAnnotHandle, type, index,
					actionHandle);
			if (error_code != 0
					&& error_code != -14)
				throw new PDFException(error_code);
			if (error_code == -14)
				return null;

			// Reflection failures are only printed, and the method then returns null as though the
			// action were absent.
			try {
				// PDFAction's factory method is not public, so it is reached through reflection.
				m = PDFAction.class.getDeclaredMethod("getAction", long.class);
				m.setAccessible(true);

				try {
					returnAction = (PDFAction) m.invoke(null, actionHandle);

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}

				try {
					m.setAccessible(false);
				} catch (SecurityException e) {
					e.printStackTrace();
				}

			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			}

		}
		return returnAction;
	}

	/**
	 * Set the action of the specified index.
	 * 
	 * @param type Specific the action type, see {@link #countActions(int type)}
	 * @param index The specified index.
	 * @param action The action to set.
	 * @return True-successful<br/>
	 *         False-can't be implemented.
	 * @throws PDFException -
	 * @see PDFException
	 */
	public boolean setAction(int type, int index, PDFAction action)
			throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		// An action with a zero handle is rejected with -9, just like a null action.
		if (action == null || action.getHandle() == 0 || !(0 <= type && type <= 9))
			throw new PDFException(-9);

		boolean bSucceed = false;
		// A negative index returns false without a native call. -14 also yields false, and other
		// non-zero codes throw.
		if (index >= 0) {
			int error_code = Na_setAction(mAnnotHandle, type, index, action.getHandle());

			if (error_code != 0
					&& error_code != -14) {
				throw new PDFException(error_code);
			}
			if (error_code == -14) {
				bSucceed = false;
			} else {
				bSucceed = true;
			}
		}
		return bSucceed;
	}

	/**
	 * Insert an action.
	 * 
	 * @param type Specific the action type, see {@link #countActions(int type)}
	 * @param index The specified index.
	 * @param action The action to insert.
	 *        
	 * @throws PDFException -
	 * @see PDFException
	 */
	public void insertAction(int type, int index, PDFAction action)
			throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		if (action == null || action.getHandle() == 0 || !(0 <= type && type <= 9))
			throw new PDFException(-9);

		// The index is not checked here, so negative values reach the native call, unlike in
		// setAction and removeAction.
		int error_code = Na_insertAction(mAnnotHandle, type, index,
				action.getHandle());
		if (error_code != 0){
			throw new PDFException(error_code);
		}

	}

	/**
	 * Remove action for the specified index.
	 * 
	 * @param type
	 *            Specific the action type, see {@link #countActions(int type)}
	 * @param index
	 *            The specified index.
	 * @return
	 *            True-delete successful.<br/>
	 *            False-Do not find the item or index is illegal 
	 * @throws PDFException -
	 * @see PDFException
	 */
	public boolean removeAction(int type, int index)
			throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		if (!(0 <= type && type <= 9))
			throw new PDFException(-9);

		boolean bSucceed = false;
		// A negative index returns false without a native call. -14 also yields false.
		if (index >= 0) {
			int error_code = Na_removeAction(mAnnotHandle, type, index);

			if (error_code != 0
					&& error_code != -14) {
				throw new PDFException(error_code);
			}
			if (error_code == -14) {
				bSucceed = false;
			} else {
				bSucceed = true;
			}
		}
		return bSucceed;
	}

	/**
	 * Remove the action of the same type.
	 * 
	 * @param type
	 *            Specific the action type, see {@link #countActions(int type)}
	 * @return
	 *            True-delete successful.<br/>
	 *            False-Do not find the item
	 * @throws PDFException -
	 * @see PDFException
	 */
	public boolean removeAllActions(int type) throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);

		if (!(0 <= type && type <= 9))
			throw new PDFException(-9);

		boolean bSucceed = false;

		// -14 is reported as false, meaning nothing of this type was removed, and 0 is reported as
		// true.
		int error_code = Na_removeAllActions(mAnnotHandle, type);

		if (error_code != 0
				&& error_code != -14) {
			throw new PDFException(error_code);
		}
		if (error_code == -14) {
			bSucceed = false;
		} else {
			bSucceed = true;
		}

		return bSucceed;
	}

	
	/**
	 * Reset the annotation's appearance stream.
	 * @throws PDFException -
	 * @see PDFException
	 */
	public void resetAppearance() throws PDFException {
		if (mAnnotHandle == 0)
			throw new PDFException(9999);
		
		int error_code = Na_resetAppearance(mAnnotHandle);
		if (error_code != 0)
			throw new PDFException(error_code);
	}
}
