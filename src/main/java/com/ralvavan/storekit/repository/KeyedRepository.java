/*
 * Extends Repository for StoreElement subtypes with lookups and counts filtered by a string key.
 */
package com.ralvavan.storekit.repository;

import com.ralvavan.storekit.entity.StoreElement;

import java.util.List;

public interface KeyedRepository<T extends StoreElement> extends Repository<T,String>{
    List<T> findAll(String key);
    int count(String key);
}
