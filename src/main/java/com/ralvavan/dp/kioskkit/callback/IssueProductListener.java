package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface IssueProductListener {

    /**
     * Issues of a title, keyed by Title (CategoryListener.onIssuesLoaded is keyed by category id).
     */
    void onLoaded(Title title, List<Issue> issues, int total, ConnectionError error);
}
