/*
 * Picks the pager's touch handler from a document navigation mode. NONE gets a handler that
 * ignores drags. SWIPE, TAB, TAB_OVERLAY, SCROLL and any other value, null included, get a
 * ScrollEventWell, and the fallback case also writes a debug log line.
 */
package com.ralvavan.dp.reader.widget.pager.eventwell;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;

public class PagerLayoutEventWellFactory {

    /**
     * Each call builds a new handler, and both constructors switch off the layout's default touch
     * events as a side effect. A ScrollEventWell reports SCROLL as its mode whichever of the
     * scroll-type modes created it.
     */
    public static PagerLayoutEventWell create(PagerLayout pagerLayout, AVEDocument.NavigationModeType mode) {

        PagerLayoutEventWell eventWell = null;
        if (mode == AVEDocument.NavigationModeType.NONE) {
            eventWell = new NoneEventWell(pagerLayout);
        } else if (mode == AVEDocument.NavigationModeType.SWIPE) {
            eventWell = new ScrollEventWell(pagerLayout);
        } else if (mode == AVEDocument.NavigationModeType.TAB) {
            eventWell = new ScrollEventWell(pagerLayout);
        } else if (mode == AVEDocument.NavigationModeType.TAB_OVERLAY) {
            eventWell = new ScrollEventWell(pagerLayout);
        } else if (mode == AVEDocument.NavigationModeType.SCROLL) {
            eventWell = new ScrollEventWell(pagerLayout);
        } else {
            Log.d("PagerLayoutEventWellFactory", "Unknow NavigationModeType, using 'scroll' as the default mode.");
            eventWell = new ScrollEventWell(pagerLayout);
        }

        return eventWell;
    }
}
