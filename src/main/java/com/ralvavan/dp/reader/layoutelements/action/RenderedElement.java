/*
 * Runs the actions from its description as a side effect of loading, right after the base
 * EmptyLayoutElement load step.
 */
package com.ralvavan.dp.reader.layoutelements.action;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.EmptyLayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.ActionContainerDescription;

import java.util.List;

/**
 * LayoutElement that performs actions when loaded and displays nothing.
 */
public class RenderedElement extends EmptyLayoutElement {

    public RenderedElement(Context context) {
        super(context);
    }

    @Override
    public void onLoad()
    {
        super.onLoad();

        // The description must be an ActionContainerDescription, or this cast throws
        // ClassCastException.
        List<AveActionDescription> actions = ((ActionContainerDescription)description).getActions5();
        performActions(actions);
    }
}
