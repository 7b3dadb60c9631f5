/*
 * Builds the side toolbar panel from the document's layout slot and the reader view's action
 * controller, adding no behaviour of its own.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.SideToolbarBar;
import com.ralvavan.dp.reader.model.AVEDocument;

public class SideToolbarBrowseBar extends SideToolbarBar.SideToolbarPanel {

    public SideToolbarBrowseBar(Context pContext, AVEDocument pDocument, ReaderView readerView) {
        super(pContext, pDocument.getLayoutSlot(), readerView.getAveActionController());
    }
}
