package com.ralvavan.dp.connection;

import android.support.annotation.NonNull;

/**
 * This {@link Enum} establishes the list of all types of request this library supports.
 */
public enum RequestType {

    // Account category

    /**
     * Creates a new account.
     */
    ACCOUNT_CREATE(ServiceCategory.ACCOUNT, "create"),

    /**
     * Check if an email already have an account associated to it.
     */
    ACCOUNT_LOOKUP(ServiceCategory.ACCOUNT, "lookup"),

    /**
     * Links an account to the current user.
     */
    ACCOUNT_LINK(ServiceCategory.ACCOUNT, "link"),

    /**
     * Unlinks an account from the current user.
     */
    ACCOUNT_UNLINK(ServiceCategory.ACCOUNT, "unlink"),

    /**
     * Asks for a linked account and get his metadata.
     */
    ACCOUNT_METADATA(ServiceCategory.ACCOUNT, "getMetadata"),

    /**
     * Updates the current user rights.
     */
    RIGHTS_UPDATE(ServiceCategory.RIGHTS, "update"),

    /**
     * Reset the password
     */
    ACCOUNT_RESET_PASSWORD(ServiceCategory.ACCOUNT, "resetPassword"),


    // Category category

    /**
     * Retrieves a single category.
     */
    CATEGORY_GET(ServiceCategory.CATEGORY, "get"),

    /**
     * Retrieves all available categories.
     */
    CATEGORY_GET_ALL(ServiceCategory.CATEGORY, "getAll"),

    /**
     * Retrieves items contained in a category.
     */
    CATEGORY_GET_ITEMS(ServiceCategory.CATEGORY, "getContent"),


    // Navigation menu category

    /**
     * Retrieves all available navigation menus.
     */
    NAVIGATION_MENU_GET(ServiceCategory.NAVIGATION_MENU, "get"),


    // Issue category

    /**
     * Retrieves one or multiples issues.
     */
    ISSUE_GET(ServiceCategory.ISSUE, "getByIds"),

    /**
     * Retrieves all issues.
     */
    ISSUE_GET_ALL(ServiceCategory.ISSUE, "getAll"),

    /**
     * Retrieves the latest issues.
     */
    ISSUE_GET_LATEST(ServiceCategory.ISSUE, "getLatest"),

    /**
     * Using a query, search the issues.
     */
    ISSUE_SIMPLE_QUERY(ServiceCategory.ISSUE, "getWithSimpleQuery"),

    /**
     * Retrieves an issue data (and his source) from the given zaveId.
     */
    ISSUE_GET_WITH_SOURCE(ServiceCategory.ISSUE, "getIssueAndSource"),

    /**
     * Retrieves the latest issue from a title (and his source).
     */
    ISSUE_GET_LATEST_WITH_SOURCE(ServiceCategory.ISSUE, "getIssueAndSourceForTitle"),

    /**
     * Retrieves the source url of an issue.
     */
    ISSUE_GET_SOURCE(ServiceCategory.ISSUE, "getSourceByZaveId"),

    /**
     * Retrieves the source url of an issue, DEPRECATED version.
     */
    @Deprecated
    ISSUE_LEGACY_GET_SOURCE(ServiceCategory.ISSUE, "getSource"),

    /**
     * Retrieves featured issues.
     */
    FEATURED_ITEM_GET(ServiceCategory.FEATURED_ITEM, "get"),


    /**
     * Retrieves the user's library of issue.
     */
    ISSUE_GET_FROM_LIB(ServiceCategory.ISSUE, "getUserLibrary"),

    /**
     * Adds an issue to the user's library.
     */
    ISSUE_ADD_TO_LIB(ServiceCategory.ISSUE, "addInUserLibrary"),

    /**
     * Removes an issue from the user's library.
     */
    ISSUE_REMOVE_FROM_LIB(ServiceCategory.ISSUE, "removeFromUserLibrary"),


    // Notification category

    /**
     * Subscribes the current user to one or more notifications channels.
     */
    NOTIFICATION_SUBSCRIBE(ServiceCategory.NOTIFICATION, "subscribe"),

    /**
     * Updates the device location preference.
     */
    NOTIFICATION_LOCATION_UPDATE(ServiceCategory.NOTIFICATION, "update_location"),

    /**
     * Updates one or more subscriptions to notifications channels.
     */
    NOTIFICATION_CHANNELS_UPDATE(ServiceCategory.NOTIFICATION, "update_channel"),

    /**
     * Unsubscribes the current user from one or more notifications channels.
     */
    NOTIFICATION_UNSUBSCRIBE(ServiceCategory.NOTIFICATION, "unsubscribe"),


    // Subscription category

    /**
     * Retrieves user subscription.
     */
    TITLE_GET_SUBS(ServiceCategory.TITLE, "getAllCurrentSubscriptions"),

    /**
     * Retrieves user subscription.
     */
    PURCHASE_GET_ALL_SUBS(ServiceCategory.PURCHASE, "getUserSubscriptions"),


    // Title category

    /**
     * Subscribes to a title.
     */
    TITLE_SUBSCRIBE(ServiceCategory.TITLE, "subscribe"),

