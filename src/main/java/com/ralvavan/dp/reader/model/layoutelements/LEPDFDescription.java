package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * A single page of a document as a layout element. Page indexes are zero-based and default to 0.
 */
public class LEPDFDescription extends LayoutElementDescription implements Cloneable{
	
	private FileSource source;
	private Constants.Rect cropRect;
	private Constants.Rect trimRect;
	private int pageIndex = 0;
	private Constants.Size pageSize2;
	
	private boolean fitToPage;
	private String password;
	
	private String documentName;
	
	public LEPDFDescription(){
	}
	
	public Constants.Rect getCropRect() {
		return cropRect;
	}

	public void setCropRect(Constants.Rect cropRect) {
		this.cropRect = cropRect;
	}

	public void setTrimRect(Constants.Rect trimRect) {
		this.trimRect = trimRect;
	}
	
	/**
	 * Set the Index of the page of the document to show. The first page starts at 0.
	 * @param pageIndex
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * Returns the index of the page of the document to show.
	 * @return the page index.
	 */
	public int getPageIndex() {
		return pageIndex;
	}
	
	/**
	 * Sets the source of the document to show.
	 * @param source
	 */
	public void setSource(FileSource source) {
		this.source = source;
	}

	/**
	 * Gets the source of the document to show.
	 * @return the source of the document to show.
	 */
	public FileSource getSource() {
		return source;
	}
	
	public void setFitToPage(boolean fitToPage){
		this.fitToPage = fitToPage;
	}
	
	public boolean isFitToPage(){
		return this.fitToPage;
	}

	/**
	 * Only the crop and trim rects are replaced with copies here. The source and the page size are
	 * not cloned by this method.
	 */
	@Override	
	public Object clone()
	{
		LEPDFDescription copy = (LEPDFDescription) super.clone();
		
		copy.name=this.name;

		//objects
		if(cropRect!=null)copy.cropRect = (Constants.Rect) this.cropRect.clone();
		if(trimRect!=null)copy.trimRect = (Constants.Rect) this.trimRect.clone();
		
		return copy;
	}
    
    public Constants.Size getPageSize2() {
        return pageSize2;
    }

    /**
     * Stores into pageSize2, which is read back through getPageSize2.
     */
    public void setPageSize(Constants.Size pageSize) {
        this.pageSize2 = pageSize;
    }
    
    public String getDocumentName() {
        return this.documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
