package com.zaltero.gsdk.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.archive.Archive;
import com.zaltero.gsdk.pdf.action.PDFAction;
import com.zaltero.gsdk.pdf.annots.Annot;
import com.zaltero.gsdk.pdf.form.PDFFormControl;
import com.zaltero.gsdk.pdf.pageobjects.PageObjects;
import com.zaltero.gsdk.pdf.signature.Signature;
import com.zaltero.gsdk.utils.SizeF;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 *
 * PDFPage - PDFPage class is responsible for getting PDF page information, rendering PDF page, 
 * 		changing PDF page data, doing actions on PDF page, etc.
 *
 */

public class PDFPage {

	/**
	 * Indicates the text parsing normally in PDF pages, including text content and image content.
	 */
	public static final int		PARSEFLAG_NORMAL = 0x00000000;
	/**
	 * Indicates only the text content will be parsed in PDF pages.
	 */
	public static final int		PARSEFLAG_TEXTONLY = 0x00000001;

	/**
	 * Indicates rendering the PDF page normally.
	 */
	public static final int		RENDERFLAG_NORMAL = 0x00000000;
	/**
	 * Indicates the PDF page will be rendered quickly without anti-aliasing, masking or blending.
	 */
	public static final int		RENDERFLAG_QUICKDRAW = 0x00000001;

	/** clockwise rotate 0 degree. */
	public static final int 	ROTATION_0 = 0;
	/** clockwise rotate 90 degree. */
	public static final int 	ROTATION_90 = 1;
	/** clockwise rotate 180 degree. */
	public static final int 	ROTATION_180 = 2;
	/** clockwise rotate 270 degree. */
	public static final int 	ROTATION_270 = 3;

	/**
	 * Indicates to calculation chart bounding box with form outlines.
	 */
	public static final int		MARGIN_DETECTION = 1;
	/**
	 * Indicates to calculation chart bounding box without form outlines.
	 */
	public static final int		MARGIN_CONTENTSBBOX = 0;

	/**
	 * Indicates a page open action attached to PDF document page, which performs only when it starts to be visited.
	 * @see	#countActions(int) countActions(int triggerType)
	 * @see #getAction(int, int) getAction(int triggerType, int index)
	 * @see #insertAction(int, int, PDFAction)  insertAction(int triggerType, int index, PDFAction action)
	 * @see #removeAction(int, int) removeAction(int triggerType, int index)
	 * @see #removeAllActions(int) removeAllActions(int triggerType)
	 */
	public static final int		TRIGGER_PAGE_PO = 0;

	/**
	 * Indicates a page close action attached to PDF document page, which performs only when it ends to be visited.
	 * @see	#TRIGGER_PAGE_PO
	 */
	public static final int		TRIGGER_PAGE_PC = 1;

	/** Used to represent MediaBox of the PDF page. */
	public static final int		BOX_MEDIABOX = 0;
	/** Used to represent CropBox of the PDF page. */
	public static final int		BOX_CROPBOX = 1;
	/**
	 * Used to represent TrimBox of the PDF page.
	 * @see	#BOX_MEDIABOX 
	 */
	public static final int		BOX_TRIMBOX = 2;
	/**
	 * Used to represent ArtBox of the PDF page.
	 * @see	#BOX_MEDIABOX
	 */
	public static final int		BOX_ARTBOX = 3;
	/**
	 * Used to represent BleedBox of the PDF page.
	 * @see	#BOX_MEDIABOX
	 */
	public static final int		BOX_BLEEDBOX = 4;

	/** No annotations and form controls are to be flatted. */
	public static final int FLATTENFLAG_DISPLAY = 0x00000000;

	/** Only print-enabled annotations and form controls are to be flatted. */
	public static final int FLATTENFLAG_PRINT = 0x00000001;

	/** Not flat annotations. */
	public static final int FLATTENFLAG_NOANNOT = 0x00000002;

	/** Not flat form controls. */
	public static final int FLATTENFLAG_NOFORMCONTROL = 0x00000004;

	/**
	 * Every public method that reaches the native page first rejects a zero mPageHandle with 9999.
	 * Failed argument checks throw -9 before any native call is made.
	 */
	private long mPageHandle = 0;
	private int mPageindex = 0;
	/**
	 * Filled lazily by getPageObjects() and cleared by empty().
	 */
	private PageObjects pageObjects = null;
	private PDFDocument mDocument = null;
	/**
	 * Maps a native annot handle to its Annot wrapper. It is filled by createAnnot(), cleared by
	 * empty(), and guarded by its own monitor.
	 */
	private HashMap<Long, Object> mAnnots = null;
	/**
	 * Set once loadAnnots() has succeeded. Every annot method checks it under mLoadLock and throws
	 * -18 while it is false.
	 */
	private Boolean	isLoaded = new Boolean(false);
	private final Object mLoadLock = new Object();
	
	/**
	 * Constructor for PDFPage.
	 * 
	 * @param document		[in] The PDFDocument object which contains the PDF page.
	 * @param pageHandle 	  	[in] A handle which represent a PDFPage object. 
	 * @param pageIndex 	  	[in] The PDFPage object index.
	 */
	protected PDFPage(PDFDocument document, long pageHandle, int pageIndex){
		mDocument = document;
		// The handle may be 0. Every native-backed method then throws 9999 instead of calling
		// through.
		mPageHandle = pageHandle;
		mPageindex = pageIndex;
		mAnnots = new HashMap<Long, Object>();
	}

	protected boolean isNewCreated = false;

	/**
	 * Get a handle which represent a PDFPage object.
	 * 
	 * @return The handle of PDFPage object.
	 * @see		#PDFPage(PDFDocument, long, int)
	 */
	public long getHandle() {
		return mPageHandle;
	}

	/**
	 * Get the PDFDocument object which contains the PDF page.
	 * 
	 * @return The PDFDocument object which contains the PDF page.
	 */
	public PDFDocument getDocument() {
		return mDocument;
	}

//	 Empty all the objects of this page.
	protected void empty(){
		
		// Only the Java side is reset and no native unload call is made. Later annot methods throw
		// -18 until loadAnnots() runs again. Wrappers cached before are forgotten, so the same
		// handles get new Annot objects afterwards.
		synchronized (mLoadLock){
			isLoaded = false;
			synchronized (mAnnots) {
				if(mAnnots != null && !mAnnots.isEmpty())
					mAnnots.clear();
			}
		}
		// Dropping the cached PageObjects makes the next getPageObjects() ask the native layer for
		// a fresh handle.
		if(pageObjects != null){
			pageObjects = null;
		}
	}
	
	/**
	 * Only the handle is replaced. mAnnots, isLoaded and pageObjects keep their current state.
	 */
	protected void setHandle(long mPageHandle){
		this.mPageHandle = mPageHandle;
	}
	
	/**
	 * Check whether the PDF page had been parsed.
	 * 
	 * @return true means the page had been parsed, otherwise false.
	 * @throws PDFException if this method fails.
	 * @see		#startParse(int)
	 */
	public boolean isParsed() throws PDFException {
		
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		Boolean parsed = new Boolean(false);
		// The result is read from the holder passed to the native call, and only after that call
		// returned 0.
		int error_code = Na_isParsed(mPageHandle, parsed);
		if(error_code != 0){
			throw new PDFException(error_code);
		}
		return parsed.booleanValue();
	}

