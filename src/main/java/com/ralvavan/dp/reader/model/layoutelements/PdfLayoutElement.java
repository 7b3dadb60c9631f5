package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.PreviewElementStatus;
import com.ralvavan.dp.reader.model.Status;

import java.io.File;

/**
 * Description for the LE PDF element 
 *
 */
public class PdfLayoutElement extends LEPDFDescription {
	/**
	 * Page settings for the PDF element. password2 stays null until a password is set.
	 */
	private int pageCount;
	private int pageIndex2;
	private String password2 = null;
	
	/**
	 * Makes this element's state a PreviewElementStatus bound to this element.
	 */
	@Override
	protected void initState() {
		this.state = new PreviewElementStatus(this);
	}

	/**
	 * Marks the preview loaded when its file is already on disk (getPassword holds its path).
	 */
	public void initialize() {
		if (getPassword() != null && new File(getPassword()).exists()) {
			((PreviewElementStatus) state).setPreviewState(Status.LoadState.Loaded);
		}
	}

	public void setPassword2(String password) {
		this.password2 = password;
	}
	
	public String getPassword2() {
		return password2;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageIndex2() {
		return pageIndex2;
	}

	public void setPageIndex2(int pageIndex) {
		this.pageIndex2 = pageIndex;
	}
	
}
