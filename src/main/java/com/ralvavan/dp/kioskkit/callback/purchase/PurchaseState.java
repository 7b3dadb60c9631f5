package com.ralvavan.dp.kioskkit.callback.purchase;

/**
 * Used to determine purchase state.
 */
public enum PurchaseState {

    /**
     * Purchase in progress
     */
    IN_PROGRESS,

    /**
     * Purchase succeed
     */
    SUCCESS,

    /**
     * Already bought
     */
    ALREADY_BOUGHT,

    /**
     * The user has canceled purchase.
     */
    USER_CANCEL,

    /**
     * An error occurred.
     */
    ERROR,

    /**
     * Connectivity error.
     */
    CONNECTIVITY_ERROR,

    /**
     * No title.
     */
    NO_TITLE,

    /**
     * No product.
     */
    NO_PRODUCT,

    /**
     * Passed to ItemSelectListener.onItemSelected as a selection result, in the same way as the
     * other states.
     */
    MESSAGE_ALREADY_SHOWN
}
