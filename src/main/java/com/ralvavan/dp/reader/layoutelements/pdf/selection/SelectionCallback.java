package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.support.v7.view.ActionMode;

/**
 * Action to be done from selection callback.
 *
 */
public interface SelectionCallback extends ActionMode.Callback {
}
