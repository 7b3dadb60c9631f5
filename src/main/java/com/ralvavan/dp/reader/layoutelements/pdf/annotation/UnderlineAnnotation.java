package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.layoutelements.pdf.model.AnnotationPaint;
import com.ralvavan.dp.reader.layoutelements.pdf.model.PageView;

/**
 * An underline on the bottom border of the selection
 *
 */
public class UnderlineAnnotation extends QuadMarkupAnnotation {

    /**
     * Instantiate a new instance
     *
     * @param originalAnnotation the original version of this annotation
     * @param pageView the page view
     * @param underline the Style to draw the underline with
     */
    public UnderlineAnnotation(MarkupAnnotation2 originalAnnotation, PageView pageView, AnnotationPaint underline) {
        // Fixes the type to UNDERLINE. The caller picks the paint; SelectionController passes
        // AnnotationStyles.getUnderlineStyle(), a red two-pixel stroke.
        super(originalAnnotation, pageView, underline, AnnotationTypeEnum.UNDERLINE);
    }
}
