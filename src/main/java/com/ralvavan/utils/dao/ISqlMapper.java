package com.ralvavan.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Turns objects into the values of a table row and rows back into objects.
 */
public interface ISqlMapper<T> {

    /**
     * @return the values of the row that stores the object.
     */
    ContentValues createSaveValues(T data);

    /**
     * @return the id of the object (the value of the table's id column).
     */
    String getId(T data);

    /**
     * @return the primary key of the object's row.
     */
    String getInternalId(T data);

    /**
     * @return the object stored in the current row of the cursor.
     */
    T convert(Cursor cursor);

    /**
     * @return a new empty object.
     */
    T create();
}
