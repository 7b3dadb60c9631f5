package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import com.ralvavan.dp.reader.model.Page;

/**
 * A data object for the stackBar.
 * 
 */
public class StackBarPageModel {

    /**
     * The offset of the page.
     */
    private int offset;

    /**
     * The index of the page.
     */
    private int index;

    /**
     * The label of the page.
     */
    private String label;

    /**
     * The height.
     */
    private int height;

    /**
     * The page.
     */
    private Page page;

    /**
     * A constructor.
     * 
     * @param page the page
     */
    public StackBarPageModel(Page page) {
        // Index and offset stay -1 until set; StackBar always sets both from the Page.
        this.label = "";
        this.index = -1;
        this.offset = -1;

        // The page is stored without a null check.
        this.page = page;
    }

    /**
     * Get label.
     * 
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set label.
     * 
     * @param label the label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Get index.
     * 
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Set index.
     * 
     * @param index the index
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Get offset.
     * 
     * @return the offset
     */
    public int getOffset() {
        // In StackBar this holds page.getPosition(), and onClick passes it to the paged view's
        // scrollToPage.
        return offset;
    }

    /**
     * Set offset.
     * 
     * @param offset the offset
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Get the height.
     * 
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * Set height.
     * 
     * @param height the height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Get the page.
     * 
     * @return the page
     */
    public Page getPage() {
        return page;
    }
}
