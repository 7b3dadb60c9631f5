/*
 * Read-only contract that the element interfaces shown here build on. It covers identity, type,
 * URL, tags, link target, position, title, state flags, layout, media URLs and style, plus the
 * owning store model.
 */
package com.ralvavan.storekit.entity.interfaces;

import android.support.annotation.Nullable;

import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.types.ElementType;
import com.ralvavan.storekit.entity.types.LayoutType;
import com.ralvavan.storekit.entity.types.LinkTarget;

import java.util.List;

public interface StoreElementInterface {
    String getIdentifier();

    ElementType getType();

    String getUrl();

    List<String> getTags();

    LinkTarget getTarget();

    int getPosition();

    String getTitle();

    boolean isEnabled();

    boolean isHighlighted();

    boolean isFeatured();

    LayoutType getLayout();

    List<String> getMediaUrls();

    StoreElement.Size getStyle();

    /**
     * May return null, so callers must check the result before using it.
     */
    @Nullable
    StoreModel getStoreModel();

}
