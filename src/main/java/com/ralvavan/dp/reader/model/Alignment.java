/*
 * Holds one alignment setting: a mode taken from the three static mode values, a position, and an
 * enabled flag, all set by the constructor.
 */
package com.ralvavan.dp.reader.model;

public class Alignment {
    public static int alignStart = 0;
    public static int alignCenter = 1;
    public static int alignEnd = 2;

    public int mode = alignCenter;
    public int position;
    public boolean enabled = true;

    public Alignment(int alignMode, int pos, boolean enab) {
        position = pos;
        mode = alignMode;
        enabled = enab;
    }
}
