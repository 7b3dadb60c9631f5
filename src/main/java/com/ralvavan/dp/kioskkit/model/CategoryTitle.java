/*
 * Database join row that places a title inside a category at a given position. Its key is the
 * category id followed by the title id.
 */
package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "CategoryTitle")
public class CategoryTitle implements Serializable
{
    @DatabaseField(columnName = "id", id = true)
    private String _id;

    @DatabaseField(columnName = "titleId", foreign = true, index = true)
    private Title _title;

    @DatabaseField(columnName = "categoryId", foreign = true, index = true)
    private Category _category;

    @DatabaseField(columnName = "titleOrder", dataType = DataType.INTEGER)
    private int _order;

    /**
     * No-argument constructor for ORMLite, which fills the fields when loading a row.
     */
    public CategoryTitle()
    {
    }

    public CategoryTitle(Title checkFirstTitle, Category category, int order)
    {
        _title = checkFirstTitle;
        _category = category;
        // The id is set only when both objects are present. For example, category "c1" with title
        // "t4" gives "c1t4".
        if (category != null && checkFirstTitle != null)
        {
            _id = category.getId() + checkFirstTitle.getId();
        }
        _order = order;
    }
}
