/*
 * Extends the named publication list callback with a paged form that also reports a total count.
 */
package com.ralvavan.dp.connection.listener.publication;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Publication;

import java.util.List;

public interface NamedPagedCallback extends NamedListCallback {

    /**
     * total is passed with each page, apart from the size of pubs.
     */
    void onNamedPage(String reference, List<Publication> pubs, int total, ConnectionError error);

}
