/*
 * Binds the NativeElement table to PageRepository; storeModelId lookups and deletes come from
 * BaseStoreEntityDao and BaseDao.
 */
package com.ralvavan.storekit.database.dao;

import com.ralvavan.storekit.repository.PageRepository;
import com.ralvavan.storekit.entity.NativeElement;
import com.j256.ormlite.support.ConnectionSource;

public class PageDaoImpl extends BaseStoreEntityDao<NativeElement> implements PageRepository {

    public PageDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, NativeElement.class);
    }

}
