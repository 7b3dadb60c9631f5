package com.ralvavan.storekit.database.dao;

import com.ralvavan.storekit.repository.KeyedRepository;
import com.ralvavan.storekit.entity.StoreElement;
import com.j256.ormlite.support.ConnectionSource;

import java.util.List;

/**
 * String-id entities whose rows are grouped by storeModelId.
 */
public abstract class BaseStoreEntityDao<T extends StoreElement> extends BaseDao<T, String> implements
        KeyedRepository<T> {

    protected BaseStoreEntityDao(ConnectionSource connectionSource, Class<T> entity) {
        super(connectionSource, entity);
    }

    @Override
    public List<T> findAll(String key) {
        // Exact match; empty list when nothing matches.
        return super.query("storeModelId", key);
    }

    // Deletes the rows of the given store model and returns how many were removed.
    @Override
    public int count(String key) {
        // Exact match, as findAll: a LIKE pattern would let % or _ in the id delete other
        // models' rows. -1 means an error.
        return super.delete("storeModelId", key);
    }

}
