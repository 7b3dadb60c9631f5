/*
 * Models a spread, a Page that groups child pages and, when its own field is empty, builds its id,
 * file name, preview, name, thumbnail, label, background color and size from those children. Each
 * building getter stores its result back into the inherited field, so the value is computed once
 * and later changes to pages are not reflected until that field is cleared. Layers are pushed down
 * to the children and locations are gathered from them. Parceling writes the Page fields followed
 * by the child list, and reads them back in the same order.
 */
package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.Location2;

import java.util.ArrayList;
import java.util.List;

/**
 * A spread
 *
 */
public class Spread extends Page
{
    /**
     * Lets Android rebuild a Spread, not a plain Page, from a parcel; it shadows Page.CREATOR.
     */
    public static final Parcelable.Creator<Spread> CREATOR = new Parcelable.Creator<Spread>()
    {
        @Override
        public Spread createFromParcel(Parcel source)
        {
            return new Spread(source);
        }

        @Override
        public Spread[] newArray(int size)
        {
            return new Spread[size];
        }
    };
    /**
     * the list of pages
     */
    private List<Page> pages = new ArrayList<Page>();

    /**
     * the default constructor
     */
    public Spread()
    {
        super();
    }

    /**
     * the secondary copy constructor
     *
     * @param page the page to copy
     */
    public Spread(Page page)
    {
        super(page);
    }
    
    /**
     * @return pages the list of pages
     */
    public List<Page> getPages()
    {
        // The live list is returned, so callers add children through it; the building getters read
        // this same list.
        return this.pages;
    }
    
    /**
     * @return the page count of the spread
     */
    public int getPageCount()
    {
        return pages != null ? pages.size() : 0;
    }

    /**
     * @return the id of the spread in the format id1[;id2]
     */
    @Override
    public String getId()
    {
        // Only built when there are at least two children; with one child or none, the empty or
        // null id is returned unchanged. Example: children with ids a and b give a;b, which is
        // then cached in id.
        if ((id == null || id.equals("")) && pages.size() > 1)
        {
            String idSpread = "";
            for (int i = 0; i < pages.size(); i++)
            {
                idSpread += pages.get(i).getId();
                if (i != pages.size() - 1)
                {
                    idSpread += ";";
                }
            }
            this.id = idSpread;
        }
        return this.id;
    }

    /**
     * @return the fileName of the spread in the format fileName1[;fileName2]
     */
    @Override
    public String getFileName()
    {
        // Same rule as getId: built only for two or more children, joined with semicolons and
        // cached in fileName.
        if ((fileName == null || fileName.equals("")) && pages.size() > 1)
        {
            String fileSpread = "";
            for (int i = 0; i < pages.size(); i++)
            {
                fileSpread += pages.get(i).getFileName();
                if (i != pages.size() - 1)
                {
                    fileSpread += ";";
                }
            }
            this.fileName = fileSpread;
        }
        return this.fileName;
    }

    /**
     * @return the name of the preview in the format name1[;name2]
     */
    @Override
    public String getPreview()
    {
        // Unlike id, one child is enough here. Child previews that are null are skipped, and each
        // non-null one is appended followed by a semicolon unless it sits at the last index.
        if ((preview == null || preview.equals("")) && pages.size() > 0)
        {
            String previewSpread = "";
            for (int i = 0; i < pages.size(); i++)
            {
                if (pages.get(i).getPreview() != null)
                {
                    previewSpread += pages.get(i).getPreview();
                    if (i != pages.size() - 1)
                    {
                        previewSpread += ";";
                    }
                }
            }
            this.preview = previewSpread;
        }
        
        // An empty result, for example when every child preview is null, becomes null, so callers
        // test for a missing preview with one null check.
        if (TextUtils.isEmpty(preview))
        {
            preview = null;
        }
        return this.preview;
    }
    @Override
    public void setPreview(String preview)
    {
        this.preview = preview;
    }

