/*
 * Stand-in for the Smart AdServer SDK (not served): a loaded ad, as handed to the response handler.
 */
package com.smartadserver.android.library.model;

public class SASAdElement {
}
