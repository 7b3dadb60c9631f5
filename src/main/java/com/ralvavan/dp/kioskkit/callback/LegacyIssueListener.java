/*
 * Deprecated callback that delivers a title's issues with an error; unlike
 * IssueProductListener.onLoaded, it passes no total count.
 */
package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

@Deprecated
public interface LegacyIssueListener {
    void onLoaded(Title title, List<Issue> legacyIssues, ConnectionError connectionError);
}
