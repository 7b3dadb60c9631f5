package com.ralvavan.dp.connection;

import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.issues.ConnectionRequester;
import com.ralvavan.dp.connection.model.request.param.DefaultRequest;
import com.ralvavan.dp.connection.model.search.IssueSearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Kiosk search (job 8): the search request goes to the server as plain JSON and its hits come back.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRequestsTest {

    @Test
    public void issueSearchFindsTheIssuesWhoseTextMatches() throws Exception {
        ServerConnection.server();
        ServerConnection.helper();
        ConnectionRequester requester = new ConnectionRequester(ConnectionManager.getInstance(RuntimeEnvironment.getApplication()));
        DefaultRequest request = new DefaultRequest.DefaultRequestBuilder().setTag("roman").setLimit(10).build();
        AtomicReference<IssueSearchResult> found = new AtomicReference<>();
        AtomicReference<ConnectionError> failure = new AtomicReference<>();

        requester.searchIssues(2, null, request, (result, status, error) -> {
            failure.set(error);
            found.set(result);
        });
        ServerConnection.await(() -> failure.get() != null);

        assertEquals(ConnectionError.ErrorCode.NoError, failure.get().getErrorCode());
        assertEquals(1, found.get().getTotal());
        assertEquals("sample", found.get().getHits().get(0).getIssueId());
    }
}
