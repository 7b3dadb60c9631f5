/*
 * Maps annotations to and from rows of the SQLite annotations table. convert builds an annotation
 * from a cursor row, looking up each column by name. createSaveValues turns an annotation into
 * ContentValues for an insert-or-replace. getId and getInternalId supply the keys, and the first
 * save of an annotation without an id also gives the object an id. The column names are public
 * constants shared with the table definition, so renaming one changes both the schema and the
 * mapping.
 */
package com.ralvavan.dp.reader.model.annotations.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.annotations.AnnotationImpl;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.UUID;

public class AnnotationMapper implements ISqlMapper<IAnnotation> {

    /**
     * Holds the annotation's public id, which is not unique in the table; the primary key is the
     * internalId column, built from this id, the issue id and the user id.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_INTERNAL_ID = "internalId";
    public static final String COLUMN_START_X = "start_x";
    public static final String COLUMN_START_Y = "start_y";
    public static final String COLUMN_END_X = "end_x";
    public static final String COLUMN_END_Y = "end_y";
    public static final String COLUMN_EXCERPT = "excerpt";
    public static final String COLUMN_PDF_PATH = "pdf_path";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_CREATION_DATE = "creation_date";
    public static final String COLUMN_MODIFICATION_DATE = "modification_date";
    /**
     * Stores the numeric value of the annotation type, which AnnotationTypeEnum.fromInt maps back.
     */
    public static final String COLUMN_SELECTION_MODE = "selection_mode";
    public static final String COLUMN_USER_ID = "user_id";
    /**
     * Holds the annotation's issue id, written through getIssueId and read back with setIssueId.
     */
    public static final String COLUMN_REF_ID = "ref_id";
    /**
     * Stored as an integer; convert treats only 1 as deleted.
     */
    public static final String COLUMN_DELETED = "deleted";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_LOCATION_ID = "location_id";
    public static final String COLUMN_LOCATION_TYPE = "location_type";
    public static final String COLUMN_READER_ID = "readerId";
    public static final String COLUMN_TEXT = "text";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_METADATA = "metadata";

    @Override
    public IAnnotation convert(Cursor cursor) {
        // Coordinates are stored in four real columns, read as doubles and narrowed to float for
        // PointF; for example, start_x 12.5 and start_y 40.0 give a start point of (12.5f, 40.0f).
        int startXIndex = cursor.getColumnIndex(COLUMN_START_X);
        int startYIndex = cursor.getColumnIndex(COLUMN_START_Y);
        int endXIndex = cursor.getColumnIndex(COLUMN_END_X);
        int endYIndex = cursor.getColumnIndex(COLUMN_END_Y);
        double startXY = cursor.getDouble(startXIndex);
        double startYY = cursor.getDouble(startYIndex);
        double endXY = cursor.getDouble(endXIndex);
        double endYY = cursor.getDouble(endYIndex);
        PointF startPoint = new PointF((float) startXY, (float) startYY);
        PointF endPoint = new PointF((float) endXY, (float) endYY);

        // The entity comes from create, so convert always yields an AnnotationImpl.
        IAnnotation entity = create();

        // getColumnIndex returns -1 for a column the cursor lacks, so the query must select every
        // column read here; TableRepository selects all columns of the table definition.
        entity.setType(AnnotationTypeEnum.fromInt(cursor.getInt(cursor.getColumnIndex(COLUMN_SELECTION_MODE))));
        // This always sets two points, start then end, which is the shape createSaveValues needs
        // to write the coordinates back.
        entity.setSelectionPoints(new PointF[] {startPoint, endPoint});
        entity.setColor(cursor.getInt(cursor.getColumnIndex(COLUMN_COLOR)));
        entity.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
        entity.setModificationDate(cursor.getLong(cursor.getColumnIndex(COLUMN_MODIFICATION_DATE)));
        entity.setCreationDate(cursor.getLong(cursor.getColumnIndex(COLUMN_CREATION_DATE)));
        entity.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
        entity.setIssueId(cursor.getString(cursor.getColumnIndex(COLUMN_REF_ID)));
        // On ajoute le champs isDeleted
        entity.isDeleted(cursor.getInt(cursor.getColumnIndex(COLUMN_DELETED)) == 1);
        entity.setPath(cursor.getString(cursor.getColumnIndex(COLUMN_PATH)));
        entity.setLocationType(cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION_TYPE)));
        entity.setLocationId(cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION_ID)));
        entity.setReaderId(cursor.getString(cursor.getColumnIndex(COLUMN_READER_ID)));
        entity.setText(cursor.getString(cursor.getColumnIndex(COLUMN_TEXT)));
        entity.setMetadata(cursor.getString(cursor.getColumnIndex(COLUMN_METADATA)));
        int columnIndex = cursor.getColumnIndex(COLUMN_TEXT);
        entity.setText(cursor.getString(columnIndex));
        int columnIndex1 = cursor.getColumnIndex(COLUMN_NOTE);
        entity.setNote(cursor.getString(columnIndex1));
        String title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
        entity.setTitle(title);

        return entity;
    }

    @Override
    public ContentValues createSaveValues(IAnnotation annotation) {
        ContentValues values = new ContentValues();
        PointF[] points = annotation.getSelectionPoints();
        // getId runs first so that a missing id is generated before getInternalId reuses it, which
        // puts the same id in both columns.
        values.put(COLUMN_ID, getId(annotation));
        values.put(COLUMN_INTERNAL_ID, getInternalId(annotation));
        values.put(COLUMN_USER_ID, annotation.getUserId());
        values.put(COLUMN_REF_ID, annotation.getIssueId());
        // Coordinates are written only when there are exactly two points; the table declares these
        // columns not null, so SQLite rejects a row saved without them.
        if (points != null && points.length == 2) {
            values.put(COLUMN_START_X, Float.valueOf(points[0].x));
            values.put(COLUMN_START_Y, Float.valueOf(points[0].y));
            values.put(COLUMN_END_X, Float.valueOf(points[1].x));
            values.put(COLUMN_END_Y, Float.valueOf(points[1].y));
        }
        values.put(COLUMN_CREATION_DATE, annotation.getCreationDate());
        values.put(COLUMN_MODIFICATION_DATE, annotation.getModificationDate());
        values.put(COLUMN_DELETED, annotation.isDeleted());
        values.put(COLUMN_PATH, annotation.getPath());
        values.put(COLUMN_LOCATION_TYPE, annotation.getLocationType());
        values.put(COLUMN_LOCATION_ID, annotation.getLocationId());
        values.put(COLUMN_READER_ID, annotation.getReaderId());
        values.put(COLUMN_TITLE, annotation.getTitle());
        values.put(COLUMN_NOTE, annotation.getNote());
        values.put(COLUMN_COLOR, annotation.getColor());
        values.put(COLUMN_METADATA, annotation.getMetadata());
        // getType must not return null here, because getValue is called on its result.
        values.put(COLUMN_SELECTION_MODE, annotation.getType().getValue());
        values.put(COLUMN_TEXT, annotation.getText());
        values.put(COLUMN_TEXT, annotation.getText());
        return values;
    }

    @Override
    public String getId(IAnnotation annotation) {
        String id = annotation.getId();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            annotation.setId(id);
        }
        return id;
    }

    @Override
    public String getInternalId(IAnnotation annotation) {
        return getId(annotation) + "#" + annotation.getIssueId() + "#" + annotation.getUserId();
    }

    @Override
    public IAnnotation create() {
        return new AnnotationImpl();
    }
}
