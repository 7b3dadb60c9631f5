/*
 * Value holder for one incoming push, filled by the static parse method from a string key/value
 * map. A map with an aps entry is read as a full push: fields come from the aps JSON and from
 * top-level entries, and every entry is copied into extras. Any other map is read as a test push
 * only when its message entry starts with issue or alert.
 */
package com.ralvavan.dp.kioskwidgets.push;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.JsonExplorer;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class PushData
{

    private String alert;
    private boolean newContent;
    private boolean subscriber;
    /**
     * Starts as an empty map, so it is non-null before parse replaces it.
     */
    private Map<String, String> extras;

    private String issueName;
    private String titleId;

    private boolean contentAvailable;
    private String issueId;

    /**
     * Null when the parsed send time is zero or negative.
     */
    private Date sentDate;

    public PushData()
    {
        extras = new HashMap<String, String>();
    }

    @Nullable
    public String getAlert()
    {
        return alert;
    }

    public void setAlert(@Nullable String alert)
    {
        this.alert = alert;
    }

    public boolean isNewContent()
    {
        return newContent;
    }

    public void setNewContent(boolean newContent)
    {
        this.newContent = newContent;
    }

    public void setSubscriber(boolean subscriber)
    {
        this.subscriber = subscriber;
    }

    public void setExtras(@NonNull Map<String, String> extras)
    {
        this.extras = extras;
    }

    @Nullable
    public String getIssueName()
    {
        return issueName;
    }

    public void setIssueName(@Nullable String issueName)
    {
        this.issueName = issueName;
    }

    @Nullable
    public String getTitleId()
    {
        return titleId;
    }

    public void setTitleId(@Nullable String titleId)
    {
        this.titleId = titleId;
    }

    public void setSentDate(@Nullable Date sentDate)
    {
        this.sentDate = sentDate;
    }

    public boolean isContentAvailable()
    {
        return contentAvailable;
    }

    public void setContentAvailable(boolean contentAvailable)
    {
        this.contentAvailable = contentAvailable;
    }

    @Nullable
    public String getIssueId()
    {
        return issueId;
    }

    public void setIssueId(@Nullable String issueId)
    {
        this.issueId = issueId;
    }

    private static final String LOG_TAG = "PushData";

    /**
     * Never returns null. A map with neither aps nor a matching message gives a PushData with
     * every field at its default and an empty extras map.
     */
    public static PushData parse(@NonNull Map<String, String> pushData)
    {

        String issue;
        String titleid;
        String issueid;

        Log.d(LOG_TAG, ">>>>>>>>> PUSH :   " + pushData.toString());

        PushData data = new PushData();

        if (pushData.containsKey("aps"))
        {
            // alert and content-available are read from the JSON text stored under aps, falling
            // back to null and false when they are absent.
            JsonExplorer explorer = new JsonExplorer(pushData.get("aps"));
            data.setAlert(explorer.optString("alert", null));
            data.setNewContent(explorer.optBoolean("content-available", false));
            data.setSubscriber(Boolean.parseBoolean(pushData.get("new_content")));
            data.setIssueId(pushData.get("issue_name"));
            data.setContentAvailable(Boolean.parseBoolean(pushData.get("subscriber")));

            data.setTitleId(pushData.get("titleId"));

            issueid = pushData.get("issueId");
            // Only non-empty values are trimmed; null or empty values pass through unchanged.
            if (!TextUtils.isEmpty(issueid))
                issueid = issueid.trim();
            data.setIssueName(issueid);

            String dateSentStr = pushData.get("date_sent");
            // A missing or empty date_sent falls back to the current time in milliseconds.
            if (TextUtils.isEmpty(dateSentStr))
                dateSentStr = String.valueOf(new Date().getTime());
            // A non-numeric value makes parseLong throw NumberFormatException out of parse. For
            // example, "0" gives a null sent date, while "1500" gives a Date 1.5 seconds after the
            // epoch.
            Long date_sent = Long.parseLong(dateSentStr);
            data.setSentDate(date_sent > 0 ? new Date(date_sent) : null);

            // get all extras
            Map<String, String> extras = new HashMap<String, String>();
            // Extras hold every entry of the input map, including aps itself.
            for (String key : pushData.keySet())
            {
                extras.put(key, pushData.get(key).toString());
            }
            data.setExtras(extras);
        }
        else
        {
            String message = pushData.get("message");

            // A test issue push is always marked as new content with the subscriber flag set,
            // whatever tokens follow.
            if (!TextUtils.isEmpty(message) && message.startsWith("issue"))
            {
                // process fake push

                data.setAlert("(issue test)");
                data.setNewContent(true);
                data.setSubscriber(true);
                issue = titleid = null;

                message = pushData.get("message");

                if (!TextUtils.isEmpty(message))
                {
                    // For a message such as issue:42:mag the first token is dropped, issue becomes
                    // 42 and titleid becomes mag; a missing token leaves its value null.
                    StringTokenizer tokenizer = new StringTokenizer(message, ":");
                    if (tokenizer.hasMoreElements())
                        tokenizer.nextToken();
                    if (tokenizer.hasMoreElements())
                        issue = tokenizer.nextToken();
                    if (tokenizer.hasMoreElements())
                        titleid = tokenizer.nextToken();

                    data.setIssueName(issue);
                    data.setTitleId(titleid);
                    data.setContentAvailable(false);

                }

                Log.d(LOG_TAG, "Fake push (issue) : issue=" + issue + " title=" + titleid);
            }
            else if (!TextUtils.isEmpty(message) && message.startsWith("alert"))
            {
                // substring(5) removes the five-letter alert prefix, so alertHi becomes (alert
                // test) Hi. No other field is set on this path.
                data.setAlert("(alert test) " + message.substring(5, message.length()));
                Log.d(LOG_TAG, "Fake push (alert) : " + data.getAlert());
            }
        }
        return data;
    }

}
