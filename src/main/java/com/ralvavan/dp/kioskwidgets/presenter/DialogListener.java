/*
 * Callback a presenter uses to ask the UI to show a question, passing along the listener that
 * receives the answer.
 */
package com.ralvavan.dp.kioskwidgets.presenter;

import com.ralvavan.utils.DialogUtils;

public interface DialogListener {
    void onQuestion(int type, String bookUUID, String message, DialogUtils.SimpleQuestionListener listener);
}
