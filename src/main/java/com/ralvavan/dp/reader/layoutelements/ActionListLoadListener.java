/*
 * Receives lists loaded for an action, as ListLoadTask delivers them after its background load,
 * and views tied to an action.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.List;

/**
 * Loading events listener
 */
public interface ActionListLoadListener<T> {

    public void onActionsLoaded(AveGenAction action, List<T> data);

    public void onViewAction(View view, AveGenAction action);
}
