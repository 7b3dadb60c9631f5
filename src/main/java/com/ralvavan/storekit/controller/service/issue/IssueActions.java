/*
 * Contract for the actions on an issue: checking availability, subscribing and unsubscribing,
 * opening, removing, reading and previewing. Results come back through small callback interfaces.
 * ActionCallback carries messages and completion, and StateCallback carries subscription state.
 * ItemErrorCallback reports per-title failures, ActionLogger reports lifecycle events keyed by
 * flavor id, and ActionCompletion reports each finished step.
 */
package com.ralvavan.storekit.controller.service.issue;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.presenter.DialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.KioskPart;

import java.util.Map;

public interface IssueActions {

    interface ActionCallback {
        void onMessage(@NonNull String message);

        /**
         * Unlike message, the error is annotated nullable, so handlers must accept null here.
         */
        void onDone(@Nullable ConnectionError connectionError);
    }

    interface StateCallback {
        void onStateChanged(boolean active, boolean restore);
    }

    interface ItemErrorCallback {
        void onItemError(Title title, int subscriptionPosition, ConnectionError error);
    }

    interface ActionCompletion {
        /**
         * One finished step, reported with its title, issue and source, any exception, and an int
         * action code.
         */
        void onStepFinished(Title title,
                            Issue issue,
                            Source source,
                            Exception error,
                            int action);
    }

    interface ActionLogger {
        void onException(String flavorId, Exception error);

        void onStart(String flavorId);

        void onSuccess(String flavorId);

        void onCancel(String flavorId);
    }

    /**
     * Lets callers check whether these actions can be used before they invoke any of them.
     */
    boolean isAvailable();

    void subscribe(String subscriptionPosition, StateCallback stateCallback);

    void unsubscribe(String subscriptionPosition, ItemErrorCallback stateCallback);

    /**
     * Needs a non-null Activity. Progress messages and the final done signal go to actionCallback,
     * and each step goes to actionCompletion.
     */
    void openIssue(@NonNull Activity activity,
                   IssueKiosk issue,
                   KioskPart part,
                   ActionCallback actionCallback,
                   ActionCompletion actionCompletion);

    void removeIssue(IssueKiosk issue);

    /**
     * Unlike openIssue, this passes a free-form payload map and reports through a DialogListener
     * instead of an ActionCallback.
     */
    void openIssueWithParams(IssueKiosk issue, Activity activity, KioskPart part, Map<String, Object> issueOpenPayload, DialogListener dialogListener, ActionCompletion actionCompletion);

    /**
     * Start, success, cancel and exception events go to the ActionLogger, and finished steps go to
     * actionCompletion.
     */
    void readIssue(IssueKiosk issue, KioskPart part, ActionLogger actionCallback, ActionCompletion actionCompletion);

    void previewIssue(IssueKiosk issue, KioskPart part, ActionCompletion actionCompletion);
}
