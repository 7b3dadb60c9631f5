/*
 * Web-view layout element that runs generic actions by parsing their XML and dispatching each
 * resulting media action. executeGenericAction posts a runnable on handler3 that starts an
 * ActionParseTask. The task's listener hands the parsed list to handleActionResults, which
 * dispatches on each action's id. Id 0 resolves linked descriptions by call name, id 1 runs the
 * description's default actions, and other ids evaluate the action's script in the web view.
 * Resolution relies on the layout element description implementing ActionResolver.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.webview.WebViewLayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.media.MediaAction;
import com.ralvavan.dp.reader.model.actions.media.ScriptCallAction;
import com.ralvavan.dp.reader.model.layoutelements.ActionResolver;
import com.ralvavan.framework.utils.view.ViewUtils;

import java.util.List;

/**
 * Controller for Action Layout Element
 */
public class WebActionElement extends WebViewLayoutElement
{
    private boolean actionsPending = false;

    /**
     * C'tor
     */
    public WebActionElement(Context context)
    {
        // CALL SUPER
        super(context);
    }

    /**
     * Performs the action descriptions registered under the call action's name; a null lookup
     * result means nothing is run. The work is posted on handler3 rather than run inline.
     */
    private void runLinkedActions(final ScriptCallAction callAction)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                List<AveActionDescription> actionDescriptions = ((ActionResolver)
                        getLayoutElementDescription()).resolveActions(callAction.getCallName());

                if (actionDescriptions != null)
                    performActions(actionDescriptions);
            }
        };

        handler3.post(runnable);
    }

    /**
     * Runs the resolver's default action descriptions, posted on handler3 like the other dispatch
     * paths; nothing happens when none are returned.
     */
    private void injectScrollScripts()
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                List<AveActionDescription> actionDescriptions =
                        ((ActionResolver) getLayoutElementDescription()).getDefaultActions();

                if (actionDescriptions != null) {
                    performActions(actionDescriptions);
                }
            }
        };

        handler3.post(runnable);
    }

    @Override
    public void executeGenericAction(final AveGenAction action)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                final ActionParseTask task = new ActionParseTask(action);
                task.setListener(new ActionListLoadListener<MediaAction>()
                {
                    @Override
                    public void onActionsLoaded(AveGenAction action, List<MediaAction> actions)
                    {
                        // The generic action is cast to AveActionDescription here, so only
                        // description objects can be passed to executeGenericAction.
                        handleActionResults((AveActionDescription) action, actions);
                    }

                    @Override
                    public void onViewAction(View view, AveGenAction action)
                    {
                        // View actions reported by the parse task are dropped, because
                        // ignoreAction has an empty body.
                        ignoreAction(action);
                    }

                    public void ignoreAction(AveGenAction action)
                    {

                    }
                });
                // Starts the parse; results arrive later through onActionsLoaded rather than from
                // this call.
                task.execute();
            }
        };

        handler3.post(runnable);
    }

    @Override
    public
    void onViewAction(View view, AveGenAction action)
    {
        // A view action on this element takes the same parse-and-dispatch path as a generic
        // action.
        executeGenericAction(action);
    }

    /**
     * Handles the action(s) result
     * @param description Description
     * @param actions Actions list
     */
    public
    void handleActionResults(AveActionDescription description, List<MediaAction> actions)
    {
        // A null list is ignored; otherwise actions run in the order the parser found them.
        if (actions != null) {
            for (MediaAction tempAction : actions) {
                // Id 0 is cast to ScriptCallAction, so the factory must give that id only to call
                // actions.
                switch (tempAction.getActionId()) {
                    case 0:
                        runLinkedActions((ScriptCallAction) tempAction);
                        break;

                    case 1:
                        injectScrollScripts();
                        break;

                    default:
                        // Any other id runs the action's own script directly in this element's
                        // webView.
                        ViewUtils.evaluateJs(this.webView, tempAction.getScript());
                        break;
                }
            }
        }
    }
}
