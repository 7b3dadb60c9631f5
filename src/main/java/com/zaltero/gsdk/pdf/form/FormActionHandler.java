package com.zaltero.gsdk.pdf.form;

import android.graphics.RectF;

import com.zaltero.gsdk.pdf.PDFDocument;

/**
 * The class representing a form action handler, users should inherit this class and implemented set related interfaces if they want to execute actions such
 * as launch URI, submit form data, reset form etc.
 */
public abstract class FormActionHandler {
	/**
	 * Handler method, the caller will free the resources the form action handler using.
	 * <br/>It is a synchronous operation when calling it.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 */	
	public void release(Object clientData) {
		
	}

	/**
	 * Handler method, used for getting current page index.
	 * <br/>It is a synchronous operation when called.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param 	pdfDoc		[in]	The PDF doc object.
	 * @return	Returns the current page index.
	 */	
	public int getCurrentPageIndex(Object clientData, PDFDocument pdfDoc) {
		// The default reports page 0 whatever the document. setCurrentPageIndex stores nothing by
		// default, so the two only agree when both are overridden.
		return 0;
	}
	
	
	/**
	 * Handler method, used for setting current page.
	 * <br/>It is a synchronous operation when called.
	 * 
	 * @param clientData	    [in] The user-defined data, the caller will pass it when calling
	 *                          related methods to realize the purpose of distinguishing
	 *                          different UIExtensionsManagers/Form handlers.
	 * @param  pdfDoc [in] The PDF doc object.
	 * @param 	pageIndex	[in] The current page index.
	 */
	public void setCurrentPageIndex(Object clientData, PDFDocument pdfDoc, int pageIndex) {

	}

	/**
	 * Handler method, used for getting the view rotation which will impact UIExtensionsManagers display.
	 * <br/>It is a synchronous operation when called.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param pdfDoc		[in] The PDF doc object.
	 * @param pageIndex		[in] The page index.
	 * @return	Returns the rotation of UIExtensionsManagers display. Please refer to Constants.e_Rotation0/e_Rotation90/e_Rotation180 or e_Rotation270 for details.
	 */		
	public int getRotation(Object clientData, PDFDocument pdfDoc, int pageIndex) {
		// The default is 0 for every page. An override should return one of the rotation constants
		// named in the contract.
		return 0;
	}
	
	/**
	 * Handler method, used for executing named action.
	 * <br/>It is a synchronous operation when calling.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param pdfDoc		[in] The pdf doc object.
	 * @param 	namedAction	[in] The named action's name, Please refer to PDFAction for details.
	 */	
	public void executeNamedAction(Object clientData, PDFDocument pdfDoc, String namedAction) {
		
	}

	/**
	 * Handler method, used for setting the change mark which indicates whether doc's data has been changed.
	 * <br/>It is a synchronous operation when calling.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param pdfDoc		[in] The PDF doc object.
	 * @param 	mark		[in] The change mark, true means document need save, false document needn't save.
	 */		
	public void setChangeMark(Object clientData, PDFDocument pdfDoc, boolean mark) {
		
	}

	/**
	 * Handler method, used for getting the change mark which indicates whether doc's data has been changed.
	 * <br/>It is a synchronous operation when called.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param pdfDoc		[in] The PDF doc object.
	 * @return		Returns the change mark.
	 */
	public boolean getChangeMark(Object clientData, PDFDocument pdfDoc) {
		// The default is always false, so unless this is overridden no document is reported as
		// needing a save. setChangeMark stores nothing by default, so calls to it do not change
		// this result.
		return false;
	}

	/**
	 * Handler method, used for getting all opened documents.
	 * <br/>It is a synchronous operation when calling.
	 * 
	 * @param 	clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @return		Returns an array of opened documents.
	 */
	public PDFDocument[] getOpenedDocs(Object clientData) {
		// The default is null, not an empty array. Anything calling this on a handler that does
		// not override it receives null.
		return null;
	}
	
	/**
	 * Handler method, used for executing alert action.
	 * <br/>It is a synchronous operation when called.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param message		[in] The message to alert.
	 * @param title			[in] The title of alert dialog.
	 * @param icon			[in] The icon type of alert dialog, please refer to Constants.e_IconTypeXXX for details.
	 * @param buttonType	[in] The button type of the dialog, please refer to Constants.e_ButtonTypeXXX for details.
	 * @return		Returns user selection, please refer to Constants.e_ButtonAnswerXXX for details.
	 */
	public int alert(Object clientData, String message, String title, int icon, int buttonType) {
		// The default returns 0 without showing anything and ignores icon and buttonType. An
		// override must return one of the answer constants named in the contract.
		return 0;
	}
	
