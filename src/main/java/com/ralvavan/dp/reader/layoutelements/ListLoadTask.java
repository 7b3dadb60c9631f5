package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.utils.os.Task;

import java.util.List;

/**
 * This is the parent class of all Task that keeps reference of an action and deliver the loaded list to a listener
 */
public abstract class ListLoadTask<R> extends Task {

    private ActionListLoadListener<R> listener;

    public ListLoadTask(AveGenAction action) {
        super(action);
    }

    @Override
    public Object doInBackground() {
        return loadList();
    }

    @Override
    public void postExecute(Object data) {
        // This is an unchecked cast, so the data must be the List returned by loadList.
        deliverResult((List) data);
    }


    public void setListener(ActionListLoadListener<R> listener) {
        this.listener = listener;
    }

    public void deliverResult(List<R> result) {
        // setListener must be called before delivery. The listener receives _data cast to
        // AveGenAction, together with the list.
        this.listener.onActionsLoaded((AveGenAction) _data, result);
    }

    public abstract List<R> loadList();
}
