/*
 * Single-method callback that receives one string once it is ready.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

public interface StringListener {
    void onStringReady(String html);
}
