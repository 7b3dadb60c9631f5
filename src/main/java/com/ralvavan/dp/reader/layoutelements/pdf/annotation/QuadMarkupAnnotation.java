/*
 * Abstract base for markup annotations that also carry quad point and bounds arrays, held in
 * atomic references that start null.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.layoutelements.pdf.model.AnnotationPaint;
import com.ralvavan.dp.reader.layoutelements.pdf.model.PageView;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

import java.util.concurrent.atomic.AtomicReference;

public abstract class QuadMarkupAnnotation extends MarkupAnnotation {

	protected AtomicReference<float[]> quadPoints = new AtomicReference<float[]>(null);
	protected AtomicReference<float[]> boundsCache = new AtomicReference<float[]>(null);

	public QuadMarkupAnnotation(MarkupAnnotation2 delegate, PageView helper, AnnotationPaint model, AnnotationTypeEnum type) {
		// Passes the concrete subclass's type through unchanged to the markup base.
		super(delegate, helper, model, type);
	}

}
