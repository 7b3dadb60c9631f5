package com.ralvavan.utils.net;

/**
 * The kinds of network connection.
 */
public enum ConnectionType {
    WIFI,
    MOBILE,
    ETHERNET,
    WIMAX
}
