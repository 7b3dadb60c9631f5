package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * A data object for holding information of an article & its pages.
 * 
 */
public class StackBarArticleModel {

    /**
     * Data about each page in this article.
     */
    private List<StackBarPageModel> pages = null;

    /**
     * Title of this article.
     */
    private String title;

    /**
     * The position of the current item.
     */
    private int position;

    /**
     * The height of this item.
     */
    private int height;

    /**
     * A constructor.
     */
    public StackBarArticleModel() {
        // pages is never null. setPages copies into it, and getPages returns this live list.
        pages = new ArrayList<StackBarPageModel>();
        // The title starts non-null; position and height start at 0.
        title = "";
    }

    /**
     * Get pages.
     * 
     * @return The display page models
     * 
     */
    public List<StackBarPageModel> getPages() {
        return pages;
    }

    /**
     * Set pages.
     * 
     * @param pages The new pages
     */
    public void setPages(List<StackBarPageModel> pages) {
        // The argument is copied, not kept, and null empties the list. Passing the list from
        // getPages() clears it before copying, which leaves it empty.
        this.pages.clear();
        if (pages != null) {
            this.pages.addAll(pages);
        }
    }

    /**
     * Get title of this article.
     * 
     * @return This article title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set article title.
     * 
     * @param title The new article title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get position of this article.
     * 
     * @return this position of current item
     */
    public int getPosition() {
        return position;
    }

    /**
     * Set position of this article.
     * 
     * @param position The new position of current item
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Get height of this item.
     * 
     * @return the height of this item
     */
    public int getHeight() {
        return height;
    }

    /**
     * Set height of this item.
     * 
     * @param height the height of this item
     */
    public void setHeight(int height) {
        this.height = height;
    }

}
