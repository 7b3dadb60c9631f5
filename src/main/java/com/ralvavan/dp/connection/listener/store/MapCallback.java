package com.ralvavan.dp.connection.listener.store;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.storeelement.StoreModelInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Defines a callback for store element obtained.
 */
public interface MapCallback {

	/**
	 * Called once the element is available.
	 * @param resource the resource object.
	 * @param map the associated values.
	 * @param error the error object.
	 */
    void onMapItem(StoreModelInfo resource, HashMap<String, Object> map, ConnectionError error);


    /**
     * List counterpart of onMapItem that receives the same kind of associated-values map.
     * Implementers must provide both methods.
     */
    void onMapList(List<StoreModelInfo> elements, HashMap<String, Object> map, ConnectionError error);

}
