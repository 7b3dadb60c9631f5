package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.pdf.action.PDFAction;
import com.zaltero.gsdk.pdf.form.PDFForm;
import com.zaltero.gsdk.pdf.layer.LayerContext;
import com.zaltero.gsdk.pdf.layer.LayerNode;
import com.zaltero.gsdk.pdf.security.CertificateHandler;
import com.zaltero.gsdk.pdf.security.EncryptionParams;
import com.zaltero.gsdk.pdf.security.ZalteroDRMEncryptionParams;
import com.zaltero.gsdk.pdf.security.ZalteroDRMHandler;
import com.zaltero.gsdk.pdf.security.SecurityHandler;
import com.zaltero.gsdk.pdf.signature.Signature;
import com.zaltero.gsdk.utils.FileHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class represents a PDF document.
 * <p>A <code>PDFDocument</code> object may be a PDF document held in memory or a file stored on disk.
 */
public class PDFDocument {
	
	/** Flag for loading document: do not load stream caches for attachments. */
	public static final int LOADFLAG_NOSTREAMCACHES = 0x0001;
	/** Password Type: No Password Required. */
	public static final int PASSWORDTYPE_NOPASSWORD = 0x0000;
	/** Password Type: User Password. */
	public static final int PASSWORDTYPE_USERPASSWORD = 0x0001;
	/** Password Type: Owner Password. */
	public static final int PASSWORDTYPE_OWNERPASSWORD = 0x0002;
	/** Password Type: Invalid. */
	public static final int PASSWORDTYPE_INVALID = -0x001;
	/** Encrypted Type: No Encrypted. */
	public static final int ENCRYPTTYPE_NOENCRYPT = 0x000;
	/** Encrypted Type: Password Encrypted. */
	public static final int ENCRYPTTYPE_PASSWORD = 0x0001;
	/** Encrypted Type: Certificate Encrypted. */
	public static final int ENCRYPTTYPE_CERTIFICATE = 0x0002;
	/** Encrypted Type: Zaltero DRM Encrypted. */
	public static final int ENCRYPTTYPE_FOXITDRM = 0x0003;
	/** Encrypted Type: Custom Encrypted. */
	public static final int ENCRYPTTYPE_CUSTOM = 0x0004;
	/** Encrypted Type: Microsoft RMS Encrypted. */
	public static final int ENCRYPTTYPE_RMS = 0x0005;
	/** Permission of document: Printing the document. */
	public static final int PERMISSION_PRINT = 0x0004;
	/** Permission of document: Modifying the document. */
	public static final int PERMISSION_MODIFY = 0x0008;
	/** Permission of document: Extracting text or graphics. */
	public static final int PERMISSION_EXTRACT = 0x0010;
	/** Permission of document: Adding/Modifying annotations including filling forms. */
	public static final int PERMISSION_ANNOTFORM = 0x0020;
	/** Permission of document: Filling the existing interactive form. */
	public static final int PERMISSION_FILLFORM = 0x0100;
	/** Permission of document: Extracting texts and graphics for accessibility. */
	public static final int PERMISSION_EXTRACTACCESS = 0x0200;
	/** Permission of document: Assembling the document. */
	public static final int PERMISSION_ASSEMBLE = 0x0400;
	/** Permission of document: Printing document with allowed high resolution. */
	public static final int PERMISSION_PRINT_HIGH = 0x0800;
	/** Display Mode of document: User interface does not show either outlines or thumbnails when document is opened. */
	public static final int DISPLAYMODE_USENONE = 0x0000;
	/** Display Mode of document: The bookmark tab of user interface will be shown automatically when document is opened. */
	public static final int DISPLAYMODE_USEOUTLINES = 0x0001;
	/** Display Mode of document: The thumbnail images of document pages will show automatically when document is opened. */
	public static final int DISPLAYMODE_USETHUMBS = 0x0002;
	/** Display Mode of document: Open the document in full-screen mode when document is opened. */
	public static final int DISPLAYMODE_FULLSCREEN = 0x0003;
	/** Display Mode of document: The optional content group panel of user interface will show automatically when document is opened. */
	public static final int DISPLAYMODE_USEOC = 0x0004;
	/** Display Mode of document: The attachment panel of user interface will show automatically when document is opened. */
	public static final int DISPLAYMODE_USEATTACHMENTS = 0x0005;
	/** Reading Direction of document: Left to Right. */
	public static final int READDIRECT_L2R = 0x0000;
	/** Reading Direction of document: Right to Left. */
	public static final int READDIRECT_R2L = 0x0001;
	/** Save flag: Save a file as incremental format. */
	public static final int SAVEFLAG_INCREMENTAL = 0x0001;
	/** Save flag: Discard the original file in cache. */
	public static final int SAVEFLAG_NOORIGINAL = 0x0002;
	/** Save flag: Use the object streams and cross reference streams to reduce file size. */
	public static final int SAVEFLAG_OBJECTSTREAM = 0x0008;
	/** Save flag: Remove security of a PDF file. */
	public static final int SAVEFLAG_REMOVESECURITY = 0x0004;
	/** Save flag: Save a linearized file. */
	public static final int SAVEFLAG_LINEARIZED = 0x0040;
	/** Type of trigger event: Triggered when openning a document. */
	public static final int TRIGGER_DOC_DO = 0x0000;
	/** Type of trigger event: Triggered before closing a document. */
	public static final int TRIGGER_DOC_WC = 0x0001;
	/** Type of trigger event: Triggered before saving a document. */
	public static final int TRIGGER_DOC_WS = 0x0002;
	/** Type of trigger event: Triggered after saving a document. */
	public static final int TRIGGER_DOC_DS = 0x0003;
	/** Type of trigger event: Triggered before printing a document. */
	public static final int TRIGGER_DOC_WP = 0x0004;
	/** Type of trigger event: Triggered after printing a document. */
	public static final int TRIGGER_DOC_DP = 0x0005;
	/**
	 * The single cached form wrapper. createForm and loadForm return it once it is set, and
	 * releaseForm is the only method here that clears it.
	 */
	private PDFForm mForm = null;
	/**
	 * One-shot hand-off from createPage to getPDFPageFromHandle. It is set by createPage and reset
	 * once a new wrapper has been built.
	 */
	private boolean isPageNewCreated = false;
	/**
	 * Page wrappers keyed by native page handle, with PDFPage values. Every access synchronizes on
	 * the map itself.
	 */
	protected HashMap<Long, Object> mPages = null;
	/**
	 * 0 means there is no open document. It is both the initial value and the value a successful
	 * close leaves behind.
	 */
	private long documentHandle = 0;
	/**
	 * Native entry points. Those returning int give a status that is 0 on success, and their
	 * results come back through the boxed Long, Integer or Boolean argument. Callers create that
	 * box with new, so the object written is never one of the shared cached boxes that autoboxing
	 * would hand out. The String and int[] variants report their status through the Integer
	 * argument instead.
	 */
	protected static native int Na_create(Long documentHandle);
	protected static native int Na_open(long fileHandle, byte[] password, Long documentHandle);
	protected static native int Na_openWithFlag(long fileHandle, byte[] password, int loadflag, Long documentHandle);
	protected static native int Na_reopen(long docHandle, long fileHandle, byte[] password);
	protected native int Na_close(long docHandle);
	protected native int Na_getPage(long docHandle, int page_index, Long pageHandle);
	protected native int Na_countPages(long docHandle, Integer count);
	protected native int Na_closePage(long pageHandle);
	protected native int Na_createPage(long docHandle, int page_index, Long pageHandle);
	protected native int Na_deletePage(long pageHandle);
	protected native int Na_getPasswordType(long docHandle, Integer passwordType);
	protected native int Na_getEncryptionType(long docHandle, Integer encryptionType);
	protected native int Na_getUserPermissions(long docHandle, Integer userPermissions);
	protected native int Na_getDisplayMode(long docHandle, Integer displayMode);
	protected native int Na_getFileVersion(long docHandle, Integer version);
	protected native int Na_getReadingDirection(long docHandle, Integer readingDirection);
	protected native int Na_getInfoDict(long docHandle, Long infoHandle);
	protected native int Na_getEncryptDict(long docHandle, Long encryptDictHandle);
	protected native String Na_getEncryptionFilter(long docHandle, Integer error);
	protected native String Na_getEncryptionSubFilter(long docHandle, Integer error);
	protected native String Na_getEncryptionParam(long docHandle, String szKey, Integer error);
	protected native int Na_getCatalog(long docHandle, Long catalogHandle);
	protected native int Na_getWrapperData(long docHandle, PDFWrapperData data);
	protected native int Na_getWrapperOffset(long docHandle, Long offset);
	protected native int Na_isWrapper(long docHandle, Boolean isWrapper);
	protected native int Na_getAreaType(long docHandle, String szKey, Integer type);
	protected native int Na_getNonFullScreenPageMode(long docHandle, Integer type);
	protected native String Na_pageIndexToPageLabel(long docHandle, int page_index, Integer error);
	protected native int Na_pageLabelToPageIndex(long docHandle, String page_label, boolean enumrate_enable, Integer page_index);
	protected native int Na_getUIVisibility(long docHandle, String szKey, Boolean show);
	protected native int Na_loadAttachments(long docHandle, Long attachHandle);
	protected native int Na_createForm(long docHandle, Long formHandle);
	protected native int Na_loadForm(long docHandle, Long formHandle);
	protected native int Na_hasForm(long docHandle, Boolean exist);
	protected native int Na_releaseForm(long form_handle);
	protected native int Na_setUIVisibility(long docHandle, String szKey, boolean show);
	protected native int Na_setNonFullScreenPageMode(long docHandle, int pageMode);
	protected native int Na_setReadingDirection(long docHandle, int dir);
	protected native int Na_setAreaType(long docHandle, String areaType, int ratio);
	protected native int Na_setPrintScale(long docHandle, String scale);
	protected native int Na_setPrintCopies(long docHandle, int copies);
	protected native String Na_getPrintScale(long docHandle, Integer error);
	protected native int Na_getPrintCopies(long docHandle, Integer copies);
	protected native int[] Na_getPrintRanges(long docHandle, Integer error);
	protected native int Na_setPrintRanges(long docHandle, int[] page_ranges);
	protected native int Na_createBookmarkIterator(long docHandle, Long iteratorHandle);
	private native int Na_createLayerContext(long docHandle, int layerState, Long contextHandle);
	private native int Na_enumLayers(long docHandle, Long rootHandle);
	protected native int Na_exportAnnotsToFDF(long docHandle, String full_path, long fdf_doc_handle);
	protected native int Na_importAnnotsFromFDF(long docHandle, long fdf_doc_handle);
	protected native int Na_countSignatures(long docHandle, Integer count);
	protected native int Na_getSignature(long docHandle, int index, Long sigHandle);
	protected native int Na_isModified(long docHandle, Boolean modified);
	protected native int Na_getAction(long docHandle, int name, int index, Long actionHandle);
	protected native int Na_setAction(long docHandle, int name, int index, long actionHandle);
	protected native int Na_insertAction(long docHandle, int name, int index, long actionHandle);
	protected native int Na_removeAction(long docHandle, int name, int index);
	protected native int Na_removeAllActions(long docHandle, int name);
	protected native int Na_countActions(long docHandle, int name, Integer count);
	protected native int Na_initiateJavaScript(long doc_handle);
	protected native int Na_doJavaScriptAction(long doc_handle, int event);
	protected native int Na_saveAsWrapperFile(long docHandle, long fileHandle, PDFWrapperData data, int flag, String full_path);
	protected native int Na_saveAsWrapperFile_New(long docHandle, long fileHandle, PDFWrapperData data, int flag, byte[] header_to_strip_off);
	private static native int Na_setCertificateHandler(CertificateHandler certHandler);
	private static native int Na_setZalteroDRMHandler(ZalteroDRMHandler drmHandler);
	private static native int Na_registerSecurityHandler(String name, SecurityHandler handler);
	private static native int Na_unregisterSecurityHandler(String name);
	private native int Na_startEncryption(long docHandle, EncryptionParams encryptParam, long fileHanlde, int flag, Long progress);
	private native int Na_setZalteroDRMEncryptionParamValue(long docHandle, String name, String value);
	/**
	 * Reads FileHandler.getFileMode through reflection with setAccessible. It returns -1 whenever
	 * the mode cannot be read, and callers react to that differently. The save, export and
	 * encryption paths only refuse mode 1, so -1 lets them proceed. importAnnotsFromFDF requires
	 * exactly 1, so it refuses -1.
	 */
	protected int getFileMode(FileHandler fileHandler) {
		int file_mode = -1;
		try {
			Method m = FileHandler.class.getDeclaredMethod("getFileMode");
			m.setAccessible(true);
			try {
				file_mode = (Integer) m.invoke(fileHandler);
			} catch (IllegalArgumentException e) {
				file_mode = -1;
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				file_mode = -1;
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				file_mode = -1;
				e.printStackTrace();
			}
			// The inner catches cover invoke, so access is switched back off even when the call
			// itself fails.
			m.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			file_mode = -1;
			e.printStackTrace();
		}
		return file_mode;
	}
	
