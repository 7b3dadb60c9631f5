package com.ralvavan.dp.reader.layoutelements.translation;

/**
 * The translation shown beside a sequence of pages (comics panels): told which page of the
 * sequence is shown, or null when the sequence is left.
 */
public interface Translation {

    void onPageIdChanged(String pageId);
}
