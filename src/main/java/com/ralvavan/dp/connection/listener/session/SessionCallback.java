/*
 * Receives a product list, whether the session is authenticated, and the error state of the
 * request.
 */
package com.ralvavan.dp.connection.listener.session;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.ProductInfo;

import java.util.List;

public interface SessionCallback {

    void onSession(List<ProductInfo> itemList, boolean authenticated, ConnectionError error);

}
