/*
 * Maps application cache records to the applicationcaches table, which stores only an appId#userId
 * key and a synchronization date. The raw ISqlMapper methods cast their Object argument to
 * IApplicationCaches and delegate to the typed build and convert helpers.
 */
package com.ralvavan.dp.reader.model.annotations.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.utils.dao.ISqlMapper;

public class ApplicationCachesMapper implements ISqlMapper {

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_SYNCHRONIZATION_DATE = "synchronization_date";

    @Override
    public Object convert(Cursor o) {
        return convertCursor(o);
    }

    @Override
    public Object create() {
        return createApplicationCaches();
    }

    @Override
    public ContentValues createSaveValues(Object o) {
        return buildSaveValues((IApplicationCaches) o);
    }

    @Override
    public String getId(Object o) {
        return buildId((IApplicationCaches) o);
    }

    @Override
    public String getInternalId(Object o) {
        return buildInternalId((IApplicationCaches) o);
    }

    /**
     * Writes only the two stored columns; the user id and app id survive only inside the key.
     */
    public ContentValues buildSaveValues(IApplicationCaches objectToConvert) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, buildId(objectToConvert));
        values.put(COLUMN_SYNCHRONIZATION_DATE, objectToConvert.getSynchronizationDate());
        return values;
    }

    /**
     * Uses the key format appId#userId, which is also the internal id, so deletes and id lookups
     * hit the same primary key column.
     */
    public String buildId(IApplicationCaches object) {
        return object.getAppId() + "#" + object.getUserId();
    }

    public IApplicationCaches convertCursor(Cursor cursor) {
        IApplicationCaches applicationCaches = new ApplicationCachesEntity() {};
        // The app id and user id are read back from the stored appId#userId id.
        String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
        // Splits the id at the first '#': "a1#u#7" gives app id "a1" and user id "u#7"; an id
        // without '#' makes substring(0, -1) throw.
        applicationCaches.setAppId(id.substring(0, id.indexOf('#')));
        applicationCaches.setUserId(id.substring(id.indexOf('#') + 1));
        applicationCaches.setSynchronizationDate(cursor.getLong(cursor.getColumnIndex(COLUMN_SYNCHRONIZATION_DATE)));
        return applicationCaches;
    }

    public IApplicationCaches createApplicationCaches() {
        return new ApplicationCachesEntity();
    }

    public String buildInternalId(IApplicationCaches object) {
        return buildId(object);
    }
}
