package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.view.View;

import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.List;

/**
 * The adapter of the stack bar: one item view (of the given class) a model, each told of the
 * stack bar it belongs to, so that its taps reach it.
 */
public class StackBarAdapter<T> extends AFGenAdapter<T> {

    private final StackBar stackBar;

    public StackBarAdapter(Context context, List<T> dataItems, Class<?> itemClass, StackBar stackBar) {
        super(context, dataItems, itemClass);
        this.stackBar = stackBar;
    }

    @Override
    protected View initializeView(View view) {
        View item = super.initializeView(view);
        if (item instanceof PagedArticleItem) {
            ((PagedArticleItem) item).setStackBar(stackBar);
        }
        return item;
    }
}
