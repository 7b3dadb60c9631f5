/*
 * Receives a list of publications with an int interval value and the error state.
 */
package com.ralvavan.dp.connection.listener.publication;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Publication;

import java.util.List;

public interface PagedListCallback {

    void onPagedList(List<Publication> pubs, int interval, ConnectionError error);

}
