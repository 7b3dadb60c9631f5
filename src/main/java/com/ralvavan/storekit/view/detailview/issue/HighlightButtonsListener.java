/*
 * Declares the events a highlight buttons view reports to its host: issue selection, download
 * start, download and purchase results, swapped or updated issue parts, buttons shown or hidden,
 * retry, subscribe and dismiss requests, plus finished action steps from
 * IssueActions.ActionCompletion.
 */
package com.ralvavan.storekit.view.detailview.issue;

import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.storekit.controller.service.issue.IssueActions;

public interface HighlightButtonsListener extends IssueActions.ActionCompletion {

    void onIssueSelected(KioskPart part);
    void onButtonsHidden();
    void onIssueDownloaded(KioskPart part);
    void onIssuePurchased(KioskPart part);
    void onIssuesSwapped(KioskPart replaced, KioskPart newPart);
    void onIssueDownloadStarted(KioskPart part);
    void onIssueUpdated(KioskPart olderPart, KioskPart newerPart);
    void onRetryRequested();
    void onSubscribeRequested();
    void onDismissed();
    void onButtonsShown();

}
