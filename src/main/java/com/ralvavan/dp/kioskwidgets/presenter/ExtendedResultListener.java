/*
 * Selection callback that adds a map of extra values to the plain ResultListener call, alongside
 * the reporting presenter.
 */
package com.ralvavan.dp.kioskwidgets.presenter;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.Map;

public interface ExtendedResultListener extends ResultListener {
    void onItemSelectedWithExtras(BaseKioskPresenter presenter, Issue issue, boolean isSelected, Map<String, Object> extras);
}
