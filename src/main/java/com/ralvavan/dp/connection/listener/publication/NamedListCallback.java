package com.ralvavan.dp.connection.listener.publication;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Publication;

import java.util.List;

/**
 * Defines a callback for publication list obtained.
 */
public interface NamedListCallback {

    /**
     * reference is passed back so one listener can tell several named requests apart.
     */
    void onNamedList(String reference, List<Publication> pubs, ConnectionError error);

}
