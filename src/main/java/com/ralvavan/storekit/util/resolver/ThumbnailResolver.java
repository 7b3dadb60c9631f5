package com.ralvavan.storekit.util.resolver;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.ControllerProvider;
import com.ralvavan.storekit.controller.callback.CategoryCallback;
import com.ralvavan.storekit.controller.service.ProductListener;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.types.ElementType;
import com.ralvavan.storekit.listeners.IssueLoadListener;

import java.util.List;

/**
 * Resolves the text that names a store item for tracking: the name of the category, title or
 * issue an id points to, loaded through the application's controllers. When the item cannot be
 * loaded, the id itself is the text.
 */
public class ThumbnailResolver {

    /**
     * Receives the resolved text.
     */
    public interface TextCallback {
        void onResolved(String text);
    }

    /**
     * Resolves the name of the item with the given id and model class (Category, Title, Issue);
     * any other class gives the id.
     */
    public void resolve(final String itemId, Class itemClass, @NonNull final TextCallback callback) {
        ControllerProvider controllers = StoreKitApplication.getInstance().getStoreKitControllerFactory();
        if (TextUtils.isEmpty(itemId) || controllers == null) {
            callback.onResolved(itemId);
        } else if (Category.class.equals(itemClass)) {
            controllers.getPurchaseManager().consume(itemId, new CategoryCallback() {
                @Override
                public void onCategory(Category category, ConnectionError error) {
                    callback.onResolved(category != null ? category.getName() : itemId);
                }

                @Override
                public void onCategories(List<Category> categories, String tag, ConnectionError error) {
                }
            });
        } else if (Title.class.equals(itemClass)) {
            controllers.getIssueController().loadCollection(itemId, new ProductListener.ProgressCallback() {
                @Override
                public void onProgress(Title title, int position) {
                    callback.onResolved(title != null ? title.getName() : itemId);
                }
            });
        } else if (Issue.class.equals(itemClass) || IssueKiosk.class.equals(itemClass)) {
            controllers.getIssueController().loadStatus(itemId, new IssueLoadListener() {
                @Override
                public void onIssueLoaded(IssueKiosk issue, ConnectionError error) {
                    callback.onResolved(issue != null ? issue.getName() : itemId);
                }

                @Override
                public void onIssuesListLoaded(List<IssueKiosk> issues, ConnectionError error) {
                }
            });
        } else {
            callback.onResolved(itemId);
        }
    }

    /**
     * Resolves the name of the item a store element links to (its url is the item id, its type
     * the item class). An element that links to nothing is named by its own title.
     */
    public void resolve(@NonNull StoreElementInterface element, @NonNull TextCallback callback) {
        if (TextUtils.isEmpty(element.getUrl())) {
            callback.onResolved(element.getTitle());
        } else {
            resolve(element.getUrl(), itemClass(element.getType()), callback);
        }
    }

    /**
     * Resolves the reference of an issue shown by a store element: the element's title and the
     * issue's name, joined by "_" (the issue's name alone when the element has no title).
     */
    public void resolve(@NonNull StoreElementInterface element, @NonNull IssueKiosk issue, @NonNull TextCallback callback) {
        String title = element.getTitle();
        callback.onResolved((!TextUtils.isEmpty(title) ? title + "_" : "") + issue.getName());
    }

    /**
     * Resolves the kiosk id of a featured cell: its key.
     */
    public void resolve(@NonNull CellViewItem cellViewItem, @NonNull TextCallback callback) {
        callback.onResolved(cellViewItem.getKey());
    }

    private static Class itemClass(ElementType type) {
        if (type == ElementType.ISSUE) {
            return Issue.class;
        } else if (type == ElementType.TITLE) {
            return Title.class;
        } else if (type == ElementType.CATEGORY) {
            return Category.class;
        }
        return null;
    }
}
