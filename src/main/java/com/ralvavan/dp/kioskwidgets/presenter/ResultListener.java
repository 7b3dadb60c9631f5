/*
 * Reports that a given presenter selected or deselected an issue.
 */
package com.ralvavan.dp.kioskwidgets.presenter;

import com.ralvavan.dp.kioskkit.model.Issue;

public interface ResultListener {
    void onItemSelected(BaseKioskPresenter presenter, Issue issue, boolean isSelected);
}
