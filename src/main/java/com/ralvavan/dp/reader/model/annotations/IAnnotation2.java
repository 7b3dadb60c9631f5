package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.Location2;

/**
 * Interface to be implemented by Annotation Items (bookmarks, notes,...)
 */
public interface IAnnotation2 {

    /**
     * Returns the Annotation identifier
     */
    String getId();

    /**
     * The id should stay unique among annotations, since lookups and replacement are done by id.
     */
    void setId(String id);

    /**
     * Returns the identifier of the Annotation item's location
     */
    String getLocationId();

    void setLocationId(String id);

    /**
     * Returns the type of the Annotation Location
     */
    String getLocationType();

    void setLocationType(String locationType);

    /**
     * Returns the identifier of the reader the Annotation belongs to
     */
    String getReaderId();

    void setReaderId(String readerId);

    /**
     * Returns the Annotation title
     */
    String getTitle();

    void setTitle(String title);

    /**
     * Returns the Annotation metadata
     */
    String getMetadata();

    void setMetadata(String metadata);


    /**
     * Returns the Location for this Annotation
     */
    Location2 getLocation();

    /**
     * Returns the annotation Path(reference key for this annotation)
     */
    String getPath();

    /**
     * Sets the reference key that path lookups match against.
     */
    void setPath(String path);

    /**
     * Returns the user creating the Annotation
     */
    String getUserId();

    void setUserId(String userId);

    /**
     * Returns the Annotation publication identifier
     */
    String getIssueId();

    void setIssueId(String issueId);

    /**
     * Returns the time this Annotation was created
     */
    Long getCreationDate();

    void setCreationDate(Long creationDate);

    /**
     * Returns the last time this Annotation was modified
     */
    Long getModificationDate();

    /**
     * Replacing this value changes what is persisted as the last change time.
     */
    void setModificationDate(Long modificationDate);

    /**
     * Specifies whether this Annotation is deleted(flagged as deleted)
     */
    void isDeleted(boolean deleted);

    boolean isDeleted();

}
