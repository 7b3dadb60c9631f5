/*
 * Binds the StoreElementSubscription table to ProductRepository; storeModelId lookups and deletes
 * come from BaseStoreEntityDao and BaseDao.
 */
package com.ralvavan.storekit.database.dao;

import com.ralvavan.storekit.repository.ProductRepository;
import com.ralvavan.storekit.entity.StoreElementSubscription;
import com.j256.ormlite.support.ConnectionSource;

public class SubscriptionDaoImpl extends BaseStoreEntityDao<StoreElementSubscription> implements ProductRepository {

    public SubscriptionDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, StoreElementSubscription.class);
    }

}
