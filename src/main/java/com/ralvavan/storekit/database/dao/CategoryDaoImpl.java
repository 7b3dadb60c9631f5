/*
 * Binds the CardElement table to ArticleRepository; storeModelId lookups and deletes come from
 * BaseStoreEntityDao and BaseDao.
 */
package com.ralvavan.storekit.database.dao;

import com.ralvavan.storekit.repository.ArticleRepository;
import com.ralvavan.storekit.entity.CardElement;
import com.j256.ormlite.support.ConnectionSource;

public class CategoryDaoImpl extends BaseStoreEntityDao<CardElement> implements ArticleRepository {

    public CategoryDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, CardElement.class);
    }

}
