/*
 * Strike-out markup built on the quad-markup base.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.layoutelements.pdf.model.AnnotationPaint;
import com.ralvavan.dp.reader.layoutelements.pdf.model.PageView;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

public class StrikeOutAnnotation extends QuadMarkupAnnotation {

	public StrikeOutAnnotation(MarkupAnnotation2 delegate, PageView helper, AnnotationPaint model) {
		// Reports its type as CROSS_OUT, and the base also writes that type onto the delegate.
		super(delegate, helper, model, AnnotationTypeEnum.CROSS_OUT);
	}

}
