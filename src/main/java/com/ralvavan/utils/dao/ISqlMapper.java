package com.ralvavan.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Converts between the objects of a repository and the rows of its SQLite table.
 *
 * @param <T> the type of the objects
 */
public interface ISqlMapper<T> {

    /**
     * @return the object of the cursor's current row
     */
    T convert(Cursor cursor);

    /**
     * @return a new empty object
     */
    T create();

    /**
     * @return the column values that store the object
     */
    ContentValues createSaveValues(T object);

    /**
     * @return the object's id (its id column)
     */
    String getId(T object);

    /**
     * @return the object's primary key in the table
     */
    String getInternalId(T object);
}
