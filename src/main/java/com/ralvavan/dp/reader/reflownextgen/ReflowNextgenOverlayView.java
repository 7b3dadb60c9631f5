/*
 * Floating button that shows how many articles match the current position and opens them in a
 * ReflowArticlesSheet dialog. setArticles stores the list and updates the count, and it hides the
 * button when the list is empty. A click shows the sheet, reusing any one already in the fragment
 * manager under ReflowArticlesSheet.fragmentTag. The view's context must be an AppCompatActivity,
 * as each dialog method casts it, and on a configuration change a visible sheet is dismissed and
 * shown again.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;
import com.facebook.drawee.view.SimpleDraweeView;

import es.rba.historianationalgeographic.android.R;

import java.util.List;

public class ReflowNextgenOverlayView extends FrameLayout {
    /**
     * -1 marks a value not yet read from resources; the getters fill these on first call and cache
     * them.
     */
    private int overlayMargin = -1;
    private int overlaySize = -1;

    private TextView countView;
    private ImageView iconView;
    private SimpleDraweeView backgroundView;
    /**
     * Null until setArticles is called; the same list reference is passed on to the sheet.
     */
    private List<ReflowArticleDTO> articles = null;



    public ReflowNextgenOverlayView(Context context) {
        super(context);
        initViews();
    }


    public ReflowNextgenOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ReflowNextgenOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    private void initViews() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundView = (SimpleDraweeView) findViewById(R.id.reflownextgen_overlay_background);
        countView = (TextView) findViewById(R.id.reflownextgen_overlay_tv);
        iconView = (ImageView) findViewById(R.id.reflownextgen_overlay_image);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showArticlesDialog();

            }
        });
    }

    private void showArticlesDialog(){
        // An existing sheet found by tag is reused rather than adding a second one.
        AppCompatDialogFragment dialogFragment = (AppCompatDialogFragment)((AppCompatActivity)getContext()).getSupportFragmentManager().findFragmentByTag(ReflowArticlesSheet.fragmentTag);
        if (dialogFragment == null) {
            dialogFragment = new ReflowArticlesSheet();

        }
        dialogFragment.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), ReflowArticlesSheet.fragmentTag);

        // execute pending transaction to make sure newly created DialogFragment is added to the FragmentManager.
        ((AppCompatActivity)getContext()).getSupportFragmentManager().executePendingTransactions();
        ((ReflowArticlesSheet) dialogFragment).setArticles(articles);
    }

    public void hideOverlay(){
        dismissArticlesDialog();
    }

    private void dismissArticlesDialog() {
        AppCompatDialogFragment dialogFragment = (AppCompatDialogFragment)((AppCompatActivity)getContext()).getSupportFragmentManager().findFragmentByTag(ReflowArticlesSheet.fragmentTag);
        if (dialogFragment != null) {
            // Executing pending transactions right after dismiss removes the fragment before
            // returning, so a following showArticlesDialog finds nothing under the tag and creates
            // a fresh sheet.
            dialogFragment.dismiss();
            ((AppCompatActivity)getContext()).getSupportFragmentManager().executePendingTransactions();
        }
    }

    private boolean isArticlesDialogVisible(){
        Fragment fragment = ((AppCompatActivity) getContext()).getSupportFragmentManager().findFragmentByTag(ReflowArticlesSheet.fragmentTag);
        // A fragment that is found but not visible counts as not shown.
        if (fragment != null&&fragment.isVisible()) {
            return true;
        }
        return false;
    }


    public void setArticles(List<ReflowArticleDTO> articles) {
        this.articles = articles;
        // Before inflation countView is null and only the list is stored; a null list also leaves
        // visibility as it was.
        if(countView!=null){
            if(this.articles!=null){
                if(this.articles.isEmpty()){
                    setVisibility(INVISIBLE);
                } else {
                    // With exactly one article only the icon shows; from two on the count is
                    // displayed, e.g. 3 articles show "3".
                    if(this.articles.size() == 1){
                        countView.setVisibility(INVISIBLE);
                    }else {
                        countView.setVisibility(VISIBLE);
                        countView.setText(String.valueOf(this.articles.size()));
                    }
                    setVisibility(VISIBLE);
                }
            }
        }
    }

    public void updateLayoutMargins(Rect insets) {
        // Adjust layout params
        FrameLayout.LayoutParams lp = ((FrameLayout.LayoutParams)getLayoutParams());
        // The overlay margin is added only to the left and bottom insets; e.g. insets (10, 20, 0,
        // 40) with a 16 px margin give margins 26, 20, 0, 56.
        lp.setMargins(insets.left + getReflowNextgenOverlayMargin(), insets.top,insets.right,insets.bottom + getReflowNextgenOverlayMargin());
        requestLayout();
    }

    public int getReflowNextgenOverlaySize() {
        if (overlaySize == -1){
            overlaySize = getContext().getResources().getDimensionPixelSize(R.dimen.reflow_nextgen_overlay_size);
        }
        return overlaySize;
    }

    public int getReflowNextgenOverlayMargin() {
        if (overlayMargin == -1){
            overlayMargin = getContext().getResources().getDimensionPixelSize(R.dimen.reflow_nextgen_overlay_margin);
        }
        return overlayMargin;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Dismissing first means a new sheet instance is created and handed the current articles
        // list.
        if(isArticlesDialogVisible()){
            dismissArticlesDialog();
            showArticlesDialog();
        }
    }
}
