/*
 * Shows a yes/no confirmation dialog over an empty layout and, on yes, looks up the task whose id
 * came in the launching intent's "TASK_ID" extra and cancels the head of its linked chain. Each
 * answer, including dismissing the dialog, ends the activity with finish().
 */
package com.ralvavan.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ralvavan.framework.R;
import com.ralvavan.utils.DialogUtils;

public class CancelTaskActivity extends Activity
{
    LinearLayout _root;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        _root = new LinearLayout(this);
        setContentView(_root);

        DialogUtils.showSimpleQuestionDial(this, android.R.drawable.ic_dialog_alert, getResources().getString(android.R.string.dialog_alert_title),
                getResources().getString(R.string.confirm_cancel),
                getResources().getString(R.string.yes),
                getResources().getString(R.string.no),
                new DialogUtils.SimpleQuestionListener()
                {

                    @Override
                    public void dialogResponse(boolean accepted, Object data)
                    {
                        if(accepted)
                        {
                            Bundle bundle = getIntent().getExtras();
                            Long id = null;
                            // Without the "TASK_ID" key, id stays null and find receives null.
                            if (bundle.containsKey("TASK_ID"))
                            {
                                id = bundle.getLong("TASK_ID");
                            }
                            TasksManagerProxy.getInstance(CancelTaskActivity.this).find(id, new TasksManagerProxy.SearchTaskRequestListener()
                            {
                                @Override
                                public void onTaskRequestReturned(Task<?, ?, ?> task)
                                {
                                    if (task != null)
                                    {
                                        // Cancelling the head cancels its AsyncTask if it is
                                        // running, otherwise the request passes down the linked
                                        // tasks; false lets a running process finish instead of
                                        // interrupting its thread.
                                        task.head().cancel(false);
                                    }
                                }
                            });
                            // Runs right after find is called, without waiting for its callback,
                            // so the cancel may happen after the activity has finished.
                            finish();
                        }
                        else
                        {
                            finish();
                        }
                    }

                    @Override
                    public void dialogCancelled(Object data)
                    {
                        finish();
                    }

                }, "CANCEL_TASK");

        super.onCreate(savedInstanceState);
    }

}
