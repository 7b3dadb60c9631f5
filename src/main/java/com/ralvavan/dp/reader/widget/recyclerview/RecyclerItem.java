/*
 * List entry pairing a key, a payload, a view type, an optional theme and an optional listener,
 * all set only in the constructors. Hashing and equality are built from key, view type and
 * payload.
 */
package com.ralvavan.dp.reader.widget.recyclerview;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.HashUtils;

public class RecyclerItem<T> {


    private String key;
    private T data;
    private int viewType;
    private UserInterfaceService.Theme theme;
    private Listener<T> listener;


    public RecyclerItem(String key, T data, int viewType) {
        this(key, data, viewType, null);
    }

    public RecyclerItem(String key, T data, int viewType, UserInterfaceService.Theme theme) {
        this(key, data, viewType, theme, null);
    }

    public RecyclerItem(String key, T data, int viewType, UserInterfaceService.Theme theme, Listener<T> listener) {
        this.key = key;
        this.data = data;
        this.viewType = viewType;
        this.theme = theme;
        this.listener = listener;
    }

    public T getData() {
        return data;
    }

    public int getViewType() {
        return viewType;
    }

    public String getKey() {
        return key;
    }

    public UserInterfaceService.Theme getTheme() {
        return theme;
    }


    /**
     * Combines view type, key and data.
     */
    @Override
    public int hashCode() {
        return HashUtils.hashAll(viewType, key, data);
    }


    @Override
    public boolean equals(Object o) {

        // Casts without a type check, so o must be a non-null RecyclerItem.
        RecyclerItem other = (RecyclerItem)o;

        boolean keyEqual = false;
        // Keys match when both are null or equal, and the view types must match too.
        if (key != null ? key.equals(other.getKey()) : other.getKey() == null) {
            if (viewType == other.getViewType()) {
                keyEqual = true;
            }
        }

        boolean isEquals = false;
        // With both payloads present they count as equal when their hash codes match. If either is
        // null, key and type alone decide, so items with key "a", type 1 and data null and "x" are
        // equal.
        if (data != null && other.getData() != null) {

            if (keyEqual) {
                if (data.hashCode() == other.getData().hashCode()) {
                    isEquals = true;
                }
            }
        }

        else {
            isEquals = keyEqual;
        }

        return isEquals;
    }

    public static interface Listener<T> {
    }
}
