/*
 * Turns a fetched publication into a stored Issue in doInBackground, and then reports it in
 * onPostExecute to the listener of the FetchRunnable reached through the callback. The result
 * field carries the saved issue from the first step to the second.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.Publication;
import com.ralvavan.dp.connection.model.Publication2;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.BaseAsyncTask;

class ModelUpdateTask extends BaseAsyncTask<Void, Void, Void> {

    final FetchCallback callback;
    final Publication publication;
    final SourceInfo source;
    final ConnectionError error;

    Issue result;

    ModelUpdateTask(FetchCallback callback, Publication pub, SourceInfo source, ConnectionError error) {
        this.callback = callback;
        this.publication = pub;
        this.source = source;
        this.error = error;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Title title;
        Publication2 titleInfo = publication.getTitleInfo();
        // Title data in the publication is saved first. Without it, the title already stored under
        // the runnable's key is used.
        if (titleInfo != null) {
            title = Title.fromTitleData(titleInfo);
            callback.runnable.controller.saveTitle(title);
        } else {
            title = callback.runnable.controller.getTitle(callback.runnable.key);
        }
        result = callback.runnable.controller.createIssue(title, publication);
        // A failed save sets result to null, so the listener receives no issue even though error
        // still reports success.
        if (!callback.runnable.controller.saveIssue(result)) result = null;
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (callback.runnable.listener != null) {
            callback.runnable.listener.onIssueLoaded(result, source, error);
        }
    }
}
