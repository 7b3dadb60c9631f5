/*
 * Stores a resource's descriptive values as they are set, keeping the spread index in zIndex2 and
 * the thumbnail and preview as file sources.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.Date;

/**
 * Resource with title, subtitle, size, spread index, thumbnail and preview. This class offers
 * setters only.
 */
public class ResourceLayoutElement extends LayoutElementDescription {

    private String title;
    private String subtitle;
    private Constants.Size size;
    private int zIndex2;

    private FileSource thumbnail;
    private FileSource preview;
    /**
     * Kept as the given Date object, not copied, so later changes to that object show through.
     */
    private Date date;

    public void setTitle(String mTitle){
        this.title = mTitle;
    }

    public void setSubtitle(String mSubTitle){
        this.subtitle = mSubTitle;
    }

    public void setSize(Constants.Size mSize){
        this.size = mSize;
    }

    public void setSpreadIndex(int spreadIndex){
        this.zIndex2 = spreadIndex;
    }

    public void setThumbnail(FileSource mThumbnail){
        this.thumbnail = mThumbnail;
    }

    public void setPreview(FileSource mPreview){
        this.preview = mPreview;
    }

    public void setDate(Date mDate){
        this.date = mDate;
    }
}
