/*
 * Fetches catalog data from the core service: the full category list, one category by id, the
 * items of a category page by page, and the navigation menu. Each public method builds a
 * MapRequestCallback whose getBody packs the authenticated parameters, plus any query fields, into
 * an encoded string under "data" next to the request-type parameters. It then builds a request
 * against the core URL with network forced and queues it on the shared ConnectionManager. The
 * callback's onResponse turns the reply map into model objects for the caller's ResultCallback,
 * and onError runs handleError before handing the caller a null result with the error.
 */
package com.ralvavan.dp.connection.issues;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.RequestType;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Category2;
import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.connection.model.Publication2;
import com.ralvavan.dp.connection.model.query.CategoryQuery;
import com.ralvavan.dp.connection.request.SourceRequest;
import com.ralvavan.dp.connection.request.builder.MapRequestBuilder;
import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CatalogService extends BaseConnection {

    /**
     * Groups one page of a category's contents, holding the issues, titles and categories parsed
     * from a single getCategoryItems reply.
     */
    public static class CategoryItemsResult {

        private final List<Publication> issues;
        private final List<Publication2> titles;
        private final List<Category2> categories;

        /**
         * Keeps the three lists as given, without copying them; getCategoryItems always passes
         * non-null lists, which may be empty.
         */
        CategoryItemsResult(@NonNull List<Publication> issues, @NonNull List<Publication2> titles, @NonNull List<Category2> categories) {
            this.issues = issues;
            this.titles = titles;
            this.categories = categories;
        }

        @NonNull
        public List<Publication> getIssues() {
            return issues;
        }

        @NonNull
        public List<com.ralvavan.dp.connection.model.Publication2> getTitles() {
            return titles;
        }

        @NonNull
        public List<Category2> getCategories() {
            return categories;
        }
    }

    public CatalogService(@NonNull ConnectionManager connectionManager) {
        super(connectionManager);
    }

    /**
     * Requests every category, sending only the authenticated parameters; the reply's "categories"
     * list is parsed by parseCategories.
     */
    public void getAllCategories(int flags, @Nullable final Object payload, @NonNull final ResultCallback<List<Category2>> callback) {

        final var responseCallback = new MapRequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getBody() {

                // The parameters are encoded into one string and sent under "data", while the
                // outer body from buildParams carries the request type; every method in this class
                // builds its body in this shape.
                final var params = CatalogService.this.buildAuthenticatedParams();
                final String data = CatalogService.this.encodeParams(params);

                final var body = CatalogService.this.buildParams(RequestType.CATEGORY_GET_ALL);
                body.put("data", data);

                return body;
            }

            @Override
            public void onResponse(int status, Map<String, Object> data) {

                final var categories = parseCategories(data);
                callback.onResult(categories, status, ConnectionError.noError);
            }

            @Override
            public void onError(int status, ConnectionError error) {

                // handleError runs before the caller is told, and the caller receives null instead
                // of a list, so it has to check the error before using the result.
                CatalogService.this.handleError(error);
                callback.onResult(null, status, error);
            }
        };

        final String baseUrl = connectionManager.getConfig().getCoreUrl();
        // The tag is a fixed name because this request takes no arguments that could tell calls
        // apart; setForceNetwork(true) makes RequestBuilder.build mark the request as not
        // cacheable.
        final SourceRequest<?, ?> request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(responseCallback)
                .setTag("getAllCategories")
                .setForceNetwork(true)
                .setFlags(flags)
                .setPayload(payload)
                .build();

        connectionManager.addToRequestQueue(request);
    }

    /**
     * Fetches one category; the id goes into the encoded parameters as "categoryId" and into the
     * request tag, so requests for different ids carry different tags.
     */
    public void getCategoryById(int flags, @Nullable final Object payload, @NonNull final String categoryId, @NonNull final ResultCallback<Category2> callback) {

        Collections.singletonList(categoryId);

        final var responseCallback = new MapRequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getBody() {

                final var params = CatalogService.this.buildAuthenticatedParams();
                params.put("categoryId", categoryId);

                final String data = CatalogService.this.encodeParams(params);

                final var body = CatalogService.this.buildParams(RequestType.CATEGORY_GET);
                body.put("data", data);

                return body;
            }

            @Override
            public void onResponse(int status, Map<String, Object> data) {

                final var categoryData = CollectionsUtils.optHashMapFromMap(data, "category", null);

                // A missing or empty "category" entry yields a null result that is still reported
                // with noError, so a null result does not by itself mean the request failed.
                final Category2 category = categoryData == null || categoryData.isEmpty() ? null : new Category2(categoryData);
                callback.onResult(category, status, ConnectionError.noError);
            }

            @Override
            public void onError(int status, ConnectionError error) {

                CatalogService.this.handleError(error);
                callback.onResult(null, status, error);
            }
        };

        final String baseUrl = connectionManager.getConfig().getCoreUrl();
        final String reqTag = buildKey("getCategoryById", categoryId);
        final SourceRequest<?, ?> request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(responseCallback)
                .setTag(reqTag)
                .setForceNetwork(true)
                .setFlags(flags)
                .setPayload(payload)
                .build();

        connectionManager.addToRequestQueue(request);
    }

    /**
     * Fetches one page of a category's contents; every query value is read here, before the
     * callback is built, and the callback uses these captured values rather than reading the query
     * again.
     */
    public void getCategoryItems(int flags, @Nullable final Object payload, @NonNull final CategoryQuery query, @NonNull final ResultCallback<List<CategoryItemsResult>> callback) {

        final var categoryId = query.getCategoryId();
        final Map issueFields = query.getFilters();
        final var limit = query.getLimit();
        final var offset = query.getOffset();
        // The query's isIncludeHidden value is sent under the parameter name "getCategories" and
        // also goes into the tag.
        final boolean getCategories = query.isIncludeHidden();
        final ConnectionConfig.IssueAvailability filter = query.getType();

        final var responseCallback = new MapRequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getBody() {

                final Map params = CatalogService.this.buildAuthenticatedParams();
                params.put("categoryId", categoryId);
                params.put("getCategories", getCategories);
                // filter is dereferenced here to get its bit string, so the query's type must be
                // set before this request is built.
                params.put("filter", filter.toBitString());

                // The filters map is optional: when the query has none, the "issueFields" key is
                // left out instead of being sent as null.
                if (issueFields != null) {
                    params.put("issueFields", issueFields);
                }
                // putLimitOffset adds the paging values to the same map before it is encoded, so
                // they travel inside "data".
                BaseConnection.putLimitOffset(params, limit, offset);

                final String data = CatalogService.this.encodeParams(params);

                final var body = CatalogService.this.buildParams(RequestType.CATEGORY_GET_ITEMS);
                body.put("data", data);

                return body;
            }

            @Override
            public void onResponse(int status, Map<String, Object> data) {

                // The three lists start empty, so a reply without "content", or without some of
                // its arrays, still produces a result with three non-null lists.
                final List<Publication> issues = new ArrayList<>();
                final List<Publication2> titles = new ArrayList<>();
                final List<Category2> categories = new ArrayList<>();

                final var content = CollectionsUtils.optHashMapFromMap(data, "content", null);
                if (content != null) {

                    final var categoriesDataArray = CollectionsUtils.optHashMapListFromMap(content, "categories", null);
                    if (categoriesDataArray != null) {
                        for (var categoryData : categoriesDataArray) {

                            // Each array element wraps its object one level down, under
                            // "category", "issue" or "title", and that inner map is what the model
                            // constructor receives.
                            categoryData = CollectionsUtils.optHashMapFromMap(categoryData, "category", null);
                            categories.add(new Category2(categoryData));
                        }
                    }

                    final var issuesDataArray = CollectionsUtils.optHashMapListFromMap(content, "issues", null);
                    if (issuesDataArray != null) {
                        for (var issuesData : issuesDataArray) {

                            issuesData = CollectionsUtils.optHashMapFromMap(issuesData, "issue", null);
                            issues.add(new Publication(issuesData));
                        }
                    }

                    final var titlesDataArray = CollectionsUtils.optHashMapListFromMap(content, "titles", null);
                    if (titlesDataArray != null) {
                        for (var titlesData : titlesDataArray) {

                            titlesData = CollectionsUtils.optHashMapFromMap(titlesData, "title", null);
                            titles.add(new Publication2(titlesData));
                        }
                    }
                }

                // The callback always gets a list of exactly one CategoryItemsResult, even when
                // every list inside it is empty.
                final List items = Collections.singletonList(new CategoryItemsResult(issues, titles, categories));

                int resultCode = status;
                // The flag is read only when the key is present. Its value is cast to boolean, so
                // a non-Boolean value throws ClassCastException and a null one throws
                // NullPointerException. For example, status 200 with moreToLoad true is reported
                // as 200 | 0x20000 = 131272.
                if (data.containsKey("moreToLoad")) {

                    final boolean moreToLoad = (boolean) data.get("moreToLoad");
                    if (moreToLoad) {
                        // Tells the caller that more items can be loaded.
                        resultCode |= 0x20000;
                    }
                }

                callback.onResult(items, resultCode, ConnectionError.noError);
            }

            @Override
            public void onError(int status, ConnectionError error) {

                CatalogService.this.handleError(error);
                callback.onResult(null, status, error);
            }
        };

        final var baseUrl = connectionManager.getConfig().getCoreUrl();
        // The tag joins the method name with the id, offset, limit, hidden flag, filter and
        // filters, so each distinct page or filter combination gets its own tag.
        final var tag = buildKey(buildKey("getCategoryItems", categoryId, offset, limit, getCategories, filter, issueFields));
        final SourceRequest<?, ?> request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(responseCallback)
                .setTag(tag)
                .setForceNetwork(true)
                .setFlags(flags)
                .setPayload(payload)
                .build();

        connectionManager.addToRequestQueue(request);
    }

    /**
     * Fetches the navigation menu; its reply has the same "categories" shape as getAllCategories
     * and is parsed by the same parseCategories helper.
     */
    public void getNavigationMenu(int flags, @Nullable final Object payload, @NonNull final ResultCallback<List<Category2>> callback) {

        final var responseCallback = new MapRequestBuilder.MapRequestCallback() {

            @Override
            public Map<String, Object> getBody() {

                final var params = CatalogService.this.buildAuthenticatedParams();
                final var data = CatalogService.this.encodeParams(params);

                final var body = CatalogService.this.buildParams(RequestType.NAVIGATION_MENU_GET);
                body.put("data", data);

                return body;
            }

            @Override
            public void onResponse(int status, Map<String, Object> data) {

                final var parsedResult = parseCategories(data);
                callback.onResult(parsedResult, status, ConnectionError.noError);
            }

            @Override
            public void onError(int status, ConnectionError error) {

                CatalogService.this.handleError(error);
                callback.onResult(null, status, error);
            }
        };

        final var baseUrl = connectionManager.getConfig().getCoreUrl();
        final var tag = buildKey("getNavigationMenu");
        final SourceRequest<?, ?> request = new MapRequestBuilder(connectionManager)
                .setBaseUrl(baseUrl)
                .setListener(responseCallback)
                .setTag(tag)
                .setForceNetwork(true)
                .setFlags(flags)
                .setPayload(payload)
                .build();

        connectionManager.addToRequestQueue(request);
    }

    /**
     * Shared by getAllCategories and getNavigationMenu, it walks the reply's "categories" list and
     * builds one Category2 per element from its nested "category" map, keeping the server's order.
     */
    static List<Category2> parseCategories(final Map<String, Object> data) {

        final List<Category2> parsedResult = new ArrayList<>();
        // An absent "categories" key falls back to an empty list, so the result is then an empty
        // list rather than null.
        final var categoriesArray = CollectionsUtils.optHashMapListFromMap(data, "categories", new ArrayList<>());

        for (var categoriesData : categoriesArray) {

            // An element without a "category" entry passes null to the Category2 constructor.
            categoriesData = CollectionsUtils.optHashMapFromMap(categoriesData, "category", null);
            parsedResult.add(new Category2(categoriesData));
        }

        return parsedResult;
    }
}
