/*
 * Event reporting that a glasspane bar should be shown or hidden, carrying the bar and the
 * requested visibility.
 */
package com.ralvavan.dp.reader.model.events.glasspaneevents;

import com.ralvavan.dp.reader.glasspane.Glasspane;

/**
 * Event for glasspane bar show/hide
 * 
 */
public class ShowHideGlasspanebarEvent extends GlasspaneEvent {

    protected boolean visible;
    protected Glasspane.PaneBar glasspaneBar;

    public ShowHideGlasspanebarEvent(Glasspane.PaneBar glasspaneBar, boolean visible) {
        this.glasspaneBar = glasspaneBar;
        this.visible = visible;
    }

    /**
     * Reads the id from the bar's group on each call, so a null bar throws here and in toString.
     */
    public int getBarId() {
        return glasspaneBar.getGroup();
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "ShowHideGlasspanebarEvent: bar id(" + getBarId() + ") show:"+isVisible();
    }
}
