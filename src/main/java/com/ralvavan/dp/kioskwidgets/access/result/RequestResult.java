/*
 * Holds the outcome of one request; each string getter is filtered by its own key through
 * FilterableModel, so a hidden field reads as an empty string.
 */
package com.ralvavan.dp.kioskwidgets.access.result;

import com.ralvavan.dp.kioskwidgets.access.FilterableModel;

public final class RequestResult extends FilterableModel {

    private String source;
    private String target;
    private String code;

    private String url;
    private String data;
    private int statusCode;
    private String response;

    public String getResponse() {
        return getString("response", response);
    }

    public String getCode() {
        return getString("code", code);
    }

    public String getSource() {
        return getString("source", source);
    }

    public String getTarget() {
        return getString("target", target);
    }

    /**
     * Not routed through the filter, so the status code is returned at every client level.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public String getUrl() {
        return getString("url", url);
    }

    public String getData() {
        return getString("data", data);
    }

}