	/**
	 * Handler method, used for executing beep action.
	 * <br/>It is a synchronous operation when called.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param type			[in] The type of beep, please refer to Constants.e_BeepXXX for details.
	 */
	public void beep(Object clientData, int type) {
		
	}
	/**
	 * Handler method, used for executing response action.
	 * <br/>It is a synchronous operation when called.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param 	question	[in] The question to ask the user.
	 * @param 	title		[in] The title of dialog.
	 * @param 	defaultRet	[in] The default value.
	 * @param 	label		[in] The label of input box.
	 * @param 	isPassword	[in] If it is a password, set it true. Otherwise set false.
	 * @return		Returns the user's input.
	 */		
	public String response(Object clientData, String question, String title, String defaultRet, String label, boolean isPassword) {
		// The default is null, so no input is supplied; defaultRet is not used as a fallback.
		return null;
	}

	/**
	 * Handler method, used for getting the document's file path.
	 * <br/>It is a synchronous operation when called.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param pdfDoc		[in] The pdf doc object.
	 * @return		Returns the current file path. Null means failure.
	 */
	public String getFilePath(Object clientData, PDFDocument pdfDoc) {
		// The default is null, which the contract defines as failure.
		return null;
	}

	/**
	 * Handler method, used for executing mail action.
	 * <br/>It is a synchronous operation when called.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param pdfDoc		[in] The pdf doc object.
	 * @param 	isUserInput	[in] If it is true, the user can enter To/Subject/CC/BCC/Message. Otherwise, the user can't change them.
	 * @param 	to			[in] The "to" address, if it is null or "", the user can input or change it.
	 * @param 	subject		[in] The subject, if it is null or "", the user can input or change it.
	 * @param 	cc			[in] The "cc" address, if it is null or "", the user can input or change it.
	 * @param 	bcc			[in] The "bcc" address, if it is null or "", the user can input or change it.
	 * @param 	message		[in] The message, if it is null or "", the user can input or change it.
	 */			
	public void mail(Object clientData, PDFDocument pdfDoc, boolean isUserInput, String to, String subject, String cc, String bcc, String message) {
		
	}

	/**
	 * Handler method, used for executing print action.
	 * <br/>It is a synchronous operation when called.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param pdfDoc		[in] The pdf doc object.
	 * @param 	isUserInput	[in] If it is true, the user can enter the specific print parameters. Otherwise it is false.
	 * @param 	startPage		[in] The start page.
	 * @param 	endPage			[in] The end page.
	 * @param 	shrinkToFit		[in] If the page size is bigger than the paper size, it shrink to fit.
	 * @param 	autoCenter		[in] If the page size is smaller than the paper size, it will place the page in the middle.
	 * @param 	reverse			[in] If it is true, reverse the order.
	 * @param 	printAnnots		[in] If it is true, do print annotations.
	 * @param 	printAsImage	[in] If it is true, do print page as image.
	 */
	public void print(Object clientData, PDFDocument pdfDoc, boolean isUserInput, int startPage, int endPage, boolean shrinkToFit, boolean autoCenter, boolean reverse, boolean printAnnots, boolean printAsImage) {

	}
	
	/**
	 * Handler method, used for executing submit action.
	 * <br/>It is a synchronous operation when called.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param pdfDoc		[in] The pdf doc object.
	 * @param 	fdfData		[in] The fdf/xfdf data.
	 * @param 	url			[in] The address for receiving the data.
	 */
	public void submitForm(Object clientData, PDFDocument pdfDoc, byte[] fdfData, String url) {
			
	}	
	
	/**
	 * Handler method, used for executing launch uri action.
	 * <br/>It is a synchronous operation when called.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param 	uri			[in] The address for opening.
	 */
	public void launchURL(Object clientData, String uri) {
		
	}	

	/**
	 * Handler method, used for executing browse file action.
	 * <br/>It is a synchronous operation when calling.
	 * 
	 * @param 	clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @return		Returns the actual file to open.
	 */
	public String browseFile(Object clientData) {
		// The default is null, so no file is chosen.
		return null;
	}

	/**
	 * Handler method, which is used when rendering to refresh the specified place in PDF doc.
	 * <br/>It is a synchronous operation when called.
	 * 
	 * @param clientData	[in] The user-defined data, the caller will pass it when calling related methods to realize the purpose of distinguishing different
	 * 						 UIExtensionsManagers/Form handlers. 
	 * @param pdfDoc		[in] The pdf doc object. 
	 * @param pageIndex		[in] The page index.
	 * @param rect			[in] The rect to refresh, where the coordinate is PDF coordinate system related, whereas the one of browser is window coordinate system relative.
	 */
	public abstract void invalidateRect(Object clientData, PDFDocument pdfDoc, int pageIndex, RectF rect);

	/**
	 * Public, mutable and initially null. No method in this class reads it; every handler method
	 * receives clientData as its own parameter instead.
	 */
	public Object clientData = null;
}
