package com.ralvavan.afdptemplatemodule.category;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.controller.callback.CategoryCallback;
import com.ralvavan.storekit.controller.impl.CategoryListLoader;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Category loader implementation.
 * When no category id is given, this class loads the categories directly from the category remote
 * instead of delegating to {@link CategoryListLoader#purchase(String, CategoryCallback)}.
 */
public class CategoryLoader extends CategoryListLoader {

    /**
     * Creates a new {@link CategoryLoader} instance.
     *
     * @param context context
     */
    public CategoryLoader(Context context) {
        super(context);
    }

    @Override
    public void purchase(final String id, final CategoryCallback callback) {
        // TextUtils.isEmpty treats null and "" alike, so both skip the parent and load straight
        // from the category remote.
        if (TextUtils.isEmpty(id)) {
            categoryRemote.loadCategories(259, new ResultCallback<List<Category>>() {
                @Override
                public void onResult(@Nullable List<Category> result, int flags, @NonNull ConnectionError connectionError) {
                    // Empty results are not forwarded while flag 0x10000 is set
                    if ((!CollectionUtils.isNotEmpty(result) && (flags & 0x10000) != 0) || callback == null) {
                        return;
                    }

                    // The id is null or empty here and is passed back unchanged.
                    callback.onCategories(result, id, connectionError);
                }
            });
        } else {
            // A non-empty id keeps the inherited loading behaviour.
            super.purchase(id, callback);
        }
    }
}