	protected static native int Na_startImportPages(long src_docHandle, int pageIndex, long dest_docHandle, int[] page_range, Long progressHandle);
	protected static native int Na_startImportPagesWithLayers(long src_docHandle, int pageIndex, long dest_docHandle, String copy_layers, int[] page_range, Long progressHandle);
	protected native int Na_startSaveToFile(long docHandle, long fileHandle, int save_flag, Long progress_handle);
	
	/**
	 * Constructor of PDFDocument.
	 * @param documentHandle The document handle instance of long 
	 */
	protected PDFDocument(long documentHandle) {
		this.documentHandle = documentHandle;
		mPages = new HashMap<Long, Object>();
	}
	/**
	 * Returns the single cached PDFPage for a native page handle, building and caching it the
	 * first time the handle is seen. The cache is keyed by handle, not by index, so two lookups
	 * that yield the same handle share one object even when pageIndex differs. The new-page flag
	 * only reaches a wrapper built here, and building one resets the flag.
	 */
	private PDFPage getPDFPageFromHandle(int pageIndex, Long pageHandle) {
		synchronized (mPages) {
			Object pageObject = mPages.get(pageHandle);
			PDFPage page = (PDFPage)pageObject;
			if (page == null)
			{
				page = new PDFPage(this, pageHandle, pageIndex);
				if (isPageNewCreated) {
					page.isNewCreated = true;
					isPageNewCreated = false;
				}
				mPages.put(pageHandle, page);
			}
			return page;
		}
	}
	private void removePageFromHash(PDFPage page) {
		// A null page is ignored. Removal is keyed by the page's current handle, so it has to run
		// while that handle is still set.
		synchronized (mPages) {
			if (page != null)
			{
				mPages.remove(page.getHandle());
			}
		}
	}
	/**
	 * Resets every cached page wrapper and the form wrapper. Pages marked as newly created are
	 * dropped from the cache after being emptied. Other pages stay cached, so a later getPage on
	 * the same handle returns the same, already emptied object. PDFForm.empty is reached through
	 * reflection with setAccessible, so any reflective failure is only printed and the form stays
	 * cached.
	 */
	private void empty() {
		synchronized (mPages) {
			if (null != mPages && !mPages.isEmpty())
			{
				Iterator<Long> iter = mPages.keySet().iterator(); 
				while(iter.hasNext()) 
				{ 
					// This cast holds because getPDFPageFromHandle is the only place in this class
					// that adds to mPages, and it stores PDFPage values.
					PDFPage page = (PDFPage) mPages.get(iter.next());
					page.empty();
					if (page.isNewCreated)
					{
						page.isNewCreated = false;
						// remove through the iterator so the ongoing iteration stays valid
						iter.remove();
					}
				}
			}
		}
		
		// This runs outside the mPages lock, which does not guard mForm.
		if (null != mForm)
		{
			try {
				Method m = PDFForm.class.getDeclaredMethod("empty");
				m.setAccessible(true);
				try {
					m.invoke(mForm);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				m.setAccessible(false);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Create a new PDF document instance.
	 * 
	 * @return a <code>PDFDocument</code> object indicating the created new PDF document instance 
	 * @throws PDFException A PDFException indicating error code of this method if any.
	 */
	public static PDFDocument create() throws PDFException {
		Long rawDocHandle = new Long(0);
		int error = Na_create(rawDocHandle);
		if (error != 0)
		{
			throw new PDFException(error);
		}
		
		return new PDFDocument(rawDocHandle);
	}
	
	/**
	 * Get document handle of PDFDocument.
	 * @return long, indicates document handle
	 */
	public long getHandle() {
		return documentHandle;
	}
	
	/**
	 * Open a PDF document.
	 * @param fileHandler A FileHandler instance
	 * @param password A String object indicating the user password of this
	 *            <code>PDFDocument</code>. The password encoding is UTF-8. If there is no user password but the document is password protected, shall pass null when call this method.
	 * @return a <code>PDFDocument</code> object indicating the document stored on disk
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#NOTFOUND NOTFOUND} if both owner password and user password are different with the input password
	 */
	public static PDFDocument open(FileHandler fileHandler, byte[] password) throws PDFException {
		if (null == fileHandler || 0 == fileHandler.getHandle()) {
			throw new PDFException(-9);
		}
		
		// The mode is read inline rather than through getFileMode, because this method is static
		// and getFileMode is an instance method. The fallback here is 2, not -1, so any failure to
		// read the mode ends in the refusal below.
		int fileMode = 2;
		try {
			Method m = FileHandler.class.getDeclaredMethod("getFileMode");
			m.setAccessible(true);
			try {
				fileMode = (Integer) m.invoke(fileHandler);
			} catch (IllegalArgumentException e) {
				fileMode = 2;
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				fileMode = 2;
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				fileMode = 2;
				e.printStackTrace();
			}
			m.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			fileMode = 2;
			e.printStackTrace();
		}
		
		// Handlers whose mode reads 2, and handlers whose mode could not be read at all, are
		// refused with -9 before the native open.
		if (2 == fileMode) {
			throw new PDFException(-9);
		}
		
		Long rawDocHandle = new Long(0);
		int error = Na_open(fileHandler.getHandle(), password, rawDocHandle);
		if (error != 0)
		{
			throw new PDFException(error);
		}
		
		return new PDFDocument(rawDocHandle);
	}
	
	/**
	 * Open a PDF document with a flag.
	 * @param fileHandler A FileHandler object. Depending on the second parameter, the file handler could be either of type {@link FileHandler#FILEMODE_READONLY FileHandler.FILEMODE_READONLY} or type {@link FileHandler#FILEMODE_READWRITE FileHandler.FILEMODE_READWRITE}.
	 * @param password A byte array indicating the user password of this
	 *            <code>PDFDocument</code> object. The password encoding is UTF-8. If there is no user password but the document is password protected, should pass null.
	 * @param loadflag The load flag. This parameter must be 0 or the following value:<br>
	 *          {@link #LOADFLAG_NOSTREAMCACHES LOADFLAG_NOSTREAMCACHES = 0x01}
	 * @return a <code>PDFDocument</code> object indicating the document stored on disk
	 * @throws PDFException Throw a PDFException when:</br>
	 *             {@link PDFError#NOTFOUND NOTFOUND} if both owner password and user password are different with the input password
	 */
	public static PDFDocument open(FileHandler fileHandler, byte[] password, int loadflag) throws PDFException {
		// loadflag may only be 0 or LOADFLAG_NOSTREAMCACHES (1). Any other value, including other
		// single bits such as 2, is refused before the file mode is read.
		if (null == fileHandler || 0 == fileHandler.getHandle() || loadflag < 0 || loadflag > LOADFLAG_NOSTREAMCACHES) {
			throw new PDFException(-9);
		}
		
		// This is the same inline mode read as in the two-argument open, with the same fallback of
		// 2, which turns a reflection failure into a refusal.
		int fileMode = 2;
		try {
			Method m = FileHandler.class.getDeclaredMethod("getFileMode");
			m.setAccessible(true);
			try {
				fileMode = (Integer) m.invoke(fileHandler);
			} catch (IllegalArgumentException e) {
				fileMode = 2;
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				fileMode = 2;
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				fileMode = 2;
				e.printStackTrace();
			}
			m.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			fileMode = 2;
			e.printStackTrace();
		}
		
		if (2 == fileMode) {
			throw new PDFException(-9);
		}
		
		Long handle = new Long(0);
		int error = Na_openWithFlag(fileHandler.getHandle(), password, loadflag, handle);
		if (error != 0)
		{
			throw new PDFException(error);
		}
		
		return new PDFDocument(handle);
	}
	
	/**
	 * Reopen the current document using the original file path and a new password.
	 * @param fileHandler The file handler, which must be the same as the one used
	 *            for opening the current document, cannot be null or empty.
	 * @param password A byte array indicating the user password of this
	 *            <code>PDFDocument</code> object. The password encoding is UTF-8. If there is no user password but the document is password protected, should pass null.
	 * @throws PDFException Throw a PDFException when:</br>
	 *             {@link PDFError#NOTFOUND NOTFOUND} if both owner password and user password are different with the input password
	 */
	public void reopen(FileHandler fileHandler, byte[] password) throws PDFException {
		if (documentHandle == 0) {
			throw new PDFException(9999);
		}
		
		if (null == fileHandler || 0 == fileHandler.getHandle()) {
			throw new PDFException(-9);
		}
		
		// This goes through getFileMode, whose fallback is -1. Unlike in open, a handler whose
		// mode cannot be read passes this check and reaches the native reopen.
		int fileMode = getFileMode(fileHandler);
		if (2 == fileMode) {
			throw new PDFException(-9);
		}
		
		int error = Na_reopen(documentHandle, fileHandler.getHandle(), password);
		if (error != 0)
		{
			throw new PDFException(error);
		}
	}

	/**
	 * Close document.
	 * @return void
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public void close() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		// documentHandle is cleared only after a successful native close. On failure it stays set,
		// so close can be called again. Once it is zero, the instance methods that check it throw
		// 9999, except getAreaType, which throws -9.
		int error = Na_close(documentHandle);
		if (error != 0)
		{
			throw new PDFException(error);
		}
		
		documentHandle = 0;
	}
	
	/**
	 * Get a page of the document.
	 * @param pageIndex The 0-based index of the page.
	 * @return a <code>PDFPage</code> object if operation succeeds, otherwise <code>null</code>
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public PDFPage getPage(int pageIndex) throws PDFException {
		PDFPage page = null;
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// A negative index returns null without a native call. A -14 status also yields null; any
		// other nonzero status is thrown.
		if (pageIndex >= 0)
		{
			Long pageHandle = new Long(0);
			int error = Na_getPage(documentHandle, pageIndex, pageHandle);
			if (error != 0 && error != -14) {
				throw new PDFException(error);
			}

			if (error != -14)
				page = getPDFPageFromHandle(pageIndex, pageHandle);
		}
		
		return page;
	}
	
	/**
	 * Get the number of pages of document.
	 * @return int, indicates the number of pages of document
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public int countPages() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer count = new Integer(0);
		int error = Na_countPages(documentHandle, count);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return count;
	}
	
	/**
	 * Close a page of the document.
	 * @param page A <code>PDFPage</code> object indicating the page to close,
	 *            shall be returned by {@link PDFDocument#getPage(int)  PDFDocument.getPage()}, {@link PDFDocument#createPage(int)  PDFDocument.createPage()}.
	 * @return void
	 * @throws PDFException Throw a PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle or page instance
	 */
	public void closePage(PDFPage page) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		if (null == page || 0 == page.getHandle())
		{
			throw new PDFException(-9);
		}
		
		// If the native close fails, the exception leaves the cache entry and the handle
		// untouched.
		int error = Na_closePage(page.getHandle());
		if (error != 0)
		{
			throw new PDFException(error);
		}
		
		// Drop the cache entry before zeroing the handle. removePageFromHash looks the entry up by
		// page.getHandle(), so after setHandle(0) it would look up key 0 and leave this wrapper
		// cached under its old handle.
		removePageFromHash(page);
		
		// With a zero handle, later closePage or deletePage calls on this object fail the
		// parameter check with -9.
		page.setHandle(0);
	}
	
	/**
	 * Get the password type of document.
	 * @return int, indicates the password type of document. This method will return one of the following values:</br>
	 *         {@link #PASSWORDTYPE_NOPASSWORD PASSWORDTYPE_NOPASSWORD = 0x0000}</br>{@link #PASSWORDTYPE_USERPASSWORD PASSWORDTYPE_USERPASSWORD = 0x0001}</br>
	 *         {@link #PASSWORDTYPE_OWNERPASSWORD PASSWORDTYPE_OWNERPASSWORD = 0x0002}</br>
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public int getPasswordType() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer passwordType = new Integer(0);
		int error = Na_getPasswordType(documentHandle, passwordType);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return passwordType;
	}
	
	/**
	 * Get the encryption type of document.
	 * @return int, indicates the encryption type of document. This method will return one of the following values:</br>
	 *         {@link #ENCRYPTTYPE_NOENCRYPT ENCRYPTTYPE_NOENCRYPT = 0x0000}</br>{@link #ENCRYPTTYPE_PASSWORD ENCRYPTTYPE_PASSWORD = 0x0001}</br>
	 *         {@link #ENCRYPTTYPE_CERTIFICATE ENCRYPTTYPE_CERTIFICATE = 0x0002}</br>
	 *         {@link #ENCRYPTTYPE_FOXITDRM ENCRYPTTYPE_FOXITDRM = 0x0003}</br>
	 *         {@link #ENCRYPTTYPE_CUSTOM ENCRYPTTYPE_CUSTOM = 0x0004}
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public int getEncryptionType() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer encryptionType = new Integer(0);
		int error = Na_getEncryptionType(documentHandle, encryptionType);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return encryptionType;
	}
	
	/**
	 * Get user permissions of document.
	 * @return int, indicates user permissions of document. The method will return one or more of the following values:</br>
	 *         {@link #PERMISSION_PRINT PERMISSION_PRINT = 0x0004}</br><br>
	 *         {@link #PERMISSION_MODIFY PERMISSION_MODIFY = 0x0008}</br><br>
	 *         {@link #PERMISSION_EXTRACT PERMISSION_EXTRACT = 0x0010}</br><br>
	 *         {@link #PERMISSION_ANNOTFORM PERMISSION_ANNOTFORM = 0x0020}</br><br>
	 *         {@link #PERMISSION_FILLFORM PERMISSION_FILLFORM = 0x0100}</br><br>
	 *         {@link #PERMISSION_EXTRACTACCESS PERMISSION_EXTRACTACCESS = 0x0200}</br><br>
	 *         {@link #PERMISSION_ASSEMBLE PERMISSION_ASSEMBLE = 0x0400}</br><br>
	 *         {@link #PERMISSION_PRINT_HIGH PERMISSION_PRINT_HIGH = 0x0800}
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public int getUserPermissions() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer userPermissions = new Integer(0);
		int error = Na_getUserPermissions(documentHandle, userPermissions);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return userPermissions;
	}
	
	/**
	 * Get the display mode of document.
	 * @return int, indicates the display mode of document. This method will return one of the following values:</br>
	 *         {@link #DISPLAYMODE_USENONE DISPLAYMODE_USENONE = 0x0000}</br>{@link #DISPLAYMODE_USEOUTLINES DISPLAYMODE_USEOUTLINES = 0x0001}</br>
	 *         {@link #DISPLAYMODE_USETHUMBS DISPLAYMODE_USETHUMBS = 0x0002}</br>{@link #DISPLAYMODE_FULLSCREEN DISPLAYMODE_FULLSCREEN = 0x0003}</br>
	 *         {@link #DISPLAYMODE_USEOC DISPLAYMODE_USEOC = 0x0004}</br>{@link #DISPLAYMODE_USEATTACHMENTS DISPLAYMODE_USEATTACHMENTS = 0x0005}</br>
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public int getDisplayMode() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer displayMode = new Integer(0);
		int error = Na_getDisplayMode(documentHandle, displayMode);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return displayMode;
	}
	
	/**
	 * Get the version of document.
	 * @return int, indicates the PDF file version of document, 15 is for version 1.5, 16 for version 1.6 etc.
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public int getFileVersion() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer version = new Integer(0);
		int error = Na_getFileVersion(documentHandle, version);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return version;
	}
	
	/**
	 * Get the reading direction of document.
	 * @return int, indicates the reading direction of document. This method will return one of the following values:</br>
	 *         {@link #READDIRECT_L2R READDIRECT_L2R = 0x0000}</br>{@link #READDIRECT_R2L READDIRECT_R2L = 0x0001}
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public int getReadingDirection() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer dir = new Integer(0);
		int error = Na_getReadingDirection(documentHandle, dir);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return dir;
	}
	
	/**
	 * Get the print scale values of document.
	 * @return a <code>String</code> object indicating the "PrintScale" value in print settings dictionary of document
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public String getPrintScale() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// The native call returns the string and reports its status through this box.
		Integer error = new Integer(0);
		String str = Na_getPrintScale(documentHandle, error);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return str;
	}
	
	/**
	 * Get the print scale copies of document.
	 * @return int, indicates the "Duplex" value in print settings dictionary of document
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public int getPrintCopies() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer copies = new Integer(0);
		int error = Na_getPrintCopies(documentHandle, copies);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return copies;
	}
	
	/**
	 * Get the encryption filter of document.
	 * @return a <code>String</code> object, indicates encryption filter in document. This method usually returns values
	 *         "Zaltero PhantomPDF" or "Adobe.PPKLite"
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public String getEncryptionFilter() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer error = new Integer(0);
		String str = Na_getEncryptionFilter(documentHandle, error);
		// -14 is not thrown; the string is returned exactly as the native call gave it.
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}
		
		return str;
	}
	
	/**
	 * Get the encryption sub-filter of document. This method usually returns values
	 *         "adbe.pkcs7.detached" or "adbe.pkcs7.s5"
	 * @return a <code>String</code> object indicating encryption sub-filter in document
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public String getEncryptionSubFilter() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer error = new Integer(0);
		String str = Na_getEncryptionSubFilter(documentHandle, error);
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}
		
		return str;
	}
	
	/**
	 * Get the specified encrypted dictionary information of document.
	 * @param szKey A <code>String</code> object indicating the name of an object key object in encrypted dictionary.
	 * @return a <code>String</code> object indicating the specified encrypted dictionary information of document
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} "szKey" cannot be null or empty 
	 */
	public String getEncryptionParam(String szKey) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// A key made only of whitespace counts as empty and is refused with -9. A non-blank key is
		// passed on untrimmed, so " Filter" and "Filter" are different keys.
		if (null == szKey || szKey.trim().length() < 1)
		{
			throw new PDFException(-9);
		}
		
		Integer error = new Integer(0);
		String str = Na_getEncryptionParam(documentHandle, szKey, error);
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}
		
		return str;
	}
	
	/**
	 * Get encryption parameters of document.
	 * @return A EncryptionParams object indicating encryption parameters of document. If there is no encryption for the document, this method will return null
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public EncryptionParams getEncryptionParams() throws PDFException {
		// Returns null for an unencrypted document without building anything. Otherwise the object
		// comes from the static EncryptionParams.create(PDFDocument, int) factory through
		// reflection. Any failure there surfaces as PDFException(-1), with the cause only printed,
		// and that includes an exception thrown inside the factory.
		if (0 == documentHandle) {
			throw new PDFException(9999);
		}
		
		EncryptionParams encryptionParams = null;
		int encryptType = ENCRYPTTYPE_NOENCRYPT;
		Integer encType = new Integer(0);
		int error = Na_getEncryptionType(documentHandle, encType);
		if (error != 0)
		{
			throw new PDFException(error);
		}
		
		encryptType = encType.intValue();
		if(ENCRYPTTYPE_NOENCRYPT != encryptType) {
			try {
				Method m = EncryptionParams.class.getDeclaredMethod("create", PDFDocument.class, int.class);
				m.setAccessible(true);
				// The receiver is null because create is static, and reflection unboxes encType
				// into the int parameter.
				encryptionParams = (EncryptionParams) m.invoke(null, this, encType);
				m.setAccessible(false);
			} catch (Exception e) {
				e.printStackTrace();
				throw new PDFException(-1);
			}
		}

		return encryptionParams;
	}
	
	/**
	 * Get the wrapper data of document embedded in a wrapper file converted from another format type, e.g. by calling 
	 * {@link PDFDocument#saveAsWrapperFile(FileHandler, PDFWrapperData, int, String) PDFDocument.saveAsWrapperFile()}.
	 * @return a <code>PDFWrapperData</code> object indicating inner wrapper data of input encrypted document. If the input document not a wrapper, this method will return null
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public PDFWrapperData getWrapperData() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// A fresh PDFWrapperData is handed to the native call to be filled. A -14 status replaces
		// it with null below.
		PDFWrapperData wrapper_data = new PDFWrapperData();
		int error = Na_getWrapperData(documentHandle, wrapper_data);
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}
		
		if (error == -14)
		{
			wrapper_data = null;
		}
		
		return wrapper_data;
	}
	
	/**
	 * Get the wrapper offset of document. Suppose a wrapper file has a header that was not the original document, this attribute will
	 * return the offset from the beginning of the file to the end of the header. Otherwise, it will return zero.
	 * @return a long value indicating the wrapper offset of document. If the current document is not a wrapper, the method will return 0
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public long getWrapperOffset() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// On -14 the box keeps its initial 0, which is the documented value for a document that is
		// not a wrapper.
		Long wrapper_offset = new Long(0);
		int error = Na_getWrapperOffset(documentHandle, wrapper_offset);
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}
		
		return wrapper_offset;
	}
	
	/**
	 * Check if document is a wrapper.
	 * @return boolean, true means this document is a wrapper, otherwise not
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public boolean isWrapper() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Boolean isWrapper = new Boolean(false);
		int error = Na_isWrapper(documentHandle, isWrapper);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return isWrapper;
	}
	
	/**
	 * Create a bookmark iterator of the document.
	 * @return a <code>PDFBookmarkIterator</code> object indicating created bookmark iterator
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public PDFBookmarkIterator createBookmarkIterator() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Long iter = new Long(0);
		int error = Na_createBookmarkIterator(documentHandle, iter);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return new PDFBookmarkIterator(this, iter);
	}
	
	/**
	 * Get the metadata of the document.
	 * @return a <code>PDFMetadata</code> object indicating the metadata
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public PDFMetadata getMetadata() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// There is no native call here; only the handle check runs before the metadata object is
		// built around this document.
		return new PDFMetadata(this);
	}
	
	/**
	 * Determine whether document has been modified or not.
	 * @return boolean, true means the document has been modified, otherwise not
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public boolean isModified() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Boolean modified = new Boolean(false);
		int error = Na_isModified(documentHandle, modified);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return modified;
	}
	
	/**
	 * Given a 0-based page index, retrieve its corresponding page label.
	 * @param pageIndex The 0-based page index, starting from 0.
	 * @return a <code>String</code> object indicating The page label corresponding to the given page index, or empty string if no such page index was found
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} "pageIndex" should be nonnegative
	 */
	public String pageIndexToPageLabel(int pageIndex) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		if (pageIndex < 0)
		{
			throw new PDFException(-9);
		}
		
		// The status box starts at -1, so if the native call never writes it, the method throws
		// instead of returning a label.
		Integer error = new Integer(-1);
		String str = Na_pageIndexToPageLabel(documentHandle, pageIndex, error);
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}
		
