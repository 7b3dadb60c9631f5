package com.ralvavan.dp.reader.readingmotion;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

/**
 * Simple class to fully qualify a point in a container<br/>
 * Contains also the index of the page, and the index of the element in it
 */
public class NavigationTarget {

    /**
     * The container is fixed at construction. The point, both indexes and the page are filled in
     * afterwards through setters.
     */
    private LayoutContainer container;
    private Constants.Point2 point;
    /**
     * Both indexes stay 0 until set. createTarget always sets them together with the point and the
     * page.
     */
    private int pageIndex;
    private int elementIndex;
    private ReadingMotion page;

    public NavigationTarget(LayoutContainer container) {
        this.container = container;
    }

    public void setPoint(Constants.Point2 point) {
        this.point = point;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }

    public LayoutContainer getContainer() {
        return container;
    }

    public Constants.Point2 getPoint() {
        return point;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public void setPage(ReadingMotion page) {
        this.page = page;
    }

    public ReadingMotion getPage() {
        return page;
    }
}
