package com.ralvavan.dp.reader.model.gui;

/**
 * Browse bar that can show thumbnails in tiles. It defaults to 1 item per row and a tile size of
 * 160. Auto-hide is forced off whenever the bar is at the top (position 1).
 */
public class ExtendedBarDescription extends BrowseBarDescription
{
    /**
     * Inner members
     */
    private BarButtonStyle     style;

    private boolean            autoHide = true;

    private boolean            thumbnailsEnabled = false;

    private boolean            shrinkable = false;

    private int                itemsPerRow = 1;

    private int                tileSize = 160;

    private boolean            fullscreen = false;
    
    @Override
    public void setPosition(int position)
    {
        super.setPosition(position);

        // a bar at the top never auto-hides
        if (position == 1) {
            // Moving the bar back to the bottom later does not restore autoHide. It stays false
            // until setAutoHide(true) is called.
            autoHide = false;
        }

    }

    /**
     * Defines if the bar should be autohiding itself.
     * 
     * @return true if the current viewer should adjust its animation to fit an automatic autohide behavior.
     */
    public boolean isAutoHide()
    {
        return autoHide;
    }
    
    /**
     * Toggle the auto hide of the bar. This is not applying in the case of the top bar.
     * @param autoHide
     */
    public void setAutoHide(boolean autoHide)
    {
        // The order matters: the requested value is stored first, then overridden for a top bar.
        // Calling setAutoHide(true) on a top bar therefore leaves it false.
        this.autoHide = autoHide;
        if (getPosition() == 1) {
            this.autoHide = false;
        }
    }

    /**
     * @return the itemsPerRow
     */
    public int getItemsPerRow()
    {
        return itemsPerRow;
    }

    /**
     * @param itemsPerRow
     *         the itemsPerRow to set
     */
    public void setItemsPerRow(int itemsPerRow)
    {
        this.itemsPerRow = itemsPerRow;
    }

    /**
     * @return the tileSize
     */
    public int getTileSize()
    {
        return tileSize;
    }

    /**
     * @param tileSize
     *         the tileSize to set
     */
    public void setTileSize(int tileSize)
    {
        this.tileSize = tileSize;
    }

    /**
     * @return the fullscreen
     */
    public boolean isFullscreen()
    {
        return fullscreen;
    }

    /**
     * @param fullscreen
     *         the fullscreen to set
     */
    public void setFullscreen(boolean fullscreen)
    {
        this.fullscreen = fullscreen;
    }

    public void setStyle(BarButtonStyle style)
    {
        this.style = style;
    }

    public BarButtonStyle getStyle()
    {
        return style;
    }

    /**
     * @param thumbnailsEnabled
     *         the thumbnailsEnabled to set
     */
    public void setThumbnailsEnabled(boolean thumbnailsEnabled)
    {
        this.thumbnailsEnabled = thumbnailsEnabled;
    }

    /**
     * @return the thumbnailsEnabled
     */
    public boolean isThumbnailsEnabled()
    {
        return thumbnailsEnabled;
    }

    /**
     * Always false in the shown code, since the field is only initialised here.
     */
    public boolean isShrinkable()
    {
        return shrinkable;
    }
}
