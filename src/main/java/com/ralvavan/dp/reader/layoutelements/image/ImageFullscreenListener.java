package com.ralvavan.dp.reader.layoutelements.image;

/**
 * Told, through the event bus, when an image element is about to open in full screen.
 */
public interface ImageFullscreenListener {
    void onFullscreenRequested(LEImage image);
}
