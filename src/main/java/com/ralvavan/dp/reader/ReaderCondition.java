/*
 * A boolean condition that callers evaluate on demand through check().
 */
package com.ralvavan.dp.reader;

public interface ReaderCondition {
    boolean check();
}
