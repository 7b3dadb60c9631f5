package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.ListItemInterface;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity class pager element
 */
@DatabaseTable(tableName = "StoreElementPager")
public class PagerElement extends StoreElement implements ListItemInterface {

}
