/*
 * Specialises the annotation chain for text markup. Selection, text range, copy and selection
 * points all come from the wrapped MarkupAnnotation2, while the base class handles ids, dates,
 * paint and location.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;

import com.ralvavan.dp.reader.layoutelements.pdf.model.AnnotationPaint;
import com.ralvavan.dp.reader.layoutelements.pdf.model.PageView;
import com.ralvavan.dp.reader.layoutelements.pdf.model.TextRange;
import com.ralvavan.dp.reader.layoutelements.pdf.model.TextSelection;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;

public class MarkupAnnotation extends AbstractPdfAnnotation<MarkupAnnotation2> implements MarkupAnnotation2 {

	protected PageView helper;

	public MarkupAnnotation(MarkupAnnotation2 delegate, PageView helper, AnnotationPaint model, AnnotationTypeEnum type) {
		super(delegate, model, type);
		this.helper = helper;

		this.model = model;

	}

	@Override
	public boolean isOfType(Class type) {
		// Matches this link or any class the delegate reports; the delegate must be non-null here.
		return type.isInstance(this) ? true : delegate.isOfType(type);
	}

	@Override
	public TextSelection getSelection() {
		// Selection, text range and copy all need a non-null delegate; copy returns the delegate's
		// copy, not a new wrapper.
		return delegate.getSelection();
	}

	@Override
	public TextRange getTextRange() {
		return delegate.getTextRange();
	}

	@Override
	public MarkupAnnotation2 copy() {
		return delegate.copy();
	}

	@Override
	public PointF[] getSelectionPoints() {
		return delegate != null ? delegate.getSelectionPoints() : null;
	}

}
