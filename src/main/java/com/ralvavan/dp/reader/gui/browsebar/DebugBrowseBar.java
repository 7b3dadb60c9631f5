/*
 * Exposes the debug panel under the browse-bar package, adding nothing to it.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.DebugBar;

public class DebugBrowseBar extends DebugBar.DebugPanel {

    public DebugBrowseBar(Context context) {
        super(context);
    }

}
