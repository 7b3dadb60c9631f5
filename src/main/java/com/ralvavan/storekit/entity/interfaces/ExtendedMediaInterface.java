/*
 * Element contract for media, adding muted and fullscreen flags to the element methods.
 */
package com.ralvavan.storekit.entity.interfaces;

public interface ExtendedMediaInterface extends ElementInterface {

    boolean isMuted();

    boolean isFullscreen();
}
