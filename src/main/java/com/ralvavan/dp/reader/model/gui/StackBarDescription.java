package com.ralvavan.dp.reader.model.gui;

/**
 * Browse bar with four paddings and an inter-item spacing. All five are 0 until set. They are
 * stored without validation, so negative values are kept as given.
 */
public class StackBarDescription extends BrowseBarDescription
{
    /**
     * The same unit is used by all padding fields and by spacing.
     */
    private int    leftPadding;

    private int    topPadding;

    private int    rightPadding;

    private int    bottomPadding;

    private int    spacing;

    private int    margin;

    /**
     * Get the left padding of the stackbar
     * 
     * @return the left padding
     */
    public int getLeftPadding()
    {
        return leftPadding;
    }
    
    /**
     * Set the left padding of the stackbar
     * 
     * @param paddingLeft
     */
    public void setLeftPadding(int paddingLeft)
    {
        this.leftPadding = paddingLeft;
    }
    
    /**
     * Get the top padding of the stackbar
     * 
     * @return the top padding
     */
    public int getTopPadding()
    {
        return topPadding;
    }
    
    /**
     * Set the top padding of the stackbar
     * 
     * @param topPadding
     */
    public void setTopPadding(int topPadding)
    {
        this.topPadding = topPadding;
    }
    
    /**
     * Get the right padding of the stackbar
     * 
     * @return the right padding
     */
    public int getRightPadding()
    {
        return rightPadding;
    }
    
    /**
     * Set the right padding of the stackbar
     * 
     * @param rightPadding
     */
    public void setRightPadding(int rightPadding)
    {
        this.rightPadding = rightPadding;
    }
    
    /**
     * Get the bottom padding on the stackbar
     * 
     * @return the bottom padding
     */
    public int getBottomPadding()
    {
        return bottomPadding;
    }
    
    /**
     * Set the bottom padding of the stackbar
     * 
     * @param bottomPadding
     */
    public void setBottomPadding(int bottomPadding)
    {
        this.bottomPadding = bottomPadding;
    }

    /**
     * Get the spacing of the stackbar
     * @return The spacing
     */
    public int getSpacing()
    {
        return spacing;
    }

    /**
     * Set the spacing of the stackbar
     * @param spacing The spacing
     */
    public void setSpacing(int spacing)
    {
        this.spacing = spacing;
    }

    /**
     * Set the margin around the stackbar
     * @param margin The margin
     */
    public void setMargin(int margin)
    {
        this.margin = margin;
    }

    /**
     * The article width of the stackbar
     */
    private int articleWidth;

    /**
     * Set the article width of the stackbar
     * @param articleWidth
     */
    public void setArticleWidth(int articleWidth)
    {
        this.articleWidth = articleWidth;
    }

    /**
     * The article height of the stackbar
     */
    private int articleHeight;

    /**
     * Set the article height of the stackbar
     * @param articleHeight
     */
    public void setArticleHeight(int articleHeight)
    {
        this.articleHeight = articleHeight;
    }

    /**
     * The gap between pages
     */
    private int pageGap;

    /**
     * Set the gap between pages
     * @param pageGap
     */
    public void setPageGap(int pageGap)
    {
        this.pageGap = pageGap;
    }

    public int getPageGap()
    {
        return pageGap;
    }

    /**
     * The gap between articles
     */
    private int articleGap;

    /**
     * Set the gap between articles
     * @param articleGap
     */
    public void setArticleGap(int articleGap)
    {
        this.articleGap = articleGap;
    }

    /**
     * The scroll deceleration of the stackbar
     */
    private int scrollDeceleration;

    /**
     * Set the scroll deceleration of the stackbar
     * @param scrollDeceleration
     */
    public void setScrollDeceleration(int scrollDeceleration)
    {
        this.scrollDeceleration = scrollDeceleration;
    }

    public int getScrollDeceleration()
    {
        return scrollDeceleration;
    }
}
