/*
 * Favorites operations: a push sync check, adding and removing an id, and loading the stored set,
 * answered through FavoritesRepository.FavoritesCallback.
 */
package com.ralvavan.afdptemplatenextgen.data.contract;

import com.ralvavan.afdptemplatenextgen.data.FavoritesRepository;

public interface FavoritesSource
{
    void checkSync(FavoritesRepository.FavoritesCallback callback);
    void addFavorite(String id);
    void removeFavorite(String id);
    void loadFavorites(FavoritesRepository.FavoritesCallback callback);
}
