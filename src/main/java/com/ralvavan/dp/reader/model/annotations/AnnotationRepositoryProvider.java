/*
 * Supplies the three repositories (application caches, reference caches and annotations), all
 * backed by one AnnotationsDatabaseHelper. Each getter creates its TableRepository variant with
 * its own mapper on the first call and then keeps returning that same instance, so all callers of
 * one provider share one repository of each kind.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.annotations.database.AnnotationMapper;
import com.ralvavan.dp.reader.model.annotations.database.AnnotationsDatabaseHelper;
import com.ralvavan.dp.reader.model.annotations.database.ApplicationCachesMapper;
import com.ralvavan.dp.reader.model.annotations.database.ReferenceCachesSqlMapper;
import com.ralvavan.dp.reader.model.annotations.database.TableRepository;
import com.ralvavan.utils.dao.IRepository;

public class AnnotationRepositoryProvider implements RepositoryProvider{

    /**
     * Shared by all three repositories and passed as-is to each one when it is created.
     */
    private AnnotationsDatabaseHelper annotationsSource;
    private IRepository<IApplicationCaches> applicationCachesRepository;
    private IRepository<IReferenceCaches> referenceCachesRepository;
    private IRepository<IAnnotation> annotationRepository;

    public AnnotationRepositoryProvider(AnnotationsDatabaseHelper annotationsSource) {
        this.annotationsSource = annotationsSource;
    }

    @Override
    public IRepository<IApplicationCaches> getApplicationCachesRepository() {
        // The repository and its mapper are built only when first requested, and the null check
        // makes later calls return that same instance.
        if (applicationCachesRepository == null) {
            applicationCachesRepository = new TableRepository.ApplicationCachesRepository(annotationsSource, new ApplicationCachesMapper());
        }
        return applicationCachesRepository;
    }

    @Override
    public IRepository<IReferenceCaches> getReferenceCachesRepository() {
        if (referenceCachesRepository == null) {
            referenceCachesRepository = new TableRepository.ReferenceCachesRepository(annotationsSource, new ReferenceCachesSqlMapper());
        }
        return referenceCachesRepository;
    }

    @Override
    public IRepository<IAnnotation> getAnnotationRepository() {
        if (annotationRepository == null) {
            annotationRepository = new TableRepository.AnnotationRepository(annotationsSource, new AnnotationMapper());
        }
        return annotationRepository;
    }

}
