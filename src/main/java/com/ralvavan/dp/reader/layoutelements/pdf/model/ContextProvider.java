package com.ralvavan.dp.reader.layoutelements.pdf.model;

import android.content.Context;

/**
 * This interfaces provides a method to get the android Context used by the library
 *
 */
public interface ContextProvider {
    /**
     * Used to access the current context
     * @return Android Context being used by the library
     */
    Context getContext();
}
