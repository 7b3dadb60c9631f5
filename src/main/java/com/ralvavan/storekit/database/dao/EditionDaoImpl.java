/*
 * Binds the GridElement table to MediaRepository; storeModelId lookups and deletes come from
 * BaseStoreEntityDao and BaseDao.
 */
package com.ralvavan.storekit.database.dao;

import com.ralvavan.storekit.repository.MediaRepository;
import com.ralvavan.storekit.entity.GridElement;
import com.j256.ormlite.support.ConnectionSource;

public class EditionDaoImpl extends BaseStoreEntityDao<GridElement> implements MediaRepository {

    public EditionDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, GridElement.class);
    }

}
