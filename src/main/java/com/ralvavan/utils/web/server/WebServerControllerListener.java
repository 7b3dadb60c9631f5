package com.ralvavan.utils.web.server;

import java.util.List;
import java.util.Map;

/**
 * Receives what the reader's local web server gets from the web content.
 */
public interface WebServerControllerListener {

    /**
     * A request reached the server.
     *
     * @return true when the listener answered it
     */
    boolean onRequestReceived(NanoHTTPD.IHTTPSession session);

    /**
     * Statements to send to a learning record store, saved in files.
     *
     * @param endpoint the address of the record store
     * @param dataFiles the saved statements: file path to content
     */
    void onRequestReceived(String endpoint, String username, String password, Map<String, String> dataFiles);

    /**
     * The requests were saved to be sent later.
     */
    void onRequestSaved(List<String> savedRequests);
}
