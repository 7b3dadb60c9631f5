/*
 * Base for the reader's pager adapters: subclasses map an index to a Page through getPage, and
 * this class uses that mapping to set up and clear transitions between two screens.
 * getPageTransformer reads the target page's animator settings, gets a PageTransformer for their
 * transition type from TransitionFactory, and writes the animator's border as the PARALLAX option
 * on both the current and the target page. clearPageTransition and clearParallax write a null
 * PARALLAX option on both pages. A negative index on either side makes both public methods touch
 * no page.
 */
package com.ralvavan.dp.reader.widget.pager.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.model.DocumentSettings;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.widget.pager.transition.PageTransformer;
import com.ralvavan.dp.reader.widget.pager.transition.TransitionFactory;

import java.util.HashMap;

public abstract class PagerAdapter extends BaseAdapter {

    private static String logTag = "PagerAdapter";

    /**
     * Must return null when the index has no page; the transition methods test for null before
     * calling setOptions.
     */
    public abstract Page getPage(Context context, int pageIndex);

    /**
     * Get the animator from the target page and use or not parallax (create
     * PageTransformer or not)
     *
     * @param context     Context
     * @param pageIndex   Current page index
     * @param targetIndex Target page index
     * @return PageTransformer
     */
    public PageTransformer getPageTransformer(Context context, int pageIndex, int targetIndex) {
        PageTransformer pageTransformer = null;

        // With either index negative, no page is touched and null is returned.
        if (pageIndex >= 0 && targetIndex >= 0) {
            Page page = getPage(context, pageIndex);
            Page targetPage = getPage(context, targetIndex);

            // The target page alone chooses the transition; a missing target, or one without
            // animator settings, ends in the verbose log and null.
            if (targetPage != null) {
                DocumentSettings animator = targetPage.getAnimator();

                if (animator != null) {
                    DocumentSettings.TransitionType transition = animator.getTransition();
                    DocumentSettings.Border border = animator.getBorder();

                    // A target without a transition type still asks the factory, using NONE.
                    if (transition != null) {
                        pageTransformer = TransitionFactory.getInstance().createTransformer(transition);
                    } else {
                        pageTransformer = TransitionFactory.getInstance().createTransformer(DocumentSettings.TransitionType.NONE);
                    }

                    // One map instance carries the border value and is passed to both pages.
                    if (pageTransformer != null) {
                        pageTransformer.setAutoPlay(animator.getAutoPlay());
                        HashMap<Page.PageEffect, Object> params = new HashMap<Page.PageEffect, Object>();
                        params.put(Page.PageEffect.PARALLAX, border);
                        targetPage.setOptions(params);

                        // Without a current page, only the target gets the border; an error is
                        // logged, but the transformer is still returned.
                        if (page != null) {
                            page.setOptions(params);
                        } else {
                            Log.e(logTag, "Current page is null in adapter : impossible.");
                        }
                    } else {
                        // No transformer from the factory: both pages get a null PARALLAX option,
                        // and the method returns null.
                        HashMap<Page.PageEffect, Object> params = new HashMap<Page.PageEffect, Object>();
                        params.put(Page.PageEffect.PARALLAX, null);

                        if (targetPage != null) {
                            targetPage.setOptions(params);
                        }

                        if (page != null) {
                            page.setOptions(params);
                        } else {
                            Log.e(logTag, "Current page is null in adapter : impossible.");
                        }
                    }
                    // Reached whenever animator settings exist, so the result is whatever the
                    // factory returned.
                    return pageTransformer;
                }
            }
            Log.v(logTag, "No transition found in getPageTransformer.");
        }
        return null;
    }

    public void clearPageTransition(Context context, int leftScreen, int rightScreen) {
        if (leftScreen >= 0 && rightScreen >= 0) {
            Page leftPage = getPage(context, leftScreen);
            Page rightPage = getPage(context, rightScreen);

            clearParallax(leftPage, rightPage);
        } else {
            Log.e(logTag, "Invalid page index in getPageTransformer.");
        }
    }

    /**
     * Each non-null page gets a map with PARALLAX set to null, the same value getPageTransformer
     * writes when the factory gives no transformer.
     */
    protected void clearParallax(Page leftPage, Page rightPage) {
        HashMap<Page.PageEffect, Object> params = new HashMap<Page.PageEffect, Object>();
        params.put(Page.PageEffect.PARALLAX, null);

        if (rightPage != null) {
            rightPage.setOptions(params);
        }

        if (leftPage != null) {
            leftPage.setOptions(params);
        }
    }

}
