package com.ralvavan.dp.reader.model.actions;

import android.util.Log;

/**
 * Action to go to an article or a page.
 */
public class AveActionGoToArticle extends AveActionDescription {
	
	public AveActionGoToArticle() {
		super(801);
	}

	/**
	 * pageIndex and sceneId use -1 for unset. A set singlePageId or sceneId takes priority over
	 * articleId and pageIndex.
	 */
	private String articleId=null;
	private int pageIndex=-1;
	private int sceneId=-1;
	private String singlePageId;
	
    /**
     * Get article ID on which the action refer to
     * @return the articleId, or null if not defined or if a singlePageId or sceneId is defined.
     */
	public String getArticleId() {
	    // singlePageId is checked before sceneId. If either is set, this logs an error and returns
	    // null, whatever articleId holds.
	    String returnValue = null;
	    if(singlePageId != null)
	        Log.e("AveActionGoToArticle", "illegal state error : singlePageId is define, you should use it instead of article id.");
        else if(sceneId != -1)
            Log.e("AveActionGoToArticle", "illegal state error : sceneId is define, you should use it instead of page index.");
        else
            returnValue = articleId;
		return returnValue;
	}

	
	/** defines the articleId */
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	/**
	 * Get pageIndex on which the action refer to
	 * @return pageIndex, -1 if not defined or if a singlePageId or sceneId is defined
	 */
	public int getPageIndex() {
        // Uses the same precedence as getArticleId: it returns -1 and logs an error when
        // singlePageId or sceneId is set.
        int returnValue = -1;
        if(singlePageId != null)
            Log.e("AveActionGoToArticle", "illegal state error : singlePageId is define, you should use it instead of page index.");
        else if(sceneId != -1)
            Log.e("AveActionGoToArticle", "illegal state error : sceneId is define, you should use it instead of page index.");
        else
            returnValue = pageIndex;
        return returnValue;
    
    }
	
	/** defines the page destination */
	public void setPageIndex(int pageNumber) {
        this.pageIndex=pageNumber;
    }
	
	/**
	 * Any value other than -1 hides articleId and pageIndex from their getters.
	 */
	public void setSceneId(int sceneId){
		this.sceneId=sceneId;
	}

	
	public String getSinglePageId() {
        return singlePageId;
    }
	
    public void setSinglePageId(String singlePageId) {
        this.singlePageId = singlePageId;
    }

    public String toString(){
		// Prints the raw fields, so it can show values that the getters would hide.
		return "(AveActionGoToArticle articleId=" +articleId +", pageIndex=" + pageIndex +")";
	}
}
