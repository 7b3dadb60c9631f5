package com.ralvavan.dp.reader.layoutelements.pdf.model;

/**
 * Listener whose method does nothing.
 *
 */
public class NoOpListener {


    /**
     * Does nothing.
     */
    public void reset() {}

}
