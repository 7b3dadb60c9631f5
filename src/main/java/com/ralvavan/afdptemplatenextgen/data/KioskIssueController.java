/*
 * Builds the last-read list and opens issues for LibraryActions. setCallback reads the issue keys
 * kept in the reading history and hands them to loadLastRead. That method chains four asynchronous
 * steps: load the issues, load their titles, attach titles and reorder on a background thread,
 * then load each issue's history label on the main thread. Only issues whose label is non-empty
 * reach the callback, in reading-history key order. openIssue loads one issue and, if it is
 * acquired and has a content part, adds it to the reading history and opens the reader.
 */
package com.ralvavan.afdptemplatenextgen.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.contract.LibraryActions;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadEntry;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.history.ReadingHistory;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.dp.kioskwidgets.model.key.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.data.source.IssueSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KioskIssueController implements LibraryActions
{
    private IssueService kioskService;
    private IssueSource libraryService;
    private ReadingHistory kioskKitService;
    /**
     * Reset on each openIssue call and set once the reader is opened, so repeated results for the
     * same load open the reader at most once.
     */
    private boolean opening;

    public KioskIssueController(Context context)
    {
        kioskService = NextGenApplication.getNextGenInstance().getKioskManagerFactory().getIssueService();
        libraryService = NextGenApplication.getNextGenInstance().getKioskManagerFactory().getSubscriptionService();
        kioskKitService = NextGenApplication.getNextGenInstance().getKioskKitServiceFactory().getReadingHistory();
    }

    @Override
    public void setCallback(final LibraryActions.LastReadCallback callback)
    {
        kioskKitService.loadKeys(new ReadingHistory.KeysCallback()
        {
            @Override
            public void onKeys(List<String> issueKeys)
            {
                // A null or empty key list reports (null, null) without making any issue request;
                // the callback may be null.
                if (issueKeys == null || issueKeys.isEmpty())
                {
                    //library empty
                    if (callback != null)
                    {
                        callback.onResult(null, null);
                    }
                } else
                {
                    loadLastRead(issueKeys, callback);
                }
            }
        });
    }

    @Override
    public void loadLastRead(final List<String> issueIds, final LibraryActions.LastReadCallback callback)
    {
        kioskService.loadIssues(issueIds,
                259,
                new ResultCallback<List<IssueKiosk>>()
                {
                    @Override
                    public void onResult(@Nullable final List<IssueKiosk> issues, int state, @NonNull final ConnectionError error)
                    {
                        // Continues when issues arrived or when bit 0x10000 of state is clear. A
                        // result with no issues and that bit set is dropped, and the callback is
                        // not invoked for it.
                        if (issues != null && issues.size() > 0 || (state & 0x10000) == 0)
                        {
                            final List<String> titleIds = new ArrayList<>();

                            // With a null list and the bit clear, the else branch reports (null,
                            // error). An empty non-null list still goes on to the title request
                            // with no IDs.
                            if (issues != null)
                            {
                                for (IssueKiosk issue : issues)
                                {
                                    // Issues without a title bundle ID are skipped here, so they
                                    // end up with no title attached later.
                                    if (!TextUtils.isEmpty(issue.getTitleBundleId()))
                                    {
                                        titleIds.add(issue.getTitleBundleId());
                                    }
                                }

                                // Title lookup uses the bundle IDs gathered above; its own state
                                // and error are judged separately from the issue request.
                                libraryService.loadIssuesByIds(titleIds,
                                        259,
                                        false,
                                        -1,
                                        -1,
                                        new ResultCallback<List<Title>>()
                                        {
                                            @Override
                                            public void onResult(@Nullable final List<Title> titles, int state, @NonNull final ConnectionError titleError)
                                            {
                                                // Same gate as the issue result: with no titles and
                                                // bit 0x10000 set, nothing is reported for this
                                                // result.
                                                if (titles != null && titles.size() > 0 || (state & 0x10000) == 0)
                                                {
                                                    new AsyncTask<Void, Void, List<IssueKiosk>>()
                                                    {
                                                        @Override
                                                        protected List<IssueKiosk> doInBackground(Void... params)
                                                        {
                                                            // issues is non-null here because this path is only
                                                            // reached inside the issues != null branch.
                                                            if (titles != null)
                                                            {
                                                                // Nested scan that checks each issue against every
                                                                // title and stops at the first whose ID equals the
                                                                // issue's bundle ID, so cost grows with issues times
                                                                // titles. setTitle changes the shared IssueKiosk
                                                                // objects on the background thread.
                                                                for (IssueKiosk issue : issues)
                                                                {
                                                                    for (Title title : titles)
                                                                    {
                                                                        if (issue.getTitleBundleId() != null && issue.getTitleBundleId().equals(title.getId()))
                                                                        {
                                                                            issue.setTitle(title);
                                                                            break;
                                                                            //found good title
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                            // Reorders the issues to the reading-history key
                                                            // order that was passed in.
                                                            return filterIssuesByOrder(issueIds, issues);
                                                        }

                                                        @Override
                                                        protected void onPostExecute(final List<IssueKiosk> sortedIssues)
                                                        {
                                                            // onPostExecute runs on the main thread, so the
                                                            // history value lookup is started from there.
                                                            List<String> issueIDs = new ArrayList<>();
                                                            for (IssueKiosk issue : sortedIssues)
                                                            {
                                                                issueIDs.add(issue.getId());
                                                            }
                                                            kioskKitService.loadValues(issueIDs, new ReadingHistory.ValuesCallback()
                                                            {
                                                                @Override
                                                                public void onValues(Map<String, String> values)
                                                                {
                                                                    List<LastReadEntry> data = new ArrayList<>();
                                                                    LastReadEntry entry = null;
                                                                    for (IssueKiosk issue : sortedIssues)
                                                                    {
                                                                        entry = new LastReadEntry(issue);
                                                                        // Entries whose history value is missing or empty
                                                                        // are dropped. For example, sorted issues [a, b]
                                                                        // with values {a: "p3"} yield only the entry for a.
                                                                        String label = values.get(issue.getId());
                                                                        if (!TextUtils.isEmpty(label))
                                                                        {
                                                                            entry.setLabel(label);
                                                                            data.add(entry);
                                                                        }
                                                                    }
                                                                    if (callback != null)
                                                                    {
                                                                        // Reports titleError from the title request, not the
                                                                        // error from the issue request.
                                                                        callback.onResult(data, titleError);
                                                                    }
                                                                }
                                                            });

                                                        }
                                                    }.execute();
                                                }
                                            }
                                        });
                            } else
                            {
                                if (callback != null)
                                {
                                    callback.onResult(null, error);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void openIssue(final Activity activity, String issueId, DialogListener listener)
    {
        // Cleared before each load so a fresh openIssue call can open the reader again.
        opening = false;
        // Attaches the dialog listener to the issue service before the load starts.
        kioskService.reattach(listener);

        //check if item exists
        kioskService.loadIssue(issueId,
                259,
                new ResultCallback<IssueKiosk>()
                {
                    @Override
                    public void onResult(@Nullable IssueKiosk issueKiosk, int state, @NonNull ConnectionError error)
                    {
                        // Nothing happens when the issue is missing or not acquired; no callback
                        // or listener is notified from here.
                        if (issueKiosk != null && issueKiosk.isAcquired())
                        {

                            final KioskPart part = IssueKioskUtils.findKioskPart(activity, issueKiosk, SourceInfo.SourceType.CONTENT);
                            // Needs a content-type part. The opening flag prevents a second open
                            // if this callback fires again for the same call.
                            if (part != null && !opening)
                            {
                                opening = true;
                                // The issue is recorded in reading history before the reader
                                // opens, so it appears in later last-read lists.
                                kioskKitService.add(issueKiosk.getId());
                                kioskService.openReader(activity, issueKiosk, part.getId(), (Map) null);
                            }
                        }
                    }
                });
    }

    /**
     * Returns issues in idList order, taking each issue at most once and skipping IDs with no
     * matching issue. For example, idList [a, b, c] with issues [c, a] gives [a, c]. A working
     * copy is consumed, so the issues argument is left unchanged.
     */
    private List<IssueKiosk> filterIssuesByOrder(@NonNull List<String> idList, @NonNull List<IssueKiosk> issues)
    {
        //1. Sort local library issue
        List<IssueKiosk> sortedIssues = new ArrayList<>(idList.size());
        List<IssueKiosk> allIssues = new ArrayList<>(issues);
        for (String libUuid : idList)
        {
            Iterator<IssueKiosk> it = allIssues.iterator();
            while (it.hasNext())
            {
                IssueKiosk next = it.next();
                if (libUuid.equals(next.getId()))
                {
                    sortedIssues.add(next);
                    // Removing the match keeps a repeated ID from picking the same issue twice and
                    // shortens later scans.
                    it.remove();
                    break;
                }
            }
        }

        return sortedIssues;
    }
}
