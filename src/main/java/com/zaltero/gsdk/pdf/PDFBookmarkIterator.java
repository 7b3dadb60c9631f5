/*
 * Wraps a native bookmark cursor: a document reference plus a native handle. Each public method
 * first rejects a zero handle with 9999. It then passes the handle to a matching native call and
 * turns the integer status into a result or a PDFException. The move methods shift this one cursor
 * through the bookmark tree, so later reads and edits such as getBookmarkData, insert or remove
 * act on whichever bookmark the last successful move reached. Several methods map status -14 to
 * false or null instead of throwing. release zeroes the handle, after which every public method
 * throws PDFException(9999).
 */
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PDFBookmarkIterator {
	/**
	 * Plain value holder that is passed to the native get, set and insert calls. The status
	 * constants are 0 and distinct single bits, so a combination such as STATUS_BOLD |
	 * STATUS_ITALIC = 3 can be split back into each flag with &.
	 */
	public static class BookmarkData {
		public String title = null;
		public int color = 0x000000;
		public int status = STATUS_NORMAL;
		
		public final static int STATUS_NORMAL = 0;
		public final static int STATUS_BOLD = 1;
		public final static int STATUS_ITALIC = 2;
		public final static int STATUS_EXPANDED = 4;
	};
	
	/**
	 * Position codes for insert, which rejects any value outside POS_FIRSTCHILD..POS_LASTSIBLING
	 * (0..5) with -9 before the native call.
	 */
	public final static int POS_FIRSTCHILD = 0;
	public final static int POS_LASTCHILD = 1;
	public final static int POS_PREVIOUS = 2;
	public final static int POS_NEXT = 3;
	public final static int POS_FIRSTSIBLING = 4;
	public final static int POS_LASTSIBLING = 5;
	
	/**
	 * Kept so cloneBookmark can give the copy the same document; cloneBookmark throws 9999 when
	 * this is null.
	 */
	private PDFDocument document = null;	
	/**
	 * Native cursor handle. 0 means none or already released, and every public method checks it
	 * before doing anything else.
	 */
	private long bookmarkHandle = 0;
	
	/**
	 * Stores the given handle without checking it; an iterator built with 0 throws 9999 from every
	 * public method.
	 */
	protected PDFBookmarkIterator(PDFDocument doc, long bm) {
		document = doc;
		bookmarkHandle = bm;
	}
	
	// Error codes: 9999 = no native handle, -9 = bad parameter, -14 = not found, 0 = success
	protected native int Na_moveToRoot(long bm);
	/**
	 * Unlike the other moves, this throws on any non-zero status, including -14, so it has no
	 * false result.
	 */
	public void moveToRoot() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
			
		int errorCode = Na_moveToRoot(bookmarkHandle);
		if (errorCode != 0)
			throw new PDFException(errorCode);		
	}
	
	protected native int Na_moveToFirstChild(long bm);
	/**
	 * Returns true when the native move succeeded and false on -14 (not found); any other non-zero
	 * status throws. The sibling, parent and position moves use the same mapping.
	 */
	public boolean moveToFirstChild() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
			
		int errorCode = Na_moveToFirstChild(bookmarkHandle);
		if ((errorCode == 0)
				|| (errorCode == -14))
			return errorCode != -14;
		else
			throw new PDFException(errorCode);		
	}
	
	protected native int Na_moveToNextSibling(long bm);
	public boolean moveToNextSibling() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
			
		int errorCode = Na_moveToNextSibling(bookmarkHandle);	
		if ((errorCode == 0)
				|| (errorCode == -14))
			return errorCode != -14;
		else
			throw new PDFException(errorCode);
	}		
	
	protected native int Na_moveToParent(long bm);
	public boolean moveToParent() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
			
		int errorCode = Na_moveToParent(bookmarkHandle);
		if ((errorCode == 0)
				|| (errorCode == -14))
			return errorCode != -14;
		else
			throw new PDFException(errorCode);
	}		
	
	protected native int Na_moveToPrevSibling(long bm);
	public boolean moveToPrevSibling() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
			
		int errorCode = Na_moveToPrevSibling(bookmarkHandle);
		if ((errorCode == 0)
				|| (errorCode == -14))
			return errorCode != -14;
		else
			throw new PDFException(errorCode);
	}	
	
	protected native int Na_moveToPos(long bm, long pos);
	/**
	 * pos must be non-null with a non-zero handle, such as one returned by getPos; otherwise -9 is
	 * thrown before the native call.
	 */
	public boolean moveToPos(BookmarkPos pos) throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
			
		if(pos == null || pos.getHandle() == 0)
			throw new PDFException(-9);
		
		int errorCode = Na_moveToPos(bookmarkHandle, pos.getHandle());
		if ((errorCode == 0)
				|| (errorCode == -14))
			return errorCode != -14;
		else
			throw new PDFException(errorCode);
	}	
	
	protected native int Na_isRoot(long bm, Boolean isRoot);
	public boolean isRoot() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
			
		// The answer is read back from this Boolean after the native call. Only status 0 returns
		// it; -14 throws here instead of giving false.
		Boolean isRoot = new Boolean(false);
		int errorCode = Na_isRoot(bookmarkHandle, isRoot);
		if (errorCode == 0)
			return isRoot;
		else			
			throw new PDFException(errorCode);
	}	
	
	protected native int Na_isLastChild(long bm, Boolean isLastChild);
	public boolean isLastChild() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
			
		Boolean isLastChild = new Boolean(false);
		int errorCode = Na_isLastChild(bookmarkHandle, isLastChild);
		if (errorCode == 0)
			return isLastChild;
		else			
			throw new PDFException(errorCode);
	}	
	
	protected native int Na_isFirstChild(long bm, Boolean isFirstChild);
	public boolean isFirstChild() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
			
		Boolean isFirstChild = new Boolean(false);
		int errorCode = Na_isFirstChild(bookmarkHandle, isFirstChild);
		if (errorCode == 0)
			return isFirstChild;
		else			
			throw new PDFException(errorCode);
	}
	
	protected native int Na_hasChild(long bm, Boolean hasChild);
	public boolean hasChild() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
			
		Boolean hasChild = new Boolean(false);
		int errorCode = Na_hasChild(bookmarkHandle, hasChild);
		if (errorCode == 0)
			return hasChild;
		else			
			throw new PDFException(errorCode);	
	}
	
	protected native int Na_countActions(long bm, Integer count);
	public int countActions() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
		
		// The count is read back from this Integer; any non-zero status throws.
		Integer count = new Integer(0);
		int errorCode = Na_countActions(bookmarkHandle, count);
		if (errorCode == 0)
			return count;
		else			
			throw new PDFException(errorCode);
	}	
	
	protected native int Na_getAction(long bm, int index, Long action);
	@SuppressWarnings("unchecked")
	public PDFAction getAction(int index) throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
		
		PDFAction action = null;
		// A negative index returns null without a native call, and -14 also returns null, so null
		// covers both cases.
		if(index < 0)
			return null;
		
		// Receives the native action handle, which is then wrapped into a PDFAction through the
		// reflected factory.
		Long al = new Long(0L);
		int errorCode = Na_getAction(bookmarkHandle, index, al);
		if((errorCode != 0) && (errorCode != -14))
			throw new PDFException(errorCode);
		if (errorCode == -14)
			return action;
		
		// PDFAction.getAction(long) is not public, so it is reached through reflection
		try {
			Method method = null;
			Class c = PDFAction.class;
			// getDeclaredMethod searches only PDFAction itself, and invoke with a null target
			// below requires that method to be static.
			method = c.getDeclaredMethod("getAction",long.class);
			method.setAccessible(true);
			
			try {
				// al is unboxed to long for the call. If invoke fails, the exception is printed
				// and action stays null.
				action = (PDFAction) method.invoke(null, al);				
			}
			catch (IllegalArgumentException e) {								
				e.printStackTrace();
			}
			catch (IllegalAccessException e) {								
				e.printStackTrace();
			}
			catch (InvocationTargetException e) {			
				e.printStackTrace();
			}
			// The accessible flag is reset after the invoke attempt, whichever of the caught
			// outcomes occurred.
			method.setAccessible(false);
		}
		catch (SecurityException e) {	
			// Lookup failures are printed and the method returns null, the same result as -14.
			e.printStackTrace();
		}
		catch (NoSuchMethodException e) {					
			e.printStackTrace();
		}
		
		return action;
	}
	
	protected native int Na_getBookmarkData(long bm, BookmarkData data);
	public BookmarkData getBookmarkData() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
		// A fresh holder is passed to the native call and returned only on status 0. Any field the
		// call does not set keeps its default: null title, color 0 and STATUS_NORMAL.
		BookmarkData data = new BookmarkData();
		
		int errorCode = Na_getBookmarkData(bookmarkHandle, data);
		if (errorCode == 0)
			return data;
		else			
			throw new PDFException(errorCode);
	}	
	
	protected native int Na_setBookmarkData(long bm, BookmarkData data);
	public void setBookmarkData(BookmarkData data) throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
		
		// A null holder is rejected with -9 before the native call.
		if(data == null)
			throw new PDFException(-9);
		
		int errorCode = Na_setBookmarkData(bookmarkHandle, data);
		if (errorCode != 0)
			throw new PDFException(errorCode);		
	}
	
	protected native int Na_insert(long bm, int pos, BookmarkData data);
	public void insert(int pos, BookmarkData data) throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
		
		// Both the holder and the position are checked. For example, pos 6 or -1 throws -9.
		if(data == null || pos < POS_FIRSTCHILD || pos > POS_LASTSIBLING)
			throw new PDFException(-9);
		
		int errorCode = Na_insert(bookmarkHandle, pos, data);
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}
	
	protected native int Na_remove(long bm);
	/**
	 * Acts on the bookmark the cursor is at; any non-zero status throws.
	 */
	public void remove() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
		
		int errorCode = Na_remove(bookmarkHandle);
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}
	
	protected native int Na_setAction(long bm, int index, long action);
	public boolean setAction(int index, PDFAction action) throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
		
		// The null check runs before the index check, so a null action with index -1 throws -9
		// rather than returning false.
		if(action == null)
			throw new PDFException(-9);
		
		// A negative index returns false without a native call, and -14 also gives false.
		if(index < 0)
			return false;
		
		int errorCode = Na_setAction(bookmarkHandle, index, action.getHandle());
		if ((errorCode != 0) && (errorCode != -14))
			throw new PDFException(errorCode);
		else
			return errorCode != -14;		
	}		
	
	protected native int Na_insertAction(long bm, int index, long action);
	/**
	 * The index is passed through unchecked here, and every non-zero status, including -14,
	 * throws.
	 */
	public void insertAction(int index, PDFAction action) throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
		
		if(action == null)
			throw new PDFException(-9);
		
		int errorCode = Na_insertAction(bookmarkHandle, index, action.getHandle());
		if (errorCode != 0)
			throw new PDFException(errorCode);
	}	
	
	protected native int Na_removeAction(long bm, int index);
	public boolean removeAction(int index) throws PDFException {
		 if(bookmarkHandle == 0)
				throw new PDFException(9999);
		 
		// A negative index returns false without a native call; -14 from the native call also
		// gives false.
		if(index < 0)
			return false;
		
		int errorCode = Na_removeAction(bookmarkHandle, index);
		if ((errorCode != 0) && (errorCode != -14))
			throw new PDFException(errorCode);
		else
			return errorCode != -14;
	}
	
	protected native int Na_removeAllActions(long bm);
	/**
	 * Returns false on -14 and throws on any other non-zero status.
	 */
	public boolean removeAllActions() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
		
		int errorCode = Na_removeAllActions(bookmarkHandle);
		if ((errorCode != 0) && (errorCode != -14))
			throw new PDFException(errorCode);
		else
			return errorCode != -14;
	}
	
	protected native int Na_cloneBookmark(long bm, Long retBm);
	public PDFBookmarkIterator cloneBookmark() throws PDFException {
		// Also needs the document, because the copy is built with the same one.
		if(bookmarkHandle == 0 || document == null)
			throw new PDFException(9999);
		
		Long bl = new Long(0);
		int errorCode = Na_cloneBookmark(bookmarkHandle, bl);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		
		// The copy holds its own handle from Na_cloneBookmark, so releasing either iterator leaves
		// the other's handle set.
		return new PDFBookmarkIterator(document, bl);
	}	
	
	protected native int Na_release(long bm);
	public void release() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
		
		int errorCode = Na_release(bookmarkHandle);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		
		// The handle is cleared only after a successful native release; on failure it stays set,
		// so release can be called again.
		bookmarkHandle = 0;
	}	
	
	protected native int Na_update(long bm);
	/**
	 * Returns false on -14 and true on 0; any other status throws.
	 */
	public boolean update() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
		
		int errorCode = Na_update(bookmarkHandle);
		if ((errorCode != 0) && (errorCode != -14))
			throw new PDFException(errorCode);
		else
			return (errorCode != -14);
	}
	
	protected native int Na_insertAtPos(long bm, long pos, int lastSibling);
	/**
	 * pos needs a non-zero handle. lastSibling is passed to native code unchecked.
	 */
	public boolean insertAtPos(BookmarkPos pos, int lastSibling) throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
		
		if(pos == null || pos.getHandle() == 0)
			throw new PDFException(-9);
		
		int errorCode = Na_insertAtPos(bookmarkHandle, pos.getHandle(), lastSibling);
		if ((errorCode != 0) && (errorCode != -14))
			throw new PDFException(errorCode);
		else
			return (errorCode != -14);
	}
	
	protected native int Na_getPos(long bm, Long retPos);
	/**
	 * Wraps the position handle read back from posl in a BookmarkPos, the type that moveToPos and
	 * insertAtPos take.
	 */
	public BookmarkPos getPos() throws PDFException {
		if(bookmarkHandle == 0)
			throw new PDFException(9999);
		
		Long posl = new Long(0);
		int errorCode = Na_getPos(bookmarkHandle, posl);
		if (errorCode != 0)
			throw new PDFException(errorCode);
		
		return (errorCode == -14) ? null : new BookmarkPos(posl);
	}
}
