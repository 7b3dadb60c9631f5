package com.ralvavan.dp.connection.model.filter;

/**
 * The issue filter ({@link Filter2}) of a scoped issue list.
 */
public class ScopeFilter extends Filter {
}
