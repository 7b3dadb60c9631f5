package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

/**
 * Creates a new layout element of one kind; {@link LayoutElementFactory} keeps one per kind of
 * description.
 */
public interface LayoutElementCreator {
	LayoutElement<?> create(Context context);
}
