/*
 * Markup annotation fixed to the HIGHLIGHT type.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.RectF;

import com.ralvavan.dp.reader.layoutelements.pdf.model.AnnotationPaint;
import com.ralvavan.dp.reader.layoutelements.pdf.model.PageView;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.concurrent.atomic.AtomicReference;

public class HighlightAnnotation extends MarkupAnnotation {

	private AtomicReference<RectF[]> rects = new AtomicReference<RectF[]>(null);
	private AtomicReference<RectF[]> cachedRects = new AtomicReference<RectF[]>(null);

	public HighlightAnnotation(MarkupAnnotation2 delegate, PageView helper, AnnotationPaint model) {
		// The type goes to the superclass, which also writes it onto the delegate when one is
		// given; both rectangle references start empty.
		super(delegate, helper, model, AnnotationTypeEnum.HIGHLIGHT);
	}

}
