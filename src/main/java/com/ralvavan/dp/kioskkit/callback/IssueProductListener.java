package com.ralvavan.dp.kioskkit.callback;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface IssueProductListener {

    /**
     * Same name as CategoryListener.onIssuesLoaded, but keyed by Title instead of category id.
     */
    void onIssuesLoaded(Title title, List<Issue> issues, int total, ConnectionError error);
}
