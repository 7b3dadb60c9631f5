/*
 * Implements every HighlightButtonsListener callback, including onStepFinished inherited from
 * IssueActions.ActionCompletion, as a no-op, so a subclass overrides only the events it needs.
 */
package com.ralvavan.storekit.view.detailview.issue;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;

/**
 * Subclasses such as the highlight view's ButtonsListener may call super freely, because each
 * method here returns at once with no side effects.
 */
public class EmptyHighlightButtonsListener implements HighlightButtonsListener {

    @Override
    public void onStepFinished(Title title, Issue issue, Source source, Exception exception, int step) {

    }

    @Override
    public void onIssueSelected(KioskPart part) {

    }

    @Override
    public void onButtonsHidden() {

    }

    @Override
    public void onIssueDownloaded(KioskPart part) {

    }

    @Override
    public void onIssuePurchased(KioskPart part) {

    }

    @Override
    public void onIssuesSwapped(KioskPart replaced, KioskPart newPart) {

    }

    @Override
    public void onIssueDownloadStarted(KioskPart part) {

    }

    @Override
    public void onIssueUpdated(KioskPart olderPart, KioskPart newerPart) {

    }

    @Override
    public void onRetryRequested() {

    }

    @Override
    public void onSubscribeRequested() {

    }

    @Override
    public void onDismissed() {

    }

    @Override
    public void onButtonsShown() {

    }
}
