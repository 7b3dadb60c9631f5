/*
 * Shows the document's table of contents as a tree and navigates to a chosen entry with a forced
 * reload, ignoring selections that carry no location. Its colours can be taken from a menu bar
 * description.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.glasspane.TocPane;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.framework.utils.drawing.ColorTools;

public class TocBrowseBar extends TocPane {

    protected TocBar.TocAdapter tocAdapter;

    public TocBrowseBar(Context pContext, AVEDocument pDocument, final BrowseBar.BrowseBarListener listener) {
        super(pContext, new TocBar.LocationListener2() {

            @Override
            public void onLocationSelected(Location2 pLocation) {

                if (pLocation != null) {
                    listener.onLocationSelected(pLocation, true);
                }
            }
        });

        // The tree is built from the top-level children of the table of contents.
        tocAdapter = new TocBar.TocAdapter(pContext, this, pDocument.getTableOfContents().getChildren());
        tocList.setTreeAdapter(tocAdapter);
    }

    public void setBackgroundFromDescription(MenuBarDescription pDescription) {
        // Example: an enabled description with bar colour 0xFF336699 keeps the RGB and gets alpha
        // 192, giving 0xC0336699; a disabled one gives 0xFF336699.
        int alphaBg = pDescription.isEnabled() ? 192 : 255;
        int bg = (alphaBg << 24) | (pDescription.getBarColor() & 0x00FFFFFF);
        normalBackground = bg;
        // The pressed, expanded-text and list backgrounds are all derived by scaling lightness, so
        // they follow the bar colour.
        pressedBackground = ColorTools.scaleColorLightness(normalBackground, 0.75f);

        // Item type 20 holds the main icon tint
        for (MenuBarItemDescription item : pDescription.getItems()) {
            if (item.getType() == MenuBarItemDescription.ITEM_TYPE_SHOW_TOC) {
                normalTextColor = item.getTint();
                expandedTextColor = ColorTools.scaleColorLightness(normalTextColor, 0.75f);
            }
        }
        tocList.setBackgroundColor(ColorTools.scaleColorLightness(normalBackground, 0.8f));
    }
}
