package com.ralvavan.dp.connection.model.storeelement;

/**
 * A native store element as the store's converter names it ({@link NativeElement}).
 */
public interface NativeElementInfo {
}