	/**
	 * Get PDF page size measured in points (i.e. 1/72 of an inch).
	 * 
	 * @return The page size measured in points.
	 * @throws PDFException if this method fails.
	 */
	public SizeF getSize() throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		SizeF size = new SizeF();
		
		int error_code = Na_getSize(mPageHandle, size);
		if(error_code != 0){
			throw new PDFException(error_code);
		}
		
		return size;
	}

	/**
	 * Get transform matrix which can be used to transform the page image from the page coordinates to device coordinates,
	 * 		same with transformPageToDevice(). 
	 * 
	 * @param startX [in] The left pixel position of the display area in the device coordinates.
	 * @param startY [in] The top pixel position of the display area in the device coordinates.
	 * @param sizeX [in] The horizontal size (in pixels) for displaying the page.
	 * @param sizeY [in] The vertical size (in pixels) for displaying the page.
	 * @param rotateValue [in] The page rotation flags. Please refer to ROTATION_* enum constants.
	 * @return	The matrix for display.
	 * @throws PDFException if this method fails. 
	 * @see		#startRender(RenderContext, Renderer, int)
	 */
	public  Matrix getDisplayMatrix(int startX, int startY, int sizeX, int sizeY, int rotateValue) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		// Rotation is an index from 0 to 3 (ROTATION_0 to ROTATION_270), not degrees, so passing
		// 90 is rejected with -9.
		if(rotateValue < ROTATION_0 || rotateValue > ROTATION_270){
			throw new PDFException(-9);
		}

		android.graphics.Matrix matrix = new android.graphics.Matrix();
		
		int error_code = Na_getDisplayMatrix(mPageHandle, startX, startY, sizeX, sizeY, rotateValue, matrix);
		if(error_code != 0){
			throw new PDFException(error_code);
		}
		
		return matrix;
	}

	/**
	 * Get the index of the PDF page.
	 * 
	 * @return The index of the page.
	 */
	public int getIndex() {
		return mPageindex;
	}

	/**
	 * Get the PDF page rotation.
	 * 
	 * @return The page rotation. Please refer to ROTATION_* enum constants about return value.
	 * @throws PDFException if this method fails.
	 */
	public int getRotation() throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		Integer rotation = new Integer(-1);
		
		int error_code = Na_getRotation(mPageHandle, rotation);
		if(error_code != 0){
			throw new PDFException(error_code);
		}
		
		return rotation.intValue();
	}

	/**
	 * Get transform matrix which can be used to transform the page image from page coordinate system to device coordinate system, same with getDisplayMatrix().
	 *
	 * @param pageRect [in] The rectangle area in the page coordinates.
	 * @param fileRect [in] The display area in the device coordinates.
	 * @param rotateValue [in] The page rotation flags. Please refer to ROTATION_* enum constants.
	 * @return	The transform matrix.
	 * @throws PDFException if this method fails. 
	 * @see		#startRender(RenderContext, Renderer, int)
	 */
	public Matrix transformPageToDevice(RectF pageRect, Rect fileRect, int rotateValue) throws PDFException {
		if(0 == mPageHandle)
		{
			throw new PDFException(9999);
		}
		
		if(pageRect == null || fileRect == null || rotateValue < ROTATION_0 || rotateValue > ROTATION_270){
			throw new PDFException(-9);
		}
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		// This native transform works on the two rectangles alone and does not receive the page
		// handle. The zero-handle check above still applies.
		int error_code =Na_transformPageToDevice(pageRect, fileRect, rotateValue, matrix); 
		if(error_code != 0){
			throw new PDFException(error_code);
		}
		
		return matrix;
	}

	/**
	 * Get transform matrix from device coordinate system to page coordinate system.
	 *
	 * @param filePos [in] The rectangle in the device coordinate system.
	 * @param pageRect [in] The rectangle in the page coordinate system.
	 * @param rotateValue [in] The page rotation flags. Please refer to ROTATION_* enum constants.
	 * @return The reference of the {@link android.graphics.Matrix Matrix} which contains transform information.
	 * @throws PDFException if this method fails.
	 * @see		#startRender(RenderContext, Renderer, int)
	 */
	public Matrix transformDeviceToPage(Rect filePos,RectF pageRect, int rotateValue) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		if(filePos == null || pageRect == null || rotateValue < ROTATION_0 || rotateValue > ROTATION_270){
			throw new PDFException(-9);
		}

		android.graphics.Matrix matrix = new android.graphics.Matrix();
		
		int error_code = Na_transformDeviceToPage(filePos, pageRect, rotateValue, matrix);
		if(error_code != 0){
			throw new PDFException(error_code);
		}
		
		return matrix;
	}

	/**
	 * Calculate the bounding box of the PDF page content in the page coordinates.
	 * 
	 * @param ignoreMargins [in] Used to configure the calculation strategy.
	 * @return The calculated bounding box, in page coordinates. Please refer to MARGIN_* enum constants about the calculation strategy.
	 * @throws PDFException if this method fails. 
	 * @see		#MARGIN_CONTENTSBBOX
	 * @see		#MARGIN_DETECTION
	 */
	public RectF calcContentBBox(int ignoreMargins) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}

		// Only MARGIN_CONTENTSBBOX (0) and MARGIN_DETECTION (1) pass.
		if(ignoreMargins < MARGIN_CONTENTSBBOX || ignoreMargins > MARGIN_DETECTION){
			throw new PDFException(-9);
		}
		
		RectF boundingBox = new RectF();
		
		int error_code = Na_calcContentBBox(mPageHandle, ignoreMargins, boundingBox);
		if(error_code != 0){
			throw new PDFException(error_code);
		}
		
		return boundingBox;
	}

	/**
	 * Get the PDF page location information.
	 *
	 * @param boxType [in] The page location information type. Please refer to BOX_* enum constants about the valid value.
	 * @return The reference of the {@link android.graphics.RectF RectF} representing the page location information.
	 * @throws PDFException if this method fails.
	 * @see #BOX_ARTBOX BOX_CROPBOX BOX_MEDIABOX BOX_TRIMBOX BOX_BLEEDBOX
	 */
	public  RectF getBox(int boxType) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		// Only the five BOX_* values, 0 to 4, pass.
		if(boxType < BOX_MEDIABOX || boxType > BOX_BLEEDBOX){
			throw new PDFException(-9);
		}
		
		RectF box = new RectF();
		
		int error_code = Na_getBox(mPageHandle, boxType, box);
		
		// -14: the box does not exist, an empty rectangle is returned
		if(error_code != 0 && error_code != -14){
			throw new PDFException(error_code);
		}

		return box;
	}

	/**
	 * Start to parse PDF page. 
	 * Please check if the page had been parsed by using {@link #isParsed()}, if not,
	 *         start a parse progress. Be aware that the parse progress object returned by using this method should be canceled or continued until finished,
	 *         	then we can say the page has been parsed.
	 * 
	 * @param parseFlag [in] Flags for parse page content. Please refer to PARSEFLAG_* enum constants about the valid values.
	 * @return A Progress object for the parse progress.
	 * @throws PDFException if this method fails.
	 * @see		#isParsed() isParsed()
	 * @see #PARSEFLAG_NORMAL PARSEFLAG_TEXTONLY
	 */
	public Progress startParse(int parseFlag) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		// Flags are checked as exact values, so only 0 and 1 are accepted, not combinations.
		if(parseFlag != PARSEFLAG_NORMAL && parseFlag != PARSEFLAG_TEXTONLY){
			throw new PDFException(-9);
		}

		Long progressHandle = new Long(0);
		
		int error_code = Na_startParse(mPageHandle, parseFlag, progressHandle);
		
		// status 2 is not an error: the progress gets the marker handle -1
		if(error_code == 2){
			progressHandle = -1L;
		}
		
		// Only statuses 0 and 2 reach the Progress constructor; with 0 it gets the handle produced
		// by the native call.
		if(error_code != 0 && error_code != 2){
			throw new PDFException(error_code);
		}

		return new Progress(progressHandle);
	}
	
	/**
	 * Start to render the PDF page.
	 * This method returns a Progress object to monitor the rendering progress.  Be aware
	 *         that the render progress has not been finished until the Progress object
	 *         is canceled or its return value is Progress#e_Finished, if this happened,
	 *         the parameter renderContext can't be used before.
	 *
	 * @param renderContext [in] The page token which contains the page scale information.
	 * @param renderer [in] A Renderer instance which used to render the page.
	 * @param renderFlag [in] Flags to render the page content. Please refer to RENDERFLAG_* enum constants about the valid value.
	 * @return The reference of the {@link Progress Progress} for rendering.
	 * @throws PDFException if this method fails.
	 * @see #RENDERFLAG_NORMAL RENDERFLAG_QUICKDRAW
	 */
	public  Progress startRender(RenderContext renderContext, Renderer renderer, int renderFlag) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		// Both the context and the renderer must carry nonzero native handles, and renderFlag must
		// be 0 or 1.
		if(renderContext == null || renderContext.getHandle() == 0 || renderer == null || renderer.getHandle() == 0 || renderFlag < RENDERFLAG_NORMAL || renderFlag > RENDERFLAG_QUICKDRAW){
			throw new PDFException(-9);
		}

		Long progressHandle = new Long(0);
		
		int error_code = Na_Render_StartPage(mPageHandle, renderContext.getHandle(), renderer.getHandle(), renderFlag, progressHandle);
		if(error_code != 0){
			throw new PDFException(error_code);
		}
		
		return new Progress(progressHandle);
	}
	

	/**
	 * Returns one shared Annot per native handle. The first lookup builds a wrapper and stores it
	 * in mAnnots, and later lookups for the same handle get that same instance. A zero handle
	 * yields null without touching the map.
	 */
	private Annot createAnnot(Long handle){
		Annot annot = null;
		// Callers already hold mLoadLock, so the lock order is always mLoadLock, then
		// mAnnots. empty() and removeAnnot() take the locks in the same order; a new path that
		// locks mAnnots first and then mLoadLock could deadlock against them.
		synchronized (mAnnots) {
			if(handle != 0)
			{
				Object annotObj = mAnnots.get(handle);
				if(annotObj != null)
					annot = (Annot) annotObj;
				else
				{
					// Annot has no accessible constructor, its factory method is called by reflection
					Class<?> classType = Annot.class;
					Method method;
					try {
						// Annot has no public way to build a wrapper from a handle, so its
						// declared static create(long) is looked up here. It is invoked below with
						// a null receiver, and any reflection failure is only printed, which
						// leaves annot null.
						method = classType.getDeclaredMethod("create", new Class[]{long.class});
						method.setAccessible(true);
						try {
							annot = (Annot) method.invoke(null, handle);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
						method.setAccessible(false);
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
					mAnnots.put(handle, annot);
				}
			}
			return annot;
		}
	}
	
	/**
	 * Load annot information for the page.
	 * 
	 * @throws PDFException if this method fails.
	 * @see		#unloadAnnots()
	 */
	public void loadAnnots() throws PDFException{
		// Loading is idempotent, so a second call while loaded makes no native call. If the native
		// load fails, isLoaded stays false and the call may be retried.
		synchronized(mLoadLock){
			if(mPageHandle == 0){
				throw new PDFException(9999);
			}
			if(!isLoaded){
				int error_code = Na_loadAnnots(mPageHandle);
				if(error_code != 0){
					throw new PDFException(error_code);
				}
				isLoaded = new Boolean(true);
			}
		}
	}

	/**
	 * Unload loaded annot information for the page.
	 * 
	 * @throws PDFException if this method fails. 
	 * @see		#loadAnnots()
	 */
	public void unloadAnnots() throws PDFException{
		 
		synchronized(mLoadLock){
			if(mPageHandle == 0){
				throw new PDFException(9999);
			}
			// Unloading when not loaded does nothing. The mAnnots cache is not cleared here, so
			// wrappers obtained earlier stay mapped to their handles.
			if(isLoaded){
				int error_code = Na_unloadAnnots(mPageHandle);
				
				if(error_code != 0){
					throw new PDFException(error_code);
				}
				
				isLoaded = false;
			}
		}
	}
	
	/**
 	 * Get all annots on the PDF page, sorted by tab order.
 	 * @param	tabOrder [in] The string representing tab order.
 	 * @return	An array which stores the {@link Annot} objects for the PDF page, or null if there is none.
	 * @throws PDFException if this method fails.
	 * @see		#countAnnots(String)
	 */
	public Annot[] getAllAnnotsByTabOrder(String tabOrder) throws PDFException {
		 
		synchronized(mLoadLock){		
			if(0 == mPageHandle){
				throw new PDFException(9999);
			}
			if(!isLoaded)
				throw new PDFException(-18);
					 	 
			Integer errorCode = new Integer(0);
			Annot[] annotRet = null;
			// Here the native call returns the handle array and reports its status through the
			// errorCode holder instead of a return value.
			long[] annotsHandle = Na_getAllAnnotsByTabOrder(mPageHandle, tabOrder, errorCode);
			int error_code = errorCode.intValue();
			if(error_code != 0 && error_code != -14){
				throw new PDFException(errorCode);
			}

			// A -14 status or a null array gives null, while an empty array gives an empty
			// Annot[]. The result keeps the order of the handle array.
			if(error_code != -14 && annotsHandle != null){
				int count = annotsHandle.length;
				annotRet = new Annot[count];
				for(int i=0; i<count; i++)
				{
					annotRet[i] = createAnnot(annotsHandle[i]);
				}
			}
			
			return annotRet;
		}
	}
	
	/**
	 * Count annots in a PDF page.
	 * 
	 * @param annotType [in] The annot subtype to count.
	 * @return The count of the annots.
	 * @throws PDFException if this method fails.
	 * @see		#getAllAnnotsByTabOrder(String)
	 * @see		#getAnnot(String, int)
	 */
	public  int countAnnots(String annotType) throws PDFException {
		synchronized (mLoadLock){
			if(mPageHandle == 0){
				throw new PDFException(9999);
			}
			if(!isLoaded)
				throw new PDFException(-18);
			Integer count = new Integer(0);
			int error_code = Na_countAnnots(mPageHandle, annotType, count);
			if(error_code != 0){
				throw new PDFException(error_code);
			}
			return count.intValue();
		}
	}

	/**
	 * Get an annot object from PDF Page.
	 *
	 * @param subType [in] Must be string const value(refer to {@link #countAnnots(String) countAnnots(String annotType)})
	 * @param index [in] The index of annot, value from 0 to (count - 1).
	 * @return An Annot object with the specified subType & index from the annots object array of the PDF page.  Return null if the index is negative or there is no such an object.
	 * @throws PDFException if this method fails. 
	 * @see 	    #countAnnots(String)
	 */
	public Annot getAnnot(String subType, int index) throws PDFException {
		synchronized (mLoadLock){
			if(mPageHandle == 0){
				throw new PDFException(9999);
			}
			if(!isLoaded)
				throw new PDFException(-18);
			Annot annot = null;
			
			// A negative index returns null without a native call.
			if(index >= 0)
			{
				Long annotHandle = new Long(0);
				
				int error_code = Na_getAnnot(mPageHandle, subType, index, annotHandle);
				
				if(error_code != -14 && error_code != 0){
					throw new PDFException(error_code);
				}
				
				if(error_code != -14){
					annot = createAnnot(annotHandle);
				}
			}
			
			return annot;
		}
	}

	/**
	 * Search the Annot object whose area contains a specified point's location in the PDF page.
	 *
	 * @param subType [in] Must be string const value(refer to {@link #countAnnots(String) countAnnots(String annotType)})
	 * @param location [in] The specified point in page coordinates.
	 * @param tolerance [in] The tolerance allowed for projection of locPoint on to annotation's rect plane. Values are a float vary from 0.0f to 30.0f.
	 * @return Annot object if succeeded, or null if there is no suitable annot.
	 * @throws PDFException if this method fails. 
	 * @see #getAllAnnotsByTabOrder(String)
	 */
	public  Annot getAnnotAtPos(String subType, PointF location, float tolerance) throws PDFException {
		synchronized (mLoadLock){
			if(mPageHandle == 0)
			{
				throw new PDFException(9999);
			}
			
			if(!isLoaded)
				throw new PDFException(-18);
			// The tolerance must lie in 0.0f to 30.0f inclusive. subType is passed through
			// unchecked.
			if(location == null || tolerance < 0.0f || tolerance > 30.0f)
			{
				throw new PDFException(-9);
			}
			Long annotHandle= new Long(0);
			
			int error_code = Na_getAnnotAtPos(mPageHandle, subType, location.x, location.y, tolerance, annotHandle);
			
			if(error_code != 0 && error_code != -14){
				throw new PDFException(error_code);
			}
			Annot annot = null;
			if(error_code != -14){
				annot = createAnnot(annotHandle);
			}
			
			return annot;
		}
	}
	
	/**
	 * Get the Annot located at the specified device point in the PDF page. 
	 *
	 * @param subType [in] Must be string value or null, refer to {@link #countAnnots(String) countAnnots(String annotType)}.
	 * @param displayMatrix [in] The display matrix, it has same value as matrix in _this_ PDFPage object's method's getDisplayMatrix() give out.
	 * @param location [in] The specified point.
	 * @param tolerance [in] The tolerance allowed for projection of locPoint on to page. Values are a float vary from 0.0f to 30.0f.
	 * @return Annot object if succeeded, or null if there is no suitable annot.
	 * @throws PDFException if this method fails. 
	 * @see  #getAllAnnotsByTabOrder(String)
	 * @see	 #countAnnots(String) countAnnots(String subType)
	 */
	public  Annot getAnnotAtDevicePos(String subType, Matrix displayMatrix, Point location, float tolerance) throws PDFException {
		synchronized (mLoadLock){
			if(mPageHandle == 0)
			{
				throw new PDFException(9999);
			}
			
			if(!isLoaded)
				throw new PDFException(-18);
			// Same tolerance range as getAnnotAtPos; subType may be null and is passed through
			// unchecked.
			if(displayMatrix == null || location == null  || tolerance < 0.0f || tolerance > 30.0f)
			{
				throw new PDFException(-9);
			}
			Long annotHandle= new Long(0);
			
			int error_code = Na_getAnnotAtDevicePos(mPageHandle, subType, displayMatrix, location.x, location.y, tolerance, annotHandle);
			if(error_code != 0 && error_code != -14){
				throw new PDFException(error_code);
			}
			
			Annot annot = null;
			if(error_code != -14){
				annot = createAnnot(annotHandle);
			}
			
			return annot;
		}
	}

	/**
	 * Add a new annot to the page. 
	 *
	 * @param rect [in] rect rectangle of annot.
	 * @param subType [in] Must be string const value(refer to {@link #countAnnots(String) countAnnots(String annotType)}).
	 * @param defaultAppearance [in] The default appearance of the annot.
	 * @param flags [in] the flags of annot, use predefined macros.
	 * @return		The an Annot object.
	 * @throws PDFException if this method fails.
	 * @see		#removeAnnot(Annot)
	 */
	public Annot addAnnot(RectF rect, String subType, String defaultAppearance, int flags) throws PDFException {
		synchronized (mLoadLock){
			if(mPageHandle == 0){
				throw new PDFException(9999);
			}
			
			if(!isLoaded){
				throw new PDFException(-18);
			}
			// A subType made only of whitespace is rejected too; for example, " " trims to length
			// 0.
			if(subType == null || subType.trim().length() == 0 || rect == null){
				throw new PDFException(-9);
			}
			
			Long annotHandle = new Long(0);
			int error_code = Na_addAnnot(mPageHandle, rect, subType, defaultAppearance, flags, annotHandle);
			if(error_code != 0){
				throw new PDFException(error_code);
			}
			
			// The new annot goes through createAnnot, so it is cached and later lookups of the
			// same handle return this instance.
			return createAnnot(annotHandle);
		}
	}

	/**
	 * Remove an annot from the page. 
	 *         Once this method returns successfully, you can't use this annot any more.
	 *
	 * @param annot [in] The annot instance you want to remove.
	 * @throws PDFException if this method fails.
	 * @see		#addAnnot(RectF, String, String, int) addAnnot(RectF rect, String subType, String defaultAppearance, int flags)
	 */
	public void removeAnnot(Annot annot) throws PDFException {
		synchronized (mLoadLock){
			if(mPageHandle == 0)
			{
				throw new PDFException(9999);
			}
			
			if(!isLoaded)
				throw new PDFException(-18);
			if(annot == null || annot.getHandle() == 0)
			{
				throw new PDFException(-9);
			}
			
			int error_code = Na_removeAnnot(mPageHandle, annot.getHandle());
			if(error_code != 0)
			{
				throw new PDFException(error_code);
			}
			synchronized (mAnnots) {
				// The cache entry is removed only after the native removal has succeeded. A failed
				// removal throws above and keeps the cached wrapper.
				mAnnots.remove(annot.getHandle());
			}
		}
	}
	
	/**
	 * Start annots rendering.
	 * Create a Progress object to render the specified annots. 
	 *
	 * @param renderContext [in] renderContext render token.
	 * @param renderer [in] A Renderer instance which used to render the page.
	 * @param annotsToRender [in] The annots to render, must not be null or empty.
	 * @return A Progress object.
	 * @throws PDFException if this method fails.
	**/
	public  Progress startRenderAnnots(RenderContext renderContext, Renderer renderer, Annot[] annotsToRender) throws PDFException
	{
		synchronized (mLoadLock){
			if(mPageHandle == 0)
				throw new PDFException(9999);
			
			if(!isLoaded)
				throw new PDFException(-18);
			
			if(renderContext == null || renderContext.getHandle() == 0 || renderer == null || renderer.getHandle() == 0 || annotsToRender == null ||annotsToRender.length<=0){
				throw new PDFException(-9);
			}
			
			// Every element is checked before any native work starts, so one null or zero-handle
			// entry rejects the whole batch with -9.
			for(int i=0; i<annotsToRender.length; i++){
				if(annotsToRender[i] == null || annotsToRender[i].getHandle() == 0){
					throw new PDFException(-9);
				}
			}
			
			Long progressiveHandle = new Long(0);
			Long progressHandle = new Long(0);
			int error_code = Na_startRenderAnnots(mPageHandle, renderContext.getHandle(), renderer.getHandle(), annotsToRender, annotsToRender.length, progressHandle,progressiveHandle);
			if(error_code != 0)
			{
				throw new PDFException(error_code);
			}
			Progress progress =  new Progress(progressHandle);
			// The second handle produced by the native call is attached to the Progress. The form
			// control variant does the same with setFormControlHandle.
			progress.setAnnotHandle(progressiveHandle);
			return progress;
		}
	}
	
	/**
	 * Start page annots rendering.
	 * Create a Progress object to render annots of the given page for performing page-annot rendering.
	 *
	 * @param renderContext [in] renderContext render token.
	 * @param renderer [in] A Renderer instance which used to render the page.
	 * @return A Progress object.
	 * @throws PDFException if this method fails.
	**/
	public Progress startRenderPageAnnots(RenderContext renderContext, Renderer renderer) throws PDFException
	{
		synchronized (mLoadLock){
			if(mPageHandle == 0){
				throw new PDFException(9999);
			}
			
			if(!isLoaded)
				throw new PDFException(-18);
			if(renderContext == null || renderContext.getHandle() == 0 || renderer == null || renderer.getHandle() == 0){
				throw new PDFException(-9);
			}
			Long progressHandle = new Long(0);
			int error_code = Na_startRenderPageAnnots(mPageHandle, renderContext.getHandle(), renderer.getHandle(), progressHandle);
			if(error_code != 0){
				throw new PDFException(error_code);
			}
			
			return new Progress(progressHandle);
		}
	}
	
	/**
	 * Serialize annot.
	 * @param archive [in] Archive which will be used in serializing.
	 * @param annot [in] Annot you want to serialize.
	 * @throws PDFException if this method fails. 
	 */
	public void serializeAnnot(Archive archive, Annot annot) throws PDFException
	{
		synchronized (mLoadLock){
			if(0 == mPageHandle)
				throw new PDFException(9999);
			
			if(!isLoaded)
				throw new PDFException(-18);
			// Both the archive and the annot must carry nonzero handles.
			if(null == archive || 0 == archive.getHandle() || null == annot || 0 == annot.getHandle())
				throw new PDFException(-9);
			
			int error_code = Na_serializeAnnot(mPageHandle, archive.getHandle(), annot.getHandle());
			if(error_code != 0)
				throw new PDFException(error_code);
		}
	}
	
	/**
	 * Deserialize annot.
	 *
	 * @param archive [in] Archive which will be used in deserializing.
	 * @throws PDFException if this method fails.
	 * @return The Annot object deserialized from Archive.
	 */
	public Annot deserializeAnnot(Archive archive) throws PDFException
	{
		synchronized (mLoadLock){
			if(0 == mPageHandle)
				throw new PDFException(9999);
			
			if(!isLoaded)
				throw new PDFException(-18);
			if(null == archive || 0 == archive.getHandle())
				throw new PDFException(-9);

			Long annotHandle = new Long(0);

			int error_code = Na_deserializeAnnot(mPageHandle, archive.getHandle(), annotHandle);
			if(error_code != 0)
				throw new PDFException(error_code);

			// The deserialized annot goes through createAnnot, so it joins the cache like any
			// looked-up annot.
			return createAnnot(annotHandle);
		}
	}

	/**
	 * Start form controls rendering.
	 *
	 * @param renderContext [in] The rendering context.
	 * @param renderer [in] The renderer object.
	 * @param formControls [in] Form controls to be rendered.
	 * @return A Progress object.
	 * @throws PDFException if this method fails.
	 * @see #startRenderPageFormControls(RenderContext,Renderer)
	 */
	public Progress startRenderFormControls(RenderContext renderContext, Renderer renderer ,PDFFormControl[] formControls) throws PDFException{
		// Form control rendering does not require loadAnnots(). Unlike the annot methods, it runs
		// without mLoadLock.
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}

		if(renderContext == null || renderContext.getHandle() == 0 || renderer == null || renderer.getHandle() == 0 || formControls == null ||formControls.length<=0){
			throw new PDFException(-9);
		}

		Long progressHandle = new Long(0);
		// Handles are collected while each entry is validated, so a bad entry at any position
		// throws -9 before the native call. The native call receives these control handles but not
		// the page handle.
		long[] controlHandles = new long[formControls.length];
		for (int i=0; i<controlHandles.length; ++i){
			if(formControls[i] == null || formControls[i].getHandle() == 0){
				throw new PDFException(-9);
			}
			controlHandles[i] = formControls[i].getHandle();
		}

		Long progressive = new Long(0);
		int error_code = Na_startRenderFormControls(renderContext.getHandle(), renderer.getHandle(), controlHandles, progressHandle,progressive);
		if(error_code != 0)
		{
			throw new PDFException(error_code);
		}

		Progress progress =  new Progress(progressHandle);
		progress.setFormControlHandle(progressive);
		return progress;
	}

	/**
	 * Start to render the form controls of the page.
	 * <p> Create a Progress object to render form control of a Page for performing page-form control rendering.
	 *
	 * @param renderContext [in] The rendering context.
	 * @param renderer [in] The renderer object.
	 * @return A Progress Object.
	 * @throws PDFException if this method fails.
	 * @see #startRenderFormControls(RenderContext,Renderer,PDFFormControl[])
	 */
	public Progress startRenderPageFormControls(RenderContext renderContext, Renderer renderer) throws PDFException{
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}

		if(renderContext == null || renderContext.getHandle() == 0 || renderer == null || renderer.getHandle() == 0){
			throw new PDFException(-9);
		}

		Long progressiveHandle = new Long(0);

		int error_code = Na_startRenderPageFormControls(mPageHandle, renderContext.getHandle(), renderer.getHandle(), progressiveHandle);

		if(error_code != 0){
			throw new PDFException(error_code);
		}

		return new Progress(progressiveHandle);
	}

	/**
	 * Get the count of actions.
	 * 
	 * @param triggerType [in] Type of action trigger. Valid value please see the definition of 'TRIGGER_*'.
	 * @return The actions count.
	 * @throws PDFException if this method fails. 
	 * @see #TRIGGER_PAGE_PC TRIGGER_PAGE_PO
	 */
	public int countActions(int triggerType) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		// Only TRIGGER_PAGE_PO (0) and TRIGGER_PAGE_PC (1) are accepted.
		if(triggerType != TRIGGER_PAGE_PO && triggerType != TRIGGER_PAGE_PC){
			throw new PDFException(-9);
		}

		Integer count = new Integer(0);
		int error_code = Na_countActions(mPageHandle, triggerType, count);
		if(error_code != 0){
			throw new PDFException(error_code);
		}
		
		return count.intValue();
	}

	/**
	 * Get a {@link PDFAction PDFAction} object from PDF document pages.
	 * 	
	 * @param triggerType [in] Type of action trigger. Valid value please see the definition of 'TRIGGER_*'.
	 * @param index [in] The action's index.
	 * @return The reference of the PDFAction object, or null if there is no such action.
	 * @throws PDFException if this method fails.
	 * @see 	#countActions(int)
	 */
	public PDFAction getAction(int triggerType, int index) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		if(triggerType != TRIGGER_PAGE_PO && triggerType != TRIGGER_PAGE_PC){
			throw new PDFException(-9);
		}
		
		// A negative index returns null without asking the native layer. This happens only after
		// the trigger type has been validated, so a bad trigger still throws -9.
		if(index < 0){
			return null;
		}
		
		Long actionHandle = new Long(0);
		
		int error_code = Na_getAction(mPageHandle, triggerType, index, actionHandle);
		if(error_code != 0 && error_code != -14){
			throw new PDFException(error_code);
		}

		PDFAction action = null;
		
		if(error_code != -14){
			// PDFAction is obtained through its non-public factory method
			Class<?> classType = PDFAction.class;
			Method method;
			try {
				method = classType.getDeclaredMethod("getAction", new Class[]{long.class});
				method.setAccessible(true);
				try {
					// The static getAction(long) is invoked with a null receiver. A reflection
					// failure is printed and leaves action null, so the caller sees the same null
					// as for a missing action.
					action = (PDFAction)method.invoke(null, actionHandle);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				method.setAccessible(false);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		
		return action;
	}

	/**
	 * Set the page index of the PDF page.
	 * 
	 * @param index [in] Index of the page, valid value should not be negative.
	 * @throws PDFException if this method fails.
	 * @see		#getIndex()
	 */
	public  void setIndex(int index) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		if(index < 0){
			throw new PDFException(-9);
		}
		int error_code = Na_setIndex(mPageHandle, index);
		
		if(error_code != 0){
			throw new PDFException(error_code);
		}
		
		// The Java index is updated only after the native call succeeded, so a failure leaves
		// getIndex() at the old value.
		mPageindex = index;
	}

	/**
	 * Set the width & height of the PDF page, unit is point.
	 * 
	 * @param width [in] Width of the page, must not be negative.
	 * @param height [in] Height of the page, must not be negative.
	 * @throws PDFException if this method fails.
	 * @see		#getSize()
	 */
	public  void setSize(float width, float height) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		// Zero is allowed for either side; only negative values are rejected.
		if(width < 0 || height < 0){
			throw new PDFException(-9);
		}
		
		int error_code = Na_setSize(mPageHandle, width, height);
		if(error_code != 0){
			throw new PDFException(error_code);
		}
	}

	/**
	 * Set the rotate value of the specified page.
	 * 
	 * @param rotateValue [in] Rotate value. Please refer to ROTATION_* enum constants about the valid value.
	 * @throws PDFException if this method fails.
	 * @see		#getRotation()
	 * @see #ROTATION_0 ROTATION_180 ROTATION_270 ROTATION_90
	 */
	public  void setRotation(int rotateValue) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		if(rotateValue < ROTATION_0 || rotateValue > ROTATION_270){
			throw new PDFException(-9);
		}
		
		int error_code = Na_setRotation(mPageHandle, rotateValue);
		if(error_code != 0){
			throw new PDFException(error_code);
		}
	}

	/**
	 * Set a box range for a PDF page.
	 * 
	 * @param type [in] Box type that you want to change, valid value please refer to BOX_*. 
	 * @param rect [in] The box range you want to change.
	 * @throws PDFException if this method fails.
	 * @see		#getBox(int)
	 * @see #BOX_ARTBOX BOX_CROPBOX BOX_MEDIABOX BOX_TRIMBOX BOX_BLEEDBOX
	 */
	public void setBox(int type, RectF rect) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		// rect must be non-null and type must be one of the BOX_* values 0 to 4.
		if(rect == null || type < BOX_MEDIABOX || type > BOX_BLEEDBOX){
			throw new PDFException(-9);
		}
		
		int error_code = Na_setBox(mPageHandle, type, rect);
		if(error_code != 0){
			throw new PDFException(error_code);
		}
	}

	/**
	 * Set an action to a PDF page, if action for this trigger type already exists, then replace it.
	 * 
	 *
	 * @param triggerType [in] Trigger type for this action, only support for TRIGGER_PAGE_PO and TRIGGER_PAGE_PC.
	 * @param index [in] Index of action, valid value should not be negative. A negative index returns false.
	 * @param action [in] The pdf action to set.
	 * @return The status whether the set is successful.
	 * @throws PDFException if this method fails.
	 * @see 	#countActions(int) countActions(int triggerType)
	 * @see		#getAction(int, int) getAction(int triggerType, int index)
	 * @see		#insertAction(int, int, PDFAction) insertAction(int TriggerType, int index)
	 * @see		#removeAction(int, int) removeAction(int iTriggerType, int index)
	 * @see		#removeAllActions(int) removeAllActions(int triggerType)
	 * @see #TRIGGER_PAGE_PC TRIGGER_PAGE_PO
	 */
	public boolean setAction(int triggerType, int index, PDFAction action) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		if((triggerType != TRIGGER_PAGE_PO && triggerType != TRIGGER_PAGE_PC) || action == null || action.getHandle() == 0){
			throw new PDFException(-9);
		}
		
		// An invalid trigger type or action throws -9 first. Only a valid request with a negative
		// index returns false without a native call, and a -14 status also gives false rather than
		// an exception.
		if(index < 0){
			return false;
		}
		
		int error_code = Na_setAction(mPageHandle, triggerType, index, action.getHandle());
		if(error_code != 0 && error_code != -14){
			throw new PDFException(error_code);
		}
		
		return error_code != -14;
	}

	/**
	 * Insert an action to a PDF page.
	 * 
	 * @param triggerType [in] Trigger type for this action,only support for TRIGGER_PAGE_PO and TRIGGER_PAGE_PC.
	 * @param index [in] Index of action.
	 * @param action [in] The pdf action to insert.
	 * @throws PDFException if this method fails.
	 * 
	 * @see		{@link #countActions(int)}
	 * @see		{@link #getAction(int, int)}
	 * @see		{@link #setAction(int, int, PDFAction)}
	 * @see		{@link #removeAction(int, int)}
	 * @see		{@link #removeAllActions(int)}
	 */
	public void insertAction(int triggerType, int index, PDFAction action) throws PDFException {
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		if((triggerType != TRIGGER_PAGE_PO && triggerType != TRIGGER_PAGE_PC) || action == null || action.getHandle() == 0){
			throw new PDFException(-9);
		}

		// Unlike setAction and removeAction, the index is not checked here and goes to the native
		// call as given.
		int error_code = Na_insertAction(mPageHandle, triggerType, index, action.getHandle());
		if(error_code != 0){
				throw new PDFException(error_code);
		}
	}

	/**
	 * Remove an action from the action thread.
	 * 
	 * @param triggerType [in] Trigger type for this action, only support for TRIGGER_PAGE_PO and TRIGGER_PAGE_PC.
	 * @param index [in] Index of action, valid value should not be negative.
	 * @return remove action is success.
	 * @throws PDFException if this method fails.
	 * @see 	#countActions(int) countActions(int iTriggerType)
	 * @see		{@link #getAction(int, int)}
	 * @see		{@link #insertAction(int, int, PDFAction)}
	 * @see		{@link #setAction(int, int, PDFAction)}
	 * @see		{@link #removeAllActions(int)}
	 */
	public boolean removeAction(int triggerType, int index) throws PDFException
	{
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		if((triggerType != TRIGGER_PAGE_PO && triggerType != TRIGGER_PAGE_PC)){
			throw new PDFException(-9);
		}
		
		// A negative index returns false without a native call. A -14 status below also returns
		// false.
		if(index >= 0)
		{

			int error_code = Na_removeAction(mPageHandle, triggerType, index);

			if(error_code != 0 && error_code != -14){
				throw new PDFException(error_code);
			}
			return error_code != -14;
		}
		return false;
	}
	
	/**
	 * Remove all actions from the action thread.
	 * 
	 * @param triggerType [in] Trigger type for these actions, only support for TRIGGER_PAGE_PO and TRIGGER_PAGE_PC.
	 * @return Whether the actions were removed successfully.
	 * @throws PDFException if this method fails.
	 * @see		{@link #removeAction(int, int)}
	 * @see #TRIGGER_PAGE_PC TRIGGER_PAGE_PO
	 */
	public boolean removeAllActions(int triggerType) throws PDFException
	{
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		if(triggerType != TRIGGER_PAGE_PO && triggerType != TRIGGER_PAGE_PC){
			throw new PDFException(-9);
		}
		int error_code = Na_removeAllActions(mPageHandle, triggerType);
		if(error_code != 0 && error_code != -14){
			throw new PDFException(error_code);
		}
		// A -14 status returns false; any other nonzero status throws.
		return error_code != -14;
	}

	/**
	 * Flatten annotations and form fields on a page into the page contents.
	 *
	 * @param mode [in] Flatting mode. User may use one or more flags defined above to make up a new mode.
	 * @throws PDFException if this method fails.
	 * @see #FLATTENFLAG_DISPLAY FLATTENFLAG_NOANNOT FLATTENFLAG_NOFORMCONTROL FLATTENFLAG_PRINT
	 */
	public void flatten(int mode) throws PDFException{
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}

		// The upper bound is all flags ORed together, 0|1|2|4 = 7, so every combination from 0 to
		// 7 passes. For example, FLATTENFLAG_PRINT|FLATTENFLAG_NOANNOT = 3 is accepted, while 8 or
		// any negative value throws -9.
		if(mode < FLATTENFLAG_DISPLAY || mode > (FLATTENFLAG_DISPLAY|FLATTENFLAG_PRINT|FLATTENFLAG_NOANNOT|FLATTENFLAG_NOFORMCONTROL))
		{
			throw new PDFException(-9);
		}
		
		int error_code = Na_flatten(mPageHandle, mode);
		
		if(error_code != 0){
			throw new PDFException(error_code);
		}
	}

	/**
	 * Perform page's JavaScript actions.
	 *
	 * @param triggerType [in] Trigger type for these actions, only support for {@link #TRIGGER_PAGE_PO TRIGGER_PAGE_PO} 
	 * 		and {@link #TRIGGER_PAGE_PC TRIGGER_PAGE_PC}.
	 * @return Whether the JavaScript actions were performed.
	 * @throws PDFException if this method fails.
	 */
	public boolean doJavaScriptAction(int triggerType) throws PDFException{
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}

		if(triggerType != TRIGGER_PAGE_PC && triggerType != TRIGGER_PAGE_PO){
			throw new PDFException(-9);
		}
		
		int error_code = Na_doJavaScriptAction(mPageHandle, triggerType);
		
		if(error_code != 0 && error_code != -14){
			throw new PDFException(error_code);
		}
		
		// true when the actions were performed; a -14 status gives false instead of an exception.
		return (error_code != -14);
	}
	
	/**
	 * Get PDF page's Pageobjects(such as: text,path,image,shading,form object) as a container.
	 * 
	 * @return PageObject object.
	 * @throws PDFException if this method fails.
	 * @see PageObjects
	 */
	public PageObjects getPageObjects() throws PDFException{
		if(mPageHandle == 0){
			throw new PDFException(9999);
		}
		// Once created, the same PageObjects instance is returned until empty() clears it.
		if(pageObjects != null )
			return pageObjects;
		
		Long pageObjectsHandle = new Long(0);
		int error_code = Na_getPageObjects(mPageHandle, pageObjectsHandle);
		if(error_code != 0){
			throw new PDFException(error_code);
		}
		
		// If building the wrapper fails, the exception is printed and null is returned.
		// pageObjects then stays null, so the next call asks the native layer again.
		try {
			pageObjects = createPageObjects(this, pageObjectsHandle);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return this.pageObjects;
	}

	/**
	 * Remove all watermarks on page. 
	 * 
	 * @throws PDFException if this method fails.
	 * @see		#removeWatermark(int)
	 */
	public void removeWatermarks() throws PDFException{
		if(mPageHandle == 0){
			throw new PDFException(9999);
		}
		
		int error_code = Na_removeWatermarks(mPageHandle);
		if(error_code != 0){
			throw new PDFException(error_code);
		}
	}

	/**
	 * Remove watermark on page. 
	 * 
	 * @param m_index [in] The watermark index, start from 0.
	 * @return Return true means the watermark has been removed, otherwise false.
	 * @throws PDFException if this method fails. 
	 * @see		#removeWatermarks()
	 */
	public boolean removeWatermark(int m_index) throws PDFException {
		if(mPageHandle == 0){
			throw new PDFException(9999);
		}
		// A negative index returns false without a native call. A -14 status below also returns
		// false rather than throwing.
		if(m_index < 0){
			return false;
		}
		
		int error_code = Na_removeWatermark(mPageHandle,m_index);
		if(error_code == -14){
			return false;
		} else if(error_code != 0){
			throw new PDFException(error_code);
		}
		return true;
	}

	/**
	 * Count the watermarks in PDF page.
	 * 
	 * @return The count of the watermarks.
	 * @throws PDFException if this method fails.
	 * @see		#removeWatermarks()
	 */
	public  int countWatermarks() throws PDFException {
		
		if(0 == mPageHandle)
			throw new PDFException(9999);
		Integer count = new Integer(0);
		
		int error_code = Na_countWatermarks(mPageHandle, count);
		if(error_code != 0)
		{
			throw new PDFException(error_code);
		}
		
		// The Integer holder is unboxed on return.
		return count;
	}
	
	private void setPageObjects(PageObjects pageObjects){
		this.pageObjects = pageObjects;
	}
	

	/**
	 * Despite its name, the long parameter receives the page-objects handle from
	 * Na_getPageObjects. PageObjects is built through its non-public (PDFPage, long) constructor.
	 */
	private PageObjects createPageObjects(PDFPage page, long pageHandle) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException{
		Class<?> classType = PageObjects.class;
		Constructor<?> constructor = null;

		constructor = classType.getDeclaredConstructor(new Class[]{PDFPage.class, long.class});
		constructor.setAccessible(true);
		// The handle is boxed so the reflective call can pass it for the long parameter.
		PageObjects pageObjects = (PageObjects) constructor.newInstance(new Object[]{page, new Long(pageHandle)});
		constructor.setAccessible(false);
		return pageObjects;
	}
	
	/**
	 * Start page signatures rendering.
	 * Create a Progressive object to render signatures of the given page for performing page-signature rendering.
	 *
	 * @param context [in] Render token.
	 * @param renderer [in] Renderer object.
	 * @throws PDFException if this method fails.
	 * @return A Progress object.
	**/
	public  Progress startRenderPageSignatures(RenderContext context, Renderer renderer) throws PDFException {                       	
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		
		if(context == null || 0 == context.getHandle() || renderer == null || 0 == renderer.getHandle()){
			throw new PDFException(-9);
		}
		

		Long progressHandle = new Long(0);
		int error_code = Na_startRenderPageSignatures(mPageHandle, context.getHandle(), renderer.getHandle(), progressHandle);
		if(error_code != 0){
			throw new PDFException(error_code);
		}

		// A zero progress handle after a success status is still treated as a failure and reported
		// as -1.
		if(0 == progressHandle){
			throw new PDFException(-1);
		}
		
		return new Progress(progressHandle);
	}

	/**
	 * Add a signature which represents a signed or unsigned signature field into PDF page.
	 *
	 * @param rect [in] The signature field area, located in page.
	 * @throws PDFException if this method fails.
	 * @return The signature object, or null if it could not be created.
	**/
	public  Signature addSignature(RectF rect) throws PDFException {                                                             
		if(0 == mPageHandle){
			throw new PDFException(9999);
		}
		if(rect == null){
			throw new PDFException(-9);
		}
		
		Long signatureHandle = new Long(0);
		
		int error_code = Na_addSignature(mPageHandle, rect, signatureHandle);
		
		if(error_code != 0){
			throw new PDFException(error_code);
		}
		// A zero signature handle after a success status is still treated as a failure and
		// reported as -1.
		if(0 == signatureHandle){
			throw new PDFException(-1);
		}
		
		// Signature is built through its non-public (PDFDocument, long) constructor and is given
		// the document, not this page. Any reflection failure is printed and null is returned.
		Class<?> classType = Signature.class;
		Class<?>[] param = new Class<?>[]{PDFDocument.class, long.class};
		Constructor<?> constructor = null;
		try {
			constructor = classType.getDeclaredConstructor(param);
			if(constructor != null)
			{
				constructor.setAccessible(true);
				Signature signature = (Signature) constructor.newInstance(new Object[]{mDocument, signatureHandle});
				constructor.setAccessible(false);
				return signature;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null;
	}

	protected native int Na_isParsed(long handle, Boolean isParsed);
	
	protected native int Na_getSize(long handle, SizeF size);
	
	protected native int Na_getDisplayMatrix(long handle, int startX, int startY, int sizeX, int sizeY, int rotateValue, android.graphics.Matrix matrix);

	protected native int Na_getRotation(long handle, Integer rotation);

	protected native int Na_setIndex(long handle, int index);

	protected native int Na_setSize(long handle, float width, float height);

	protected native int Na_setRotation(long handle, int rotation);
	
	protected native int Na_setBox(long handle, int type, RectF rect);

	protected native int Na_transformPageToDevice(RectF rect, Rect plRect, int rotate, android.graphics.Matrix matrix);
	
	protected native int Na_transformDeviceToPage(Rect plRect, RectF rect, int rotate, android.graphics.Matrix matrix);

	protected native int Na_calcContentBBox(long handle,int marginType, RectF bbox);

	protected native int Na_getBox(long handle, int type, RectF rect);

	protected native int Na_startParse(long handle, int parseFlag, Long progressHandle);
	
	protected native int Na_continueParse(long handle, int parseFlag);
	
	protected native int Na_closeParseProgess(long pageHandle, long progressHandle);
	
	protected native int Na_Render_StartPage(long pageHandle, long tokenHandle, long rendererHandle, int flag, Long progressHandle);
	
	protected native int Na_render(long handle, Rect plRect, Matrix matrix, Bitmap dib, int flag);

	protected native int Na_loadAnnots(long page);
	protected native int Na_unloadAnnots(long page);

	protected native long[] Na_getAllAnnotsByTabOrder(long handle, String tabOrder, Integer errorCode);

	protected native int Na_countAnnots(long handle, String subType, Integer count);

	protected native int Na_getAnnot(long handle, String subType,
			int index, Long annotHandle);

	protected native int Na_getAnnotAtPos(long handle,
			String lpszSubType, float fx, float fy, float ftrustRange, Long annotHandle);

	protected native int Na_getAnnotAtDevicePos(long handle,
			String lpszSubTypeSet, Matrix  transInfo, int left, int top, float fTrustRange, Long annotHandle);

	protected native int Na_addAnnot(long handle, RectF rect, String subType, String defaultAppearance, int flags, Long annotHandle);

	protected native int Na_removeAnnot(long page, long annotHandle);

	protected native int Na_startRenderAnnots(long handle, long renderContextHandle,long rendererHandle,Annot[] annotsToRender, int nAnnotSize, Long progressHandle, Long progressiveHandle);

	protected native int Na_startRenderPageAnnots(long handle, long renderContextHandle,long rendererHandle,Long progressiveHandle);
	
	protected native int Na_serializeAnnot(long page, long archive, long annot);
	
	protected native int Na_deserializeAnnot(long page, long archive, Long annotHandle);

	protected native int Na_startRenderFormControls(long renderContextHandle,long rendererHandle,long[] formControlHandles, Long progressHandle,Long progressiveHandle);

	protected native int Na_startRenderPageFormControls(long pageHandle,long renderContextHandle,long rendererHandle,Long progressHandle);

	protected native int Na_countActions(long handle, int triggerType, Integer count);
	
	protected native int Na_getAction(long handle, int triggerType, int index, Long actionHandle);
	
	protected native int Na_setAction(long handle, int triggerType,int index, long actionHandle);
	
	protected native int Na_insertAction(long handle, int triggerType, int index, long actionHandle);
	
	protected native int Na_removeAction(long handle, int iTriggerType, int index);
	
	protected native int Na_removeAllActions(long handle, int triggerType);

	protected native int Na_flatten(long handle, int mode);

	protected native int Na_doJavaScriptAction(long handle, int triggerType);
	
	protected native int Na_getPageObjects(long handle, Long pageObjectsHandle);

	protected native int Na_removeWatermarks(long handle);

	protected native int Na_removeWatermark(long handle, int index);

	protected native int Na_countWatermarks(long pageHandle, Integer count);

	protected native int Na_startRenderPageSignatures(long pageHandle, long renderContextHandle, long rendererHandle, Long progressHandle);

	protected native int Na_addSignature(long pageHandle, RectF rect, Long signatureHandle);
}
