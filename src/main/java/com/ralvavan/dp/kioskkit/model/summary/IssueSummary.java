/*
 * Plain data holder for one issue's id, premium and availability flags and sale state, filled by
 * IssueSummaryMapper and serialized by Gson from its private fields.
 */
package com.ralvavan.dp.kioskkit.model.summary;

import com.ralvavan.dp.connection.ConnectionConfig;

public class IssueSummary
{
    private String issueId;
    private boolean premium;
    private boolean available;
    private ConnectionConfig.IssueAvailability saleState;

    public IssueSummary(String issueId, boolean premium, boolean available, ConnectionConfig.IssueAvailability saleStatus)
    {
        this.issueId = issueId;
        this.premium = premium;
        this.available = available;
        this.saleState = saleStatus;
    }
}
