/*
 * Keeps a list of string ids parallel to the child views, one entry per child at the same index,
 * so every add and remove override changes elementIds together with the view list. An id comes
 * from the view's tag under elementTagKey or from an explicit argument, and otherwise falls back
 * to the index joined with the view id. OnShareButtonListener declares no methods and is only
 * stored.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import es.rba.historianationalgeographic.android.R;

import java.util.ArrayList;
import java.util.List;

public class ClippingMenuBarLayout extends LinearLayout {

    public static final int elementTagKey = R.id.afau_clipping_menubar_element_tag;

    public interface OnShareButtonListener {

    }

    public OnShareButtonListener shareButtonsListener;
    List<String> elementIds = new ArrayList<>();

    @Override
    public void addView(View v, int index, ViewGroup.LayoutParams params) {
        addViewWithId(v, index, params, (String) v.getTag(elementTagKey));
    }

    public void addViewWithId(View v, int index, ViewGroup.LayoutParams params, String id) {
        super.addView(v, index, params);
        // An index below zero appends, so the id goes at the end. Example: with index -1, view id
        // 7 and no tag, the id is "-17".
        elementIds.add(index < 0 ? elementIds.size() : index, id != null ? id : index + "" + v.getId());
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        elementIds.remove(index);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        elementIds.clear();
    }

    @Override
    public void removeView(View view) {
        // The id is removed before the view, because indexOfChild finds the view only while it is
        // still a child.
        elementIds.remove(indexOfChild(view));
        super.removeView(view);
    }

    @Override
    public void removeViews(int start, int count) {
        // Removes at start on each pass, since the list shifts down every time; the bounds limit
        // count to the children that exist.
        for (int i = start; i >= 0 && i < start + count && i < getChildCount(); i++)
            elementIds.remove(start);
        super.removeViews(start, count);
    }

    @Override
    public void removeAllViewsInLayout() {
        super.removeAllViewsInLayout();
        elementIds.clear();
    }

    @Override
    public void removeViewInLayout(View view) {
        elementIds.remove(indexOfChild(view));
        super.removeViewInLayout(view);
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        for (int i = start; i >= 0 && i < start + count && i < getChildCount(); i++)
            elementIds.remove(start);
        super.removeViewsInLayout(start, count);
    }

    public OnShareButtonListener getShareButtonsListener() {
        return shareButtonsListener;
    }

    public void setShareButtonsListener(OnShareButtonListener shareButtonsListener) {
        this.shareButtonsListener = shareButtonsListener;
    }

    protected ClippingMenuBarLayout() {
        super(null);
    }
}
