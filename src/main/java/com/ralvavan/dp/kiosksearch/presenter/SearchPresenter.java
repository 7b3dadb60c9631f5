/*
 * Presenter contract for finding, loading and saving recent search terms.
 */
package com.ralvavan.dp.kiosksearch.presenter;

public interface SearchPresenter
{
    void search(String query);

    void loadAll();

    void saveHistory(String searchTerm);
}
