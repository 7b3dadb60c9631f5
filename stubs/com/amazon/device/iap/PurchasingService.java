/*
 * Answers every request with a fixed reply, posted on the main thread to the listener last given
 * to registerListener, and returns a fresh RequestId at once. A request made while no listener is
 * registered gets no answer at all.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * Stand-in for Amazon In-App Purchasing's PurchasingService (not served). A plain billing
 * stand-in: it answers unpaid. Each request answers the registered listener later on the main
 * thread, as the store does: no product is known, a purchase fails, the purchase updates hold no
 * receipt.
 */
public final class PurchasingService {

    public static final boolean IS_SANDBOX_MODE = false;

    private static final UserData USER = new UserData("");

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getProductData(final Set<String> skus) {
        final RequestId requestId = new RequestId();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(requestId,
                        ProductDataResponse.RequestStatus.SUCCESSFUL, new HashMap<String, Product>()));
            }
        });
        return requestId;
    }

    /**
     * The answer is always FAILED with no receipt, whatever the sku, where the store answers from
     * the user's real purchase.
     */
    public static RequestId purchase(String sku) {
        final RequestId requestId = new RequestId();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(new PurchaseResponse(requestId,
                        PurchaseResponse.RequestStatus.FAILED, USER, null));
            }
        });
        return requestId;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId,
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, new ArrayList<Receipt>(), false));
            }
        });
        return requestId;
    }

    /**
     * Does nothing here, where the store records the fulfillment of the receipt.
     */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    private static void post(Runnable answer) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
