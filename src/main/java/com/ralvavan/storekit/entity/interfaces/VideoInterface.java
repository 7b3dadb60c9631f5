/*
 * Video contract that adds provider visibility, resizing, looping and autoplay flags to media.
 */
package com.ralvavan.storekit.entity.interfaces;

public interface VideoInterface extends ExtendedMediaInterface {

    boolean isProviderPublic();

    boolean isResizable();

    boolean isLoop();

    boolean isAutoPlay();
}
