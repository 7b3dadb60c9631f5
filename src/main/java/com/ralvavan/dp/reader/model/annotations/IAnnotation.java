/*
 * Contract for an annotation entity that adds type, colour, selection points, text and note to
 * IAnnotationEntity; equals is redeclared so implementations define equality, as AnnotationImpl
 * does by id.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.graphics.PointF;

public interface IAnnotation extends IAnnotationEntity {

    @Override
    boolean equals(Object o);
    void setType(AnnotationTypeEnum type);
    AnnotationTypeEnum getType();

    void setColor(int color);
    int getColor();

    void setSelectionPoints(PointF[] selectionPoints);
    PointF[] getSelectionPoints();

    void setText(String text);
    String getText();

    void setNote(String note);
    String getNote();
}
