package com.amazon.geo.maps;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Amazon Maps (com.amazon.geo.maps, the Amazon devices map SDK, not served): called
 * members only, written from the reader's map element. It keeps the map state (centre, zoom,
 * satellite flag, overlays) and draws no tiles.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Sets the marker bounds so that its bottom centre is on the point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        marker.setBounds(new Rect(-width / 2, -height, width - width / 2, 0));
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Reads the items again from createItem after they changed. */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) {
            items.add(createItem(i));
        }
    }

    /** A tap on the item of the given index. */
    protected boolean onTap(int index) {
        return index >= 0 && index < items.size();
    }
}
