/*
 * Defines the named value extractors the annotation manager uses to index and query IAnnotation
 * objects, each an anonymous subclass whose a(IAnnotation) reads one value from an annotation. Id,
 * issue, type, path, location, deleted flag and title are read straight from the annotation.
 * Article, spread and page numbers come from the annotation's location and fall back to 0 whenever
 * that location is null or not a PagePositionLocation, so annotations without a page position
 * share the value 0.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

public abstract class AnnotationColumns {
    /**
     * The name given to each constructor, here "annotationId", differs from the field name.
     * Bookmark ids have the form "BOOKMARK#" plus the location text, so the manager finds
     * bookmarks through this extractor.
     */
    public static final com.googlecode.cqengine.a.a_2<IAnnotation, String> idAttribute = new com.googlecode.cqengine.a.b_2<IAnnotation, String>(
    "annotationId") {
        @Override
        public String a(IAnnotation object) {
            return object.getId();
        }
    };

    public static final com.googlecode.cqengine.a.a_2<IAnnotation, String> issueIdAttribute = new com.googlecode.cqengine.a.b_2<IAnnotation, String>(
    "annotationIssueId") {
        @Override
        public String a(IAnnotation object) {
            return object.getIssueId();
        }
    };

    public static final com.googlecode.cqengine.a.a_2<IAnnotation, Integer> typeAttribute = new com.googlecode.cqengine.a.b_2<IAnnotation, Integer>(
    "annotationType") {
        @Override
        public Integer a(IAnnotation object) {
            // Returns the type's integer value, the same number the manager compares with
            // AnnotationTypeEnum.BOOKMARK.getValue().
            return object.getType().getValue();
        }
    };

    public static final com.googlecode.cqengine.a.a_2<IAnnotation, String> pathAttribute = new com.googlecode.cqengine.a.b_2<IAnnotation, String>(
    "annotationReference") {
        @Override
        public String a(IAnnotation object) {
            // Path is set to the location text when bookmarks and notes are created, so this is
            // the per-location key used by getAnnotations(location).
            return object.getPath();
        }
    };

    public static final com.googlecode.cqengine.a.a_2<IAnnotation, Location2> locationAttribute =
            new com.googlecode.cqengine.a.b_2<IAnnotation, Location2>(
    "annotationLocation") {
                @Override
                public Location2 a(IAnnotation object) {
                    // Returns the Location2 object itself, which the manager pairs with a caller's
                    // Location2 in getTitledBookmarks.
                    return object.getLocation();
                }
            };

    public static final com.googlecode.cqengine.a.a_2<IAnnotation, Integer> articleAttribute =
            new com.googlecode.cqengine.a.b_2<IAnnotation, Integer>(
            "articleLocation") {
                @Override
                public Integer a(IAnnotation object) {
                    Location2 locationObj = object.getLocation();
                    // A null or non-page location yields 0. For example, a PagePositionLocation
                    // with section 4 yields 4.
                    return (locationObj != null && (locationObj instanceof PagePositionLocation) ?
                            ((PagePositionLocation) locationObj).getNumSection()
                            : 0);
                }
            };

    public static final com.googlecode.cqengine.a.a_2<IAnnotation, Integer> spreadAttribute =
            new com.googlecode.cqengine.a.b_2<IAnnotation, Integer>(
            "spreadLocation") {
                @Override
                public Integer a(IAnnotation object) {
                    Location2 locationObj = object.getLocation();
                    // Uses the same fallback to 0 as the article extractor, but returns the spread
                    // number.
                    return (locationObj != null && (locationObj instanceof PagePositionLocation) ?
                            ((PagePositionLocation) locationObj).getNumSpread()
                            : 0);
                }
            };

    public static final com.googlecode.cqengine.a.a_2<IAnnotation, Integer> pageAttribute =
            new com.googlecode.cqengine.a.b_2<IAnnotation, Integer>(
            "pageLocation") {
                @Override
                public Integer a(IAnnotation object) {
                    Location2 locationObj = object.getLocation();
                    // Uses the same fallback to 0, but returns the page number.
                    return (locationObj != null && (locationObj instanceof PagePositionLocation) ?
                            ((PagePositionLocation) locationObj).getNumPage()
                            : 0);
                }
            };

    public static final com.googlecode.cqengine.a.a_2<IAnnotation, Boolean> deletedAttribute =
            new com.googlecode.cqengine.a.b_2<IAnnotation, Boolean>(
    "annotationDeleted") {
                @Override
                public Boolean a(IAnnotation object) {
                    return object.isDeleted();
                }
            };

    public static final com.googlecode.cqengine.a.a_2<IAnnotation, String> titleAttribute =
            new com.googlecode.cqengine.a.b_2<IAnnotation, String>(
            "annotationTitle") {
                @Override
                public String a(IAnnotation object) {
                    return object.getTitle();
                }
            };

}
