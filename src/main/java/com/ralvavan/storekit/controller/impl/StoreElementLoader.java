/*
 * Loads store elements asynchronously for the ResultLoader contract. loadContainer fetches the
 * element's own object, such as a Category or a Title, by its URL. loadResults fetches one page of
 * the element's children and delivers each piece as a Pair of the parent object and a List. Both
 * methods branch on element.getType(). The TITLE page path needs two chained calls: it first loads
 * the title, then loads the issue page using that title's id. Every fetch method is protected or
 * public, so a subclass can replace how any single element type is loaded.
 */
package com.ralvavan.storekit.controller.impl;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.services.category.CategoryService;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.callback.DownloadCallback;
import com.ralvavan.storekit.controller.service.ResultLoader;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;

import java.util.List;

public class StoreElementLoader implements ResultLoader<StoreElementInterface, Object, Pair<Object, List>> {

    protected Context context;
    protected com.ralvavan.dp.kioskwidgets.service.category.api.CategoryService categoryApi;
    protected IssueSource issueApi;
    protected IssueService imageApi;
    protected DownloadCallback sessionStore;
    protected CategoryService libraryApi;

    /**
     * All five services are resolved once here from the application singleton.
     */
    public StoreElementLoader(Context context) {
        this.context = context;
        this.categoryApi = StoreKitApplication.getInstance().getKioskManagerFactory().getCategoryService();
        this.issueApi = StoreKitApplication.getInstance().getKioskManagerFactory().getSubscriptionService();
        this.imageApi = StoreKitApplication.getInstance().getKioskManagerFactory().getIssueService();
        this.sessionStore = StoreKitApplication.getInstance().getStoreService();
        this.libraryApi = StoreKitApplication.getInstance().getKioskPresentationFactory().getCategoryService();
    }

    @Override
    public void loadContainer(final StoreElementInterface element, final ContainerCallback<StoreElementInterface, Object> callback) {

        // A null type makes this enum switch throw NullPointerException. Types not listed here
        // return without calling the callback.
        switch (element.getType()) {
            case CATEGORY:
                fetchCategory(element, callback);
                break;
            case TITLE:
                fetchTitle(element, callback);
                break;
            case STORE_MODEL:
                fetchStoreModel(element, callback);
                break;
        }
    }

    protected  void fetchStoreModel(final StoreElementInterface element, final ContainerCallback<StoreElementInterface, Object> callback){

    }


    protected void fetchTitle(final StoreElementInterface element, final ContainerCallback<StoreElementInterface, Object> callback) {

        // issueApi holds the subscription service, while imageApi holds the issue service; the
        // names do not match the services they hold.
        issueApi.loadIssue(element.getUrl(), 259, new ResultCallback<Title>() {
            @Override
            public void onResult(@Nullable Title issue, int flags, @NonNull ConnectionError connectionError) {
                // The ConnectionError is forwarded even on success, and issue may be null, so the
                // callback must check both.
                if (callback != null)
                    callback.onContainerLoaded(element, issue, connectionError);
            }
        });
    }


    protected void fetchCategory(final StoreElementInterface element, final ContainerCallback<StoreElementInterface, Object> callback) {

        categoryApi.loadCategory(element.getUrl(), 259, new ResultCallback<Category>() {
            @Override
            public void onResult(@Nullable Category category, int flags, @NonNull ConnectionError connectionError) {
                // The element is passed back with the result so the receiver can tell which
                // request this answer belongs to.
                if (callback != null)
                    callback.onContainerLoaded(element, category, connectionError);
            }
        });
    }


    @Override
    public void loadResults(StoreElementInterface element, final int page, final PageCallback<StoreElementInterface, Pair<Object, List>> callback) {
        switch (element.getType()) {
            case CATEGORY:
                fetchCategoryPage(element, page, callback);
                break;
            case TITLE:
                fetchTitlePage(element, page, callback);
                break;
            case STORE_MODEL:
                fetchStoreModelPage(element, callback);
                break;
        }
    }

    public void fetchStoreModelPage(StoreElementInterface element, final PageCallback<StoreElementInterface, Pair<Object, List>> callback) {


    }


    protected void fetchCategoryPage(final StoreElementInterface element, final int page, final PageCallback<StoreElementInterface, Pair<Object, List>> callback) {
        // The page number is passed through unchanged. Results come back through several
        // callbacks, and each list callback sends its own onResultLoaded call, so one request can
        // fire the page callback more than once.
        libraryApi.loadCategory(element.getUrl(), 259, page, -1, new CategoryService.CategoryCallback() {
            @Override
            public void onCategory(Category category, int skip, ConnectionError connectionError) {
                // only errors are forwarded for the category itself
                if (!ConnectionError.isNoError(connectionError))
                    if (callback != null)
                        callback.onResultLoaded(element, new Pair<>((Object) category, null), connectionError);
            }

            @Override
            public void onIssues(com.ralvavan.dp.kioskkit.model.Category category, List<IssueKiosk> list, int skip, ConnectionError connectionError) {
                // empty lists are dropped while flag 0x10000 is set
                if ((list != null && list.size() > 0) || ((skip & 0x10000) == 0)) {
                    if (callback != null)
                        callback.onResultLoaded(element, new Pair(category, list), connectionError);
                }

            }


            @Override
            public void onTitles(Category category, List<Title> list, int skip, ConnectionError connectionError) {
                // This uses the same filter as onIssues. With skip 0x10002 and an empty list,
                // nothing is sent. With skip 0x2 and an empty list, the callback still fires. A
                // non-empty list is always sent.
                if ((list != null && list.size() > 0) || ((skip & 0x10000) == 0)) {
                    if (callback != null)
                        callback.onResultLoaded(element, new Pair<>((Object) category, list), connectionError);
                }
            }

            @Override
            public void onSubCategories(Category category, List<Category> list, int skip, ConnectionError connectionError) {
                // Subcategory lists pass through the same empty-list filter.
                if ((list != null && list.size() > 0) || ((skip & 0x10000) == 0)) {
                    if (callback != null)
                        callback.onResultLoaded(element, new Pair<>((Object) category, list), connectionError);
                }
            }
        });
    }


    protected void fetchTitlePage(final StoreElementInterface element, final int page, final PageCallback<StoreElementInterface, Pair<Object, List>> callback) {
        // The title has to load first, because its id is the key for the issue page request.
        issueApi.loadIssue(element.getUrl(), 259, new ResultCallback<Title>() {
            @Override
            public void onResult(@Nullable final Title issue, int flags, @NonNull ConnectionError connectionError) {
                if (issue != null) {
                    // The inner connectionError hides the outer one, so only the page request's
                    // error reaches the callback.
                    imageApi.loadIssuesPage(issue.getId(), 259, page, -1, new ResultCallback<List<IssueKiosk>>() {
                        @Override
                        public void onResult(@Nullable List<IssueKiosk> list, int skip, @NonNull ConnectionError connectionError) {
                            // When this filter drops an empty list, the callback is not called at
                            // all for this page.
                            if ((list != null && list.size() > 0) || ((skip & 0x10000) == 0)) {
                                if (callback != null)
                                    callback.onResultLoaded(element, new Pair<>((Object) issue, list), connectionError);
                            }
                        }
                    });
                } else {
                    // When the title fails to load, no page is requested and the callback gets a
                    // Pair of two nulls along with the title request's error.
                    callback.onResultLoaded(element, new Pair<Object, List>(null, null), connectionError);
                }
            }
        });
    }

}
