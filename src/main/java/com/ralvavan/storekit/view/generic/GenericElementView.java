package com.ralvavan.storekit.view.generic;

import com.ralvavan.storekit.controller.service.progress.ProgressListener;

/**
 * A store element view. The store list reports its scrolling to each visible element through
 * {@link ProgressListener#onProgress(int, int, int)} (list height, dx, dy), and the element itself
 * reports its parent's height on layout.
 */
public interface GenericElementView extends ProgressListener {
}
