package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.Location2;

/**
 * The stored fields of an annotation: who made it on which issue, where it lies in the issue
 * (its location type and text, and the path of its page), its title and metadata, its dates and
 * whether it has been deleted.
 */
public interface IAnnotationEntity {

    String getId();

    void setId(String id);

    String getIssueId();

    void setIssueId(String issueId);

    String getUserId();

    void setUserId(String userId);

    String getReaderId();

    void setReaderId(String readerId);

    String getPath();

    void setPath(String path);

    String getLocationType();

    void setLocationType(String locationType);

    String getLocationId();

    void setLocationId(String locationId);

    /**
     * @return the location made from the location type and text.
     */
    Location2 getLocation();

    String getTitle();

    void setTitle(String title);

    String getMetadata();

    void setMetadata(String metadata);

    Long getCreationDate();

    void setCreationDate(Long creationDate);

    Long getModificationDate();

    void setModificationDate(Long modificationDate);

    boolean isDeleted();

    /**
     * Marks the annotation deleted or not.
     */
    void isDeleted(boolean deleted);
}
