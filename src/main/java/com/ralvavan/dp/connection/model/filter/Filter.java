package com.ralvavan.dp.connection.model.filter;

/**
 * The issue filter of {@link Filter2} under the name the kiosk code uses: the filter of an issue list.
 */
public class Filter extends Filter2 {
}
