package com.ralvavan.dp.reader.model.gui;

/**
 * Holds an optional ItemPlacement. It is null until setPlacement is called, so callers must handle
 * null.
 */
public class PlacementHolder
{
    private ItemPlacement placement;

    /**
     * Gets the placement of this object
     * @return The placement
     */
    public ItemPlacement getPlacement()
    {
        return placement;
    }

    /**
     * Sets the placement of this object
     * @param placement The placement
     */
    public void setPlacement(ItemPlacement placement)
    {
        this.placement = placement;
    }
}