    /**
     * @return the name in the format name1[;name2]
     */
    @Override
    public String getName()
    {
        // Built from one or more children, joined with semicolons and cached in name.
        if ((name == null || name.equals("")) && pages.size() > 0)
        {
            String previewSpread = "";
            for (int i = 0; i < pages.size(); i++)
            {
                previewSpread += pages.get(i).getName();
                if (i != pages.size() - 1)
                {
                    previewSpread += ";";
                }
            }
            this.name = previewSpread;
        }
        return this.name;
    }
    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the thumbnail in the format thumbnail1[;thumbnail2]
     */
    @Override
    public String getThumbnail()
    {
        if ((thumbnail == null || thumbnail.equals("")) && pages.size() > 0)
        {
            String thumbnailSpread = "";
            for (int i = 0; i < pages.size(); i++)
            {
                thumbnailSpread += pages.get(i).getThumbnail();
                if (i != pages.size() - 1)
                {
                    thumbnailSpread += ";";
                }
            }
            this.thumbnail = thumbnailSpread;
        }
        return this.thumbnail;
    }
    @Override
    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }

    /**
     * @return the background color
     */
    @Override
    public String getBackgroundColor()
    {
        // Takes the first child whose own backgroundColor field is non-empty, reading the field
        // rather than the getter, so a child that is itself a Spread contributes only a color it
        // already holds. If no child has one, white is stored as the default.
        if (TextUtils.isEmpty(backgroundColor) && pages.size() > 0)
        {
            int l = pages.size();
            for (int i = 0; i < l; i++)
            {
                Page templatePage = pages.get(i);
                if (!TextUtils.isEmpty(templatePage.backgroundColor))
                {
                    this.backgroundColor = templatePage.backgroundColor;
                    return this.backgroundColor;
                }
            }

            // default value
            this.backgroundColor = "#ffffff";
        }
        return this.backgroundColor;
    }
    @Override
    public void setBackgroundColor(String backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    /**
     * @return the size
     */
    @Override
    public Constants.Size getSize()
    {
        if (size == null && pages.size() > 0)
        {
            // Widths add up and the height is that of the tallest child: pages of 600x800 and
            // 600x900 give 1200x900. Every child needs a non-null size, since width and height are
            // read from each.
            double w = 0;
            double h = 0;
            
            for (int i = 0; i < pages.size(); i++)
            {
                w += pages.get(i).getSize().width;
                h = Math.max(h, pages.get(i).getSize().height);
            }
            
            this.size = new Constants.Size(w, h);
        }
        return this.size;
    }
    
    @Override
    public void setSize(Constants.Size size)
    {
        this.size = size;
    }
    
    /**
     * @return the width of the spread up to a index
     */
    public float getWidthUpTo(int index)
    {
        // Sums the widths of the children before index: with widths 600 and 700, index 0 gives 0,
        // index 1 gives 600 and index 2 gives 1300. An index above the page count fails in
        // pages.get.
        float width = 0;
        for (int i = 0; i < index; i++)
        {
            width += pages.get(i).getSize().width;
        }
        return width;
    }
    
    @Override
    public int getIndexInPdf()
    {
        if (pages.size() > 0)
        {
           // Any spread with children reports -1 and overwrites a value given to setIndexInPdf;
           // the stored value is only returned while pages is empty.
           this.indexInPdf = -1; 
        }
        return this.indexInPdf;
    }
    @Override
    public void setIndexInPdf(int idx)
    {
        this.indexInPdf = idx;
    }
    
    @Override
    public String getLabel()
    {
        if ((label == null || label.equals("")) && pages.size() > 0)
        {
            String previewSpread = "";
            for (int i = 0; i < pages.size(); i++)
            {
                previewSpread += pages.get(i).getLabel();
                if (i != pages.size() - 1)
                {
                    previewSpread += ";";
                }
            }
            this.label = previewSpread;
        }
        return this.label;
    }

    @Override
    public List<LayoutElementDescription> getLayoutElements()
    {
        return this.layoutElements;
    }
    
    @Override
    public List<ReadingMotion> getReadingMotions()
    {
        return this.readingMotions;
    }

    @Override
    public String toString()
    {
        StringBuffer sB = new StringBuffer();
        sB.append("\nSpread");
        sB.append(" [[");
        sB.append("id=" + this.id + ", ");
        sB.append("fileName=" + this.fileName + ", ");
        sB.append("preview=" + this.preview + ", ");
        sB.append("name=" + this.name + ", ");
        sB.append("thumbnail=" + this.thumbnail + ", ");
        sB.append("backgroundColor=" + this.backgroundColor + ", ");
        sB.append("layoutElements=" + this.layoutElements + ", ");
        sB.append("readingMotions=" + this.readingMotions + ", ");
        sB.append("size=" + this.size + ", ");
        sB.append("indexInPDF=" + this.indexInPdf + ", ");
        sB.append("pages=" + this.pages);
        sB.append("]\n");

        return sB.toString();
    }
    
    /**
     * compute the width of the spread up to a index
     */
    public float computeWidthUpTo(int index)
    {
        // Same computation as getWidthUpTo, with the same index range.
        float width = 0;
        for (int i = 0; i < index; i++)
        {
            width += pages.get(i).getSize().width;
        }
        return width;
    }
    
    /**
     * find the index of a page in the spread
     * 
     * @param page
     * @return the index of the page in the spread,
     * -1 if the page does not exists in the spread
     */
    public int setOptionsFrom(Page page)
    {
        // Matches by reference, not equals, so a copy of a child page yields -1; the first match
        // wins.
        int index = -1;
        for (int i = 0; i < pages.size(); i++)
        {
            if (pages.get(i) == page)
            {
                index = i;
                break;
            }
        }
        
        return index;
    }

    @Override
    public void setLayer(Layout2 layer)
    {
        // The spread's own layer is set first so that each child receives the same object through
        // getLayer. A child that is itself a Spread passes it on to its own pages.
        super.setLayer(layer);
        for(Page page : pages)
        {
            page.setLayer(getLayer());
        }
    }

    /**
     * @return the spread as page
     */
    public Page toPage()
    {
        // The copy constructor reads fields directly, not through the building getters, so built
        // values appear in the Page only if a getter has already cached them. The child list and
        // the effect are not carried over.
        return new Page(this);
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Parent fields come first and the child list last, matching the read order in the parcel
        // constructor.
        super.writeToParcel(dest, flags);
        dest.writeList(pages);
    }

    @SuppressWarnings("unchecked")
    protected Spread(Parcel source)
    {
        // The pages initializer runs right after super returns, so readList fills a fresh empty
        // list.
        super(source);
        source.readList(pages, Spread.class.getClassLoader());
    }

    @Override
    public List<Location2> getLocations()
    {
        List<Location2> locations;
        // Without children, the spread's own position location is used. Otherwise the children's
        // locations are concatenated in page order, with null children skipped.
        if(pages.isEmpty()) {
            locations = super.getLocations();
        } else {
            locations = new ArrayList<Location2>();
            for (Page page : pages)
            {
                if(page != null) {
                    locations.addAll(page.getLocations());
                }
            }
        }

        return locations;
    }

    @Override
    public Location2[] getLocationArray() {
        List<Location2> locations = getLocations();
        return locations.toArray(new Location2[locations.size()]);
    }
}
