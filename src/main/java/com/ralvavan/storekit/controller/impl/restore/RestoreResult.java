/*
 * Outcome of a restore: success, nothing found to restore, or any other failure.
 */
package com.ralvavan.storekit.controller.impl.restore;

public enum RestoreResult {

    NO_ERROR, NOTHING_TO_RESTORE, GENERIC_ERROR
}
