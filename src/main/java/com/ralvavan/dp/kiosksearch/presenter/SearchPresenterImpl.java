/*
 * Presenter that reads and writes recent search terms through the repository from the
 * application's service factory and hands at most ten matches to the view callback.
 */
package com.ralvavan.dp.kiosksearch.presenter;

import com.ralvavan.dp.kioskkit.model.recent.RecentSearchItem;
import com.ralvavan.dp.kioskkit.model.recent.RecentSearchRepository;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.List;

public class SearchPresenterImpl implements SearchPresenter
{
    private SearchResultsCallback view;
    private RecentSearchRepository repository = StoreKitApplication.getInstance().getKioskKitServiceFactory().getRecentSearchRepository();

    public SearchPresenterImpl(SearchResultsCallback view)
    {
        this.view = view;
    }

    @Override
    public void search(String query)
    {
        repository.searchRecent(query, new RecentSearchRepository.ResultsCallback()
        {
            @Override
            public void onResults(List<RecentSearchItem> recentSearchItems)
            {
                if (view != null)
                {
                    // subList caps the results at ten, e.g. 25 matches give the first 10 and 3
                    // give all 3; the list passed on is a view over the repository's list.
                    view.onResults(recentSearchItems.subList(0, Math.min(recentSearchItems.size(), 10)));
                }
            }
        });
    }

    @Override
    public void loadAll()
    {
        search("");
    }

    @Override
    public void saveHistory(String searchTerm)
    {
        // Each saved term is stamped with the current time in milliseconds.
        repository.saveRecent(new RecentSearchItem(searchTerm, System.currentTimeMillis()));
    }
}
