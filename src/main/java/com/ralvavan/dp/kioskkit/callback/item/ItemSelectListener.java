package com.ralvavan.dp.kioskkit.callback.item;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.callback.purchase.PurchaseState;
import com.ralvavan.dp.kioskkit.model.Product2;

/**
 * item and itemId are both nullable when nothing is selected, but the PurchaseState result is
 * annotated non-null.
 */
public interface ItemSelectListener {

    /**
     * Notify caller of item selection.
     * @param item Selected item or null if no product is selected.
     * @param itemId Id of selected item or null if no selection.
     * @param result Result of the selection operation.
     */
    void onItemSelected(@Nullable Product2 item, @Nullable String itemId, @NonNull PurchaseState result);
}
