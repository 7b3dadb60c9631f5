/*
 * Mutable annotation model that stores identity (id, user, issue), content (title, text, note,
 * metadata), dates, colour, type, selection points and raw location fields. getLocation builds a
 * Location2 from those raw fields the first time they are usable and caches it, so later field
 * changes do not alter it. Equality and hashing are based on the id.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.Location2;

/**
 * Cette classe décrit une annotation
 */
public class AnnotationImpl implements IAnnotation {

    // The id of the annotation
    protected String id;

    // The id of the user
    protected String userId;

    protected String issueId;

    protected String metadata;

    // Whether the annotation is deleted
    protected boolean deleted;

    // The title of the annotation
    protected String title;

    // A note can be added to an annotation
    protected String note;

    // The text of the annotation
    protected String text;

    // The path of the annotation
    protected String path;

    // Creation and last modification dates
    protected Long modificationDate;
    /**
     * Dates are boxed Long values, so they stay null until they are set.
     */
    protected Long creationDate;

    /**
     * Raw location parts; getLocation uses them only when all three are non-empty.
     */
    private String locationType;
    private String locationId;
    private String readerId;

    /**
     * Cache filled by the first getLocation call that finds usable fields; setting locationType,
     * locationId, readerId or path afterwards does not reset it.
     */
    private Location2 location;
    private int color;

    // The selection points of the annotation
    protected PointF[] selectionPoints = new PointF[]{new PointF(), new PointF()};

    // The type of the annotation
    protected AnnotationTypeEnum type;

    /**
     * Leaves the type null until setType is called.
     */
    public AnnotationImpl() {
    }

    public AnnotationImpl(AnnotationTypeEnum type) {
        this.type = type;
    }

    @Override
    public AnnotationTypeEnum getType() {
        return type;
    }

    @Override
    public void setType(AnnotationTypeEnum type) {
        this.type = type;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public PointF[] getSelectionPoints() {
        return selectionPoints;
    }

    /**
     * Stores the given array itself rather than a copy; until then the field holds two PointF
     * instances at the origin.
     */
    @Override
    public void setSelectionPoints(PointF[] selectionPoints) {
        this.selectionPoints = selectionPoints;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * The three raw fields take priority: when locationId, locationType and readerId are all
     * non-empty, the location is built by parse from the type string, then locationId becomes its
     * location text and readerId its text. Otherwise a non-empty path gives a location made by
     * fromType(0) with the path as its location text. If neither case holds, null is returned and
     * the next call tries again.
     */
    @Override
    public Location2 getLocation() {
        if (location == null) {
            if (!TextUtils.isEmpty(locationId) && !TextUtils.isEmpty(locationType) && !TextUtils.isEmpty(readerId)) {
                location = Location2.parse(locationType);
                location.setLocationText(locationId);
                location.setText(readerId);
            } else if (!TextUtils.isEmpty(path)) {
                location = Location2.fromType(0);
                location.setLocationText(path);
            }
        }
        return location;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Setter for the deleted flag, despite its name.
     */
    @Override
    public void isDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    @Override
    public String getMetadata() {
        return metadata;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getIssueId() {
        return issueId;
    }

    @Override
    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public Long getCreationDate() {
        return creationDate;
    }

    @Override
    public void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public Long getModificationDate() {
        return modificationDate;
    }

    @Override
    public void setModificationDate(Long modificationDate) {
        this.modificationDate = modificationDate;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public String getLocationType() {
        return locationType;
    }

    @Override
    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    @Override
    public String getLocationId() {
        return locationId;
    }

    @Override
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    @Override
    public String getReaderId() {
        return readerId;
    }

    @Override
    public void setReaderId(String readerId) {
        this.readerId = readerId;
    }

    /**
     * Identity comes first; otherwise any IAnnotation with the same id counts as equal, even one
     * of another class. getId() is called on this object, so comparing against a different
     * IAnnotation requires this id to be non-null, while a null id on the other side gives false.
     */
    @Override
    public boolean equals(Object o) {
        boolean res = super.equals(o);
        if (!res) {
            if (o instanceof IAnnotation) {
                IAnnotation annotationToCompare = (IAnnotation) o;
                return (getId().equals(annotationToCompare.getId()));
            }
        }
        return res;
    }

    /**
     * Uses only the id, consistent with equals, so equal annotations hash alike; a null id hashes
     * to 0.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
