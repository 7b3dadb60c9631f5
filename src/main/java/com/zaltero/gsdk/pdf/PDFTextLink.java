/*
 * Exposes a native text-link collection by index. countLinks gives the number of entries, getLink
 * returns a link string, and getSelection wraps a native selection handle in a PDFTextSelection. A
 * zero handle, including after release, makes every method throw 9999, and a negative index
 * returns null without a native call.
 */
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

public class PDFTextLink {
	private long mTextLinkHandle = 0;
	
	/**
	 * The constructor argument is stored as the link handle without checks.
	 */
	protected PDFTextLink(long page){
		mTextLinkHandle = page;
	}
	
	// Error codes: 9999 = no native handle, -14 = not found, 0 = success
	protected native int Na_countLinks(long link, Integer countRet);
    public int countLinks() throws PDFException {
    	if(mTextLinkHandle == 0)
    		throw new PDFException(9999);
    	
    	// Starts at -1 and is read back after the native call only when the status is 0.
    	Integer countRet = new Integer(-1);    	
    	int errorCode = Na_countLinks(mTextLinkHandle, countRet);
    	if(errorCode != 0)
    		throw new PDFException(errorCode);
    	
    	return countRet.intValue();
    }

    protected native String Na_getLink(long link, int index, Integer errorCode);
    public String getLink(int index) throws PDFException {
    	if(mTextLinkHandle == 0)
    		throw new PDFException(9999);
    	
    	if(index<0)
    		return null;
    	
    	Integer errorCode = new Integer(0);
    	String ret = Na_getLink(mTextLinkHandle, index, errorCode);
    	// On -14 nothing is thrown, and the string from the native call is returned as it is.
    	if(errorCode != 0 && errorCode != -14)
    	{
    		throw new PDFException(errorCode);
    	}
    	    	
    	return ret;
    }    
    
    protected native int Na_release(long link);
    public void release() throws PDFException {
    	if(mTextLinkHandle == 0)
    		throw new PDFException(9999);
    	
    	int errorCode = Na_release(mTextLinkHandle);
    	if(errorCode != 0)
    		throw new PDFException(errorCode);   
    	
    	// Cleared only after a successful native release.
    	mTextLinkHandle = 0;
    }
    
    protected native int Na_getSelection(long textLink, int index, Long selection);
	public PDFTextSelection getSelection(int index) throws PDFException {
		if(mTextLinkHandle == 0)
    		throw new PDFException(9999);
		
		PDFTextSelection sel = null;
		
		if(index <0)
			return null;
		
		Long longSel = new Long(0);	    	

		int errorCode = Na_getSelection(mTextLinkHandle, index, longSel);
	    if(errorCode != 0 && errorCode != -14)
	    	throw new PDFException(errorCode);		    
	    
	    // Only a status of 0 gives a new PDFTextSelection around the returned handle; -14 returns
	    // null.
	    if(errorCode != -14)
	    	sel = new PDFTextSelection(longSel.longValue());
	    
		return sel;
	}
}