    /**
     * Downloads an issue.
     */
    ISSUE_ACQUIRE(ServiceCategory.ISSUE, "add"),

    /**
     * Downloads an issue with a subscription.
     */
    ISSUE_ACQUIRE_WITH_SUB(ServiceCategory.ISSUE, "selectIssue"),

    /**
     * Get user's acquired issues.
     */
    ISSUE_GET_ACQUIRED(ServiceCategory.ISSUE, "getPurchased"),

    /**
     * Deletes all user's purchases.
     */
    ACCOUNT_RESET_PURCHASES(ServiceCategory.ACCOUNT, "clean"),

    /**
     * Requests a purchase restore.
     */
    PURCHASE_RESTORE(ServiceCategory.PURCHASE, "restore"),

    /**
     * Retrieves an application product from an external SKU.
     */
    APP_PRODUCT_GET_FROM_SKU(ServiceCategory.APP_PRODUCT, "get"),

    /**
     * Use an user voucher.
     */
    VOUCHER_USE(ServiceCategory.VOUCHER, "redeem"),


    // Remote user data

    /**
     * Get the metadata associated to an user action.
     */
    REMOTE_USER_DATA_GET(ServiceCategory.REMOTE_USER_DATA, "get"),

    /**
     * Get all user actions metadatas.
     */
    REMOTE_USER_DATA_GET_ALL(ServiceCategory.REMOTE_USER_DATA, "getAll"),

    /**
     * Add a new user action.
     */
    REMOTE_USER_DATA_ADD(ServiceCategory.REMOTE_USER_DATA, "add"),

    /**
     * Remove a user action.
     */
    REMOTE_USER_DATA_REMOVE(ServiceCategory.REMOTE_USER_DATA, "remove"),

    /**
     * Searches an hint (child service).
     */
    SEARCH(ServiceCategory.SEARCH, ""),

    /**
     * Retrieves the application metadata (child service).
     */
    APP_METADATA_GET(ServiceCategory.APP_METADATA, ""),

    /**
     * Retrieves the store model.
     */
    STORE_MODEL_GET(ServiceCategory.STORE_MODEL, "get"),

    /**
     * Retrieves available store locales.
     */
    STORE_MODEL_LOCALES(ServiceCategory.STORE_MODEL, "getLocalizations"),

    /**
     * Retrieves a title.
     */
    TITLE_GET(ServiceCategory.TITLE, "get"),

    /**
     * Retrieves all available titles.
     */
    TITLE_GET_ALL(ServiceCategory.TITLE, "getAll"),

    /**
     * Last constant and the only SSO request; new entries go before the semicolon line, with a
     * comma added after this one.
     */
    SSO_REQUIRE_SAML_AUTHENTICATION(ServiceCategory.SSO, "requireSamlAuthentication")

    ;

    /**
     * The service category of this request.
     */
    @NonNull
    private ServiceCategory _pattern;

    /**
     * The unique key for this request.
     */
    @NonNull
    private String _key;

    /**
     * Keys repeat across categories, for example "get" appears under several, so a request type is
     * only told apart by the pair of getServiceName() and getKey().
     */
    RequestType(@NonNull ServiceCategory pattern, @NonNull String key) {
        // Every constant passes string literals for both fields, so neither is ever null.
        _pattern = pattern;
        _key = key;
    }

    /**
     * Returns the unique key for this request type.
     */
    @NonNull
    public String getKey() {
        // SEARCH and APP_METADATA_GET return an empty key here; their own comments call them child
        // services.
        return _key;
    }

    /**
     * Returns the service name for this request type.
     */
    @NonNull
    public String getServiceName() {
        // The category enum is private, so its name string is reachable only through this method.
        return _pattern.getName();
    }

    /**
     * Enumerates all available service category used by the store library.
     */
    private enum ServiceCategory {

        /**
         * The strings, not the constant names, are what getServiceName returns, so APP_METADATA
         * yields "getSetupData". Changing a string changes every request type in that category.
         * RIGHTS, SEARCH, SSO, VOUCHER, APP_PRODUCT, APP_METADATA, NAVIGATION_MENU and
         * FEATURED_ITEM each back a single request.
         */
        ACCOUNT("account"),
        APP_METADATA("getSetupData"),
        APP_PRODUCT("applicationProduct"),
        CATEGORY("category"),
        ISSUE("issue"),
        FEATURED_ITEM("featuredItems"),
        NAVIGATION_MENU("navigationMenu"),
        NOTIFICATION("notification"),
        PURCHASE("purchase"),
        REMOTE_USER_DATA("dataUserCollection"),
        RIGHTS("rights"),
        SEARCH("search"),
        SSO("sso"),
        STORE_MODEL("storeModel"),
        TITLE("title"),
        VOUCHER("voucher");

        /**
         * The unique key for this service category.
         */
        @NonNull
        private String _key;

        ServiceCategory(@NonNull String key) {
            this._key = key;
        }

        /**
         * Returns the category name
         */
        @NonNull
        public String getName() {
            return _key;
        }
    }
}
