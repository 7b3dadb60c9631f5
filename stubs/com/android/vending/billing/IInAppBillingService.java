package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play's in-app billing service, API version 3 (not served: the AIDL
 * interface of the Play Store app). A plain billing stand-in: it answers unpaid. Billing is
 * reported as available, nothing is owned, and a buy request gets "user cancelled" with no buy
 * intent, so no purchase is ever made through it, unless a test marks the sku paid. The details of
 * the skus asked for (title, description, price) are those of its data, by type ("inapp", "subs"):
 * stubs/billing-data/products.json, read on each request.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * The binder side of the stand-in. {@link #owned} holds the skus the store reports as owned;
     * it is empty, and only test code puts anything in it.
     */
    abstract class Stub extends Binder implements IInAppBillingService {

        /** Skus reported as owned; empty unless a test fills it. */
        public static final Set<String> owned = new HashSet<String>();

        /** Skus whose buy the store completes (paid); empty unless a test fills it. */
        public static final Set<String> paid = new HashSet<String>();

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder instanceof IInAppBillingService) {
                return (IInAppBillingService) binder;
            }
            return new Unpaid();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * The answers of a store where nothing is paid.
     */
    class Unpaid extends Stub {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        /** The store's products: stubs/billing-data/products.json. */
        static final File PRODUCTS = new File("stubs/billing-data/products.json");

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            try {
                JSONObject products = new JSONObject(new String(Files.readAllBytes(PRODUCTS.toPath()), StandardCharsets.UTF_8))
                        .getJSONObject(type);
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    // A sku the store does not sell (or not as this type) has no details.
                    JSONObject product = products.optJSONObject(sku);
                    if (product != null) {
                        details.add(product.put("productId", sku).put("type", type).toString());
                    }
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            if (paid.contains(sku)) {
                // A buy a test marked paid completes at once, with its purchase data.
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putString("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + sku
                        + "\",\"developerPayload\":" + org.json.JSONObject.quote(developerPayload) + "}");
                bundle.putString("INAPP_DATA_SIGNATURE", "");
                return bundle;
            }
            // 1: the user cancelled; there is no BUY_INTENT.
            bundle.putInt("RESPONSE_CODE", 1);
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            for (String sku : owned) {
                skus.add(sku);
                data.add("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + sku + "\"}");
                signatures.add("");
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            // 8: item not owned, unless a test made it owned.
            return owned.remove(purchaseToken) ? 0 : 8;
        }
    }
}
