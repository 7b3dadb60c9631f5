/*
 * Wraps an optional inner annotation of type T and adds a paint model and an annotation type on
 * top, forming one link of a chain. Many getters read from the delegate when one exists and fall
 * back to local fields or fixed defaults otherwise. Many setters write to both the delegate and
 * the local field. Type and colour are kept on this link, with the colour stored in the paint
 * model's Paint. findAnnotation walks the chain to look up a link by class, and equality and
 * hashing rest on the id, which also comes from the delegate when there is one.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.model.AnnotationPaint;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.Location2;

public abstract class AbstractPdfAnnotation<T extends PdfAnnotation> implements PdfAnnotation {

	/**
	 * Inner annotation that receives most forwarded calls; it may be null, in which case the local
	 * fields below answer instead.
	 */
	protected T delegate;
	protected AnnotationTypeEnum type;
	/**
	 * Id returned by getId only when there is no delegate; setId keeps it in step in both cases.
	 */
	protected String fallbackId;
	protected boolean initialized;
	protected long modificationDate;
	protected long creationDate = System.currentTimeMillis();
	private boolean deleted;
	private String path;
	private String metadata;
	private String locationType;
	private String locationId;
	private String readerId;
	/**
	 * Location built lazily by getLocation when there is no delegate; setPath clears it when the
	 * path changes.
	 */
	protected Location2 cachedLocation;

	protected AnnotationPaint model;

	protected String issueId;
	protected String userId;

	/**
	 * Gives the delegate the same type as this wrapper so both links report it; the delegate may
	 * be null.
	 */
	public AbstractPdfAnnotation(T delegate, AnnotationPaint model, AnnotationTypeEnum type) {
		this.delegate = delegate;
		if (this.delegate != null) {
			this.delegate.setType(type);
		}
		this.type = type;
		this.model = model;
		this.initialized = false;
	}

	@Override
	public String getUserId() {
		return delegate != null ? delegate.getUserId() : userId;
	}

	@Override
	public void setUserId(String userId) {
		if (delegate != null) {
			delegate.setUserId(userId);
		}

		this.userId = userId;
	}

	@Override
	public String getIssueId() {
		return delegate != null ? delegate.getIssueId() : issueId;
	}

	@Override
	public void setIssueId(String issueId) {
		if (delegate != null) {
			delegate.setIssueId(issueId);
		}

		this.issueId = issueId;
	}

	@Override
	public boolean isOfType(Class type) {
		// Checks this link first, then asks the delegate, so the delegate must be non-null
		// whenever this link does not match.
		return type.isInstance(this) ? true : delegate.isOfType(type);
	}

	public AnnotationPaint getModel() {
		return model;
	}

	@Override
	public final String getId() {
		// Final so every subclass reports the delegate's id; fallbackId is used only when there is
		// no delegate.
		return delegate != null ? delegate.getId() : fallbackId;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <A extends PdfAnnotation> A findAnnotation(Class<A> type) {
		// Returns this link if it is an instance of the class, otherwise the delegate's first
		// match, otherwise null. For example, a MarkupAnnotation wrapping a PointsAnnotation
		// returns itself for MarkupAnnotation.class and the delegate for PointsAnnotation.class.
		return type.isInstance(this) ? (A) this : delegate != null ? delegate.findAnnotation(type) : null;
	}

	@Override
	public void setId(String id) {
		if (delegate != null) {
			delegate.setId(id);
		}

		this.fallbackId = id;
	}

	@Override
	public PointF[] getSelectionPoints() {
		return delegate != null ? delegate.getSelectionPoints() : null;
	}

	@Override
	public void setModificationDate(Long date) {
		if (delegate != null) {
			delegate.setModificationDate(date);
		}

		modificationDate = date;
	}

	@Override
	public void setCreationDate(Long date) {
		if (delegate != null) {
			delegate.setCreationDate(date);
		}

		creationDate = date;
	}

	@Override
	public Long getModificationDate() {
		// Without a delegate this reports -1 rather than the local modificationDate;
		// getCreationDate behaves the same way.
		return delegate != null ? delegate.getModificationDate() : Long.valueOf(-1L);
	}

	@Override
	public Long getCreationDate() {
		return delegate != null ? delegate.getCreationDate() : Long.valueOf(-1L);
	}

	@Override
	public boolean isDeleted() {
		// Without a delegate this reports false.
		return delegate != null ? delegate.isDeleted() : false;
	}

	@Override
	public void isDeleted(boolean deleted) {
		if (delegate != null) {
			delegate.isDeleted(deleted);
		}

		this.deleted = deleted;
	}

	@Override
	public String getPath() {
		return delegate != null ? delegate.getPath() : path;
	}

	@Override
	public void setPath(String path) {
		// With a delegate the path is forwarded and the cache is left as it is, because
		// getLocation then asks the delegate. Without one, a first or different path clears the
		// cached location so that getLocation rebuilds it.
		if (delegate != null) {
			delegate.setPath(path);
		} else if (this.path == null || !this.path.equals(path)) {
			cachedLocation = null;
		}
		this.path = path;
	}

	@Override
	public String getMetadata() {
		return delegate != null ? delegate.getMetadata() : metadata;
	}

	@Override
	public void setMetadata(String metadata) {
		if (delegate != null) {
			delegate.setMetadata(metadata);
		}

		this.metadata = metadata;
	}

	@Override
	public boolean equals(Object o) {
		// Equal when o is the same instance, or when o is any IAnnotation with the same non-empty
		// id; an annotation with no id equals only itself.
		boolean isEquals = super.equals(o);
		if (!isEquals && o instanceof IAnnotation && !TextUtils.isEmpty(getId())) {
			isEquals = getId().equals(((IAnnotation) o).getId());
		}
		return isEquals;
	}

	@Override
	public int hashCode() {
		// Based on the id, matching equals; without an id only the same instance is equal.
		return TextUtils.isEmpty(getId()) ? super.hashCode() : getId().hashCode();
	}

	@Override
	public void setType(AnnotationTypeEnum type) {
		this.type = type;
	}

	@Override
	public AnnotationTypeEnum getType() {
		return type;
	}

	@Override
	public int getColor() {
		// Needs a non-null paint model; the colour lives in its Paint, not in the delegate.
		return getModel().getPaint().getColor();
	}

	@Override
	public void setColor(int color) {
		getModel().getPaint().setColor(color);
	}

	/**
	 * Without a delegate the location is built once and cached. If locationType, locationId and
	 * readerId are all non-empty, the result is a parsed location. Otherwise a non-empty path
	 * gives a type-0 location. Otherwise null is returned and nothing is cached.
	 */
	@Override
	public Location2 getLocation() {
		if (delegate != null) {
			return delegate.getLocation();
		} else if (cachedLocation == null) {
			// Changing locationType, locationId or readerId does not clear the cached location;
			// only setPath does.
			if (!TextUtils.isEmpty(locationId) && !TextUtils.isEmpty(locationType) && !TextUtils.isEmpty(readerId)) {
				cachedLocation = Location2.parse(locationType);
				cachedLocation.setLocationText(locationId);
				cachedLocation.setText(readerId);
			} else if (!TextUtils.isEmpty(path)) {
				cachedLocation = Location2.fromType(0);
				cachedLocation.setLocationText(path);
			}
		}
		return cachedLocation;
	}

	@Override
	public void setNote(String note) {
		// Without a delegate the note is dropped and getNote returns null; title, text and
		// selection points behave the same way.
		if (delegate != null) {
			delegate.setNote(note);
		}
	}

	@Override
	public String getNote() {
		return delegate != null ? delegate.getNote() : null;
	}

	@Override
	public void setTitle(String title) {
		if (delegate != null) {
			delegate.setTitle(title);
		}
	}

	@Override
	public String getTitle() {
		return delegate != null ? delegate.getTitle() : null;
	}

	@Override
	public String getText() {
		return delegate != null ? delegate.getText() : null;
	}

	@Override
	public void setSelectionPoints(PointF[] points) {
		if (delegate != null) {
			delegate.setSelectionPoints(points);
		}
	}

	@Override
	public void setText(String text) {
		if (delegate != null) {
			delegate.setText(text);
		}
	}

	@Override
	public String getLocationType() {
		// Location type, location id and reader id are kept only on this link and are never
		// forwarded to the delegate.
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
}
