/*
 * Converts reference-cache records between model objects and Android database rows for a generic
 * DAO. createSaveValues writes two derived keys plus four record fields, and convert reads those
 * four fields back into a fresh object from create(). The keys are not read back; they are
 * recomputed from the fields. Example: appId "a", userId "u" and refId "r" give id "a#u" and
 * internalId "a#u#r".
 */
package com.ralvavan.dp.reader.model.annotations.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.ReferenceCache;
import com.ralvavan.utils.dao.ISqlMapper;

/**
 * Mapper for {@link IReferenceCaches}.
 */
public class ReferenceCachesSqlMapper implements ISqlMapper<IReferenceCaches> {

    @Override
    public ContentValues createSaveValues(IReferenceCaches data) {
        ContentValues contentValues = new ContentValues();

        // Both keys are rebuilt from the fields on every save, so they change whenever appId,
        // userId or refId change.
        contentValues.put("id", getId(data));
        contentValues.put("internalId", getInternalId(data));

        contentValues.put("app_id", data.getAppId());
        contentValues.put("user_id", data.getUserId());
        contentValues.put("ref_id", data.getRefId());
        contentValues.put("modification_date", data.getModificationDate());

        return contentValues;
    }
    
    @Override
    public String getId(IReferenceCaches data) {
        // String concatenation turns a null part into the text "null", e.g. appId null and userId
        // "u" give "null#u".
        return data.getAppId() + "#" + data.getUserId();
    }

    @Override
    public IReferenceCaches convert(Cursor cursor) {
        IReferenceCaches references = create();
        // Each column looked up here must be in the cursor's projection.
        references.setAppId(cursor.getString(cursor.getColumnIndex("app_id")));
        references.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        references.setRefId(cursor.getString(cursor.getColumnIndex("ref_id")));
        references.setModificationDate(cursor.getLong(cursor.getColumnIndex("modification_date")));

        return references;
    }

    @Override
    public IReferenceCaches create() {
        return new ReferenceCache();
    }

    @Override
    public String getInternalId(IReferenceCaches data) {
        return getId(data) + "#" + data.getRefId();
    }

}
