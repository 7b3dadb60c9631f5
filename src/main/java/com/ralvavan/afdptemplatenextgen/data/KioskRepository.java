/*
 * Loads single issues, a title's other issues and title details from the kiosk services, and
 * adapts them for the caller. loadIssueList first loads the title and, unless it hides more
 * issues, loads a page of its issues. It filters out unavailable issues and the current one, wraps
 * each remaining issue as a store result and sorts the list by publication date. requestKey is
 * shared state: each loadIssueList call overwrites it, and a page result is delivered only while
 * its call's key still matches. Empty results are held back while the 0x10000 bit of remaining is
 * set.
 */
package com.ralvavan.afdptemplatenextgen.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.data.contract.IssueSource;
import com.ralvavan.dp.connection.callbacks.ResultCallback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.model.sort.ChainedComparator;
import com.ralvavan.dp.kioskkit.model.sort.DirectedComparator;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.service.issue.api.IssueService;
import com.ralvavan.dp.kioskwidgets.service.item.ItemService;
import com.ralvavan.dp.kioskwidgets.service.item.ItemServiceImpl;
import com.ralvavan.storekit.data.Result;
import com.ralvavan.storekit.details.items.IssueItem;
import com.ralvavan.storekit.details.factory.ItemFactory;
import com.ralvavan.storekit.util.StoreKitUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class KioskRepository implements IssueSource
{
    private Context context;
    private IssueService issueService;
    private ItemService itemService;
    /**
     * Key of the latest loadIssueList call. With calls keyed A then B, A's page result is dropped
     * once B has been made.
     */
    private String requestKey;

    public KioskRepository(Context context)
    {
        this.context = context;
        issueService = NextGenApplication.getNextGenInstance().getKioskManagerFactory().getIssueService();
        itemService = new ItemServiceImpl(context);
    }

    @Override
    public void loadIssue(@NonNull String id, final IssueCallback callback)
    {
        issueService.loadIssue(id, 259, new ResultCallback<IssueKiosk>()
        {
            // Each loadIssue call gets its own callback instance, so this flag is not shared
            // between requests.
            private boolean failureHandled = false;

            @Override
            public void onResult(@Nullable IssueKiosk result, int remaining, @NonNull ConnectionError error)
            {
                // once a result was delivered, later connection failures are ignored
                if (!failureHandled || !isConnectionFailure(error))
                {
                    failureHandled = true;
                    if (callback != null)
                    {
                        callback.onIssue(result, error);
                    }
                }

            }
        });
    }

    @Override
    public void loadIssueList(@NonNull final String id, final String currentIssueId, final IssueCallback callback, @NonNull final String requestKey)
    {
        this.requestKey = requestKey;

        itemService.loadItem(id, 259, new ResultCallback<Title>()
        {
            @Override
            public void onResult(@Nullable final Title title, int remaining, @NonNull ConnectionError error)
            {
                // A missing title, or one flagged to hide more issues, ends the request here and
                // reports null with the title load's error.
                if (title == null || title.isHideMoreIssues())
                {
                    if (callback != null)
                        callback.onIssues(null, error);
                } else
                {
                    issueService.loadIssuesPage(id, 259, 200, 0, new ResultCallback<List<IssueKiosk>>()
                    {
                        @Override
                        public void onResult(@Nullable List<IssueKiosk> result, int remaining, @NonNull ConnectionError error)
                        {
                            // The key is compared when the page arrives, not when it was
                            // requested, so a newer loadIssueList call made meanwhile silences
                            // this one.
                            if (callback != null && requestKey.equals(KioskRepository.this.requestKey))
                            {
                                List<Result<IssueItem>> results = new ArrayList<>();
                                if (CollectionUtils.isNotEmpty(result))
                                {
                                    //collection issues
                                    float coverAspectRatio = StoreKitUtils.getCoverAspectRatio(title.getMetadata());
                                    ItemFactory itemFactory = new ItemFactory(context);
                                    itemFactory.setScale(coverAspectRatio);

                                    for (IssueKiosk issue : result)
                                    {
                                        // The issue already shown is left out; getId() must not
                                        // return null here.
                                        if (isAvailable(issue)
                                                && !issue.getId().equals(currentIssueId))
                                        {
                                            IssueItem issueItem = itemFactory.createIssueItem(issue);
                                            issueItem.setSortOrder(-2);
                                            issueItem.setViewType(-1);
                                            results.add(new Result<IssueItem>(issueItem.getIdentifier(), issueItem, 52));
                                        }
                                    }

                                    // Only a non-empty list is sorted, by comparing publication
                                    // dates with the direction given by the false flag.
                                    if (!results.isEmpty())
                                    {
                                        Collections.sort(results, ChainedComparator.combine(new DirectedComparator<Result<IssueItem>>(new Comparator<Result<IssueItem>>()
                                                                                                                                              {
                                                                                                                                                  @Override
                                                                                                                                                  public int compare(Result<IssueItem> lhs, Result<IssueItem> rhs)
                                                                                                                                                  {
                                                                                                                                                      return lhs.getValue().getIssue().getPublicationDate().compareTo(rhs.getValue().getIssue().getPublicationDate());
                                                                                                                                                  }
                                                                                                                                              },
                                                false)));
                                    }
                                }
                                // An empty list is still delivered when the 0x10000 bit of
                                // remaining is clear. For example, with remaining 0 and no
                                // available issues the caller gets an empty list, while with
                                // remaining 0x10000 nothing is delivered.
                                if (CollectionUtils.isNotEmpty(results) || (remaining & 0x10000) == 0)
                                    callback.onIssues(results, error);
                            }
                        }
                    });
                }
            }
        });
    }

    private boolean isAvailable(IssueKiosk issue)
    {
        // && binds tighter than ||, so an acquired issue always counts, even when sold out; an
        // issue not acquired must be neither sold out nor removed from sale.
        return issue.isAcquired() || !issue.isSoldOut() && !issue.isRemoveFromSale();
    }

    @Override
    public void loadItem(String id, final ItemDetailCallback callback)
    {
        itemService.loadItem(id, 259, new ResultCallback<Title>()
        {

            @Override
            public void onResult(@Nullable Title result, int remaining, @NonNull ConnectionError error)
            {
                // A null title is passed on only when the 0x10000 bit of remaining is clear, the
                // same rule as the issue list.
                if (result != null || (remaining & 0x10000) == 0)
                {
                    if (callback != null)
                    {
                        callback.onItemResult(result, remaining, error);
                    }
                }
            }
        });
    }

    private boolean isConnectionFailure(ConnectionError error)
    {
        // Only these two codes count as connection failures for loadIssue's filtering; a result
        // with any other code is delivered.
        return error.getErrorCode() == ConnectionError.ErrorCode.NoConnectionError || error.getErrorCode() == ConnectionError.ErrorCode.NoSessionError;
    }
}
