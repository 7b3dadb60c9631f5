/*
 * Adapts the Amazon purchasing flow to the InAppBillingManager contract. It owns an
 * AmazonPurchaseObserver that talks to the Amazon service and calls back here, and it keeps one
 * listener of each kind, each replaced by the latest request. For a purchase, the product id and
 * extra data go to the observer, which stores the extra data under the request id. On success the
 * observer returns a receipt JSON whose "payload" string holds that data; issueId, titleId and
 * subscriptionId are read from it before the PurchaseData goes to the purchase listener. In
 * sandbox mode, products are first checked against the SDK tester store.
 */
package com.ralvavan.store.inapp.amazon;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse;
import com.ralvavan.library.resources.AppResources;
import com.ralvavan.store.inapp.InAppBillingManager;
import com.ralvavan.store.inapp.model.ProductItem;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.RestoredItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonInAppManager extends InAppBillingManager implements AmazonPurchaseObserver.PurchaseObserverListener {

    private Context context;

    private AmazonPurchaseObserver observer;

    private InitListener initListener;
    private RestoreListener restoreListener;
    private ProductDataListener productDataListener;
    private PurchaseListener purchaseListener;

    /**
     * Set only by onSandboxStatus, so it stays false until initialize has run.
     */
    private boolean sandbox = false;

    private AmazonSdkTesterStore validator;

    public AmazonInAppManager(Context context) {
        super(context);
        this.context = context;

        // The observer registers with the purchasing service and requests purchase updates as soon
        // as it is built, before setListener runs.
        observer = new AmazonPurchaseObserver(this.context);
        observer.setListener(this);

        validator = new AmazonSdkTesterStore(this.context);
    }

    @Override
    public boolean isBillingSupported() {
        // Returns true without any check; what initialize reports is decided in onSandboxStatus.
        return true;
    }

    @Override
    public boolean isSubscriptionSupported() {
        return true;
    }

    @Override
    public void initialize(InitListener initListener) {
        // Kept until onSandboxStatus delivers a result, then cleared, so it fires at most once per
        // initialize.
        this.initListener = initListener;
        // reportSandboxStatus calls straight back into onSandboxStatus with the observer's sandbox
        // flag, so the init listener fires before this call returns.
        this.observer.reportSandboxStatus();
    }

    @Override
    public void requestPurchase(String productId, ProductType2 productType, HashMap<String, String> additionalData, PurchaseListener purchaseListener) {
        Log.w("AmazonInAppManager", "Amazon requestPurchase" + (this.sandbox ? " in sandbox mode" : ""));

        this.purchaseListener = purchaseListener;

        boolean validRequest = true;
        // In sandbox mode the product and its extra data are first registered with the SDK tester
        // store. If the product is rejected, the request fails with error type 0 and a localized
        // message, and nothing is sent to Amazon.
        if (this.sandbox) {
            JSONObject json = new JSONObject(additionalData);
            boolean validProduct = validator.addProduct(productId, json.toString());

            if (!validProduct) {
                this.purchaseListener.onPurchaseFailed(0,
                        this.context.getString(AppResources.StringIds.afinappa_error), true);
                validRequest = false;
            }
        }

        if (validRequest) {
            // Makes sure a map exists so the SKU is always stored with the payload. When the
            // caller supplies a map, that map itself gains the "sku" entry.
            if (additionalData == null) {
                additionalData = new HashMap<String, String>();
            }
            additionalData.put("sku", productId);
            this.observer.purchaseProduct(productId, additionalData);
        }
    }

    @Override
    public void setRestoreListener(RestoreListener restoreListener) {
        this.restoreListener = restoreListener;
        // Passing true clears items gathered earlier, so the restore listener receives only the
        // results of this new pass.
        this.observer.requestPurchaseUpdates(true);
    }

    @Override
    public void requestProductData(List<String> skus, ProductDataListener productDataListener) {
        // Copying into a set means duplicate SKUs are requested once. Results arrive later through
        // onProductDataReceived.
        HashSet<String> hashSkUs = new HashSet<String>();
        hashSkUs.addAll(skus);
        this.productDataListener = productDataListener;
        PurchasingService.getProductData(hashSkUs);
    }

    /**********************************************************************
     ***************************** OBSERVER EVENTS *****************************
     **********************************************************************/

    @Override
    public void onPurchaseSuccess(String requestId, String purchaseReceipt, String dataSignature) {
        Log.i("AmazonInAppManager", "onPurchaseAmazonResponse.");
        Log.d("AmazonInAppManager", "reqId:" + requestId + " json:" + purchaseReceipt + " sign:" + dataSignature);

        Log.w("AmazonInAppManager", "payload = " + extractPayload(purchaseReceipt));
        String issueId = null;
        String titleId = null;
        String subscriptionId = null;
        try {
            // The payload is the stored extra data as text. If the receipt has no payload or the
            // payload is not JSON, the exception is printed and all three ids stay null.
            JSONObject payloadJson = new JSONObject(extractPayload(purchaseReceipt));
            if (payloadJson.has("issueId")) {
                issueId = payloadJson.getString("issueId");
            }
            if (payloadJson.has("titleId")) {
                titleId = payloadJson.getString("titleId");
            }
            if (payloadJson.has("subscriptionId")) {
                subscriptionId = payloadJson.getString("subscriptionId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("AmazonInAppManager", "payloadFromAmazonReceip" + issueId + " - " + titleId + " - " + subscriptionId);

        if (this.purchaseListener != null) {
            PurchaseData purchaseData = new PurchaseData();
            purchaseData.setRequestId(requestId);
            purchaseData.setReceiptData(purchaseReceipt);
            purchaseData.setSignature(dataSignature);
            purchaseData.setIssueId(issueId);
            purchaseData.setSubscriptionId(subscriptionId);
            purchaseData.setTitleId(titleId);
            purchaseData.setPayload(extractPayload(purchaseReceipt));
            purchaseData.setExtraData(null);
            purchaseData.setSandbox(this.sandbox);
            // The boolean returned by acceptPurchase is not used.
            this.purchaseListener.acceptPurchase(purchaseData);
        } else {
            Log.e("AmazonInAppManager", "_inAppBillingPurchaseListener is null.");
        }
    }

    @Override
    public void onRestored(List<RestoredItem> restoredItems) {
        Log.e("AmazonInAppManager", "onRestoreAmazonResponse.");
        // Items are marked only in sandbox mode, because RestoredItem otherwise keeps its false
        // default.
        if (this.sandbox) {
            for (RestoredItem item : restoredItems) {
                item.setSandbox(this.sandbox);
            }
        }
        if (this.restoreListener != null) {
            this.restoreListener.onRestored(restoredItems);
        }
    }

    @Override
    public void onRestoreFailed() {
        Log.e("AmazonInAppManager", "onRestoreAmazonResponseFailed.");
        if (this.restoreListener != null) {
            // Restore failures carry error type 0 and an empty message.
            this.restoreListener.onRestoreFailed(0, "");
        }
    }

    @Override
    public void onPurchaseError(String requestId, String errorMessage, PurchaseResponse.RequestStatus errorType) {
        Log.e("AmazonInAppManager", "onPurchaseAmazonError.");

        // Maps Amazon statuses to the purchase listener's codes: 2 for already purchased, 4 for an
        // invalid SKU with a message only in sandbox mode, and 0 otherwise. This path relies on
        // requestPurchase having already set the purchase listener.
        if (errorType == PurchaseResponse.RequestStatus.ALREADY_PURCHASED) {
            this.purchaseListener.onPurchaseFailed(2, errorMessage, true);
        } else if (errorType == PurchaseResponse.RequestStatus.INVALID_SKU) {
            String message = "";
            if (this.sandbox) {
                message = this.context.getString(AppResources.StringIds.afinappa_sandbox_invalid_sku);
            }
            this.purchaseListener.onPurchaseFailed(4, message, true);
        } else {
            this.purchaseListener.onPurchaseFailed(0, errorMessage, true);
        }
    }

    @Override
    public void onSandboxStatus(boolean isSandbox) {
        this.sandbox = isSandbox;

        boolean isSupported = true;
        // The condition reduces to "sandbox and no SDK tester installed". Outside sandbox, billing
        // is reported as supported; in sandbox, it is supported only when the tester is installed.
        if (this.sandbox && (!this.sandbox || !validator.isSdkTesterInstalled())) {
            isSupported = false;
        }

        Log.i("AmazonInAppManager", "Amazon is billing supported : " + isSupported + " (Sandbox=" + this.sandbox + " / SdkTesterAvailable="
                + validator.isSdkTesterInstalled() + ")");

        if (this.initListener != null) {
            this.initListener.onInitialized(this, isSupported, this.sandbox);
            this.initListener = null;
        }
    }

    @Override
    public void onProductDataReceived(List<ProductItem> productDatas) {
        if (this.productDataListener != null) {
            this.productDataListener.onProductDataReceived(productDatas);
        }
    }

    @Override
    public void onUserDataReceived(boolean requestSuccessful, String userId) {
        Log.d("AmazonInAppManager", "requestSuccessful:" + requestSuccessful + " userId:" + userId);
    }

    /**
     * Returns the "payload" string of a receipt JSON, or null when the text is not JSON or has no
     * such key.
     */
    private static String extractPayload(String receipt) {
        String payload = null;
        try {
            JSONObject receiptJson = new JSONObject(receipt);
            payload = receiptJson.getString("payload");
            Log.i("BillingUtils", "payloadFromReceip, payload = " + payload);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return payload;
    }
}
