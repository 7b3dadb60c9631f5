/*
 * Holds the per-button colors, icon, visibility flag and owning menu bar for a bar button as plain
 * fields behind accessors, with no validation or derived state. Colors are ARGB ints: active and
 * pressed start opaque white, and default starts opaque light grey.
 */
package com.ralvavan.dp.reader.model.gui;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BarButtonStyle
{
    private int        activeColor = 0xFFFFFFFF;

    private int        pressedColor = 0xFFFFFFFF;

    private int        defaultColor = 0xFFCCCCCC;

    private Drawable   icon;

    private boolean    visible = true;

    private MenuBarDescription menuBar;

    public Drawable getIcon()
    {
        return icon;
    }

    /**
     * Decodes the image file at the given path into a BitmapDrawable, using the Resources for
     * display density. It replaces any icon set through setIcon, and setIcon replaces it in turn,
     * so the last call wins.
     */
    public void loadIcon(Resources pResources , String pPathToImage)
    {
        icon = new BitmapDrawable(pResources, pPathToImage);
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    public int getActiveColor()
    {
        return activeColor;
    }

    public void setActiveColor(int activeColor)
    {
        this.activeColor = activeColor;
    }
    
    public int getPressedColor()
    {
        return pressedColor;
    }

    public int getDefaultColor()
    {
        return defaultColor;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
    
    public void setMenuBar(MenuBarDescription menubar)
    {
        this.menuBar = menubar;
    }
}
