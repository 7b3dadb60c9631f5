/*
 * Binds the StoreElementVideo table to BundleRepository; storeModelId lookups and deletes come
 * from BaseStoreEntityDao and BaseDao.
 */
package com.ralvavan.storekit.database.dao;

import com.ralvavan.storekit.repository.BundleRepository;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.j256.ormlite.support.ConnectionSource;

public class PublicationDaoImpl extends BaseStoreEntityDao<StoreElementVideo> implements BundleRepository {

    public PublicationDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, StoreElementVideo.class);
    }

}
