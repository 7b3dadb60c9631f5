/*
 * Database join row that places an issue inside a category at a given position. Its key is built
 * from the two linked ids.
 */
package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "CategoryIssue")
public class CategoryIssue implements Serializable
{
    @DatabaseField(columnName = "id", id = true)
    private String _id;

    @DatabaseField(columnName = "issueId", foreign = true, index = true)
    private Issue _issue;

    @DatabaseField(columnName = "categoryId", foreign = true, index = true)
    private Category _category;

    @DatabaseField(columnName = "issueOrder", dataType = DataType.INTEGER)
    private int _order;

    /**
     * No-argument constructor for ORMLite, which fills the fields when loading a row.
     */
    public CategoryIssue()
    {
    }

    public CategoryIssue(Issue issue, Category category, int order)
    {
        _issue = issue;
        _category = category;
        _order = order;
        // If either side is null the id stays null. Otherwise the ids are joined with no
        // separator, so category "c1" and issue "i9" give "c1i9".
        if (_category != null && _issue != null)
        {
            _id = category.getId() + _issue.getId();
        }
    }
}
