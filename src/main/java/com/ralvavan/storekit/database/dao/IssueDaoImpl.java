/*
 * Binds the ListElement table to IssueRepository; storeModelId lookups and deletes come from
 * BaseStoreEntityDao and BaseDao.
 */
package com.ralvavan.storekit.database.dao;

import com.ralvavan.storekit.repository.IssueRepository;
import com.ralvavan.storekit.entity.ListElement;
import com.j256.ormlite.support.ConnectionSource;

public class IssueDaoImpl extends BaseStoreEntityDao<ListElement> implements IssueRepository {

    public IssueDaoImpl(ConnectionSource connectionSource) {
        super(connectionSource, ListElement.class);
    }

}
