package com.ralvavan.dp.reader.model.gui;

/**
 * Hold information about the placement and size of a GUI item
 *
 */
public class ItemPlacement
{
    // the title.
    String         title;

    // the subtitle.
    String         subtitle;

    // the coordinates of the item.
    int            x;
    /**
     * The coordinate and size fields are package-private, so classes in this package may read them
     * directly without the getters. All four default to 0.
     */
    int            y;

    // the size of the item.
    int            width;
    int            height;

    /**
     * Null until setCorner is called.
     */
    private Corner corner;

    public String getTitle()
    {
        return title;
    }

    /**
     * Sets the title of the item.
     * @param title The title
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    public int getX()
    {
        return x;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public int getY()
    {
        return y;
    }

    public void setY(int y)
    {
        this.y = y;
    }

    public int getWidth()
    {
        return width;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public Corner getCorner()
    {
        return corner;
    }

    public void setCorner(Corner corner)
    {
        this.corner = corner;
    }

    /**
     * Names the corner of the item that the placement refers to.
     */
    public static enum Corner {
        TOP_LEFT,TOP_RIGHT,BOTTOM_LEFT,BOTTOM_RIGHT;
    }
}
