/*
 * Lists bookmark items in BookmarkItemView rows and lets each row delete its bookmark.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

public class BookmarkAdapter extends AFGenAdapter<AnnotationItem> {

    protected AnnotationManager annotationManager;

    public BookmarkAdapter(Context context, AnnotationManager annotationManager, List<AnnotationItem> dataItems,
                           Class<BookmarkItemView> viewType) {
        super(context, dataItems, viewType);
        this.annotationManager = annotationManager;
    }

    /**
     * Every row view gets a delete handler. The bookmark is first removed from the
     * AnnotationManager, then the item leaves the adapter's list and the grid redraws, so the row
     * disappears at once.
     */
    @Override
    protected View initializeView(View view) {
        BookmarkItemView bookmarkView = (BookmarkItemView) super.initializeView(view);
        bookmarkView.setOnDeleteButtonClickListener(new BookmarkItemView.OnDeleteAnnotationItem() {
            @Override
            public void onDelete(AnnotationItem item) {
                annotationManager.removeAnnotation(item.getAnnotation());
                _dataItems.remove(item);
                notifyDataSetChanged();
            }
        });

        return bookmarkView;
    }
}
