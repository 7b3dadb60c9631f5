/*
 * Stand-in for the Localytics SDK (not served): records what the app tags and sends nothing.
 */
package com.localytics.android;

import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Localytics {
    /** The calls received, in order, as "<method> <arguments>". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    private static String appKey;
    private static boolean loggingEnabled;
    private static String pushRegistrationId;

    public static void autoIntegrate(Application application, String localyticsKey) {
        appKey = localyticsKey;
        CALLS.add("autoIntegrate " + localyticsKey);
    }

    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setPushRegistrationId(String registrationId) {
        pushRegistrationId = registrationId;
        CALLS.add("setPushRegistrationId " + registrationId);
    }

    public static void handlePushNotificationReceived(Bundle data) {
        CALLS.add("handlePushNotificationReceived " + data);
    }

    public static void tagCustomerLoggedIn(Customer customer, String methodName, Map<String, String> attributes) {
        CALLS.add("tagCustomerLoggedIn " + customer.customerId + " " + methodName + " " + attributes);
    }

    public static void tagCustomerLoggedOut(Map<String, String> attributes) {
        CALLS.add("tagCustomerLoggedOut " + attributes);
    }

    public static void tagScreen(String screen) {
        CALLS.add("tagScreen " + screen);
    }

    public static void tagPurchased(String itemName, String itemId, String itemType, Long itemPrice, Map<String, String> attributes) {
        CALLS.add("tagPurchased " + itemName + " " + itemId + " " + itemType + " " + itemPrice + " " + attributes);
    }

    public static void tagCompletedCheckout(Long totalPrice, Long itemCount, Map<String, String> attributes) {
        CALLS.add("tagCompletedCheckout " + totalPrice + " " + itemCount + " " + attributes);
    }

    public static void tagSearched(String queryText, String contentType, Long resultCount, Map<String, String> attributes) {
        CALLS.add("tagSearched " + queryText + " " + contentType + " " + resultCount + " " + attributes);
    }

    public static void tagShared(String contentName, String contentId, String contentType, String methodName, Map<String, String> attributes) {
        CALLS.add("tagShared " + contentName + " " + contentId + " " + contentType + " " + methodName + " " + attributes);
    }

    public static void tagContentViewed(String contentName, String contentId, String contentType, Map<String, String> attributes) {
        CALLS.add("tagContentViewed " + contentName + " " + contentId + " " + contentType + " " + attributes);
    }

    public static void tagEvent(String eventName, Map<String, String> attributes) {
        CALLS.add("tagEvent " + eventName + " " + attributes);
    }
}
