/*
 * Exposes a single query for whether a user session is logged in.
 */
package com.ralvavan.afdptemplatemodule.account;

public interface SessionStatus {

    boolean isLoggedIn();

}
