/*
 * Converts between database cursor rows and MarkupAnnotation2 objects for the ISqlMapper
 * interface, whose five overrides only cast their argument and delegate to the public methods
 * below. Reading builds a PointsAnnotation from the stored start and end coordinates and,
 * depending on the selection_mode column, wraps it in an underline, strike-out or highlight
 * annotation. Writing flattens an annotation back into ContentValues with the same column names.
 * Id, user, issue and dates belong to the inner PointsAnnotation, reached through findAnnotation,
 * while the other fields go through the outer object. Saving or asking for an id can assign a
 * random UUID to the annotation itself.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.HighlightAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation2;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PointsAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.StrikeOutAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.UnderlineAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.model.AnnotationPaint;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationStyles;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.UUID;

public class AnnotationMapper implements ISqlMapper {
  @Override
  public Object convert(Cursor cursor) {
    return fromCursor(cursor);
  }

  @Override
  public Object create() {
    return createEmpty();
  }

  @Override
  public ContentValues createSaveValues(Object object) {
    // The cast throws ClassCastException for any object that is not a MarkupAnnotation2.
    return toContentValues((MarkupAnnotation2) object);
  }

  @Override
  public String getId(Object object) {
    return getOrCreateId((MarkupAnnotation2) object);
  }

  @Override
  public String getInternalId(Object object) {
    return buildInternalId((MarkupAnnotation2) object);
  }

  public MarkupAnnotation2 fromCursor(Cursor cursor) {
    final int startXIndex = cursor.getColumnIndex("start_x");
    final int startYIndex = cursor.getColumnIndex("start_y");
    final int endXIndex = cursor.getColumnIndex("end_x");
    final int endYIndex = cursor.getColumnIndex("end_y");

    final double sX = cursor.getDouble(startXIndex);
    final double sY = cursor.getDouble(startYIndex);
    final double eX = cursor.getDouble(endXIndex);
    final double eY = cursor.getDouble(endYIndex);

    PointF sPoint = new PointF((float) sX, (float) sY);
    PointF ePoint = new PointF((float) eX, (float) eY);
    // This bare points annotation is what gets returned when selection_mode matches none of the
    // three handled types.
    MarkupAnnotation2 newAnnotation = new PointsAnnotation(sPoint, ePoint);

    final int color = cursor.getInt(cursor.getColumnIndex("color"));

    // The paint is created for every row but is configured and used only in the highlight branch,
    // so the stored color affects only highlights.
    AnnotationPaint highlightFillPaint = new AnnotationPaint(0);
    MarkupAnnotation2 annotation = newAnnotation;

    final int selectionMode = cursor.getInt(cursor.getColumnIndex("selection_mode"));

    // Each branch wraps newAnnotation rather than the current annotation, so a match replaces the
    // previous choice instead of nesting wrappers.
    if (selectionMode == AnnotationTypeEnum.UNDERLINE.getValue()) {
      AnnotationStyles annotationStyles = new AnnotationStyles();
      // Underline and cross-out take fixed styles from a fresh AnnotationStyles, not the stored
      // color.
      annotation = new UnderlineAnnotation(newAnnotation, null, annotationStyles.getUnderlineStyle());
    }
    if (selectionMode == AnnotationTypeEnum.CROSS_OUT.getValue()) {
      AnnotationStyles annotationStyles = new AnnotationStyles();
      annotation = new StrikeOutAnnotation(newAnnotation, null, annotationStyles.getCrossOutStyle());
    }
    if(selectionMode == AnnotationTypeEnum.HIGHLIGHT.getValue()) {
      highlightFillPaint.getPaint().setColor(color);
      highlightFillPaint.getPaint().setStyle(Paint.Style.FILL);
      annotation = new HighlightAnnotation(newAnnotation, null, highlightFillPaint);
    }

    // Identity and date fields are set on the inner annotation through findAnnotation(), the
    // remaining fields on the wrapper.
    final String id = cursor.getString(cursor.getColumnIndex("id"));
    annotation.findAnnotation(PointsAnnotation.class).setId(id);
    final String userId = cursor.getString(cursor.getColumnIndex("user_id"));
    annotation.findAnnotation(PointsAnnotation.class).setUserId(userId);
    final String refId = cursor.getString(cursor.getColumnIndex("ref_id"));
    annotation.findAnnotation(PointsAnnotation.class).setIssueId(refId);


    final int modificationDataIndex = cursor.getColumnIndex("modification_date");
    final long modificationData = cursor.getLong(modificationDataIndex);
    annotation.findAnnotation(PointsAnnotation.class).setModificationDate(modificationData);

    final int creationDataIndex = cursor.getColumnIndex("creation_date");
    final long creationDate = cursor.getLong(creationDataIndex);
    annotation.findAnnotation(PointsAnnotation.class).setCreationDate(creationDate);


    final int deletedColumn = cursor.getColumnIndex("deleted");
    // Only a stored value of exactly 1 means deleted; 0 or any other value reads as false,
    // matching the 1 or 0 written by toContentValues.
    final boolean deleted = cursor.getInt(deletedColumn) == 1;
    annotation.isDeleted(deleted);

    annotation.setPath(cursor.getString(cursor.getColumnIndex("path")));
    annotation.setMetadata(cursor.getString(cursor.getColumnIndex("metadata")));
    annotation.setTitle(cursor.getString(cursor.getColumnIndex("title")));
    annotation.setNote(cursor.getString(cursor.getColumnIndex("note")));
    annotation.setText(cursor.getString(cursor.getColumnIndex("text")));
    annotation.setLocationType(cursor.getString(cursor.getColumnIndex("location_type")));
    annotation.setLocationId(cursor.getString(cursor.getColumnIndex("location_id")));
    annotation.setReaderId(cursor.getString(cursor.getColumnIndex("readerId")));


    return annotation;
  }

  public MarkupAnnotation2 createEmpty() {
    return null;
  }

  public ContentValues toContentValues(MarkupAnnotation2 annotation) {
    ContentValues values = new ContentValues();
    final PointF[] annotationPoints = annotation.getSelectionPoints();

    // Exactly two selection points are required: index 0 becomes start_x and start_y, index 1
    // becomes end_x and end_y, the same order in which fromCursor rebuilds the PointsAnnotation.
    // The exception is thrown before any value is put.
    if (annotationPoints == null || annotationPoints.length != 2) {
      throw new IllegalStateException("Annotation can't be saved without ratios");
    }
    // getOrCreateId may generate a UUID and store it on the annotation, so the saved row and the
    // in-memory object keep the same id.
    values.put("id", getOrCreateId(annotation));
    values.put("user_id", annotation.getUserId());
    values.put("ref_id", annotation.getIssueId());
    values.put("start_x", annotationPoints[0].x);
    values.put("start_y", annotationPoints[0].y);
    values.put("end_x", annotationPoints[1].x);
    values.put("end_y", annotationPoints[1].y);
    values.put("creation_date", annotation.getCreationDate());
    values.put("modification_date", annotation.getModificationDate());
    values.put("pdf_path", annotation.getTextRange().getPdfPath());
    values.put("deleted", annotation.isDeleted() ? 1 : 0);

    values.put("path", annotation.getPath());
    values.put("location_type", annotation.getLocationType());
    values.put("location_id", annotation.getLocationId());
    values.put("location_id", annotation.getLocationId());
    values.put("title", annotation.getTitle());
    values.put("note", annotation.getNote());
    values.put("metadata", annotation.getMetadata());

    final MarkupAnnotation2 barePointAnnotation = annotation.findAnnotation(PointsAnnotation.class);
    // When no inner PointsAnnotation is found, findAnnotation's result fails this check and the
    // text column is left out.
    if(barePointAnnotation instanceof PointsAnnotation) {
      final PointsAnnotation textAnnotation = (PointsAnnotation) barePointAnnotation;
      final String text = textAnnotation.getText();
      // Stores at most the first 250 characters, so a 300-character text is cut to 250 and a
      // 40-character text is stored whole.
      values.put("text", text.substring(0, Math.min(250, text.length())));
    }

    values.put("color", annotation.getColor());
    // The stored type value is what fromCursor compares against UNDERLINE, CROSS_OUT and HIGHLIGHT
    // to pick the wrapper.
    values.put("selection_mode", annotation.getType().getValue());


    return values;
  }

  /**
   * Returns null when the annotation is null or has no inner PointsAnnotation. Otherwise it
   * returns the existing id, or, if that id is null or empty, creates a UUID and stores it first,
   * so repeated calls give the same value.
   */
  public String getOrCreateId(MarkupAnnotation2 annotation) {
    String id = null;
    if(annotation != null && annotation.findAnnotation(PointsAnnotation.class) != null) {
      id = annotation.findAnnotation(PointsAnnotation.class).getId();
      if (TextUtils.isEmpty(id)) {
        id = UUID.randomUUID().toString();
        annotation.findAnnotation(PointsAnnotation.class).setId(id);
      }
    }
    return id;
  }

  public String buildInternalId(MarkupAnnotation2 annotation) {
    // Joins the id, issue id and user id with '#', for example "a1#issue5#user9". String
    // concatenation turns a null issue or user id into the text "null".
    return getOrCreateId(annotation) + "#" +  annotation.getIssueId() + "#" + annotation.getUserId();
  }

}
