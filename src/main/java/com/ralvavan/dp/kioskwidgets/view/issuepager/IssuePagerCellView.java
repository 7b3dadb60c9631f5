/*
 * Shows up to four issue covers for one pager page. The pager hands each page's model to
 * updateModel, which binds the issues to the four cells in list order.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.widget.LinearLayout;

import com.ralvavan.utils.widgets.viewpager.PagerItemListener;

public class IssuePagerCellView extends LinearLayout implements PagerItemListener {

    @Override
    public void updateModel(Object object) {
        // The cast throws ClassCastException for anything but an IssuePagerModel.
        bindModel((IssuePagerModel)object);
    }

    public static int DEFAULT_ITEM_COUNT = 15;

    private IssuePagerModel model;
    private IssueCoverView firstCell;
    private IssueCoverView secondCell;
    private IssueCoverView thirdCell;
    private IssueCoverView fourthCell;

    public void bindModel(IssuePagerModel pagerModel) {
        this.model = pagerModel;

        // Issues past the fourth are not shown.
        if (model.getIssues().size() > 0) {
            firstCell.setIssue(model.getIssues().get(0));
        }

        if (model.getIssues().size() > 1) {
            secondCell.setIssue(model.getIssues().get(1));
        }

        if (model.getIssues().size() > 2) {
            thirdCell.setIssue(model.getIssues().get(2));
        }

        if (model.getIssues().size() > 3) {
            fourthCell.setIssue(model.getIssues().get(3));
        }

        // With two issues, the first two cells are bound and the other two become INVISIBLE while
        // still holding their earlier issue.
        if (pagerModel.getIssues().size() != 0) {
            fourthCell.setVisibility(pagerModel.getIssues().size() > 3 ? VISIBLE : INVISIBLE);
            thirdCell.setVisibility(pagerModel.getIssues().size() > 2 ? VISIBLE : INVISIBLE);
            secondCell.setVisibility(pagerModel.getIssues().size() > 1 ? VISIBLE : INVISIBLE);
        } else {
            // An empty page clears every cell but leaves visibility unchanged; the first cell's
            // visibility is never set here.
            firstCell.setIssue(null);
            secondCell.setIssue(null);
            thirdCell.setIssue(null);
            fourthCell.setIssue(null);
        }
    }

    protected IssuePagerCellView() {
        super(null);
    }
}
