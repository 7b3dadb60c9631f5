/*
 * Binds the BannerElement table to BookRepository; storeModelId lookups and deletes come from
 * BaseStoreEntityDao and BaseDao.
 */
package com.ralvavan.storekit.database.dao;

import com.ralvavan.storekit.repository.BookRepository;
import com.ralvavan.storekit.entity.BannerElement;
import com.j256.ormlite.support.ConnectionSource;

public class StoreDaoImpl extends BaseStoreEntityDao<BannerElement> implements BookRepository {

    public StoreDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, BannerElement.class);
    }

}
