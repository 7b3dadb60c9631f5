package com.ralvavan.afdptemplatemodule.account2;

/**
 * Answers whether a user session currently exists.
 */
public interface SessionStatus {

    boolean isLoggedIn();

}
