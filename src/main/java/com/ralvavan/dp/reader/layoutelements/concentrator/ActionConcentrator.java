/*
 * Receives view actions, parses each action's XML into ParsedAction entries through a
 * GenericActionParser, and runs the actions that the ActionSelector description maps to each
 * parsed id, either at once or after the parsed delay. Parsing starts directly when the caller is
 * on the main looper; otherwise it is posted through handler. Delayed runs are tracked in
 * pendingRunnables so that onStop can cancel the ones still waiting.
 */
package com.ralvavan.dp.reader.layoutelements.concentrator;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.EmptyLayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.ActionSelector;
import com.ralvavan.utils.os.CurrentThreadExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionConcentrator extends EmptyLayoutElement implements ActionListLoadListener<GenericActionParser.ParsedAction>
{
    /**
     * Passed to every parser, so all parse tasks go through this one executor instance.
     */
    CurrentThreadExecutor executor = new CurrentThreadExecutor();
    /**
     * A copy-on-write list, so onStop iterates a snapshot while delayed runnables remove
     * themselves.
     */
    CopyOnWriteArrayList<Runnable> pendingRunnables = new CopyOnWriteArrayList<>();

    public ActionConcentrator(Context context)
    {
        super(context);
    }

    public void executeAsync(final AveGenAction action)
    {
        Runnable runnableInitializeTask = new Runnable()
        {
            public void run()
            {
                final GenericActionParser lLoadTask = new GenericActionParser(action);

                lLoadTask.setListener(ActionConcentrator.this);

                lLoadTask.executeOnExecutor(executor);
            }
        };

        if (Looper.getMainLooper() != Looper.myLooper())
        {
            handler.post(runnableInitializeTask);
        }
        else
        {
            runnableInitializeTask.run();
        }
    }

    @Override
    public void onActionsLoaded(AveGenAction action, List<GenericActionParser.ParsedAction> linkedActionDescriptionHashMap)
    {
        // Entries are scheduled in list order; a null or empty list does nothing.
        if (linkedActionDescriptionHashMap != null && linkedActionDescriptionHashMap.size() > 0) {
            for (GenericActionParser.ParsedAction a : linkedActionDescriptionHashMap) {
                scheduleAction(a);
            }
        }
    }

    public void scheduleAction(final GenericActionParser.ParsedAction a) {
        if (a != null) {
            // The parsed id is looked up on the description as an Object key; ids with no actions
            // are ignored.
            final List<AveActionDescription> actions = ((ActionSelector) getLayoutElementDescription()).getActions((Object) a.getActionId());
            if (actions != null && !actions.isEmpty()) {
                // The delay is in seconds and converted to milliseconds for postDelayed, so a
                // delay of 2 posts the run 2000 ms later.
                if (a.getDelay() > 0) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // The runnable removes itself from the pending list before running, so
                            // onStop only cancels runs that are still waiting.
                            pendingRunnables.remove(this);
                            performActions(actions);
                        }
                    };
                    pendingRunnables.add(runnable);
                    handler.postDelayed(runnable, a.getDelay() * 1000);
                } else {
                    performActions(actions);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (Runnable r : pendingRunnables) {
            handler.removeCallbacks(r);
        }
    }

    @Override
    public void onViewAction(View view, AveGenAction action) {
        executeAsync(action);
    }
}
