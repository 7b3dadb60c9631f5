/*
 * Stores or recovers the Source of an issue after a source request, then informs the
 * StoreRunnable's listener. On success it saves a new Source and links it to the current user. On
 * error it falls back to the rows already in the database. Both branches refresh the issue's
 * sources collection before onPostExecute reports.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.UserSource;
import com.ralvavan.utils.BaseAsyncTask;

import java.sql.SQLException;

class StoreTask extends BaseAsyncTask<Void, Void, Void> {

    final StoreCallback callback;
    final ConnectionError error;
    final SourceInfo source;

    Source storedItem;

    StoreTask(StoreCallback callback, ConnectionError error, SourceInfo source) {
        this.callback = callback;
        this.error = error;
        this.source = source;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (ConnectionError.isNoError(error)) {
            // The new Source is saved, and a UserSource row for the current user is created or
            // updated to point at it.
            storedItem = new Source(callback.runnable.issue, source);
            callback.runnable.controller.saveSource(storedItem);
            callback.runnable.controller.database.getUserSourceDao()
                    .createOrUpdate(new UserSource(callback.runnable.controller.getUserId(), storedItem));
        } else {
            try {
                // The cached Source is looked up by a key built from the issue id and source id,
                // and the UserSource by a key that also includes the user id. When both exist, the
                // user's drm and url override the cached ones if they are set, and the Source is
                // saved again. With no cached Source, storedItem stays null.
                String sid = Source.makeInternalId(callback.runnable.issue.getId(), callback.runnable.sourceId);
                storedItem = callback.runnable.controller.database.getSourceDao().getDao().queryForId(sid);
                String usid = UserSource.makeKey(callback.runnable.controller.getUserId(),
                        callback.runnable.issue.getId(),
                        callback.runnable.sourceId);
                UserSource userSource = callback.runnable.controller.database.getUserSourceDao().getDao().queryForId(usid);
                if (userSource != null && storedItem != null) {
                    if (userSource.getDrm() != null) storedItem.setDrm(userSource.getDrm());
                    if (userSource.getUrl() != null) storedItem.setUrl(userSource.getUrl());
                }
                if (storedItem != null) callback.runnable.controller.saveSource(storedItem);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        try {
            // The issue's sources collection is reloaded in both branches, so the in-memory issue
            // reflects what was just written.
            callback.runnable.issue.getSources().refreshCollection();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Only a successful request signals a data change. The listener is called either way, and
        // after an error storedItem may be null.
        if (ConnectionError.isNoError(error)) {
            callback.runnable.controller.notifyDataChanged();
        }
        if (callback.runnable.listener != null) {
            callback.runnable.listener.onIssueReady(callback.runnable.issue, storedItem, error);
        }
    }
}
