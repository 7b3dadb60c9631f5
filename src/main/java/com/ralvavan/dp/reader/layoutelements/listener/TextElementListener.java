/*
 * Callback that receives an event carrying a SoundLayoutElement, as a LayoutElementListener
 * subtype.
 */
package com.ralvavan.dp.reader.layoutelements.listener;

import com.ralvavan.dp.reader.layoutelements.sound.SoundLayoutElement;

public interface TextElementListener extends LayoutElementListener {

    void onEvent(SoundLayoutElement layoutElement);

}
