/*
 * Binds the MediaElement table to CategoryRepository; storeModelId lookups and deletes come from
 * BaseStoreEntityDao and BaseDao.
 */
package com.ralvavan.storekit.database.dao;

import com.ralvavan.storekit.repository.CategoryRepository;
import com.ralvavan.storekit.entity.MediaElement;
import com.j256.ormlite.support.ConnectionSource;

public class ArticleDaoImpl extends BaseStoreEntityDao<MediaElement> implements CategoryRepository {

    public ArticleDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, MediaElement.class);
    }

}