		return str;
	}
	
	/**
	 * Given a page label, retrieve its corresponding page index.
	 * @param enumAlphaNumerals true means when true page label string representing a roman or alphabetic numeral 
	 *                is enumerated to obtain page's page index. For example, giving page label as "xi", and return the correct page index.
	 *         If this flag is false, the above calculation cannot be done any more.
	 * @param pageRuntimeIdString A String object indicating the page label string whose page index is to be retrieved. 
	 *                The method searches for this object in the document's page tree.
	 * @return a <code>int</code> object indicating the page index corresponding to the given page label.
	 *         If the page index could not be found, this method will return -1
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} "pageLabel" cannot be null or empty 
	 */
	public int pageLabelToPageIndex(boolean enumAlphaNumerals, String pageRuntimeIdString) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		if (null == pageRuntimeIdString || pageRuntimeIdString.trim().length() == 0)
		{
			throw new PDFException(-9);
		}
		
		// The box starts at -1, the documented not-found value, so that is what comes back if the
		// call returns -14 without writing it.
		Integer pageIndex = new Integer(-1);
		int error = Na_pageLabelToPageIndex(documentHandle, pageRuntimeIdString, enumAlphaNumerals, pageIndex);
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}
		
		return pageIndex;
	}
	
	/**
	 * Check if the given user interface element is visible.
	 * @param szKey A String object indicating the type of user interface element, Currently available string values are:</br></br>
	 *         	<b>"HideWindowUI"</b> Flag specifying whether to hide user interface elements in the document's window (such as scroll bars and navigation controls), leaving only the document's contents displayed</br>
	 *			<b>"HideMenubar"</b> Flag specifying whether to hide the menu bar when the document's window is active</br>
	 *			<b>"HideToolbar"</b> Flag specifying whether to hide the tool bar when the document's window is active</br>
	 *			<b>"HideMenubar"</b> Flag specifying whether to hide the menu bar when the document's window is active
	 * @return boolean, true means visible, otherwise not
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} "szKey" cannot be null or empty 
	 */
	public boolean getUIVisibility(String szKey) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		if (null == szKey || szKey.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		Boolean show = new Boolean(false);
		int error = Na_getUIVisibility(documentHandle, szKey, show);
		// -14 is not thrown. If the native call leaves the box unwritten, the initial false is
		// returned.
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}
		
		return show;
	}
	
	/**
	 * Get the area type of document.
	 * @param szKey A String object indicating the type name of area. Currently available string values are:</br></br>
	 *			"BleedBox"  Indicates bleed-box</br>
	 *			"CropBox"   Indicates crop-box</br>
	 *			"MediaBox"  Indicates media-box</br>
	 *			"TrimBox"   Indicates trim-box</br>
	 * @return int, indicates the type of document's area. This method will return one of the following values:</br>
	 *         {@link PDFPage#AREATYPE_BLEEDBOX AREATYPE_BLEEDBOX = 0x0000}</br>
	 *         {@link PDFPage#AREATYPE_CROPBOX AREATYPE_CROPBOX = 0x0001}</br>
	 *         {@link PDFPage#AREATYPE_MEDIABOX AREATYPE_MEDIABOX = 0x0002}</br>
	 *         {@link PDFPage#AREATYPE_TRIMBOX AREATYPE_TRIMBOX = 0x0003}</br>
	 *         {@link PDFPage#AREATYPE_INVALID AREATYPE_INVALID = 0x0004}</br>
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#PARAM PARAM} Params are invalid or the document handle is unavailable</br>
	 *             {@link PDFError#NOTFOUND NOTFOUND} if no such area with this type name was found, or param is not a valid area type name
	 */
	public int getAreaType(String szKey) throws PDFException {
		// A closed document is reported with -9 here, not with the 9999 used by the other instance
		// methods.
		if (0 == documentHandle) {
			throw new PDFException(-9);
		}
		
		if (null == szKey || szKey.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		// The box starts at -1, so a -14 status that leaves it unwritten returns -1.
		Integer type = new Integer(-1);
		int error = Na_getAreaType(documentHandle, szKey, type);
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}
		
		return type;
	}
	
	/**
	 * Get the page mode returned to when exiting full screen mode.
	 * @return int, indicates the page mode returned to when exiting full screen mode. This method will return one of the following values:</br>
	 *         {@link #DISPLAYMODE_USENONE(int) DISPLAYMODE_USENONE = 0x0000} Neither document outline nor thumbnail images visible</br>
	 *         {@link #DISPLAYMODE_USEOUTLINES(int) DISPLAYMODE_USEOUTLINES = 0x0001} Document outline visible</br>
	 *         {@link #DISPLAYMODE_USETHUMBS(int) DISPLAYMODE_USETHUMBS = 0x0002} Thumbnail images visible</br>
	 *         {@link #DISPLAYMODE_USEOC(int) DISPLAYMODE_USEOC = 0x0004}</br>
	 *         {@link #DISPLAYMODE_USEATTACHMENTS(int) DISPLAYMODE_USEATTACHMENTS = 0x0005}</br>
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public int getNonFullScreenPageMode() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Integer mode = new Integer(-1);
		int error = Na_getNonFullScreenPageMode(documentHandle, mode);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return mode;
	}
	
	/**
	 * Load the attachments of document.
	 * @return a <code>PDFAttachments</code> object indicating attachment list of the document
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public PDFAttachments loadAttachments() throws PDFException {
		if (0 == documentHandle) {
			throw new PDFException(9999);
		}
		
		Long attachments = new Long(0);
		int error = Na_loadAttachments(documentHandle, attachments);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		// The attachments object is linked back to this document after construction.
		PDFAttachments a = new PDFAttachments(attachments);
		a.setDocument(this);
		return a;
	}
	
	/**
	 * Create a form for the document. If the document already holds a form, that form is returned.
	 * @return a <code>PDFForm</code> object indicating Created form
	 * @throws PDFException Throw a PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public PDFForm createForm() throws PDFException {
		if (0 == documentHandle) {
			throw new PDFException(9999);
		}
		
		// A form wrapper that is already cached is returned as is, without a native call.
		if (null != mForm)
		{
			return mForm;
		}
		
		Long formHandle = new Long(0);
	
		int error = Na_createForm(documentHandle, formHandle);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		// The wrapper comes from the static PDFForm.getForm(PDFDocument, long) factory through
		// reflection. If that fails, the exception is only printed and mForm stays null, so this
		// method returns null even though the native call reported success.
		try {
			Class[] types = {PDFDocument.class, long.class};
			Method m = PDFForm.class.getDeclaredMethod("getForm", types);
			m.setAccessible(true);
			Object[] params = {this, formHandle};
			mForm = (PDFForm) m.invoke(PDFForm.class, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mForm;
	}
	
	/**
	 * Load form for the document.
	 * @return a <code>PDFForm</code> object indicating Form of document. It could be empty
	 * @throws PDFException Throw a PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public PDFForm loadForm() throws PDFException {
		if (0 == documentHandle) {
			throw new PDFException(9999);
		}
		
		if (null != mForm)
		{
			return mForm;
		}
		
		Long src_form = new Long(0);
		int error = Na_loadForm(documentHandle, src_form);
		// -14 returns null without caching anything, so a later call asks the native layer again.
		if (error == -14) {
			return null;
		}
		
		if (error != 0) {
			throw new PDFException(error);
		}
		
		try {
			Class[] types = {PDFDocument.class, long.class};
			Method m = PDFForm.class.getDeclaredMethod("getForm", types);
			m.setAccessible(true);
			Object[] params = {this, src_form};
			mForm = (PDFForm) m.invoke(PDFForm.class, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return mForm;
	}
	
	/**
	 * Check if document has a form.
	 * @return boolean, true means document has a form, otherwise not.
	 * @throws PDFException Throw a PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public boolean hasForm() throws PDFException {
		if (0 == documentHandle) {
			throw new PDFException(9999);
		}
		
		Boolean existed = new Boolean(false);
		int error = Na_hasForm(documentHandle, existed);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return existed;
	}
	
	/**
	 * Release the form handle in document.
	 * None cache data of the form may was referenced after "Release".
	 * @return void
	 * @throws PDFException Throw a PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle or form is not created
	 */
	public void releaseForm() throws PDFException {
		// Having no cached form is reported with the same 9999 code as a closed document.
		if (0 == documentHandle ||
			null == mForm) {
			throw new PDFException(9999);
		}
		
		// The native release runs first. If it fails, the exception leaves the wrapper cached and
		// unchanged.
		int error = Na_releaseForm(mForm.getHandle());
		if (error != 0) {
			throw new PDFException(error);
		}
		
		// After that, the wrapper object itself is reset through its clear method by reflection.
		// Reflective failures are only printed and do not stop the cache from being dropped below.
		try {
			Method m = PDFForm.class.getDeclaredMethod("clear");
			m.setAccessible(true);
			try {
				m.invoke(mForm);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		// Dropping the cached wrapper makes the next createForm or loadForm build a new one.
		mForm = null;
	}
	
	/**
	 * Import specified pages from a source document to current document.
	 * @param currentDoc The document into which pages are imported.
	 * @param overwritePageIndex The start index of page, which is overwritten by the imported pages.
	 * @param srcDoc The source document from which pages are imported.
	 * @param pageRange The range of pages in srcDoc that should be imported.
	 * 			For example, if it is null, all pages in srcDoc will be imported; if it is new int[]{0, 1, 5, 5}, 
	 *            the first, second and sixth page will be imported. Otherwise, the first integer must be smaller than
	 *            the second one, and the third integer must be smaller than the fourth one, so on and so forth.
	 * @param copy_layers The names of the layers to be copied when importing pages, separated by ',' and ';'. Some examples are:
	 *            1."Layer 1;Zaltero Logo;Layer 5"
	 *            2."Layer 1, Layer 3, Layer 5, Layer 6"
	 *            3."Layer 1, Layer 3, Layer 5, Layer 6;Zaltero Logo;Layer 7;Layer 8".
	 *            If null, importing pages shall be carried out without consideration of layers' statuses.
	 * @return a <code>Progress</code> object indicating the process, or null if overwritePageIndex is negative. It should be noted that the source
	 *         document may not change according to this process until the process is finished. If the overwritePageIndex is nonnegative, 
	 *         however, the destination document may change during the process.
	 * @throws PDFException Throw a PDFException when:</br>
	 *             {@link PDFError#PARAM PARAM} a document is unavailable or page_range is invalid
	 */
	public static Progress startImportPages(PDFDocument currentDoc, int overwritePageIndex, PDFDocument srcDoc, int[] pageRange, String copy_layers) throws PDFException {
		if (null == currentDoc || null == srcDoc || 0 == currentDoc.getHandle() || 0 == srcDoc.getHandle()) {
			throw new PDFException(-9);
		}
		
		// pageRange, when given, must hold start/end pairs, which means an even length of at least
		// 2. For example, {0, 1, 5, 5} is two pairs (pages 0 to 1, and page 5 alone), while a
		// length of 3 is refused with -9. null is passed through unchanged.
		if (null != pageRange) {
			if (pageRange.length < 2 || pageRange.length % 2 != 0) {
				throw new PDFException(-9);
			}
		}

		// A negative overwrite index returns null after the argument checks, without calling the
		// native layer.
		if (overwritePageIndex < 0) {
			return null;
		}
		
		Long progressHandle = new Long(0);
		int error = -1;
		// A null copy_layers selects the call without layer handling. Any non-null string, even an
		// empty one, goes to the layer-aware call.
		if (null == copy_layers) {
			error = Na_startImportPages(currentDoc.getHandle(), overwritePageIndex, srcDoc.getHandle(), pageRange, progressHandle);
		} else {
			error = Na_startImportPagesWithLayers(currentDoc.getHandle(), overwritePageIndex, srcDoc.getHandle(), copy_layers, pageRange, progressHandle);
		}
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}
		
		// -14 is not thrown here; it yields null instead of a Progress.
		return error == -14 ? null : new Progress(progressHandle);
	}
	
	/**
	 * Start saving a PDF document to a file.
	 * @param fileHandler A <code>FileHandler</code> object. null or empty is not accepted. 
	 *            The file handler should be of type {@link FileHandler#FILEMODE_WRITETRUNC FileHandler.FILEMODE_WRITETRUNC},
	 *            or {@link FileHandler#FILEMODE_WRITED FileHandler.FILEMODE_WRITED}.
	 * @param params A flag indicating how to save a document. It must be one of the following values:</br> 
	 *            {@link #SAVEFLAG_INCREMENTAL SAVEFLAG_INCREMENTAL = 0x0001} Save a file as incremental format </br> 
	 *            {@link #SAVEFLAG_NOORIGINAL SAVEFLAG_NOORIGINAL = 0x0002} Save a file and discard the original file in cache</br>
	 *            {@link #SAVEFLAG_REMOVESECURITY SAVEFLAG_REMOVESECURITY = 0x0004} Remove security of a PDF file</br> 
	 *            {@link #SAVEFLAG_OBJECTSTREAM SAVEFLAG_OBJECTSTREAM = 0x0008} Use the object streams and cross reference streams to reduce file size</br>
	 *            {@link #SAVEFLAG_LINEARIZED SAVEFLAG_LINEARIZED = 0x0040} Save a linearized file
	 * @return a <code>Progress</code> object indicating saving progress.
	 * @throws PDFException Throw a PDFException when <br>
	 *             {@link PDFException#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFException#PARAM PARAM} Params are invalid</br>
	 *             {@link PDFException#NO_PERMISSION NO_PERMISSION} if the file handler is read-only
	 * 
	 */
	public Progress startSaveToFile(FileHandler fileHandler, int params) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		if (null == fileHandler || 0 == fileHandler.getHandle()) {
			throw new PDFException(-9);
		}
		
		// params must equal exactly one of the five flags, and combinations are refused even
		// though the values are distinct bits. For example, SAVEFLAG_INCREMENTAL |
		// SAVEFLAG_OBJECTSTREAM is 0x0009, which matches none of them and fails with -9.
		if (params != SAVEFLAG_NOORIGINAL &&
			params != SAVEFLAG_INCREMENTAL &&
			params != SAVEFLAG_OBJECTSTREAM &&
			params != SAVEFLAG_REMOVESECURITY &&
			params != SAVEFLAG_LINEARIZED) {
			throw new PDFException(-9);
		}
		
		// A handler whose mode reads 1 is refused with -1. A -1 from a failed reflective read is
		// not refused and goes on to the native save.
		int fileMode = getFileMode(fileHandler);
		if (1 == fileMode) {
			throw new PDFException(-1);
		}
		
		Long progress = new Long(0);
		int error = Na_startSaveToFile(documentHandle, fileHandler.getHandle(), params, progress);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return new Progress(progress);
	}
	
	/**
	 * Save the current document as a wrapper document. This method can either wrap an existing file by inserting data to somewhere in that file, 
	 * or wrap a PDF document into a file of specified file name suffix by inserting data to a position before the PDF document data. So please 
	 * note that the full path of this method will be different from the original path if the wrapper file type differs from PDF. 
	 * By default, there is no enciphered part in the wrapper data. If developers want to do some operations on the wrapper data, they should 
	 * firstly provide their own security handler within which one enciphering method should be implemented. To be noted, if the mark 
	 * of the wrapper data is placed at the end of the document data, then the result of getWrapperData method in this class will be incorrect.
	 * @param fileHandler A <code>FileHandler</code> object for the wrapper file. It cannot be null or empty and shall not be read-only.
	 *            The file handler should be of type {@link FileHandler#FILEMODE_WRITETRUNC FileHandler.FILEMODE_WRITETRUNC}.
	 * @param wrapperData The wrapper data, which can contain developers' specific 
	 *            information. The content of this object cannot be modified by the SDK. 
	 * @param flags A combination of bit flags indicating how to save a document. A one-bit indicates YES; while a zero-bit indicates NO.
	 *            The 0-th bit indicates whether to save a document as an incremental format 
	 *            The 1-st bit indicates whether to discard the original file in cache 
	 *            The 2-nd bit indicates whether to remove security of a PDF file 
	 *            The 3-rd bit indicates whether to use the object streams and cross reference streams to reduce file size Typical values are as follows:
	 *            </br>
	 *            {@link #SAVEFLAG_INCREMENTAL SAVEFLAG_INCREMENTAL = 0x0001} Save a file as incremental format 
	 *            </br> 
	 *            {@link #SAVEFLAG_NOORIGINAL SAVEFLAG_NOORIGINAL = 0x0002} Save a file and discard the original file in cache
	 *            </br> 
	 *            {@link #SAVEFLAG_REMOVESECURITY SAVEFLAG_REMOVESECURITY = 0x0004} Remove security of a PDF file
	 *            </br> 
	 *            {@link #SAVEFLAG_OBJECTSTREAM SAVEFLAG_OBJECTSTREAM = 0x0008} Use the object streams and cross reference streams to reduce file size
	 * @param wrapper_filter Used to specify the filter that encrypt the wrapper, 
	 *             "Standard" represents SDK's default security handler, and "Adobe.PPKLite" represents SDK's default certificate handler, others are developers' specific filters.
	 * @return void
	 * @throws PDFException Throw a PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public void saveAsWrapperFile(FileHandler fileHandler, PDFWrapperData wrapperData, int flags, String wrapper_filter) throws PDFException { 
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		if (null == fileHandler || 0 == fileHandler.getHandle()) {
			throw new PDFException(-9);
		}
		
		int fileMode = getFileMode(fileHandler);
		if (1 == fileMode) {
			throw new PDFException(-1);
		}
		
		// flags and wrapper_filter are passed on unchecked, so combined bits such as 0x0003 reach
		// the native call, unlike in startSaveToFile.
		int error = Na_saveAsWrapperFile(documentHandle, fileHandler.getHandle(), wrapperData, flags, wrapper_filter);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Save the current document as a wrapper document. This method can either wrap an existing file by inserting data to somewhere in that file, 
	 * or wrap a PDF document into a file of specified file name suffix by inserting data to a position before the PDF document data. So please 
	 * note that the full path of this method will be different from the original path if the wrapper file type differs from PDF. 
	 * By default, there is no enciphered part in the wrapper data. If developers want to do some operations on the wrapper data, they should 
	 * firstly provide their own security handler within which one enciphering method should be implemented. To be noted, if the mark 
	 * of the wrapper data is placed at the end of the document data, then the result of getWrapperData method in this class will be incorrect.
	 * @param flags A combination of bit flags indicating how to save a document. A one-bit indicates YES; while a zero-bit indicates NO.
	 *            The 0-th bit indicates whether to save a document as an incremental format 
	 *            The 1-st bit indicates whether to discard the original file in cache 
	 *            The 2-nd bit indicates whether to remove security of a PDF file 
	 *            The 3-rd bit indicates whether to use the object streams and cross reference streams to reduce file size Typical values are as follows:
	 *            </br>
	 *            {@link #SAVEFLAG_INCREMENTAL SAVEFLAG_INCREMENTAL = 0x0001} Save a file as incremental format 
	 *            </br> 
	 *            {@link #SAVEFLAG_NOORIGINAL SAVEFLAG_NOORIGINAL = 0x0002} Save a file and discard the original file in cache
	 *            </br> 
	 *            {@link #SAVEFLAG_REMOVESECURITY SAVEFLAG_REMOVESECURITY = 0x0004} Remove security of a PDF file
	 *            </br> 
	 *            {@link #SAVEFLAG_OBJECTSTREAM SAVEFLAG_OBJECTSTREAM = 0x0008} Use the object streams and cross reference streams to reduce file size</br>
	 * @param headerToStripOff Used to specify how many bytes will be stripped off from the header of an existing wrapper file before it is rewritten by Zaltero SDK. If the
	 *            value is zero, then the entire header will be removed. The value of this parameter shall not be greater than
	 *            the byte length of the header.
	 * @return void
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public void saveAsWrapper(FileHandler fileHandler, PDFWrapperData wrapperData, int flags, byte[] headerToStripOff) throws PDFException { 
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		if (null == fileHandler || 0 == fileHandler.getHandle()) {
			throw new PDFException(-9);
		}
		
		// Mode 1 is refused here as in saveAsWrapperFile. flags and headerToStripOff go to the
		// native call unchecked.
		int fileMode = getFileMode(fileHandler);
		if (1 == fileMode) {
			throw new PDFException(-1);
		}
		
		int error = Na_saveAsWrapperFile_New(documentHandle, fileHandler.getHandle(), wrapperData, flags, headerToStripOff);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Set an action of document.
	 * @param event The event of a document. This parameter must be one of the following values:<br>
	 *          {@link #TRIGGER_DOC_DO TRIGGER_DOC_DO = 0x0000}<br>
	 *          {@link #TRIGGER_DOC_WC TRIGGER_DOC_WC = 0x0001}<br>
	 *          {@link #TRIGGER_DOC_WS TRIGGER_DOC_WS = 0x0002}<br>
	 *          {@link #TRIGGER_DOC_DS TRIGGER_DOC_DS = 0x0003}<br>
	 *          {@link #TRIGGER_DOC_WP TRIGGER_DOC_WP = 0x0004}<br>
	 *          {@link #TRIGGER_DOC_DP TRIGGER_DOC_DP = 0x0005}<br>
	 * @param index The index of the specified action to be replaced within the specified document. This parameter starts from 0.
	 * @param action The action to be set within the specified document.
	 * @return boolean, true means the creation of action succeeded, otherwise not
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} Params are invalid
	 */
	public boolean setAction(int event, int index, PDFAction action) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// event must lie in TRIGGER_DOC_DO..TRIGGER_DOC_DP (0 to 5). Every action method here
		// applies the same range check.
		if (null == action || event < PDFDocument.TRIGGER_DOC_DO || event > PDFDocument.TRIGGER_DOC_DP) {
			throw new PDFException(-9);
		}
		
		boolean has = false;
		// A negative index returns false without a native call, and a -14 status also returns
		// false.
		if (index >= 0) {
			int error = Na_setAction(documentHandle, event, index, action.getHandle());
			if (error != 0 && error != -14) {
				throw new PDFException(error);
			}
			
			if (error != -14) {
				has = true;
			}
		}
		
		return has;
	}
	
	/**
	 * Insert an action of document at specified index.
	 * @param event The event of a document. This parameter must be one of the following values:<br>
	 *          {@link #TRIGGER_DOC_DO TRIGGER_DOC_DO = 0x0000}<br>
	 *          {@link #TRIGGER_DOC_WC TRIGGER_DOC_WC = 0x0001}<br>
	 *          {@link #TRIGGER_DOC_WS TRIGGER_DOC_WS = 0x0002}<br>
	 *          {@link #TRIGGER_DOC_DS TRIGGER_DOC_DS = 0x0003}<br>
	 *          {@link #TRIGGER_DOC_WP TRIGGER_DOC_WP = 0x0004}<br>
	 *          {@link #TRIGGER_DOC_DP TRIGGER_DOC_DP = 0x0005}<br>
	 * @param index The index where the new action will be inerted in the specified document. 
	 *            Through this interface we can insert the action in either way. 
	 *            If index > countActions, the action will be added to the end and set index to countActions+1. If index <= 0,
	 *            the action will be inserted at the beginning of action list and set index to 0
	 * @param action The action to be inserted within the specified document.
	 * @return void
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#PARAM PARAM} event is invalid</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public void insertAction(int event, int index, PDFAction action) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		if (null == action || event < PDFDocument.TRIGGER_DOC_DO || event > PDFDocument.TRIGGER_DOC_DP) {
			throw new PDFException(-9);
		}
		
		// index is not range-checked here, so any int, including a negative one, goes to the
		// native call.
		int error = Na_insertAction(documentHandle, event, index, action.getHandle());
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Remove an action of document by its index.
	 * @param event The event of a document. This parameter must be one of the following values:<br>
	 *          {@link #TRIGGER_DOC_DO TRIGGER_DOC_DO = 0x0000}<br>
	 *          {@link #TRIGGER_DOC_WC TRIGGER_DOC_WC = 0x0001}<br>
	 *          {@link #TRIGGER_DOC_WS TRIGGER_DOC_WS = 0x0002}<br>
	 *          {@link #TRIGGER_DOC_DS TRIGGER_DOC_DS = 0x0003}<br>
	 *          {@link #TRIGGER_DOC_WP TRIGGER_DOC_WP = 0x0004}<br>
	 *          {@link #TRIGGER_DOC_DP TRIGGER_DOC_DP = 0x0005}<br>
	 * @param index The index where the action will be removed from the specified document. 
	 *            If this parameter is nonnegative, the action to be removed is indexed at "index" in the page, where the index of the first action is 0;
	 *            otherwise, there is no removal operation.
	 * @return boolean, true means the removal of action succeeded, otherwise not
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} event is invalid
	 */
	public boolean removeAction(int event, int index) throws PDFException {
		if (documentHandle == 0) {
			throw new PDFException(9999);
		}
		
		if (event < PDFDocument.TRIGGER_DOC_DO || event > PDFDocument.TRIGGER_DOC_DP) {
			throw new PDFException(-9);
		}
		
		boolean removed = false;
		// A negative index returns false without a native call, and -14 also returns false.
		if (index >= 0) {
			int error = Na_removeAction(documentHandle, event, index);
			if (error != 0 && error != -14) {
				throw new PDFException(error);
			}
			
			if (error != -14) {
				removed = true;
			}
		}
		
		return removed;
	}
	
	/**
	 * Remove all actions related with an event.
	 * @param event The event related with actions to be removed. This parameter must be one of the values:<br>
	 *          {@link #TRIGGER_DOC_DO TRIGGER_DOC_DO = 0x0000}<br>
	 *          {@link #TRIGGER_DOC_WC TRIGGER_DOC_WC = 0x0001}<br>
	 *          {@link #TRIGGER_DOC_WS TRIGGER_DOC_WS = 0x0002}<br>
	 *          {@link #TRIGGER_DOC_DS TRIGGER_DOC_DS = 0x0003}<br>
	 *          {@link #TRIGGER_DOC_WP TRIGGER_DOC_WP = 0x0004}<br>
	 *          {@link #TRIGGER_DOC_DP TRIGGER_DOC_DP = 0x0005}<br>
	 * @return boolean, true means the removal of all actions succeeded, otherwise not
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} the specified event is invalid
	 */
	public boolean removeAllActions(int event) throws PDFException {
		if (documentHandle == 0) {
			throw new PDFException(9999);
		}
		
		if (event < PDFDocument.TRIGGER_DOC_DO || event > PDFDocument.TRIGGER_DOC_DP) {
			throw new PDFException(-9);
		}
		
		boolean removed = false;
		int error = Na_removeAllActions(documentHandle, event);
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}
		
		// -14 returns false instead of throwing.
		if (error != -14) {
			removed = true;
		}
		
		return removed;
	}
	
	/**
	 * Set the visibility of user interface element.
	 * @param keyString A String object indicating the type of user interface element, Currently available string values are:</br>
	 * 	       <b>"HideWindowUI"</b> Flag specifying whether to hide user interface elements in the document's window (such as scroll bars and navigation controls), leaving only the document's contents displayed</br> 
	 * 	       <b>"HideMenubar"</b> Flag specifying whether to hide the menu bar when the document's window is active</br>
	 * 	       <b>"HideToolbar"</b> Flag specifying whether to hide the tool bar when the document's window is active</br>
	 * 	       <b>"HideMenubar"</b> Flag specifying whether to hide the menu bar when the document's window is active</br>
	 * @param show True means show, false means hide.
	 * @return void
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} Params are invalid
	 */
	public void setUIVisibility(String keyString, boolean show) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		if (null == keyString || keyString.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		int error = Na_setUIVisibility(documentHandle, keyString, show);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Set the page mode returned to when exiting full screen mode.
	 * @param pageMode The page mode returned to when exiting full screen mode. This parameter must be one of the following values:<br>
	 *          {@link #DISPLAYMODE_USENONE(int) DISPLAYMODE_USENONE = 0x0000} Neither document outline nor thumbnail images visible</br>
	 *          {@link #DISPLAYMODE_USEOUTLINES(int) DISPLAYMODE_USEOUTLINES = 0x0001} Document outline visible</br>
	 *          {@link #DISPLAYMODE_USETHUMBS(int) DISPLAYMODE_USETHUMBS = 0x0002} Thumbnail images visible</br>
	 *          {@link #DISPLAYMODE_USEOC(int) DISPLAYMODE_USEOC = 0x0004}</br>
	 *          {@link #DISPLAYMODE_USEATTACHMENTS(int) DISPLAYMODE_USEATTACHMENTS = 0x0005}</br>
	 * @return void
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} Params are invalid
	 */
	public void setNonFullScreenPageMode(int pageMode) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// pageMode goes to the native call without a range check here.
		int error = Na_setNonFullScreenPageMode(documentHandle, pageMode);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Set the reading direction of document.
	 * @param readingDirection The reading direction of document. This parameter must be one of the following values:<br>
	 *          {@link #READDIRECT_L2R READDIRECT_L2R = 0x0000}<br>
	 *          {@link #READDIRECT_R2L READDIRECT_R2L = 0x0001}<br>
	 * @return void
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} Params are invalid
	 */
	public void setReadingDirection(int readingDirection) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// Only READDIRECT_L2R and READDIRECT_R2L (0 and 1) pass.
		if (readingDirection != PDFDocument.READDIRECT_L2R && 
			PDFDocument.READDIRECT_R2L != readingDirection) {
			throw new PDFException(-9);
		}
		
		int error = Na_setReadingDirection(documentHandle, readingDirection);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Set the area type of document.
	 * @param keyString A String object indicating the name of the target area type. Currently available string values are:</br></br>
	 *     		"BleedBox"  Indicates bleed-box</br>
	 *     		"CropBox"   Indicates crop-box</br>
	 *     		"MediaBox"  Indicates media-box</br>
	 *     		"TrimBox"   Indicates trim-box</br>
	 * @param areaType Area type value to be set. Currently available values are:</br>
     * 		{@link PDFPage#AREATYPE_BLEEDBOX PDFPage.AREATYPE_BLEEDBOX = 0x0000}</br>
     * 		{@link PDFPage#AREATYPE_CROPBOX PDFPage.AREATYPE_CROPBOX = 0x0001}</br>
     * 		{@link PDFPage#AREATYPE_MEDIABOX PDFPage.AREATYPE_MEDIABOX = 0x0002}</br>
     * 		{@link PDFPage#AREATYPE_TRIMBOX PDFPage.AREATYPE_TRIMBOX = 0x0003}</br>
	 * @return void
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} Params are invalid
	 */
	public void setAreaType(String keyString, int areaType) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// areaType is accepted from 0 to 4 inclusive. A blank keyString is refused the same way as
		// null.
		if (null == keyString || keyString.trim().length() == 0 || areaType < 0 || areaType > 4) {
			throw new PDFException(-9);
		}
		
		int error = Na_setAreaType(documentHandle, keyString, areaType);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Set the print scale values of document.
	 * @param printScaleValue A new "PrintScale" value in print setting dictionary of document to be set
	 * @return void
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} Params are invalid
	 */
	public void setPrintScale(String printScaleValue) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		if (null == printScaleValue || printScaleValue.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		int error = Na_setPrintScale(documentHandle, printScaleValue);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Set the print scale copies of document.
	 * @param copies A new "Duplex" value in print setting dictionary of document to be set
	 * @return void
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public void setPrintCopies(int copies) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// copies goes to the native call without a range check here.
		int error = Na_setPrintCopies(documentHandle, copies);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Get the pages associated with the "PrintPageRange" entry in print setting dictionary of document.
	 * 		The "PrintPageRange" is an array of integers that define the page ranges to be printed. Each two entries specifies the
	 * 		starting and ending pages of a page range to be printed. "The page numbers are based on a zero-based indice where 0 represents the first page.
	 * 		For example, the array [19 23 138 140] specifies that, starting from the first page, pages 20 to 24 and pages 139 to 141 shall be printed.
	 * @return an array of page indices associated with the "PrintPageRange" entry; if all pages should be printed, this method will return null.
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public int[] getPrintRanges() throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// -14 is not thrown; the array is returned exactly as the native call gave it.
		Integer error = new Integer(0);
		int[] print_ranges_array = Na_getPrintRanges(documentHandle, error);
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}
		
		return print_ranges_array;
	}
	
	/**
	 * Set the "PrintPageRange" entry in print setting dictionary of document.
	 * @param print_ranges_array The page ranges to be printed, each two entries specifying the starting and ending pages of a range.
	 * 		It cannot be null or empty.
	 * @return void
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} Params are invalid
	 */
	public void setPrintRanges(int[] print_ranges_array) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		// Only null and zero length are checked here; how the entries pair up is left to the
		// native call.
		if (null == print_ranges_array || print_ranges_array.length == 0) {
			throw new PDFException(-9);
		}
		
		int error = Na_setPrintRanges(documentHandle, print_ranges_array);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Create a new page and insert the page at the 0-based index position to the document.
	 * @param pageIndex 0-based页码, 从0开始, 表示在pageIndex之前插入新建的page. 若pageIndex>=pages.count()即大于最后一页, 则新插入页作为最后一页
	 * @return a <code>PDFPage</code> object, indicating the new page
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle or page index is less than 0
	 */
	public PDFPage createPage(int pageIndex) throws PDFException {
		// pageIndex is not checked here; a negative index still reaches the native call.
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		Long pageHandle = new Long(0);
		int error = Na_createPage(documentHandle, pageIndex, pageHandle);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		// Raise the hand-off flag just before wrapping the new handle, so getPDFPageFromHandle
		// marks the wrapper it builds as newly created. It clears the flag once used, so wrappers
		// built later by getPage are not marked.
		isPageNewCreated = true;
		return getPDFPageFromHandle(pageIndex, pageHandle);
	}
	
	/**
	 * Delete a page from a document.
	 * @param page A <code>PDFPage</code> object indicating the page to delete, 
	 *        shall be returned by {@link PDFDocument#getPage(int)  PDFDocument.getPage()}, {@link PDFDocument#createPage(int)  PDFDocument.createPage()}.
	 * @return void Represents no return value
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle or page instance
	 */
	public void deletePage(PDFPage page) throws PDFException {
		if (documentHandle == 0)
		{
			throw new PDFException(9999);
		}
		
		if (null == page || 0 == page.getHandle())
		{
			throw new PDFException(-9);
		}
		
		// The cache entry is removed by the page's handle, which is still set at this point,
		// before the native delete runs.
		removePageFromHash(page);
		
		int error = Na_deletePage(page.getHandle());
		if (error != 0) {
			throw new PDFException(error);
		}
		
		page.setHandle(0);
	}
	
	/**
	 * Get count of actions.
	 * @param event The event of a document, must be one of the following values:<br>
	 *          {@link #TRIGGER_DOC_DO TRIGGER_DOC_DO = 0x0000}<br>
	 *          {@link #TRIGGER_DOC_WC TRIGGER_DOC_WC = 0x0001}<br>
	 *          {@link #TRIGGER_DOC_WS TRIGGER_DOC_WS = 0x0002}<br>
	 *          {@link #TRIGGER_DOC_DS TRIGGER_DOC_DS = 0x0003}<br>
	 *          {@link #TRIGGER_DOC_WP TRIGGER_DOC_WP = 0x0004}<br>
	 *          {@link #TRIGGER_DOC_DP TRIGGER_DOC_DP = 0x0005}<br>
	 * @return int, indicates the count of actions
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#PARAM PARAM} event is invalid</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public int countActions(int event) throws PDFException {
		if (documentHandle == 0) {
			throw new PDFException(9999);
		}
		
		if (event < PDFDocument.TRIGGER_DOC_DO || event > PDFDocument.TRIGGER_DOC_DP) {
			throw new PDFException(-9);
		}
		
		Integer count = new Integer(0);
		int error = Na_countActions(documentHandle, event, count);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return count;
	}
	
	/**
	 * Get an action of document by its index.
	 * @param event The event of a document, must be one of the following values:<br>
	 *          {@link #TRIGGER_DOC_DO TRIGGER_DOC_DO = 0x0000}<br>
	 *          {@link #TRIGGER_DOC_WC TRIGGER_DOC_WC = 0x0001}<br>
	 *          {@link #TRIGGER_DOC_WS TRIGGER_DOC_WS = 0x0002}<br>
	 *          {@link #TRIGGER_DOC_DS TRIGGER_DOC_DS = 0x0003}<br>
	 *          {@link #TRIGGER_DOC_WP TRIGGER_DOC_WP = 0x0004}<br>
	 *          {@link #TRIGGER_DOC_DP TRIGGER_DOC_DP = 0x0005}<br>
	 * @param index The index of the action to retrieve in the specified document.
	 *            If this parameter is nonnegative, the action indexed at "index" in the page will be retrieved, where the index of the first action is 0; 
	 *            otherwise, there is no action to retrieve.
	 * @return a <code>PDFAction</code> object indicating the action retrieved in the document. PDFAction class is the base class of all action types. 
	 *         When an action is retrieved, you can get its type from the value returned by {@link PDFAction#getType()  PDFAction.getType()}. Then according to the type, 
	 *         you can then cast the PDFAction object to sub-classes of PDFAction respectively to access their attributes. If there is no action to retrieve, 
	 *         this method will return null.
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#PARAM PARAM} event is invalid</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public PDFAction getAction(int event, int index) throws PDFException {
		if (documentHandle == 0) {
			throw new PDFException(9999);
		}
		
		if (event < PDFDocument.TRIGGER_DOC_DO || event > PDFDocument.TRIGGER_DOC_DP) {
			throw new PDFException(-9);
		}
		
		PDFAction action = null;
		// A negative index gives null with no native call, and -14 also gives null.
		if (index < 0) {
			action = null;
		} else {
			Long actionHandle = new Long(0);
			int error = Na_getAction(documentHandle, event, index, actionHandle);
			if (error != 0 && error != -14) {
				throw new PDFException(error);
			}
			
			if (error == -14) {
				action = null;
			} else {
				try {
					// The typed action comes from the static PDFAction.getAction(long) factory
					// through reflection. Failures are printed and produce null, which looks the
					// same as having no action at that index.
					Method m = PDFAction.class.getDeclaredMethod("getAction", long.class);
					m.setAccessible(true);
					try {
						action = (PDFAction) m.invoke(null, actionHandle);
					} catch (IllegalArgumentException e) {
						action = null;
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						action = null;
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						action = null;
						e.printStackTrace();
					}
					m.setAccessible(false);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					action = null;
					e.printStackTrace();
				}
			}
		}
		
		return action;
	}
	
	/**
	 * Initiate JavaScript processing of the document.
	 * @return void
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public void initiateJavaScript() throws PDFException {
		if (documentHandle == 0) {
			throw new PDFException(9999);
		}
		
		int error = Na_initiateJavaScript(documentHandle);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Execute all JavaScript actions specified by an event related with document.
	 * @param event The event of a document, must be one of the following values:<br>
	 *          {@link #TRIGGER_DOC_DO TRIGGER_DOC_DO = 0x0000}<br>
	 *          {@link #TRIGGER_DOC_WC TRIGGER_DOC_WC = 0x0001}<br>
	 *          {@link #TRIGGER_DOC_WS TRIGGER_DOC_WS = 0x0002}<br>
	 *          {@link #TRIGGER_DOC_DS TRIGGER_DOC_DS = 0x0003}<br>
	 *          {@link #TRIGGER_DOC_WP TRIGGER_DOC_WP = 0x0004}<br>
	 *          {@link #TRIGGER_DOC_DP TRIGGER_DOC_DP = 0x0005}<br>
	 * @return boolean, true means this event has been triggered, otherwise not
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unsupported document handle</br>
	 *             {@link PDFError#PARAM PARAM} event is invalid
	 */
	public boolean doJavaScriptAction(int event) throws PDFException {
		if (documentHandle == 0) {
			throw new PDFException(9999);
		}
		
		if (event < PDFDocument.TRIGGER_DOC_DO || event > PDFDocument.TRIGGER_DOC_DP) {
			throw new PDFException(-9);
		}
		
		int error = Na_doJavaScriptAction(documentHandle, event);
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}
		
		// -14 comes back as false; every other successful call returns true.
		return error == -14 ? false : true;
	}
	
	/**
	 * Export all the annotations of document to a FDF file.
	 * @param full_path A String object indicating the full path of file. The full path cannot be null or empty. It is advised to use UTF-8 encoded path name.
	 * @param fileHandler A FileHandler instance, the fileHandler could be either of type {@link FileHandler#FILEMODE_WRITETRUNC  FileHandler.FILEMODE_WRITETRUNC} 
	 *            or type {@link FileHandler#FILEMODE_WRITED FileHandler.FILEMODE_WRITED}. It shall not be read-only.
	 * @return void
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unsupported document handle or file handler or annot is read only
	 */
	public void exportAnnotsToFDF(String full_path, FileHandler fileHandler) throws PDFException {
		if (documentHandle == 0) {
			throw new PDFException(9999);
		}
		
		if (null == full_path || full_path.trim().length() == 0) {
			throw new PDFException(-9);
		}
		
		if (null == fileHandler || 0 == fileHandler.getHandle()) {
			throw new PDFException(-9);
		}
		
		// Mode 1 is refused with -1. Other values, including -1 from a failed read, pass.
		int fileMode = getFileMode(fileHandler);
		if (1 == fileMode) {
			throw new PDFException(-1);
		}
		
		int error = Na_exportAnnotsToFDF(documentHandle, full_path, fileHandler.getHandle());
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Import all the annotations from a FDF document to document.
	 * @param fileHandler A FileHandler instance, the fileHandler shall be of the type {@link FileHandler#FILEMODE_READONLY  FileHandler.FILEMODE_READONLY}, the whole file data of fileHandler's content
	 *            will be consumed by this method if the fileHandler is a user-defined file reader.
	 * @return void
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unsupported document handle or source annots error
	 */
	public void importAnnotsFromFDF(FileHandler fileHandler) throws PDFException {
		if (documentHandle == 0) {
			throw new PDFException(9999);
		}
		
		if (null == fileHandler || 0 == fileHandler.getHandle()) {
			throw new PDFException(-9);
		}
		
		int fileMode = getFileMode(fileHandler);
		// The mode must be exactly 1. Any other value is refused with -1, including the -1 that a
		// failed reflective read returns.
		if (1 != fileMode) {
			throw new PDFException(-1);
		}
		
		int error = Na_importAnnotsFromFDF(documentHandle, fileHandler.getHandle());
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Get count of signatures.
	 * @return int, Indicates count of signatures
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unsupported document handle
	 */
	public int countSignatures() throws PDFException {
		if (0 == documentHandle) {
			throw new PDFException(9999);
		}
		
		Integer count = new Integer(0);
		int error = Na_countSignatures(documentHandle, count);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		return count;
	}
	
	/**
	 * Retrieve a signature from a document by its index.
	 * @param index The signature index, which must be in the range of [0, countSignatures)
	 * @return a <code>Signature</code> object indicating The signature corresponding to the signature index, or null if there is none
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unsupported document handle or signature is not existed
	 */
	public Signature getSignature(int index) throws PDFException {
		if (0 == documentHandle) {
			throw new PDFException(9999);
		}
		
		Signature sig = null;
		// A negative index returns null without a native call, and -14 also yields null.
		if (index < 0) {
			sig = null;
		} else {
			Long sig_handle = new Long(0);
			int error = Na_getSignature(documentHandle, index, sig_handle);
			if (error != 0) {
				if (-14 != error) {
					throw new PDFException(error);
				}
				
				sig = null;
			} else {
				// A success status with a zero handle is treated as an error (-1) rather than
				// wrapped.
				if (0 == sig_handle) {
					throw new PDFException(-1);
				}
				
				// The Signature is built through its (PDFDocument, long) constructor via
				// reflection. Any failure there is printed and gives null, so the caller cannot
				// tell it from an index with no signature.
				Class[] argTypes = {PDFDocument.class, long.class};
				try {
					Constructor<Signature> contructor = Signature.class.getDeclaredConstructor(argTypes);
					if (null != contructor) {
						contructor.setAccessible(true);
						
						try {
							Object[] argObjects = {this, sig_handle};
							sig = contructor.newInstance(argObjects);
							
							contructor.setAccessible(false);
						} catch (Exception e) {
							sig = null;
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					sig = null;
					e.printStackTrace();
				}
			}
		}
		
		return sig;
	}
	
	/**
	 * Create a layer context for layer info enumeration.
	 * This context can be used to control layer visibility corresponding to viewing state. By default, layers are visible.
	 * @param state Current viewing state. This parameter must be one of the following values:<br>
	 *         {@link LayerContext#VIEW_ALL VIEW_ALL = 0x0000}<br>
	 *         {@link LayerContext#VIEW_DESIGN VIEW_DESIGN = 0x0001}<br>
	 *         {@link LayerContext#VIEW_EXPORT VIEW_EXPORT = 0x0002}<br>
	 *         {@link LayerContext#VIEW_PRINT VIEW_PRINT = 0x0003}<br>
	 * @return a <code>LayerContext</code> object, indicates created layer context
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle
	 */
	public LayerContext createLayerContext(int state) throws PDFException {
		if (documentHandle == 0) {
			throw new PDFException(9999);
		}
		
		// state must lie in 0 to 3, the four VIEW_ values listed above.
		if (state < 0 || state > 3) {
			throw new PDFException(-9);
		}
		
		Long context = new Long(0);
		int error = Na_createLayerContext(documentHandle, state, context);
		if (error != 0) {
			throw new PDFException(error);
		}
		
		// The constructor is looked up as (long, PDFDocument), in that order. If the LayerContext
		// constructor's signature changes, this shows up at run time as NoSuchMethodException and
		// a null return, not as a compile error.
		Class[] argTypes = {long.class, PDFDocument.class};
		LayerContext contextInstance = null;
		try {
			Constructor<LayerContext> contructor = LayerContext.class.getDeclaredConstructor(argTypes);
			contructor.setAccessible(true);
			Object[] argObjects = {context, this};
			try {
				contextInstance = contructor.newInstance(argObjects);
			} catch (IllegalArgumentException e) {
				contextInstance = null;
				e.printStackTrace();
			} catch (InstantiationException e) {
				contextInstance = null;
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				contextInstance = null;
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				contextInstance = null;
				e.printStackTrace();
			}
			
			contructor.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			contextInstance = null;
			e.printStackTrace();
		}
		
		return contextInstance;
	}
	
	/**
	 * Enumerate the layers within the document.
	 * @return a <code>LayerNode</code> object, the layernode can be displayed in a tree view. The clicked node object with long click event 
	 *         when it is a treenode, otherwise we should use the {@link LayerNode#setVisible(boolean)  LayerNode.setVisible()} method, set the specified layer to visible mode or invisible mode.
	 *         If the document has no layers, this method will return null.
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if document layerlist has not been enumerated
	 */
	public LayerNode enumLayers() throws PDFException {
		if (documentHandle == 0) {
			throw new PDFException(9999);
		}

		Long rootState = new Long(0);
		int error = Na_enumLayers(documentHandle, rootState);
		// -14 returns null, which is the documented result for a document without layers.
		if (error == -14) {
			return null;
		}
		
		if (error != 0 && error != -14) {
			throw new PDFException(error);
		}

		// The root node is built through the (long, boolean) constructor with true as the second
		// argument. A changed signature gives null through NoSuchMethodException rather than a
		// compile error.
		Class[] argTypes = {long.class, boolean.class};
		LayerNode root = null;
		try {
			Constructor<LayerNode> contructor = LayerNode.class.getDeclaredConstructor(argTypes);
			contructor.setAccessible(true);
			Object[] argObjects = {rootState, true};
			try {
				root = contructor.newInstance(argObjects);
			} catch (IllegalArgumentException e) {
				root = null;
				e.printStackTrace();
			} catch (InstantiationException e) {
				root = null;
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				root = null;
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				root = null;
				e.printStackTrace();
			}
			
			contructor.setAccessible(false);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			root = null;
			e.printStackTrace();
		}
		
		return root;
	}
	
	/**
	 * Register a security handler. In addition to the internal '''Standard''' security handler and certificate security handle, developers
	 * can register extra custom-defined handler. The '''Standard''' security handler will be used to protect PDF documents with password.
	 * However, developers are still allowed to override this behavior by using this method.
	 * @param filter The name of security handler filter to register.
	 * @param handler The security handler to add. This handler will override existing handler, if any, associated with "filter".
	 *            At present, only one instance of security handler is supported engine-wide, and thus the input object references will be maintained internally by the engine.
	 * @return void
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#PARAM PARAM} if "filter" is null or empty or "handler" is null
	 */
	public static void registerSecurityHandler(String filter, SecurityHandler handler) throws PDFException {
		// filter must be non-blank and handler non-null. The handler is registered engine-wide,
		// not per document.
		if (null == filter || filter.trim().length() == 0 || null == handler) {
			throw new PDFException(-9);
		}
		
		int error = Na_registerSecurityHandler(filter, handler);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Unregister a security handler previously added to the engine.
	 * @param filter The filter name of the security handler to be removed.
	 * @return void
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if could not find the specified handler
	 */
	public static void unregisterSecurityHandler(String filter) throws PDFException {
		// Only null is refused. An empty or blank filter still reaches the native call, unlike in
		// registerSecurityHandler.
		if (null == filter) {
			throw new PDFException(-9);
		}
		
		int error = Na_unregisterSecurityHandler(filter);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Set the certificate security handler for all incoming <code>PDFDocument</code> instances. 
	 * Certificate security handler will be used to handle encryption and decryption of encrypted PDF documents or signed documents.
	 * The default implementation of certificate security handler can do signing on software. 
	 * If developers want to do signing on hardware, they should firstly provide their own security handler within which the signing
	 * method should be implemented, and then call this method before a document is opened or signed.
	 * @param certHandler The certificate handler that will be used by SDK to do decryption and signature. 
	 *            Developers should make sure it is correct and functional.
	 *            This object will be maintained internally by the engine.
	 * @return void
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#PARAM PARAM} if certHandler is null
	 */
	public static void setCertificateHandler(CertificateHandler certHandler) throws PDFException {
		// This is static and engine-wide, so it affects documents opened after the call.
		if (null == certHandler) {
			throw new PDFException(-9);
		}
		
		int error = Na_setCertificateHandler(certHandler);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Set Zaltero DRM handler for all incoming PDFDocument instances.
	 * @param drm_handler The ZalteroDRM handler.
	 * @return void
	 * @throws PDFException Throw PDFException when:</br>
	 *             {@link PDFError#PARAM PARAM} if drm_handler is null
	 */
	public static void setZalteroDRMHandler(ZalteroDRMHandler drm_handler) throws PDFException {
		if (null == drm_handler) {
			throw new PDFException(-9);
		}
		
		int error = Na_setZalteroDRMHandler(drm_handler);
		if (error != 0) {
			throw new PDFException(error);
		}
	}
	
	/**
	 * Start encrypting the document.
	 * @param encryptParam An EncryptionParams object indicating encryption parameters.
	 * @param fileHandler The file handler for storing the encrypted file. The file handler should be of type FileHandler.FILEMODE_WRITETRUNC
	 *            and shall not be read-only.
	 * @param param A flag indicating how to save a document. It must be one of the following values:</br>
	 *            {@link #SAVEFLAG_INCREMENTAL SAVEFLAG_INCREMENTAL = 0x0001} Save a file as incremental format</br> 
	 *            {@link #SAVEFLAG_NOORIGINAL SAVEFLAG_NOORIGINAL = 0x0002} Save a file and discard the original file in cache</br> 
	 *            {@link #SAVEFLAG_OBJECTSTREAM SAVEFLAG_OBJECTSTREAM = 0x0008} Use the object streams and cross reference streams to reduce file size</br>
	 * @return a <code>Progress</code> object indicating encryption progress. The progress result will be one or more of the following values:</br>
	 *         {@link Progress#TOBECONTINUED Progress.TOBECONTINUED = 0x0000}</br>
	 *         {@link Progress#COMPLETED Progress.COMPLETED = 0x0001}</br>
	 *         {@link Progress#FAILED Progress.FAILED = 0x0002}</br>
	 * @throws PDFException Throw PDFException when: </br>
	 *             {@link PDFError#WRONG_STATUS BAD_STATUS} if call this method with unavailable document handle</br>
	 *             {@link PDFError#PARAM PARAM} input param is invalid.
	 */
	public Progress startEncryption(EncryptionParams encryptParam, FileHandler fileHandler, int param) throws PDFException {
		// Order of steps: document handle, arguments, save flag, the parameter self-check, DRM
		// values, file mode, then the native start.
		if(0 == documentHandle) {
			throw new PDFException(9999);
		}

		// A null parameter object and one whose type is ENCRYPTTYPE_NOENCRYPT are both refused
		// with -9, as is a missing or zero file handler.
		if (null == encryptParam ||
			encryptParam.getType() == PDFDocument.ENCRYPTTYPE_NOENCRYPT ||
			null == fileHandler || 0 == fileHandler.getHandle()) {
			throw new PDFException(-9);
		}
		
		// Only three flags are accepted here, each on its own. SAVEFLAG_REMOVESECURITY and
		// SAVEFLAG_LINEARIZED, which startSaveToFile takes, are refused with -9, as is any
		// combination.
		if (param != SAVEFLAG_NOORIGINAL &&
			param != SAVEFLAG_INCREMENTAL &&
			param != SAVEFLAG_OBJECTSTREAM) {
			throw new PDFException(-9);
		}
		
		// checkEncryptionParams is invoked reflectively, and its int result becomes the status
		// checked further down. If it cannot be found or invoked, the call fails with -1 at once.
		int error = 0;
		try {
			Method m = EncryptionParams.class.getDeclaredMethod("checkEncryptionParams");
			m.setAccessible(true);
			error = (Integer) m.invoke(encryptParam);
			m.setAccessible(false);
		} catch (Exception e) {
			error = -1;
			e.printStackTrace();
			throw new PDFException(error);
		}
		
		// For the DRM encryption type, when the self-check passed, the entries of drmParamMap are
		// pushed to the native document, stopping at the first failure, before Na_startEncryption
		// runs below. The field is read through reflection, and a null
		// map pushes nothing. Any reflective failure ends the call with -1.
		if(PDFDocument.ENCRYPTTYPE_FOXITDRM == encryptParam.getType() && 0 == error) {
			try {
				Field f = ZalteroDRMEncryptionParams.class.getDeclaredField("drmParamMap");
				f.setAccessible(true);
				HashMap<String, String> mapDrmParams = (HashMap<String, String>) f.get(encryptParam);
				if(null != mapDrmParams) {
					for(Map.Entry<String, String> entry : mapDrmParams.entrySet()) {
						String key = entry.getKey();
						String value = entry.getValue();
						error = Na_setZalteroDRMEncryptionParamValue(documentHandle, key, value);
						if (0 != error) {
							break;
						}
					}
				}
				f.setAccessible(false);
			} catch (Exception e) {
				e.printStackTrace();
				error = -1;
				throw new PDFException(error);
			}
		}
		
		// A nonzero status from the steps above stops the call here, before the file mode is read
		// and before encryption starts.
		if(0 != error) {
			throw new PDFException(error);	
		}
		
		// Mode 1 is refused. -1 from a failed read passes.
		int fileMode = getFileMode(fileHandler);
		if (1 == fileMode) {
			throw new PDFException(-1);
		}
		
		Long progress = new Long(0);
		int result = Na_startEncryption(documentHandle, encryptParam, fileHandler.getHandle(), param, progress);
		
		if(result != 0) {
			throw new PDFException(result);
		}
		
		return new Progress(progress);
	}

	/**
	 * This inner class contains the wrapper data object.
	 */
	public static class PDFWrapperData
	{
		/** Version of wrapper. */
		public int version = 0;
		/** Type of wrapper. */
		public String type = null;
		/** ApplicationID of wrapper. */
		public String appID = null;
		/** URI of wrapper. */
		public String uri = null;		
		/** Description of wrapper. */
		public String description = null;
	}
}
