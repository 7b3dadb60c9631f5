/*
 * Turns Issue objects into IssueSummary records and then into a JSON string; toJson calls
 * toSummaries, which calls toSummary for each issue in list order.
 */
package com.ralvavan.dp.kioskkit.model.summary;

import com.ralvavan.dp.connection.ConnectionConfig;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class IssueSummaryMapper
{
    public static IssueSummary toSummary(Issue issue)
    {
        // An acquired issue always counts as available; otherwise only RemoveFromSale and SoldOut
        // make it unavailable, so an unacquired SoldOut issue gives false and an acquired one
        // true.
        boolean available = issue.isAcquired() ||
                !(issue.getAvailability() == ConnectionConfig.IssueAvailability.RemoveFromSale ||
                        issue.getAvailability() == ConnectionConfig.IssueAvailability.SoldOut);

        return new IssueSummary(issue.getId(), issue.isAcquired(), available, issue.getAvailability());
    }

    public static List<IssueSummary> toSummaries(List<? extends Issue> issues)
    {
        List<IssueSummary> summaries = new ArrayList<>();
        for (Issue issue : issues)
        {
            summaries.add(toSummary(issue));
        }

        return summaries;
    }

    public static String toJson(List<? extends Issue> issues)
    {
        List<IssueSummary> summaries = toSummaries(issues);
        JsonElement element = new Gson().toJsonTree(summaries);

        // Wraps the array under one key, giving {"issues":[...]}; an empty list gives
        // {"issues":[]}.
        JsonObject object = new JsonObject();
        object.add("issues", element);

        return object.toString();
    }
}
