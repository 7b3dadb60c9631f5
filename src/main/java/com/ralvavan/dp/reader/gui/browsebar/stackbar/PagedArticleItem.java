/*
 * Shows one article of the stack bar as a title over a horizontally scrolling row of page labels,
 * rebuilt from a StackBarArticleModel on each updateModel. Taps go to the StackBar given through
 * setStackBar: the bar itself listens to the title, and each page label calls its notifyClick. The
 * marked page, kept in position, is reapplied after every rebuild.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * An article in the stack bar: its title over the row of its pages. Tapping the title shows the
 * article's first page in the bar; tapping a page opens it.
 */
public class PagedArticleItem extends LinearLayout implements AFIGenItem {

    private final TextView title;
    private final HorizontalScrollView pager;
    private final LinearLayout pages;
    private StackBarArticleModel model;
    private StackBar stackBar;
    private int position;

    public PagedArticleItem(Context context) {
        super(context);
        setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pager = new HorizontalScrollView(context);
        pages = new LinearLayout(context);
        pages.setOrientation(HORIZONTAL);
        pager.addView(pages);
        addView(pager, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void setStackBar(StackBar stackBar) {
        this.stackBar = stackBar;
        // Until this is called, the title has no click listener and page taps are dropped by the
        // null check.
        title.setOnClickListener(stackBar);
    }

    @Override
    public void updateModel(Object object) {
        model = (StackBarArticleModel) object;
        title.setText(model.getTitle());
        // The model is stored as the title's tag, so the bar's click handler can read the tapped
        // article from the view.
        title.setTag(model);
        pages.removeAllViews();
        for (final StackBarPageModel page : model.getPages()) {
            TextView label = new TextView(getContext());
            label.setText(page.getLabel());
            label.setTextColor(Color.LTGRAY);
            label.setGravity(Gravity.CENTER);
            label.setPadding(8, 8, 8, 8);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stackBar != null) {
                        // Reads the model field at tap time; the labels of an older model are
                        // removed on rebind.
                        stackBar.notifyClick(v, page.getIndex(), model.getPosition());
                    }
                }
            });
            pages.addView(label);
        }
        // Marks the same page index again on the new labels; if the new article has fewer pages,
        // none is marked.
        setPosition(position);
    }

    public StackBarArticleModel getModel() {
        return model;
    }

    /**
     * @return the row of the pages.
     */
    public View getPager() {
        return pager;
    }

    /**
     * Marks the page shown and scrolls the row to it.
     */
    public void setPosition(int pageIndex) {
        this.position = pageIndex;
        for (int i = 0; i < pages.getChildCount(); i++) {
            ((TextView) pages.getChildAt(i)).setTextColor(i == pageIndex ? Color.WHITE : Color.LTGRAY);
        }
        // With three labels, index 2 selects the third; index 3 or -1 gives null, so nothing
        // scrolls.
        final View current = pageIndex >= 0 && pageIndex < pages.getChildCount() ? pages.getChildAt(pageIndex) : null;
        if (current != null) {
            // The scroll runs later through the view's queue rather than during this call, when
            // labels just added by updateModel may not have a position yet.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    pager.smoothScrollTo(current.getLeft(), 0);
                }
            });
        }
    }
}
