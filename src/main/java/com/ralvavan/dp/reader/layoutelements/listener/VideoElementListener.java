/*
 * Callback that receives an event carrying a VideoLayoutElement, as a LayoutElementListener
 * subtype.
 */
package com.ralvavan.dp.reader.layoutelements.listener;

import com.ralvavan.dp.reader.layoutelements.video.VideoLayoutElement;

public interface VideoElementListener extends LayoutElementListener {

    void onEvent(VideoLayoutElement layoutElement);

}
