package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.ProductInfo;

import java.util.List;

/**
 * Defines a callback for issue list obtained for named reference.
 */
public interface RecordNamedCallback {

    /**
     * Named records arrive as ProductInfo, not as the Publication2 used by RecordListCallback.
     */
    void onNamedRecords(String reference, List<ProductInfo> issues, ConnectionError error);

}
