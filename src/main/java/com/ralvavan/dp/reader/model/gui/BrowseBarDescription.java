package com.ralvavan.dp.reader.model.gui;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.ralvavan.framework.utils.annotations.EnumInt;
import com.ralvavan.framework.utils.annotations.NamedInt;

/**
 * Settings for the browse bar. The position field takes 0 for bottom or 1 for top. None of the
 * setters validate or clamp their input, so any int is stored as given.
 */
public class BrowseBarDescription
{
    /**
     * The bar color.
     * 
     */
    @ColorInt
    private int barColor = Color.rgb (50, 50, 50);
    /**
     * The bar height in dpi.
     * 
     */
    private int barHeight = 44;
    
    /**
     * Tell whether or not the navigation bar is visible.
     *
     */
    private boolean visible = true;
    
    /**
     * Tell the position of the browsebar. This can be POSITION_BOTTOM or POSITION_TOP.
     *
     */
    @EnumInt(values = { @NamedInt(name = "POSITION_BOTTOM", value = 0), @NamedInt(name = "POSITION_TOP", value = 1) })
    private int position = 0;
    
    /**
     * true if the navigation bar should be collapsed.
     *
     */
    private boolean collapsed = false;
    
    /**
     * true if the browsebar is floating.
     *
     */
    private boolean floating = true;


    /**
     * Gets the bar color.
     * @return The bar color.
     */
    public int getBarColor()
    {
        // Returns the color exactly as stored, including its alpha byte. getAlphaAdjustedColor
        // replaces that alpha byte.
        return barColor;
    }

    /**
     * Defines the browsebar color.
     * @param barColor The bar color, as in this: Color.rgb(50, 50, 50).
     */
    public void setBarColor(int barColor)
    {
        this.barColor = barColor;
    }

    /**
     * Gets the height of the navigation bar.
     * @return The height in dpi unit.
     */
    public int getBarHeight()
    {
        return barHeight;
    }

    /**
     * Specify the height if the navigation bar.
     * @param barHeight The height in dpi unit.
     */
    public void setBarHeight(int barHeight)
    {
        this.barHeight = barHeight;
    }
    
    /**
     * Tell whether or not the navigation bar is visible.
     * @return true if the bar is visible.
     */
    public boolean isVisible()
    {
        return visible;
    }

    /**
     * Defines if the bar is visible.
     * @param visible true if the bar must be visible.
     */
    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * Defines the position of the bar.
     * @param position the position: 0 for bottom, 1 for top
     */
    public void setPosition(int position)
    {
        // The value is not checked, so anything other than 0 or 1 is stored as is. Subclasses such
        // as ExtendedBarDescription override this to enforce rules that depend on the position.
        this.position = position;
    }
    
    /**
     * 
     * @return the position of the bar if it is situated at the bottom or the top.
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * Defines if the browsebar must be collapsed.
     * @param collapsed true if the bar is collasped.
     */
    public void setCollapsed(boolean collapsed)
    {
        this.collapsed = collapsed;
    }
    
    /**
     * Tell whether or not the navigation bar should be collapsed.
     * @return true if collapsed.
     */
    public boolean isCollapsed()
    {
        return collapsed;
    }

    public void setFloating(boolean floating)
    {
        this.floating = floating;
    }
    
    public boolean isFloating()
    {
        return floating;
    }

    /**
     * 
     * @return the bar color with the adapted alpha layer according to if the bar is visible or not.
     */
    public int getAlphaAdjustedColor()
    {
        // Keeps the RGB bits and replaces alpha: 0x90 when visible, 0xFF when not. With the
        // default Color.rgb(50, 50, 50), which is 0xFF323232, a visible bar gives 0x90323232 and a
        // hidden bar gives 0xFF323232.
        return (visible ? 0x90000000 : 0xFF000000) | ((getBarColor() & 0x00FFFFFF));
    }

    /**
     * Whether the bar is drawn translucent
     */
    private boolean translucent;

    /**
     * Set whether the bar is drawn translucent
     * @param translucent
     */
    public void setTranslucent(boolean translucent)
    {
        this.translucent = translucent;
    }

    public boolean isTranslucent()
    {
        return translucent;
    }

    /**
     * Whether the bar is enabled
     */
    private boolean enabled;

    /**
     * Set whether the bar is enabled
     * @param enabled
     */
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
}
