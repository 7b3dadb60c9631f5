/*
 * Single-method callback that hands the caller one boolean result.
 */
package com.ralvavan.dp.kioskkit.callback;

public interface BooleanListener {
    void onResult(boolean result);
}
