package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

/**
 * Interface for PDF annotations.
 * 
 * Annotations implementation can
 * be chained, in which case a specialized type of annotation retrieval can be
 * operated using the {@link PdfAnnotation#findAnnotation(Class)} and
 * {@link PdfAnnotation#isOfType(Class)} methods.
 * 
 * 
 */
public interface PdfAnnotation extends IAnnotation {

	/**
	 * Test whether the annotation is of a specific type.
	 * <p>
	 * It is to be noted that some annotations can be composite (chained), so
	 * the test has to be made for each link of the chain.
	 * 
	 * @param type
	 *            the type of the test
	 * @return <code>true</code> iff this entity matches the specified
	 *         class; <code>false</code> otherwise
	 * @see MarkupAnnotation
	 */
	public boolean isOfType(Class type);

	/**
	 * Retrieve the first annotation of the chain that matches a particular
	 * type.
	 * 
	 * @param type
	 *            the type the annotation is expected to "honor"
	 * @return the first matching annotation, or <code>null</code> if none.
	 * @see MarkupAnnotation
	 */
	public <T extends PdfAnnotation> T findAnnotation(Class<T> type);

	/**
	 * getId, getPath, setId and setPath are redeclared from IAnnotation. In AbstractPdfAnnotation,
	 * the id and path come from the delegate link whenever one exists.
	 */
	@Override
	public String getId();

	@Override
	public String getPath();

	@Override
	public void setId(String uuid);

	@Override
	public void setPath(String path);

}
