/*
 * Callback that receives an event for any AbstractMediaLayoutElement, whatever its type parameter.
 */
package com.ralvavan.dp.reader.layoutelements.listener;

import com.ralvavan.dp.reader.layoutelements.AbstractMediaLayoutElement;

public interface SliceElementListener extends LayoutElementListener {

    void onEvent(AbstractMediaLayoutElement<?> layoutElement);

}
