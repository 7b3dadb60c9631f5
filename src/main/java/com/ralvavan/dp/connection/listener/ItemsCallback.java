package com.ralvavan.dp.connection.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.ProductInfo;

import java.util.List;

/**
 * Defines a callback for items information obtained.
 */
public interface ItemsCallback {

	/**
	 * Called once the item list is available.
	 * @param items the product list.
	 * @param error the error object.
	 */
	void onItems(List<ProductInfo> items, ConnectionError error);

}
