/*
 * Callback that receives an event carrying a SubLayoutElement, as a LayoutElementListener subtype.
 */
package com.ralvavan.dp.reader.layoutelements.listener;

import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;

public interface ObjectElementListener extends LayoutElementListener {

    void onEvent(SubLayoutElement layoutElement);

}
