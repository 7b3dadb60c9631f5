/*
 * Runs Google Play in-app billing calls (API version 3) through a bound IInAppBillingService
 * binder. Each public method wraps its arguments in a BillingRequest subclass and calls
 * schedule(): the request runs at once if the binder is connected, otherwise the service starts
 * binding and queues the request, and onServiceConnected later drains that queue in order. Results
 * reach the caller only through the callback interfaces at the end, often before schedule()
 * returns. The binder, the package name and the queue are static, so every instance shares them,
 * and init must run before any request so that the context and packageName are set.
 */
package com.ralvavan.store.inapp.google;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.IntentUtils;
import com.ralvavan.utils.support.IntentSupport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingService extends Service implements ServiceConnection {

    /**
     * FIFO queue of requests that could not be sent because no binder was connected; the head is
     * sent first and removed only after it succeeds.
     */
    private static LinkedList<BillingRequest> pendingRequests;

    /**
     * Null until onServiceConnected, and reset to null on disconnect or on any RemoteException,
     * which is how sendRequest knows it must queue and rebind.
     */
    private static IInAppBillingService billingService;
    private static String packageName;

    public BillingService() {
        // Reassigns the shared static queue, so creating another instance drops any requests
        // queued through an earlier one.
        pendingRequests = new LinkedList<BillingRequest>();
    }

    public void init(Context pContext) {
        // Gives this Service object a context even though the system did not start it;
        // ContextWrapper throws if a base context is attached twice, so init runs once per
        // instance.
        attachBaseContext(pContext);
        packageName = this.getApplicationContext().getPackageName();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service; it acts only as a client of the
        // Play billing service.
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i("BillingService", "Billing service connected (" + pendingRequests.size() + " pending requests)");
        // Converts the raw binder to the AIDL interface before draining the queue, because every
        // queued request calls through billingService.
        billingService = IInAppBillingService.Stub.asInterface(service);
        processPendingRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.w("BillingService", "Billing service disconnected");
        billingService = null;
    }

    /**
     * Returns true only if binding has started; the connection itself arrives later in
     * onServiceConnected, and false is returned when bindService fails or throws.
     */
    private boolean bindToBillingService() {
        boolean bindResult = false;
        try {
            // Play's billing service is bound through an explicit intent, since newer Android
            // releases reject implicit service intents; a NullPointerException during binding is
            // logged as Google Play being absent.
            Intent intent = IntentUtils.createExplicitFromImplicitIntent(getApplicationContext(), new Intent(
                    "com.android.vending.billing.InAppBillingService.BIND"));
            if (intent != null) {
                intent.setPackage("com.android.vending");
            }
            // BIND_AUTO_CREATE starts the remote service if it is not running, so a queued request
            // does not depend on it already being up.
            bindResult = getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
            if (!bindResult) {
                Log.e("BillingService", "Could not bind to service.");
            }

        } catch (SecurityException e) {
            Log.e("BillingService", "Security exception: " + e);

        } catch (NullPointerException e) {
            Log.e("BillingService", "Google Play missing " + e);
        }

        return bindResult;
    }

    /**
     * Sends queued requests oldest first, removing each one that succeeds, and stops at the first
     * that cannot be sent, leaving it at the head. When the queue empties it calls stopSelf with
     * the highest startId seen; every request built in this class passes -1, so maxStartId stays
     * -1 and stopSelf is not reached.
     */
    private void processPendingRequests() {
        int maxStartId = -1;
        while (true) {
            BillingRequest request = pendingRequests.peek();
            if (request != null) {
                // sendRequest fails only when the binder is null or execute threw RemoteException,
                // which also nulls the binder, so breaking out here is followed by a rebind.
                if (request.sendRequest()) {
                    pendingRequests.remove();
                    if (maxStartId < request.getStartId()) {
                        maxStartId = request.getStartId();
                    }
                } else {
                    break;
                }
            } else {
                if (maxStartId >= 0) {
                    Log.i("BillingService", "Stopping service, startId: " + maxStartId);
                    stopSelf(maxStartId);
                }
                return;
            }
        }
        // Reached only through the break above; the unsent request stays queued and is retried
        // when onServiceConnected fires again.
        bindToBillingService();
    }

    /**
     * Each public method returns true when the request ran immediately or was queued while binding
     * starts, and false only when no binder was connected and binding failed, in which case the
     * request is discarded.
     */
    public boolean checkBillingSupported(SupportCallback callback) {
        return new CheckBillingSupportedRequest(callback).schedule();
    }

    public boolean consumePurchase(String pPurchasedSkuToken, ConsumeCallback listener) {
        return new ConsumeRequest(pPurchasedSkuToken, listener).schedule();
    }

    /**
     * With consumeExisting true, an in-app item that Play reports as already owned is consumed
     * first and the purchase retried.
     */
    public boolean purchase(String productId, String itemType, String developerPayload,
                            boolean consumeExisting, PurchaseCallback listener) {
        return new PurchaseRequest(productId, itemType, developerPayload, consumeExisting, listener).schedule();
    }

    public boolean getPurchases(PurchasesCallback pCallback, String pTypePurchases) {
        return new GetPurchasesRequest(pCallback, pTypePurchases).schedule();
    }

    public boolean getSkuDetails(List<String> pListSkus, SkuDetailsCallback pCallback) {
        return new GetSkuDetailsRequest(pListSkus, pCallback).schedule();
    }

    /**
     * Purchase a product to the Google InAppBill
     */
    private class PurchaseRequest extends BillingRequest {
        protected final String productId;
        protected final String developerPayload;
        protected final String itemType;
        protected final PurchaseCallback listener;
        protected final boolean consumeExisting;

        public PurchaseRequest(String pProductId, String pItemType, String pDeveloperPayload,
                               boolean pConsumeExisting, PurchaseCallback pListener) {
            super(-1);
            this.consumeExisting = pConsumeExisting;
            this.productId = pProductId;
            this.developerPayload = pDeveloperPayload;
            // A null item type is treated as a one-time in-app product.
            this.itemType = pItemType == null ? "inapp" : pItemType;
            this.listener = pListener;
        }

        @Override
        protected long execute() {
            long requestId = -1;
            boolean pendingIntentMissing = true;
            Bundle buyIntentBundle = null;
            Bundle request = createRequestBundle("REQUEST_PURCHASE");

            request.putString("ITEM_ID", this.productId);
            request.putString("ITEM_TYPE", this.itemType);
            if (this.developerPayload != null) {
                request.putString("DEVELOPER_PAYLOAD", developerPayload);
            }

            boolean alreadyPurchased = false;
            // For subscriptions, only the first page of owned subscriptions (null continuation
            // token) is searched for this sku; a match skips the buy intent entirely.
            if (this.itemType.equalsIgnoreCase("subs")) {
                // In case of subscription, it makes sense to check if the
                // product has already been purchased
                try {
                    buyIntentBundle = billingService.getPurchases(3, packageName, this.itemType, null);
                    if (buyIntentBundle != null) {
                        ArrayList<String> skus = buyIntentBundle
                                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        if (skus != null && skus.contains(this.productId)) {
                            alreadyPurchased = true;
                        }
                    }
                } catch (RemoteException e) {
                    Log.e("BillingService", "[PurchaseRequest] sInAppBillingService.getPurchases error : "
                            + e.getMessage());
                    e.printStackTrace();
                }
            }

            if (buyIntentBundle != null && alreadyPurchased) {
                // nothing to do bt alreadyPurchased is True !

            } else {
                try {
                    buyIntentBundle = billingService.getBuyIntent(3, packageName, this.productId, this.itemType,
                            this.developerPayload);
                } catch (RemoteException e) {
                    Log.e("BillingService", "[PurchaseRequest] sInAppBillingService.getBuyIntent error : "
                            + e.getMessage());
                    e.printStackTrace();
                }
            }

            // Response code 7 is the Play Billing code for an item already owned.
            if (consumeExisting && buyIntentBundle != null
                    && buyIntentBundle.getInt("RESPONSE_CODE") == 7) {
                Log.w("GoogleInAppBillManager", "We have to consume the previous bought transaction, in order to make a new one...");
                // We have to consume the previous product with that sku,
                // to be able to re-buy it
                try {
                    // Collects every page of owned in-app purchases by following
                    // INAPP_CONTINUATION_TOKEN and appending to the first page's lists, which stay
                    // parallel by index: entry i of the data list describes sku i.
                    Bundle ownedItems = billingService.getPurchases(3, packageName, "inapp", null);
                    List<String> ownedSkus = ownedItems
                            .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    List<String> purchaseDataList = ownedItems
                            .getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    String continuationToken = ownedItems
                            .getString("INAPP_CONTINUATION_TOKEN");

                    while (continuationToken != null) {
                        ownedItems = billingService.getPurchases(3, packageName, "inapp", continuationToken);
                        ownedSkus.addAll(ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
                        purchaseDataList.addAll(ownedItems
                                .getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
                        continuationToken = ownedItems
                                .getString("INAPP_CONTINUATION_TOKEN");
                    }

                    // Only the first entry with a matching sku is consumed; on response 0 a fresh
                    // buy intent replaces the code-7 bundle, otherwise that bundle is kept and
                    // reported below.
                    for (int i = 0; i < ownedSkus.size(); ++i) {
                        if (ownedSkus.get(i).contentEquals(this.productId)) {
                            String purchaseData = purchaseDataList.get(i);
                            JSONObject o = new JSONObject(purchaseData);
                            String token = o.getString("purchaseToken");
                            int response = billingService.consumePurchase(3, packageName, token);
                            if (response == 0) {
                                buyIntentBundle = billingService.getBuyIntent(3, packageName, this.productId, this.itemType,
                                        this.developerPayload);
                                Log.w("GoogleInAppBillManager", "... Consume done");
                            }
                            break;
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // An owned subscription is reported as success through a synthetic bundle holding only
            // RESPONSE_CODE 0, with no BUY_INTENT.
            if (alreadyPurchased) {
                buyIntentBundle = new Bundle();
                buyIntentBundle.putInt("RESPONSE_CODE", 0);
                listener.onPurchaseResult(buyIntentBundle);

            } else if (buyIntentBundle != null) {
                // REQUEST_ID falls back to -1 when Play does not supply it.
                requestId = buyIntentBundle.getLong("REQUEST_ID", -1);

                PendingIntent pendingIntent = buyIntentBundle
                        .getParcelable("BUY_INTENT");
                if (pendingIntent != null) {
                    // Play's PendingIntent is wrapped in one that opens ProxyActivity and carries
                    // it as INTENT_TO_LAUNCH, while the listener is stored in
                    // ActivityExtraReference under the ProxyActivity class, because a callback
                    // object cannot travel inside an intent.
                    Intent proxyIntent = new Intent(BillingService.this.getApplicationContext(), ProxyActivity.class);
                    Bundle pendingIntentExtra = new Bundle();
                    pendingIntentExtra.putParcelable("INTENT_TO_LAUNCH", pendingIntent);
                    proxyIntent.putExtras(pendingIntentExtra);
                    // A unique request code keeps each PendingIntent distinct; reusing a code with
                    // flags 0 would return an existing matching PendingIntent that still holds the
                    // old extras.
                    PendingIntent pIntent = PendingIntent.getActivity(BillingService.this.getApplicationContext(),
                            IntentSupport.getUniqueRequestId(), proxyIntent, 0);
                    ActivityExtraReference.getInstance().putExtra(ProxyActivity.class, listener);
                    try {
                        BillingService.this.startIntentSender(pIntent.getIntentSender(), null, 0, 0, 0);
                        pendingIntentMissing = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed launch also clears the flag, so in that case the listener is
                        // not called with the bundle.
                        pendingIntentMissing = false;
                    }

                }
            }

            // True when getBuyIntent failed, leaving a null bundle, or when Play returned no
            // BUY_INTENT, typically with an error RESPONSE_CODE the listener can inspect.
            if (pendingIntentMissing) {
                Log.e("BillingService", "PurchaseRequest didn't retrieve pendingIntent (pending intent null).");
                listener.onPurchaseResult(buyIntentBundle);
            }

            return requestId;
        }
    }

    private abstract class BillingRequest {
        protected final int startId;
        /**
         * Holds whatever execute returned: the Play request id for purchases, the response code
         * for consume, get-purchases and support checks, or -1 for SKU details.
         */
        protected long requestId;

        public BillingRequest(int startId) {
            this.startId = startId;
        }

        public int getStartId() {
            return startId;
        }

        /**
         * Tries to send immediately; if that fails, the request is queued only when binding
         * starts, so a false result means it is neither sent nor queued.
         */
        public boolean schedule() {
            boolean scheduled = true;
            if (!sendRequest()) {
                if (bindToBillingService()) {
                    pendingRequests.add(this);
                } else {
                    scheduled = false;
                }
            }

            return scheduled;
        }

        public boolean sendRequest() {
            boolean foundRequest = false;
            if (billingService != null) {
                try {
                    requestId = execute();
                    Log.i("BillingService", "Request id sent : " + requestId);
                    foundRequest = true;

                } catch (RemoteException e) {
                    // Clearing the binder here makes the caller treat the request as unsent, so it
                    // is queued or retried after a rebind.
                    onRemoteException(e);
                }
            }
            return foundRequest;
        }

        protected void onRemoteException(RemoteException e) {
            Log.w("BillingService", "Remote billing service crashed : " + e.getMessage());
            billingService = null;
        }

        protected abstract long execute() throws RemoteException;

        /**
         * Builds a bundle tagged with the request name, API version 3 and this app's package name.
         */
        protected Bundle createRequestBundle(String requestName) {
            Bundle request = new Bundle();
            request.putString("BILLING_REQUEST", requestName);
            request.putInt("API_VERSION", 3);
            request.putString("PACKAGE_NAME", packageName);
            return request;
        }
    }

    // Consumes the purchase identified by the given purchase token.
    private class ConsumeRequest extends BillingRequest {
        protected String sku;
        protected ConsumeCallback listener;

        public ConsumeRequest(String pSku, ConsumeCallback pListener) {
            super(-1);
            this.sku = pSku;
            this.listener = pListener;
        }

        @Override
        protected long execute() throws RemoteException {
            // The value stored as sku is the purchase token passed to consumePurchase(String,
            // ConsumeCallback); the listener receives Play's raw response code, where 0 means
            // consumed.
            int response = billingService.consumePurchase(3, packageName, this.sku);
            listener.onConsumed(response);
            return response;
        }
    }

    private class GetPurchasesRequest extends BillingRequest {
        protected PurchasesCallback listener;
        protected String productType;

        public GetPurchasesRequest(PurchasesCallback pListener, String pProductType) {
            super(-1);
            this.listener = pListener;
            this.productType = pProductType;
        }

        @Override
        protected long execute() throws RemoteException {
            Bundle ownedItems = new Bundle();

            // Any other type, including null, makes no remote call: the listener gets an empty
            // bundle and the returned code is -1.
            if (this.productType != null && (this.productType.equals("inapp") || this.productType.equals("subs"))) {
                ownedItems = fetchAllPurchases(this.productType);
            }

            listener.onPurchases(ownedItems);
            return ownedItems.getInt("RESPONSE_CODE", -1);
        }
    }

    private class GetSkuDetailsRequest extends BillingRequest {
        protected SkuDetailsCallback listener;
        protected List<String> skus;

        public GetSkuDetailsRequest(List<String> pListSkus, SkuDetailsCallback pListener) {
            super(-1);
            listener = pListener;
            skus = pListSkus;
        }

        @Override
        protected long execute() throws RemoteException {
            Bundle querySkus = new Bundle();
            // The raw cast requires the caller's list to really be an ArrayList; any other List
            // type throws ClassCastException, which sendRequest does not catch, so it reaches the
            // caller of schedule.
            querySkus.putStringArrayList("ITEM_ID_LIST",
                    (ArrayList) skus);

            // The same sku list is queried once as in-app and once as subscriptions, so the
            // listener receives both bundles and sorts out which skus matched.
            Bundle skuDetails = billingService.getSkuDetails(3, packageName, "inapp", querySkus);
            Bundle skuSubsDetails = billingService.getSkuDetails(3, packageName, "subs", querySkus);
            listener.onSkuDetails(skuDetails, skuSubsDetails);
            return -1;
        }
    }

    private class CheckBillingSupportedRequest extends BillingRequest {
        protected SupportCallback listener;

        public CheckBillingSupportedRequest(SupportCallback pListener) {
            super(-1);
            this.listener = pListener;
        }

        @Override
        protected long execute() throws RemoteException {
            // Only in-app support is checked; the callback reports true exactly when the code is
            // 0.
            int response = billingService.isBillingSupported(3, packageName, "inapp");
            Log.i("BillingService", "CheckBillingSupported response code : " + response);
            listener.onSupportChecked(response == 0);
            return response;
        }
    }

    /**
     * Fetches pages of purchases until one comes back without a continuation token, or comes back
     * null or with a non-zero RESPONSE_CODE. With one good page or none, the last fetched bundle
     * is returned unchanged; with several, their parallel lists are merged into one bundle. For
     * example, two pages holding two purchases each give one bundle with four-entry item, data and
     * signature lists and RESPONSE_CODE 0.
     */
    private Bundle fetchAllPurchases(String productType) throws RemoteException {

        // Accumulates all the bundle of ownedItems (just in case of lot of
        // items)
        List<Bundle> items = new ArrayList<Bundle>();

        Bundle ownedItems = new Bundle();
        boolean hasMore = true;
        // The first page is requested with an empty token; later pages use the token from the
        // previous page.
        String continuationToken = "";

        // Fetch all the items, until getPurchases give no continuationToken
        while (hasMore) {
            // hasMore is true when continuationToken filled
            hasMore = false;

            ownedItems = billingService.getPurchases(3, packageName, productType, continuationToken);

            if (ownedItems != null && ownedItems.getInt("RESPONSE_CODE") == 0) {
                // An absent or empty token marks the last page, so hasMore stays false and the
                // loop ends.
                if (!TextUtils.isEmpty(ownedItems.getString("INAPP_CONTINUATION_TOKEN", ""))) {
                    continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN", "");
                    hasMore = true;
                }
                items.add(ownedItems);
            }
        }

        // As we may have fetch more than one bundle, we have to merge all into
        // one
        // When it is done, we reset ownedItems to the aggregated version of all
        // bundles
        if (items.size() > 1) {
            boolean hasOwnedItems = false;

            ArrayList<String> aggregatedList = new ArrayList<String>();
            ArrayList<String> aggregatedPurchaseDataList = new ArrayList<String>();
            ArrayList<String> aggregatedSignatureList = new ArrayList<String>();

            for (Bundle bundle : items) {
                if (bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") != null) {
                    aggregatedList.addAll(bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
                    aggregatedPurchaseDataList
                            .addAll(bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
                    aggregatedSignatureList
                            .addAll(bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"));
                    hasOwnedItems = true;
                }
            }

            // When no merged page had an item list, this empty bundle has no RESPONSE_CODE, so
            // GetPurchasesRequest reports -1.
            ownedItems = new Bundle();

            if (hasOwnedItems) {
                ownedItems.putInt("RESPONSE_CODE", 0);
                ownedItems.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", aggregatedList);
                ownedItems.putStringArrayList("INAPP_PURCHASE_DATA_LIST", aggregatedPurchaseDataList);
                ownedItems.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", aggregatedSignatureList);
            }
        }

        return ownedItems;
    }

    // Callback interfaces
    public interface SupportCallback {
        public void onSupportChecked(boolean isSupported);
    }

    public interface ConsumeCallback {
        /**
         * Receives Play's raw consumePurchase response code.
         */
        public void onConsumed(int response);
    }

    public interface PurchaseCallback {
        /**
         * The bundle may be null, the synthetic success bundle for an owned subscription, or
         * Play's buy-intent bundle when no purchase screen was launched.
         */
        public void onPurchaseResult(Bundle buyIntentBundle);
    }

    public interface PurchasesCallback {
        /**
         * Receives the merged purchases bundle, or an empty bundle when the product type is not
         * "inapp" or "subs".
         */
        public void onPurchases(Bundle ownedItems);
    }

    public interface SkuDetailsCallback {
        public void onSkuDetails(Bundle skuDetails, Bundle skuSubsDetails);
    }
}
