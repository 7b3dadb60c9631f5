/*
 * Media element built on the active parallax model, adding provider, resize, loop and autoplay
 * flags read from the same map.
 */
package com.ralvavan.dp.connection.model.storeelement;

import android.content.Context;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

public class MediaElement extends ActiveParallaxInfo {

    private boolean publicProvider;
    private boolean resizable;
    private boolean loop;
    private boolean autoplay;


    public boolean isPublicProvider() {
        return publicProvider;
    }

    public boolean isResizable() {
        return resizable;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public MediaElement(Context context, Map<String, Object> jsonStoreElement) {

        // Must run first, because it sets the inherited active flag that the branch below reads.
        super(context, jsonStoreElement);

        if (jsonStoreElement != null) {

            publicProvider = CollectionsUtils.optBooleanFromMap(jsonStoreElement, "publicProvider", false);

            // Inactive media always loops and autoplays, ignoring any "loop" or "autoplay" keys.
            // Only active media takes both values from the map, defaulting each to false.
            if (!active) {

                loop = true;
                autoplay = true;

            } else {

                loop = CollectionsUtils.optBooleanFromMap(jsonStoreElement, "loop", false);
                autoplay = CollectionsUtils.optBooleanFromMap(jsonStoreElement, "autoplay", false);
            }

            resizable = CollectionsUtils.optBooleanFromMap(jsonStoreElement, "resizable", false);

        }
    }
}
