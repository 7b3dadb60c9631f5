/*
 * Sends purchase requests to the core server: title and user subscriptions, issue acquisition,
 * acquired-issue listing, receipt restore, product lookup by SKU and voucher use. Each public
 * method builds an anonymous MapRequestCallback. Its getBody puts authenticated parameters plus
 * the method's inputs into a map, encodes that map, and stores it under "data" next to the
 * request-type parameters. Its onResponse turns the response map into models and reports noError,
 * and its onError runs handleError before passing the error on with a null result. The request is
 * then built against the core URL with forced network and queued. Read calls pass userId as flags,
 * attach the caller's tag and append the session key to the cache key, while write calls use flags
 * 2 and a bare key.
 */
package com.ralvavan.dp.connection.issues;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.RequestType;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.dp.connection.model.ProductInfo;
import com.ralvavan.dp.connection.model.ProductResponseKey;
import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.connection.model.product.ProductKey;
import com.ralvavan.dp.connection.model.product.ProductType2;
import com.ralvavan.dp.connection.model.filter.Filter2;
import com.ralvavan.dp.connection.model.filter.SortOrder;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder;
import com.ralvavan.utils.CollectionsUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no per-request fields of its own. Each request's inputs live in the final parameters
 * captured by its anonymous callback, so separate calls do not share request state through this
 * class.
 */
public class PurchaseRequestManager extends BaseConnection {

    /**
     * Used only by encodeReceipt to serialize the receipt map into a JSON string.
     */
    private Gson gson = new GsonBuilder().create();

