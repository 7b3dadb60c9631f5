/*
 * Callbacks for reflow navigation: closing, opening, selecting and removing articles by id, and
 * reporting tapped links.
 */
package com.ralvavan.dp.reader.reflownextgen.callback;

public interface ReflowNavigationListener {

    void onClose();

    void onOpen(String articleId);

    void onSelect(String articleId);

    void onRemove(String articleId);

    void onLinkTapped(String url);
}
