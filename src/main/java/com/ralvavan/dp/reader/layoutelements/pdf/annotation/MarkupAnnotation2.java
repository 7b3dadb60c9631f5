/*
 * Declares a PDF annotation contract that adds copying, a text selection and a text range to the
 * note, title, selection point and text accessors it redeclares from PdfAnnotation.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;

import com.ralvavan.dp.reader.layoutelements.pdf.model.TextRange;
import com.ralvavan.dp.reader.layoutelements.pdf.model.TextSelection;

public interface MarkupAnnotation2 extends PdfAnnotation {
    /**
     * Selection code passes the copy into a new underline, strike-out or highlight annotation, and
     * into the annotation store.
     */
    MarkupAnnotation2 copy();

    @Override
    String getNote();

    @Override
    void setNote(String note);

    @Override
    void setTitle(String title);

    @Override
    String getTitle();

    @Override
    PointF[] getSelectionPoints();

    TextSelection getSelection();

    @Override
    void setText(String text);

    TextRange getTextRange();
}
