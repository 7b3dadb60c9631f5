/*
 * A paragraph element whose clone just narrows the copied object to ShapeLayoutElement.
 */
package com.ralvavan.dp.reader.model.layoutelements;

public class ShapeLayoutElement extends ParagraphLayoutElement {
	@Override
	public Object clone() {
		ShapeLayoutElement descr = (ShapeLayoutElement)super.clone();
		
		return descr;
	}

}
