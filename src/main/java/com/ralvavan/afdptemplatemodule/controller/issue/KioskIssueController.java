/*
 * Extends the store kit issue controller so that opening an acquired issue with parameters records
 * its id in the reading history, which comes from the application's kiosk kit service factory.
 * Errors from opening an issue are sent to the error reporter before they reach the caller. The
 * remaining overrides pass their arguments straight to the superclass.
 */
package com.ralvavan.afdptemplatemodule.controller.issue;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.TemplateApplication;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.history.ReadingHistory;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;
import com.ralvavan.reporting.ErrorReporter;
import com.ralvavan.storekit.controller.service.issue.IssueActions;
import com.ralvavan.storekit.controller.impl.IssueController;

import java.util.Map;

public class KioskIssueController extends IssueController {

    /**
     * Read once in the constructor from the application singleton, so that singleton must already
     * be set up when this controller is built.
     */
    private ReadingHistory entitlements;

    public KioskIssueController(Context context) {
        super(context);

        entitlements = TemplateApplication.getTemplateInstance().getKioskKitServiceFactory().getReadingHistory();
    }

    @Override
    public void openIssueWithParams(IssueKiosk issue, Activity context, KioskPart part, Map<String, Object> toPass, DialogListener dialogListener, final IssueActions.ActionCompletion actionCompletion) {
        // The superclass opens the issue first. The id is added afterwards, and only for issues
        // that report themselves as acquired, so issues that are not acquired never enter the
        // history.
        super.openIssueWithParams(issue, context, part, toPass, dialogListener, actionCompletion);

        if (issue.isAcquired()) {
            entitlements.add(issue.getId());
        }
    }

    @Override
    public void readIssue(IssueKiosk issue, KioskPart part, IssueActions.ActionLogger getReading, IssueActions.ActionCompletion actionCompletion) {
        super.readIssue(issue, part, getReading, actionCompletion);
    }

    @Override
    public void openIssue(@NonNull Activity activity, IssueKiosk issue, KioskPart part, final IssueActions.ActionCallback actionCallback, IssueActions.ActionCompletion actionCompletion) {

        // The caller's callback is wrapped rather than passed on. Messages are forwarded as they
        // are. onDone is forwarded only when a connection error is present, after the error's
        // description has been reported as a RuntimeException; a null error leads to no onDone
        // call on the caller's callback.
        super.openIssue(activity, issue, part, new IssueActions.ActionCallback() {
            @Override
            public void onMessage(@NonNull String message) {
                // The caller may pass no callback, so each forward is null-checked.
                if (actionCallback != null) {
                    actionCallback.onMessage(message);
                }
            }

            @Override
            public void onDone(@Nullable ConnectionError connectionError) {
                if (connectionError != null) {
                    ErrorReporter.report(new RuntimeException(connectionError.getDescription()));

                    if (actionCallback != null) {
                        actionCallback.onDone(connectionError);
                    }
                }
            }
        }, actionCompletion);
    }

    @Override
    public void previewIssue(IssueKiosk issue, KioskPart part, IssueActions.ActionCompletion actionCompletion) {
        super.previewIssue(issue, part, actionCompletion);
    }

    @Override
    public void removeIssue(IssueKiosk issue) {
        super.removeIssue(issue);
    }
}
