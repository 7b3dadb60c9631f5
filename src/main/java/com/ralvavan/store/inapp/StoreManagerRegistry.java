/*
 * Chooses and starts store billing backends. Callers may register store types first. initialize
 * then walks every StoreType in declaration order, builds the manager for each allowed type by
 * reflection from the class name held in the enum, starts it, and relays its init callback to the
 * caller's listener. A store whose class cannot be loaded or constructed is skipped after its
 * stack trace is printed.
 */
package com.ralvavan.store.inapp;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class StoreManagerRegistry {

    public enum StoreType {
        /**
         * UNDEFINED and NONE have no manager class, so initialize never creates a manager for
         * them.
         */
        UNDEFINED(null, "Application Store"),
        GOOGLE("com.ralvavan.store.inapp.google.GoogleInAppBillManager", "Google Play Store"),
        AMAZON("com.ralvavan.store.inapp.amazon.AmazonInAppManager", "Amazon App-Shop"),
        NONE(null, "Application Store");

        private String _displayName;
        private String _managerClassPath;

        StoreType(String managerClassPath, String displayName) {
            this._managerClassPath = managerClassPath;
            this._displayName = displayName;
        }

        public String getManagerClassPath() {
            return _managerClassPath;
        }
    }

    public interface StoreInitListener {
        public void onInitResult(InAppBillingManager InAppBillingManager, boolean success);
    }

    /**
     * Holds the registered store types; when it is empty, every store type is tried. Duplicate
     * registrations do no harm because initialize only tests membership.
     */
    private ArrayList<StoreType> managers = new ArrayList<StoreType>();

    public void register(StoreType storeType) {
        managers.add(storeType);
    }

    public void initialize(Context context, final StoreInitListener listener) {
        for (StoreType storeType : StoreType.values()) {
            // The order follows the enum, not the registration order. The listener can fire once
            // for each store that builds successfully.
            if (managers.isEmpty() || managers.contains(storeType)) {
                InAppBillingManager manager = createManager(context, storeType);
                if (manager != null) {
                    manager.initialize(new InAppBillingManager.InitListener() {
                        @Override
                        public void onInitialized(InAppBillingManager inAppBillingManager, boolean billingSupported,
                                boolean subscriptionSupported) {
                            if (listener != null) {
                                listener.onInitResult(inAppBillingManager, subscriptionSupported);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Loads the class by name and calls its (Context) constructor. A missing class, a missing
     * constructor or a constructor that throws all lead to null.
     */
    private InAppBillingManager createManager(Context context, StoreType type) {
        InAppBillingManager result = null;
        if (type.getManagerClassPath() != null) {
            try {
                Class<?> clazz = Class.forName(type.getManagerClassPath());
                Constructor<?> ctor = clazz.getDeclaredConstructor(new Class[] { Context.class });
                result = (InAppBillingManager) ctor.newInstance(new Object[] { context });
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }
}
