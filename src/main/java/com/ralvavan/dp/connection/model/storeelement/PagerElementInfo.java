package com.ralvavan.dp.connection.model.storeelement;

/**
 * A pager store element as the store's converter names it ({@link PagerElement}).
 */
public interface PagerElementInfo {
}
