package com.ralvavan.dp.connection;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ConnectionConfig {
    /**
     * Fixe the mode of retrieval of issues
     */
    public enum ProductScope {
        ISSUE,
        TITLE,
        SUBCATEGORY,
        ALL
    }

    public enum ProductKind {
        Issue(0),
        Subscription(1),
        Unknown(1000);

        private int _productKind;

        private ProductKind(int value) {
            _productKind = value;
        }

        public int getValue() {
            return _productKind;
        }

        /**
         * Only "ISSUE_PRODUCT" gives Issue; every other string gives Subscription, so Unknown is
         * never returned. A null productType throws NullPointerException.
         */
        public static ProductKind parse(String productType) {
            ProductKind res = Unknown;
            if (productType.contentEquals("ISSUE_PRODUCT"))
                res = Issue;
            else
                res = Subscription;
            return res;
        }
    }

    /**
     * We use a bit mask to store different status
     * */
    public enum IssueAvailability {
        Unknown(0),
        RemoveFromSale(1),    //  001
        ComingSoon(2),        //  010
        SoldOut(4),           //  100
        ReadyForSale(8),      // 1000
        All(21);               // 10101

        private int _issueAvailability;

        IssueAvailability(int value) {
            _issueAvailability = value;
        }

        public int getValue() {
            return _issueAvailability;
        }

        /**
         * Names match ignoring case; unmatched names give Unknown, and a null name throws
         * NullPointerException.
         */
        public static IssueAvailability parseName(String name) {
            IssueAvailability res = Unknown;

            if (name.equalsIgnoreCase("SoldOut"))
                res = SoldOut;
            else if (name.equalsIgnoreCase("RemoveFromSale"))
                res = RemoveFromSale;
            else if (name.equalsIgnoreCase("ComingSoon"))
                res = ComingSoon;
            else if (name.equalsIgnoreCase("ReadyForSale"))
                res = ReadyForSale;
            else if (name.equalsIgnoreCase("All"))
                res = All;
            return res;
        }

        /**
         * Only exact single values map; a combined mask such as 3 (RemoveFromSale with ComingSoon)
         * gives Unknown.
         */
        public static IssueAvailability fromValue(int v) {
            IssueAvailability res = Unknown;

            switch (v) {
                case 1:
                    res = RemoveFromSale;
                    break;
                case 2:
                    res = ComingSoon;
                    break;
                case 4:
                    res = SoldOut;
                    break;
                case 8:
                    res = ReadyForSale;
                    break;
                case 21:
                    res = All;
                    break;
            }

            return res;
        }

        public String toBitString() {
            if (_issueAvailability == All.getValue()) {
                return "1111";
            }
            return "" +
                    (((_issueAvailability & ReadyForSale.getValue()) != 0) ? "1" : "0") +
                    (((_issueAvailability & SoldOut.getValue()) != 0) ? "1" : "0") +
                    (((_issueAvailability & ComingSoon.getValue()) != 0) ? "1" : "0") +
                    (((_issueAvailability & RemoveFromSale.getValue()) != 0) ? "1" : "0");
        }
    }

    /**
     * Address of the server (its applicationController.php), ahead of the certificate's. Read from
     * the dp_connection_server_url setting when the ConnectionManager is created, unless set before.
     */
    public static String serverUrl = null;

    // StoreID (public). Default value "2" -> Google.
    public static String storeId = "2";

	// Logging
    public static boolean logEnabled = false;

	public static List<String> registeredItems = new ArrayList<String>();

    /**
     * Get the StoreID for a source.
     * @param source The source name of the store, such as "google" or "amazon".
     * @return The StoreID for the source ("2" when the source is empty), or null if the source is unknown.
     */
    @Nullable
    public static String storeIdFor(@Nullable final String source) {
        // A null or empty source falls back to "2"; a non-empty unknown source gives null.
        if (!TextUtils.isEmpty(source)) {
            // Matching is case-sensitive, so "Google" returns null.
            if ("google".equals(source)) {
                return "2"; // Google = Default StoreId
            }else if ("amazon".equals(source)) {
                return "4"; // Amazon
            }
            return null;
        }
        return "2";
    }
}
