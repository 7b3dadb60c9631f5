package com.ralvavan.dp.connection.model.filter;

/**
 * The issue filter ({@link Filter2}) of a library page, by title.
 */
public class IssueFilter extends Filter {
}
