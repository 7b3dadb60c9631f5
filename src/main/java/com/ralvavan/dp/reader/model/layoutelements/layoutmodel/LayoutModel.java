package com.ralvavan.dp.reader.model.layoutelements.layoutmodel;

import java.io.Serializable;

/**
 * Saved state of one layout element (its selection, scroll position, ...). Each element kind keeps
 * its own subclass; the reader state holds them by element id and gives them back to the elements
 * when the state is restored.
 */
public class LayoutModel implements Serializable {

    private static final long serialVersionUID = 1L;
}
