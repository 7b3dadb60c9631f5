package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderEvents;

/**
 * <p>
 * Abstract base class for actions handlers.
 * </p>
 * <p>
 * Used as an horizontal separation layer to divide actions dispatching between
 * multiple handlers.
 * </p>
 *
 */
abstract class ActionHandler {


    /**
     * Initialize the action, update some data if needed.
     *
     * @param context context
     */
    public void prepareAction(Context context, AveActionDescription actionDesc) {
    }

    /**
     * Execute the action!
     *
     * @param context
     * @param layoutElement
     */
    public abstract void execute(Context context, LayoutElement<?> layoutElement,
                                 AveActionDescription actionDesc);

    /**
     * Dispatch action
     *
     * @param context
     * @param view
     * @param layoutElement
     */
    public void dispatchAction(Context context, View view,
                               LayoutElement<?> layoutElement, AveActionDescription actionDesc) {
        // Only an AVEReaderContext gets event 1055, carrying the layout element description and
        // the action. Any other context skips the event, but the action still runs.
        if (context instanceof AVEReaderContext) {
            // Notify the reader of the action before executing it
            ReaderEvents.dispatchForElement((AVEReaderContext) context, 1055,
                    layoutElement.getLayoutElementDescription(), new Object[]{actionDesc});
        }

        // Runs after the event is sent, so listeners hear of the action before its effects happen.
        execute(context, layoutElement, actionDesc);
    }

    /**
     * Does nothing by default; subclasses override it to clean up once an action is done.
     */
    public void finishAction(Context context, AveActionDescription actionDesc) {
    }

}