    /**
     * The manager is handed to the base class, and the connectionManager used by every method
     * below is reached through it.
     */
    public PurchaseRequestManager(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Gets the subscriptions of a title of the given user.
     *
     * @param userId the user id
     * @param titleId the title id
     * @param callback a callback called with data or error a when subscriptions are available
     */
    public void getTitleSubscriptions(int userId, @Nullable final Object tag, @NonNull final String titleId,
                                      @NonNull final ResultCallback<List<ProductInfo>> callback) {
        // This callback carries the whole request. getBody supplies the body, and onResponse and
        // onError deliver the outcome, reading the final parameters captured from the enclosing
        // call.
        MapRequestBuilder.MapRequestCallback cb = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                // titleId is put into the authenticated map before encodeParams runs, so it
                // travels inside the encoded "data" value rather than as a top-level field; adding
                // it after encoding would drop it from the request.
                Map<String, Object> baseParams = buildAuthenticatedParams();
                baseParams.put("titleId", titleId);
                String params = encodeParams(baseParams);

                // The outer map identifies the request type, and the encoded inner parameters ride
                // along under its "data" key.
                Map<String, Object> request = buildParams(RequestType.TITLE_GET_SUBS);
                request.put("data", params);

                return request;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // toProductList always returns a list object, empty when the response holds no
                // products, so a success never reaches the caller with a null list.
                List<ProductInfo> products = toProductList(response);

                callback.onResult(products, flags, ConnectionError.noError);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                // handleError runs before the caller's callback, so shared error handling has
                // already happened when the caller sees the error; the result is null on every
                // error path.
                handleError(error);

                callback.onResult(null, flags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // The key combines the method name with titleId, and appendSessionKey extends it; the
        // extended signature, not the bare id, is what becomes the cache key.
        String requestId = buildKey("getUserSubscriptionsForTitle", titleId);
        String signature = appendSessionKey(requestId);

        // userId is given as the request flags and the caller's tag as payload; network is always
        // forced. The flags the callbacks receive are passed unchanged to the caller, except where
        // a method ORs in a bit.
        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(cb)
                .setCacheKey(signature)
                .setForceNetwork(true)
                .setFlags(userId)
                .setPayload(tag)
                .build();
        // Queueing returns at once; the outcome only arrives later through the callback.
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Gets all the subscriptions of the user.
     */
    public void getAllUserSubscriptions(final int userId, @Nullable final Object tag, @NonNull final ResultCallback<List<ProductInfo>> callback) {
        // Same shape as getTitleSubscriptions but with no title filter: the body carries only the
        // authenticated parameters.
        MapRequestBuilder.MapRequestCallback cb = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> baseParams = buildAuthenticatedParams();
                String params = encodeParams(baseParams);

                Map<String, Object> request = buildParams(RequestType.PURCHASE_GET_ALL_SUBS);
                request.put("data", params);

                return request;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                List<ProductInfo> products = toProductList(response);

                callback.onResult(products, flags, ConnectionError.noError);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);

                callback.onResult(null, flags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // With no inputs besides the name, the cache key differs between calls only through what
        // appendSessionKey adds.
        String requestId = buildKey("getAllUserSubscriptions");
        String signature = appendSessionKey(requestId);

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(cb)
                .setCacheKey(signature)
                .setForceNetwork(true)
                .setFlags(userId)
                .setPayload(tag)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Asks to the app server to subscribe user into given title with given product. Receipt can be null.
     *
     * @param productId the product id
     * @param titleId the title id
     * @param receiptData the app receipt data
     * @param signature the signature of the receipt
     * @param callback a callback called when the request is processed by the app server
     */
    public void subscribeToTitle(@NonNull final String productId, @NonNull final String titleId, final String receiptData, final String signature, final String version, final boolean sandbox, @NonNull final ResultCallback<Void> callback) {
        MapRequestBuilder.MapRequestCallback cb = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                // The receipt is encoded inside getBody, so a call with no receipt data and no
                // signature sends an empty string as "receipt".
                String encodedReceipt = encodeReceipt(receiptData, signature, version, sandbox);

                Map<String, Object> baseParams = buildAuthenticatedParams();
                // titleId, receipt and productId all go into the encoded inner map.
                baseParams.put("titleId", titleId);
                baseParams.put("receipt", encodedReceipt);
                baseParams.put("productId", productId);
                String params = encodeParams(baseParams);

                Map<String, Object> request = buildParams(RequestType.TITLE_SUBSCRIBE);
                request.put("data", params);

                return request;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                // The response body is ignored; success is reported with a null result and
                // noError.
                callback.onResult(null, flags, ConnectionError.noError);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);

                callback.onResult(null, flags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // Every input, including the receipt, signature, version and sandbox flag, goes into the
        // key. No session key is appended, unlike the read methods.
        String requestId = buildKey("subscribeToTitle", productId, titleId, receiptData, signature, version, sandbox);

        // Write requests pass the fixed flags value 2 instead of a userId and attach no payload
        // tag.
        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(cb)
                .setCacheKey(requestId)
                .setForceNetwork(true)
                .setFlags(2)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Acquires the given issue.
     *
     * @param issueId the issue id
     * @param receiptData the app receipt data
     * @param signature the signature of the receipt
     * @param callback a callback called when the request is processed by the app server
     */
    public void acquireIssue(@NonNull final String issueId, @Nullable final String receiptData, @Nullable final String signature, final String version, final boolean sandbox, @NonNull final ResultCallback<Void> callback) {
        MapRequestBuilder.MapRequestCallback cb = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                // Same receipt encoding as subscribeToTitle: an empty string when both receiptData
                // and signature are empty.
                String encodedReceipt = encodeReceipt(receiptData, signature, version, sandbox);

                Map<String, Object> baseParams = buildAuthenticatedParams();
                baseParams.put("issueId", issueId);
                baseParams.put("receipt", encodedReceipt);

                String params = encodeParams(baseParams);
                Map<String, Object> request = buildParams(RequestType.ISSUE_ACQUIRE);
                request.put("data", params);

                return request;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                callback.onResult(null, flags, ConnectionError.noError);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);

                callback.onResult(null, flags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // The key includes the receipt inputs, so the same issue acquired with different receipts
        // yields different keys.
        String requestId = buildKey("acquireIssue", issueId, receiptData, signature, version, sandbox);

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(cb)
                .setCacheKey(requestId)
                .setForceNetwork(true)
                .setFlags(2)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Acquires the given issue of given user.
     *
     * @param issueId the issue id
     * @param callback a callback called when the request is processed by the app server
     */
    public void acquireIssueWithSubscription(@NonNull final String issueId, @Nullable final Map<String, Object> issueFields, @NonNull final ResultCallback<Void> callback) {
        MapRequestBuilder.MapRequestCallback cb = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> baseParams = buildAuthenticatedParams();
                baseParams.put("issueId", issueId);
                // The "receipt" key is put with a null value rather than left out, so the encoded
                // map always contains it.
                baseParams.put("receipt", null);
                // issueFields is added only when supplied; when it is null, no "issueFields" entry
                // is sent.
                if (issueFields != null) {
                    baseParams.put("issueFields", issueFields);
                }

                String params = encodeParams(baseParams);
                Map<String, Object> request = buildParams(RequestType.ISSUE_ACQUIRE_WITH_SUB);
                request.put("data", params);

                return request;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                callback.onResult(null, flags, ConnectionError.noError);

            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);

                callback.onResult(null, flags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // Only issueId goes into the key, with no session key appended.
        String requestId = buildKey("acquireIssueWithSubscription", issueId);

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(cb)
                .setCacheKey(requestId)
                .setForceNetwork(true)
                .setFlags(2)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Gets the list of acquired issues of the given user if any.
     *
     * @param userId the user id
     * @param offset the first issue in the list, starting from zero
     * @param limit the max number of expected data
     * @param filter the filter to apply on the model list, it can be null
     * @param sortOrder the {@link SortOrder} to apply on the model list, it can be null
     * @param callback a callback called when user issues are available or error occurred
     */
    public void getAcquiredIssues(final int userId, @Nullable final Object tag, final int offset,
                                  final int limit, @Nullable final Map<String, Object> issueFields, @Nullable final Filter2 filter,
                                  @Nullable final SortOrder sortOrder, @NonNull final ResultCallback<List<Publication>> callback) {
        MapRequestBuilder.MapRequestCallback cb = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> baseParams = buildAuthenticatedParams();
                // putLimitOffset adds the paging values before the optional filter, so every page
                // request carries them.
                putLimitOffset(baseParams, limit, offset);
                if (issueFields != null) {
                    baseParams.put("issueFields", issueFields);
                }

                // The nested map is created only when at least one of filter or sortOrder is
                // given. For example, with filter null and sortOrder set, the body gets "filter"
                // mapped to a map holding only "order".
                if (filter != null || sortOrder != null) {
                    Map<String, Object> filterParams = new HashMap<>();

                    if (filter != null) {
                        // Inside the outer "filter" entry, the criteria sit under "filter" and the
                        // ordering under "order".
                        filterParams.put("filter", filter.toParams());
                    }

                    if (sortOrder != null) {
                        filterParams.put("order", sortOrder.toParams());
                    }

                    baseParams.put("filter", filterParams);
                }

                String params = encodeParams(baseParams);
                Map<String, Object> request = buildParams(RequestType.ISSUE_GET_ACQUIRED);
                request.put("data", params);

                return request;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                List<Publication> issues = IssueRequester.parseIssues(response);

                // Bit 0x20000 is ORed into the flags only when the response has "moreToLoad" set
                // to true; otherwise the flags pass through unchanged. For example, flags 5 with
                // moreToLoad true reach the caller as 0x20005, so the caller tests that bit to
                // decide whether to request the next offset.
                if (response.containsKey("moreToLoad") && (boolean)response.get("moreToLoad")) {
                    flags |= 0x20000;
                }

                callback.onResult(issues, flags, ConnectionError.noError);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);

                callback.onResult(null, flags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // Every paging and filter input goes into the key, so each page and filter combination is
        // keyed separately.
        String requestId = buildKey("getAcquiredIssues", offset, limit, issueFields, filter, sortOrder);
        String signature = appendSessionKey(requestId);

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(cb)
                .setCacheKey(signature)
                .setForceNetwork(true)
                .setFlags(userId)
                .setPayload(tag)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Call this method to restore the receipt from the app store.
     * @param receiptData the receipt
     * @param signature the signature
     * @param version the version
     * @param sandbox true for sandbox environment, false otherwise
     * @param callback the callback to notify success or error
     */
    public void restoreTransaction(@NonNull String receiptData, @NonNull String signature, @NonNull String version, boolean sandbox, @NonNull final ResultCallback<Void> callback) {
        // The parameters of restoreTransaction are not declared final but are never reassigned, so
        // they are effectively final and the anonymous callback may capture them.
        MapRequestBuilder.MapRequestCallback cb = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> baseParams = buildAuthenticatedParams();
                // Only the authenticated parameters and the encoded receipt are sent; no title,
                // issue or product id is involved.
                baseParams.put("receipt", encodeReceipt(receiptData, signature, version, sandbox));

                String encodedParams = encodeParams(baseParams);
                Map<String, Object> request = buildParams(RequestType.PURCHASE_RESTORE);
                request.put("data", encodedParams);

                return request;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {

                callback.onResult(null, flags, ConnectionError.noError);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);

                callback.onResult(null, flags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        String requestId = buildKey("restoreTransaction", receiptData, signature, version, sandbox);

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(cb)
                .setCacheKey(requestId)
                .setForceNetwork(true)
                .setFlags(2)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Gets the list of products from the given list of SKUs.
     *
     * @param skuIds the sku ids
     * @param types the types filter, can be null
     * @param callback a callback called when products are available or error occurred
     */
    public void getProductsFromSku(final int userId, @Nullable final Object tag, @NonNull final List<String> skuIds, @Nullable final List<ProductType2> types,
                                   final int offset, final int limit, @NonNull final ResultCallback<List<ProductInfo>> callback) {
        MapRequestBuilder.MapRequestCallback cb = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> baseParams = buildAuthenticatedParams();
                // SKUs are sent only when the list is non-empty; an empty list sends no SKU entry
                // at all.
                if (!skuIds.isEmpty()) {
                    baseParams.put(ProductKey.PRODUCT_SKUS.getProductKey(), skuIds);
                }

                // Null entries in types are skipped, but the list is still put even if every entry
                // was null. For example, [null] sends an empty type list, while a null or empty
                // types list sends no type entry.
                if ((types != null) && (!types.isEmpty())) {
                    List<String> typeList = new ArrayList<>();
                    for (ProductType2 type : types) {
                        if (type != null) {
                            typeList.add(type.getProductType());
                        }
                    }
                    baseParams.put(ProductKey.PRODUCT_TYPES.getProductKey(), typeList);
                }

                String params = encodeParams(baseParams);
                Map<String, Object> request = buildParams(RequestType.APP_PRODUCT_GET_FROM_SKU);
                request.put("data", params);

                return request;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                List<ProductInfo> productInfoList = new ArrayList<>();

                // This unwraps the products the same way as toProductList but takes its keys from
                // ProductResponseKey: each list element holds its product map one level down, and
                // a missing inner map becomes an empty map.
                final List<HashMap<String, Object>> productsJSON = CollectionsUtils.optHashMapListFromMap(response, ProductResponseKey.PRODUCTS.getKey(), new ArrayList<HashMap<String, Object>>());
                for (HashMap<String, Object> productInfo : productsJSON) {
                    final HashMap<String, Object> product = CollectionsUtils.optHashMapFromMap(productInfo, ProductResponseKey.PRODUCT.getKey(), new HashMap<String, Object>());
                    productInfoList.add(new ProductInfo(product));
                }

                // The same more-to-load bit as in getAcquiredIssues is set here, so product pages
                // can be followed by offset.
                if (response.containsKey("moreToLoad") && (boolean)response.get("moreToLoad")) {
                    flags |= 0x20000;
                }

                callback.onResult(productInfoList, flags, ConnectionError.noError);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);

                callback.onResult(null, flags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();
        // offset and limit go into the key alongside the SKUs and types.
        String requestId = buildKey("getProductsFromSku", skuIds, types, offset, limit);
        String signature = appendSessionKey(requestId);

        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(cb)
                .setCacheKey(signature)
                .setForceNetwork(true)
                .setFlags(userId)
                .setPayload(tag)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Marks a voucher as used.
     * @param code the voucher code
     * @param callback the callback for monitoring operation progression and result
     */
    public void useVoucher(@NonNull String code, @NonNull final ResultCallback<Void> callback) {
        // Passing null as data means the voucher request carries only the code.
        useVoucherWithData(code, (String) null, callback);
    }

    /**
     * Marks a voucher as used with additional information.
     * @param code the voucher code
     * @param data the additional information
     * @param callback the callback for monitoring operation progression and result
     */
    private void useVoucherWithData(@NonNull final String code, @Nullable final String data, @NonNull final ResultCallback<Void> callback) {
        MapRequestBuilder.MapRequestCallback cb = new MapRequestBuilder.MapRequestCallback() {
            @Override
            public Map<String, Object> getBody() {
                Map<String, Object> baseParams = buildAuthenticatedParams();
                baseParams.put("code", code);

                // This "data" entry sits inside the encoded inner map. It is distinct from the
                // outer "data" key that receives the encoded parameters.
                if (data != null) {
                    baseParams.put("data", data);
                }

                String params = encodeParams(baseParams);
                Map<String, Object> request = buildParams(RequestType.VOUCHER_USE);
                request.put("data", params);

                return request;
            }

            @Override
            public void onResponse(int flags, Map<String, Object> response) {
                callback.onResult(null, flags, ConnectionError.noError);
            }

            @Override
            public void onError(int flags, ConnectionError error) {
                handleError(error);

                callback.onResult(null, flags, error);
            }
        };

        String baseUrl = connectionManager.getConfig().getCoreUrl();

        // Unlike the other requests, no cache key is set here.
        SourceRequest request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(cb)
                .setForceNetwork(true)
                .setFlags(2)
                .build();
        connectionManager.addToRequestQueue(request);
    }

    /**
     * Builds the receipt JSON string. When both receiptData and signature are empty (null or ""),
     * it returns "". Otherwise it writes each non-empty receipt and signature as single-line
     * Base64, version as given if non-empty, and "sandbox" only when true. For example, "ab",
     * null, "", false gives {"receipt":"YWI="}. When both are empty, version and sandbox are
     * ignored even if sandbox is true.
     */
    private String encodeReceipt(String receiptData, String signature, String version, boolean sandbox) {
        String encodedReceipt = "";

        // The negated conjunction means "at least one of receiptData or signature is non-empty".
        if (!(TextUtils.isEmpty(receiptData) && TextUtils.isEmpty(signature))) {
            Map<String, String> receiptMap = new HashMap<>();

            if (!TextUtils.isEmpty(receiptData)) {
                // NO_WRAP keeps the Base64 text free of line breaks, so it sits as one plain JSON
                // string value.
                String encodedData = Base64.encodeToString(receiptData.getBytes(), Base64.NO_WRAP);
                receiptMap.put("receipt", encodedData);
            }

            if (!TextUtils.isEmpty(signature)) {
                String encodedSignature = Base64.encodeToString(signature.getBytes(), Base64.NO_WRAP);
                receiptMap.put("signature", encodedSignature);
            }

            if (!TextUtils.isEmpty(version)) {
                receiptMap.put("version", version);
            }

            if (sandbox) {
                receiptMap.put("sandbox", String.valueOf(sandbox));
            }

            // The map holds only String values, so the result is a flat JSON object of strings.
            encodedReceipt = gson.toJson(receiptMap);
        }

        return encodedReceipt;
    }

    /**
     * Reads the "products" list and unwraps each element's "product" map into a ProductInfo. An
     * element without that inner map becomes a ProductInfo built from an empty map, and a missing
     * list yields an empty result, never null.
     */
    private static List<ProductInfo> toProductList(Map<String, Object> response) {
        List<ProductInfo> products = new ArrayList<>();

        List<HashMap<String, Object>> productsMap = CollectionsUtils.optHashMapListFromMap(response, "products", new ArrayList<HashMap<String, Object>>());

        for (HashMap<String, Object> outerProduct : productsMap) {
            final HashMap<String, Object> product = CollectionsUtils.optHashMapFromMap(outerProduct, "product", new HashMap<String, Object>());
            products.add(new ProductInfo(product));
        }

        return products;
    }

}
