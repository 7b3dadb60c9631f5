package com.ralvavan.library.resources;

import es.rba.historianationalgeographic.android.R;

/**
 * The app's generated R under the names that this code reads it by: each field is the R field
 * of the same name, so both always hold the same resource id.
 */
public final class AppResources {
    public static final class StringIds {
        public static final int afinappa_error = R.string.afinappa_error;
        public static final int afinappa_sandbox_invalid_sku = R.string.afinappa_sandbox_invalid_sku;
    }
}
