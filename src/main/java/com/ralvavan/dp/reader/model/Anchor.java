/*
 * Describes one anchor point in a publication. The identifier is fixed when the anchor is built,
 * and the art and page indexes, layout entry, sublayout index and type are set later one by one.
 * Rectangles go through setRect, which puts each one into one of two slots depending on its size.
 * Only the content rectangle can be read back.
 */
package com.ralvavan.dp.reader.model;

public class Anchor {

    private AnchorType type = AnchorType.SimplePagePosition;

    public enum AnchorType {
        SimplePagePosition,
        SublayoutMarker,
        ImgCollectionContentIndex
    }

    private String anchorId = null;

    /**
     * Both indexes start at -1 until their setters run, while sublayoutIndex starts at the int
     * default of 0.
     */
    private int artIndex = -1;
    private int pageIndex = -1;
    private int sublayoutIndex;
    private String layoutEntry = null;

    private Constants.Rect contentRect, markerRect;

    public Anchor(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getAnchorId() {
        return anchorId;
    }


    public void setArtIndex(int artIndex) {
        this.artIndex = artIndex;
    }

    public int getArtIndex() {
        return artIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setLayoutEntry(String layoutEntry) {
        this.layoutEntry = layoutEntry;
    }

    public String getLayoutEntry() {
        return layoutEntry;
    }


    @Override
    public String toString() {
        return "Anchor: " + anchorId + " Art:" + artIndex + ", P:" + pageIndex + ", LE:" + layoutEntry;
    }

    public void setSublayoutIndex(int sublayoutIndex) {
        this.sublayoutIndex = sublayoutIndex;
    }

    public int getSublayoutIndex() {
        return sublayoutIndex;
    }

    /**
     * A null rect does nothing, so the earlier rectangles stay. A rect whose isTiny() returns true
     * goes to markerRect, and any other rect goes to contentRect, so getContentRect never returns
     * a tiny rect. A later call of the same kind replaces the earlier rect.
     */
    public void setRect(Constants.Rect rect) {
        if (rect != null) {
            if (rect.isTiny()) {
                setMarkerRect(rect);
            } else {
                setContentRect(rect);
            }
        }
    }

    private void setContentRect(Constants.Rect rect) {
        this.contentRect = rect;
    }

    private void setMarkerRect(Constants.Rect markerRect) {
        this.markerRect = markerRect;
    }


    public Constants.Rect getContentRect() {
        return contentRect;
    }

    public void setType(AnchorType type) {
        this.type = type;
    }

    public AnchorType getType() {
        return type;
    }
}
