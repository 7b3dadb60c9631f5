/*
 * Adapts the shared in-app billing contract to one BillingService, which the constructor creates
 * and initializes, so every request goes through that service. A purchase builds a JSON developer
 * payload from the caller's map and picks the "inapp" or "subs" type. It then turns the Bundle the
 * service returns into a PurchaseData, or into a numeric failure code for the listener. Product
 * lookups are split into batches of at most 20 ids. Restores query "inapp" and "subs" separately
 * and join both answers through one counting listener, while private helpers turn the service's
 * JSON strings and string lists into model objects.
 */
package com.ralvavan.store.inapp.google;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.store.inapp.InAppBillingManager;
import com.ralvavan.store.inapp.model.ProductItem;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.RestoredItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppBillManager extends InAppBillingManager {

    private final static String TAG = "GoogleInAppBillManager";

    private final int apiVersion = 19;

    private Context context;
    /**
     * Created once per manager; initialize, requestPurchase, consumePurchase, requestProductData
     * and restorePurchasesFor all send their requests through this one instance.
     */
    private BillingService billingService;

    public GoogleInAppBillManager(Context context) {
        super(context);

        this.context = context;

        billingService = new BillingService();
        // Initialized here, before any caller can reach initialize or a request method, because
        // each of those goes straight to billingService.
        billingService.init(this.context);
    }

    @Override
    public boolean isSubscriptionSupported() {
        // Both support checks answer true without asking billingService; the real availability is
        // reported only through initialize's callback.
        return true;
    }

    @Override
    public boolean isBillingSupported() {
        return true;
    }

    @Override
    public void initialize(final InitListener listener) {
        // The support result is known only inside the callback, so the listener is notified from
        // there with the reported flag and false as the third argument.
        billingService.checkBillingSupported(new BillingService.SupportCallback() {
            @Override
            public void onSupportChecked(boolean supported) {
                Log.i(TAG, "onBillingSupported : " + supported);
                if (listener != null) {
                    listener.onInitialized(GoogleInAppBillManager.this, supported, false);
                }
            }
        });
    }

    @Override
    public void requestPurchase(String productId, ProductType2 productType, HashMap<String, String> developerPayloadMap, final PurchaseListener listener) {
        Log.w(TAG, "Google purchase devPayload = " + developerPayloadMap + " " + productId);

        // A null map leaves devPayload null, which later also skips copying the issue,
        // subscription and title ids; otherwise the map becomes a JSON string, e.g. a map with
        // issueId 12 gives {"issueId":"12"}.
        String devPayload = null;
        if (developerPayloadMap != null)
            devPayload = new JSONObject(developerPayloadMap).toString(); // JSON String format
        // A null or unrecognised productType leaves type null, which the check below turns into
        // "inapp".
        String type = null;
        if (productType == ProductType2.inapp)
            type = "inapp";
        else if (productType == ProductType2.subs)
            type = "subs";

        /* Only the 'inapp' type is used for the testing purchases */
        if (type == null || productId.equals("android.test.purchased"))
            type = "inapp";

        /* request the purchase on the wrapped service */
        final String finalType = type;
        final String finalDevPayload = devPayload;
        // The callback runs when the service answers, while the boolean return says only whether
        // the request was taken; a refusal is reported below. The inherited enabled flag goes to
        // the service too and later decides whether the purchase is consumed.
        boolean requestAccepted = billingService.purchase(productId, finalType, finalDevPayload, enabled, new BillingService.PurchaseCallback() {
            @Override
            public void onPurchaseResult(Bundle purchaseResponse) {
                if (purchaseResponse != null) {

                    if (purchaseResponse.getInt("RESPONSE_CODE") == 0) { // payment succeeded

                        Log.d(TAG, "onPurchaseResponse : " + bundleToString(purchaseResponse));

                        if (purchaseResponse.containsKey("INAPP_PURCHASE_DATA")) {
                            // The receipt is the raw purchase JSON; it is also parsed for the
                            // developer payload and, when enabled is set, for the purchase token.
                            String purchaseData = purchaseResponse.getString("INAPP_PURCHASE_DATA");
                            String dataSignature = purchaseResponse.getString("INAPP_DATA_SIGNATURE");

                            PurchaseData data = new PurchaseData();
                            // The request id is fixed to "0" and the extra data to "3" for every
                            // purchase made through this manager.
                            data.setRequestId("0");
                            data.setReceiptData(purchaseData);
                            data.setSignature(dataSignature);
                            data.setPayload(getDeveloperPayload(purchaseData));
                            data.setExtraData(String.valueOf(3));
                            // finalDevPayload is null exactly when the map was null, so these
                            // lookups always have a map; keys missing from it simply give null
                            // ids.
                            if (finalDevPayload != null) {
                                data.setIssueId(developerPayloadMap.get("issueId"));
                                data.setSubscriptionId(developerPayloadMap.get("subscriptionId"));
                                data.setTitleId(developerPayloadMap.get("titleId"));
                            }
                            // return the finished purchase to the listener
                            if (listener != null) listener.acceptPurchase(data);

                            // in test mode the purchase is consumed right away
                            if (enabled) {
                                // A receipt without purchaseToken throws JSONException, which is
                                // only printed, so the purchase stays delivered to the listener
                                // but is not consumed.
                                try {
                                    JSONObject purchaseDataObject = new JSONObject(purchaseData);
                                    String purchaseToken = purchaseDataObject.getString("purchaseToken");
                                    GoogleInAppBillManager.this.consumePurchase(purchaseToken);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else
                            listener.onPurchaseFailed(2, null, false);

                    } else {

                        // Each non-zero response code maps to a failure code for the listener; the
                        // third argument is true for codes 7, 1 and 4 and false for 5 and any
                        // other code. Code 7 gives failure 5 when enabled is set and 2 otherwise.
                        if (purchaseResponse.getInt("RESPONSE_CODE") == 7) {
                            // item already owned
                            if (enabled)
                                listener.onPurchaseFailed(5, null, true);
                            else
                                listener.onPurchaseFailed(2, null, true);

                        } else if (purchaseResponse.getInt("RESPONSE_CODE") == 1) { // purchase canceled by user

                            listener.onPurchaseFailed(3, null, true);

                        } else if (purchaseResponse.getInt("RESPONSE_CODE") == 5) {

                            listener.onPurchaseFailed(1, null, false);

                        } else if (purchaseResponse.getInt("RESPONSE_CODE") == 4) { // item not available

                            listener.onPurchaseFailed(4, null, true);

                        } else {

                            // other purchase failure :
                            listener.onPurchaseFailed(0, null, false);
                        }
                    }
                } else { // no response from the wrapped service

                    // A null Bundle gets the same failure code 0 and false flag as an unrecognised
                    // response code.
                    listener.onPurchaseFailed(0, null, false);
                }
            }
        });

        // A refused request is reported from here with failure code 0 rather than through the
        // callback.
        if (!requestAccepted) {
            listener.onPurchaseFailed(0, null, false);
            Log.e(TAG, "can't request purchase,  is in App billing supported ?");
        }
    }

    /**
     * Hands the token to the service; the callback only logs the token and ignores resultCode, so
     * a failed consume reaches no listener.
     */
    public void consumePurchase(final String purchaseToken) {
        billingService.consumePurchase(purchaseToken, new BillingService.ConsumeCallback() {
            @Override
            public void onConsumed(int resultCode) {
                Log.d(TAG, "onConsumePurchaseListener : " + purchaseToken);
            }
        });
    }

    @Override
    public void requestProductData(List<String> productIdList, final ProductDataListener listener) {
        // Filled by every batch callback with one entry per requested id in id order, null for
        // empty ids.
        final List<ProductItem> result = new ArrayList<>();

        int remainingQuantity = productIdList.size();
        int maxQuantity;
        int lowerIndex = 0;
        int upperIndex;

        /**
         *  the requested IDs are sent by 20 skus max per request
         *  if there are more than 20 skus.
         */
        do {

            /* bundle skus in requests of 20 max */
            if (remainingQuantity > 20) {
                maxQuantity = 20;
            } else {
                maxQuantity = remainingQuantity;
            }

            // Worked example for 45 ids: batches cover indexes 0-20, 20-40 and 40-45 while
            // remainingQuantity goes 45, 25, 5, 0. An empty list still runs the loop once with an
            // empty batch, because the test sits at the bottom.
            upperIndex = lowerIndex + maxQuantity;
            // Copied out of subList so the batch the callback reads does not depend on later
            // changes to productIdList.
            final List<String> batch = new ArrayList<>(productIdList.subList(lowerIndex, upperIndex));
            remainingQuantity = remainingQuantity - (upperIndex - lowerIndex);
            lowerIndex = upperIndex;

            billingService.getSkuDetails(batch, new BillingService.SkuDetailsCallback() {
                @Override
                public void onSkuDetails(Bundle details, Bundle subsDetails) {

                    List<ProductItem> products = new ArrayList<>();

                    // In-app details come first and subscription details after them, and products
                    // is matched to the batch in that joined order, not by productId.
                    products.addAll(parseProductDetails(details.getStringArrayList("DETAILS_LIST")));
                    products.addAll(parseProductDetails(subsDetails.getStringArrayList("DETAILS_LIST")));

                    /* need a special loop to handle null values in sub skus list case */
                    int i = 0;
                    // Empty or null ids get a null placeholder and take no product; other ids take
                    // the next product while any remain, so ids beyond products.size() add
                    // nothing. Example: batch [a, "", b] with products [P1, P2] appends P1, null,
                    // P2.
                    for (String ident : batch) {
                        if (TextUtils.isEmpty(ident)) result.add(null);
                        else {
                            if (i < products.size()) {
                                result.add(products.get(i));
                                i++;
                            }
                        }
                    }
                }
            });

        } while (remainingQuantity > 0);

        Log.w(TAG, "skus asked : " + productIdList.size() + ", itemData responded : " + result.size());

        // The listener is called after the loop with whatever the batch callbacks have added to
        // result by then.
        listener.onProductDataReceived(result);
    }

    @Override
    public void setRestoreListener(final RestoreListener listener) {

        // One aggregator is shared by both type requests below; its count of 2 matches exactly
        // those two calls.
        RestoreListener aggregator = new RestoreListener() {

            List<RestoredItem> restored = new ArrayList<>();
            int count = 2; // number of restore requests still waiting for a response

            @Override
            public void onRestored(List<RestoredItem> restoredItems) {

                // Decremented before the null check so a null list still counts as an answer; e.g.
                // inapp returns 2 items and subs returns null, so the second call brings count to
                // 0 and forwards the 2 items.
                count--;

                if (restoredItems != null) restored.addAll(restoredItems);

                if (count == 0) {
                    // all requests have respond, return to client :
                    listener.onRestored(restored);
                }
            }

            // The incoming errorType and errorMessage are replaced by 0 and an empty string, and
            // count is left alone, so each failing request reaches the client separately.
            @Override
            public void onRestoreFailed(int errorType, String errorMessage) {
                // fail entirely if any individual request failed :
                listener.onRestoreFailed(0, "");
            }
        };

        restorePurchasesFor(aggregator, "inapp");
        restorePurchasesFor(aggregator, "subs");
    }

    private void restorePurchasesFor(final RestoreListener listener, final String type) {

        BillingService.PurchasesCallback purchasesCallback = new BillingService.PurchasesCallback() {
            @Override
            public void onPurchases(Bundle purchases) {

                Log.d(TAG, "onRestorePurchaseResult for " + type + " : " + bundleToString(purchases));

                // Every answer, even an empty one, is forwarded so the aggregator's count
                // advances.
                if (listener != null) listener.onRestored(parsePurchases(purchases));
            }
        };

        // A false return means the service took no request for this type, and the failure is sent
        // from here.
        boolean requestIsAccepted = billingService.getPurchases(purchasesCallback, type);

        if (!requestIsAccepted) {
            // request was not accepted by the service :
            listener.onRestoreFailed(0, "");
        }
    }

    /**
     * Pairs three parallel lists by position: entry i of the item list, the data list and the
     * signature list form one RestoredItem. A missing or empty item list gives an empty result;
     * the data and signature lists must be at least as long, or get throws.
     */
    private List<RestoredItem> parsePurchases(Bundle bundle) {
        List<RestoredItem> restored = new ArrayList<>();

        ArrayList<String> purchasesDetails = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
        ArrayList<String> purchasesData = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

        if (purchasesDetails != null && !purchasesDetails.isEmpty()) {
            int index = 0;

            for (String details : purchasesDetails) {

                RestoredItem purchase = new RestoredItem();
                purchase.setReceiptData(purchasesData.get(index));
                purchase.setSignature(signatures.get(index));
                // The order id is always the fixed string "3", and the item list entry is kept as
                // extra data.
                purchase.setOrderId(String.valueOf(3));
                purchase.setExtraData(details);

                restored.add(purchase);

                index++;
            }
        }

        return restored;
    }

    /**
     * Turns each JSON string into a ProductItem whose fifth constructor argument is null. Any
     * exception, including a null list or a missing field, stops parsing and keeps only items
     * parsed before it; e.g. if the second of three strings lacks "price", only the first item is
     * returned.
     */
    private List<ProductItem> parseProductDetails(List<String> productList) {
        ArrayList<ProductItem> products = new ArrayList<>();

        try {
            for (String json : productList) {

                JSONObject jsonItem = new JSONObject(json);

                String id = jsonItem.getString("productId");
                String title = jsonItem.getString("title");
                String description = jsonItem.getString("description");
                String price = jsonItem.getString("price");
                String type = jsonItem.getString("type");

                products.add(new ProductItem(id, title, description, price, null, type));
            }
        } catch (Exception e) {
            Log.d(TAG, "GoogleInAppManager can't parse given JSON string.");
        }

        return products;
    }

    /**
     * little helper method to debug bundles
     */
    private static final String bundleToString(Bundle b) {
        // Appends key:value with no separator, e.g. Bundle--RESPONSE_CODE:0; used only for log
        // output here.
        String pairs = "Bundle--";
        for (String key : b.keySet()) {
            pairs += key + ":" + b.get(key).toString();
        }
        return pairs;
    }

    /**
     * Returns the developerPayload field, or null when the JSON cannot be parsed or lacks that
     * key, since getString throws JSONException for a missing key.
     */
    private static String getDeveloperPayload(String purchaseDataJson) {
        try {
            JSONObject json = new JSONObject(purchaseDataJson);
            return json.getString("developerPayload");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

}
