/*
 * Supplies three repositories, of which AnnotationManager uses the annotation and reference-cache
 * ones.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.utils.dao.IRepository;

public interface RepositoryProvider {
    IRepository<IAnnotation> getAnnotationRepository();

    IRepository<IApplicationCaches> getApplicationCachesRepository();

    IRepository<IReferenceCaches> getReferenceCachesRepository();
}
