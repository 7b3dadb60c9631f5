/*
 * ORMLite row joining one Title to one Product2 through indexed, non-null foreign columns that
 * auto-refresh on read; its id is built from both ids.
 */
package com.ralvavan.dp.kioskkit.model.grouping;

import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.model.Title;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "TitleProduct")
public class TitleProduct implements Serializable
{
    /**
     * Unique ID
     */
    @DatabaseField(columnName = "id", id = true)
    private String _id;

    /**
     * The item title
     */
    @DatabaseField(columnName = "titleId", canBeNull = false, foreign = true, foreignAutoRefresh = true, index = true)
    private Title _title;

    /**
     * The item product
     */
    @DatabaseField(columnName = "productId", canBeNull = false, foreign = true, foreignAutoRefresh = true, index = true)
    private Product2 _product;

    public TitleProduct()
    {
        super();
    }

    public TitleProduct(Title title, Product2 product)
    {
        _title = title;
        _product = product;
        // Id is the title id followed directly by the product id, e.g. "t1" and "p9" give "t1p9";
        // a null title or product throws NullPointerException here.
        _id = _title.getId().concat(_product.getId());
    }

    public Product2 getProduct()
    {
        return _product;
    }
}
