package com.ralvavan.dp.reader.layoutelements.pdf.data;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.MarkupAnnotation2;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;

/**
 * Wraps an AnnotationManager held in the package-visible store field.
 */
public class AnnotationStore {
  /**
   * The store.
   */
  AnnotationManager store;

  /**
   * Hands the annotation over to the store.
   *
   * @param annotation The annotation to pass on
   * @return always true
   */
  public boolean save(MarkupAnnotation2 annotation) {
    store.removeAnnotation(annotation);

    return true;
  }
}
