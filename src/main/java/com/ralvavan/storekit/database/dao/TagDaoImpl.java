/*
 * Binds the PagerElement table to SubscriptionRepository; storeModelId lookups and deletes come
 * from BaseStoreEntityDao and BaseDao.
 */
package com.ralvavan.storekit.database.dao;

import com.ralvavan.storekit.repository.SubscriptionRepository;
import com.ralvavan.storekit.entity.PagerElement;
import com.j256.ormlite.support.ConnectionSource;

public class TagDaoImpl extends BaseStoreEntityDao<PagerElement> implements SubscriptionRepository {

    public TagDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, PagerElement.class);
    }

}
