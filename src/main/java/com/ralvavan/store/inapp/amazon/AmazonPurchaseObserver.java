/*
 * Bridges the Amazon purchasing service callbacks to a single PurchaseObserverListener.
 * purchaseProduct sends a purchase and saves the caller's extra data in private shared
 * preferences, keyed by request id. When the purchase response arrives, that entry is loaded again
 * and embedded as a "payload" string in the receipt JSON handed to the listener. Purchase updates
 * are collected across pages in pendingItems and passed on as one list once the service reports no
 * more pages, while product data is converted to ProductItem objects.
 */
package com.ralvavan.store.inapp.amazon;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.ralvavan.store.inapp.InAppBillingManager;
import com.ralvavan.store.inapp.model.ProductItem;
import com.ralvavan.store.inapp.model.RestoredItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonPurchaseObserver implements PurchasingListener {
    private Context context;

    private boolean sandbox = false;

    /**
     * Non-subscription receipts gathered over paged purchase-update responses. The list is cleared
     * after delivery or when a reset pass starts.
     */
    private List<RestoredItem> pendingItems;

    public interface PurchaseObserverListener {
        public void onPurchaseSuccess(String requestId, String purchaseReceipt, String dataSignature);

        public void onPurchaseError(String requestId, String errorMessage, PurchaseResponse.RequestStatus errorType);

        public void onRestored(List<RestoredItem> restoredItems);

        public void onRestoreFailed();

        public void onUserDataReceived(boolean requestSuccessful, String userId);

        public void onProductDataReceived(List<ProductItem> productDatas);

        public void onSandboxStatus(boolean isSandbox);
    }

    private PurchaseObserverListener listener;

    /**
     * Registers this observer with the purchasing service and requests the purchase updates.
     * 
     * @param context
     *            the context used for the purchasing service and the stored payloads
     */
    public AmazonPurchaseObserver(Context context) {
        this.context = context;

        this.pendingItems = new ArrayList<RestoredItem>();

        // Registration comes before the first request so that the response reaches this object.
        PurchasingService.registerListener(this.context, this);

        // Starts a restore pass at once. Its result reaches a listener only if one has been set by
        // the time the last page arrives.
        requestPurchaseUpdates(false);
    }

    public void setListener(PurchaseObserverListener listener) {
        this.listener = listener;
    }

    public void reportSandboxStatus() {
        // Calls the listener directly, so setListener must have run before this.
        listener.onSandboxStatus(sandbox);
    }

    /*********************************************************************
     ****************************** AMAZON SERVICE ***************************
     *********************************************************************/

    @Override
    public void onUserDataResponse(UserDataResponse response) {
        String userId = response.getUserData().getUserId();
        final boolean requestSuccessful = (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL);

        if (this.listener != null) {
            this.listener.onUserDataReceived(requestSuccessful, userId);
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        Log.w("AmazonPurchaseObserver", "onProductDataResponse");
        List<ProductItem> productData = toProductItems(response.getProductData());

        if (this.listener != null) {
            this.listener.onProductDataReceived(productData);
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        Log.w("AmazonPurchaseObserver", "onPurchaseResponse +> " + response.getRequestId() + " : " + response.getRequestStatus());
        // Only SUCCESSFUL leads to onPurchaseSuccess. Any other status reaches onPurchaseError
        // with an empty message.
        boolean validPurchase = false;
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                validPurchase = true;
                // The receipt is marked fulfilled with the service before the listener hears of
                // the purchase.
                PurchasingService.notifyFulfillment(response.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
                break;

            case ALREADY_PURCHASED:
                // For an owned item the receipt is fulfilled again. Any error is logged and
                // printed and does not stop the error report that follows.
                try {
                    PurchasingService.notifyFulfillment(response.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
                } catch (Throwable t) {
                    if (PurchasingService.IS_SANDBOX_MODE) {
                        Log.w("AmazonPurchaseObserver", "Error detected in SandboxMode during notifyFulfillment +> "
                                + t.getClass().getSimpleName());
                    }
                    t.printStackTrace();
                }
                this.listener.onPurchaseError(response.getUserData().getUserId(), "", response.getRequestStatus());
        }

        if (validPurchase) {
            Log.d("AmazonPurchaseObserver", "Purchase successful status : " + response.getRequestStatus().name() + ".");

            // The receipt JSON carries the stored extra data as "payload"; no signature is
            // available, so null is passed.
            String receiptReceived = buildPurchaseJson(response, true);

            this.listener.onPurchaseSuccess(response.getRequestId().toString(), receiptReceived, null);
        } else {
            Log.e("AmazonPurchaseObserver", "Purchase failed status : " + response.getRequestStatus().name() + ".");

            this.listener.onPurchaseError(response.getUserData().getUserId(), "", response.getRequestStatus());
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        Log.w("AmazonPurchaseObserver", "onPurchaseUpdatesResponse : " + response);
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                for (Receipt receipt : response.getReceipts()) {
                    // Subscriptions are only logged. Every other receipt is fulfilled and queued
                    // as an inapp restored item.
                    boolean isSku = receipt.getProductType() != ProductType.SUBSCRIPTION;
                    if (isSku) {
                        Log.d("_debug", "Get Product");

                        // Produces JSON with sessionID as the user id, purchaseToken as the
                        // receipt id, sku, iapVersion "2.0" and store "amazonAppStore".
                        String receiptData = buildReceiptJson(receipt, response.getUserData().getUserId());

                        // finish transaction
                        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);

                        RestoredItem restoredItem = new RestoredItem();
                        restoredItem.setReceiptData(receiptData);
                        restoredItem.setSignature(null);
                        restoredItem.setOrderId(null);
                        restoredItem.setType(InAppBillingManager.ProductType2.inapp);

                        this.pendingItems.add(restoredItem);
                    } else {
                        Log.d("_debug", "Get Subscription");
                    }
                }

                // While the service reports more pages, another request is made and items keep
                // accumulating; the list is sent only after the last page.
                if (response.hasMore()) {
                    requestPurchaseUpdates(false);
                } else {
                    if (this.listener != null) {
                        // The listener receives a copy, so clearing pendingItems afterwards does
                        // not empty the delivered list. If no listener is set, the items stay
                        // queued.
                        this.listener.onRestored(new ArrayList<RestoredItem>(this.pendingItems));
                        this.pendingItems.clear();
                    }
                }
                break;
            default:
                // On any unsuccessful status, items gathered from earlier pages stay in
                // pendingItems.
                if (this.listener != null) {
                    this.listener.onRestoreFailed();
                }
                break;
        }
    }

    /*********************************************************************
     ************************ AMAZON SERVICE WRAPPER *************************
     *********************************************************************/

    public String purchaseProduct(String sku, HashMap<String, String> additionalData) {
        Log.w("AmazonPurchaseObserver", "initiate purchase request");
        // The request id from the service is the key under which the extra data is stored.
        // buildPurchaseJson later looks it up with the response's request id.
        String requestId = PurchasingService.purchase(sku).toString();

        if (additionalData != null) {
            savePayload(requestId, new JSONObject(additionalData));
        }
        return requestId;
    }

    public String requestPurchaseUpdates(boolean reset) {
        if (reset) {
            this.pendingItems.clear();
        }
        // The reset argument only affects the local list; the service is always called with true.
        return PurchasingService.getPurchaseUpdates(true).toString();
    }

    /*********************************************************************
     ***************************** JSON CONVERSION ***************************
     *********************************************************************/

    private void savePayload(String requestId, JSONObject payload) {
        // Uses the same preferences file as loadPayload. apply writes to disk in the background,
        // but the new value is readable from the preferences straight away.
        SharedPreferences settings = context.getSharedPreferences("AFAvePayloadFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("" + requestId, payload.toString());
        editor.apply();
    }

    private String buildReceiptJson(Receipt purchaseItem, String userId) {
        Map<String, String> dictionnary = new HashMap<String, String>();
        dictionnary.put("sessionID", userId);
        dictionnary.put("purchaseToken", purchaseItem.getReceiptId());
        dictionnary.put("sku", purchaseItem.getSku());
        dictionnary.put("iapVersion", "2.0");
        dictionnary.put("store", "amazonAppStore");

        return (new JSONObject(dictionnary)).toString();
    }

    /**
     * Unlike buildReceiptJson, it carries no sku. The payload is added only when includePayload is
     * true and the stored entry parses as JSON, and it is stored as a JSON string rather than a
     * nested object.
     */
    private String buildPurchaseJson(PurchaseResponse purchaseResponse, boolean includePayload) {

        String payload;
        Map<String, String> dictionnary = new HashMap<String, String>();
        dictionnary.put("sessionID", purchaseResponse.getUserData().getUserId());
        dictionnary.put("purchaseToken", purchaseResponse.getReceipt().getReceiptId());
        dictionnary.put("iapVersion", "2.0");
        dictionnary.put("store", "amazonAppStore");

        JSONObject payloadObject = loadPayload(purchaseResponse.getRequestId().toString());
        payload = payloadObject != null ? payloadObject.toString() : null;
        if (payload != null && includePayload) {
            dictionnary.put("payload", payload);
        }

        return (new JSONObject(dictionnary)).toString();
    }

    /**
     * Each map entry becomes one ProductItem, in the map's key iteration order.
     */
    private List<ProductItem> toProductItems(Map<String, Product> productsML) {
        List<ProductItem> products = new ArrayList<ProductItem>();

        Product currentProduct;
        for (String sku : productsML.keySet()) {
            currentProduct = productsML.get(sku);
            ProductItem product = toProductItem(currentProduct);
            products.add(product);
        }

        return products;
    }

    private ProductItem toProductItem(Product currentProduct) {
        ProductItem product = new ProductItem(currentProduct.getSku());
        product.setTitle(currentProduct.getTitle());
        product.setDescription(currentProduct.getDescription());
        product.setPrice(currentProduct.getPrice());
        product.setIconUrl(currentProduct.getSmallIconUrl());

        return product;
    }

    /**
     * A missing entry returns the default "", which does not parse as a JSON object, so it ends as
     * null just like unreadable data.
     */
    private JSONObject loadPayload(String requestId) {
        SharedPreferences settings = context.getSharedPreferences("AFAvePayloadFile", Context.MODE_PRIVATE);
        String payload = settings.getString(requestId, "");

        JSONObject payloadObject = null;
        try {
            payloadObject = new JSONObject(payload);
        } catch (JSONException e) {
            e.printStackTrace();
            payloadObject = null;
        }
        return payloadObject;
    }
}
