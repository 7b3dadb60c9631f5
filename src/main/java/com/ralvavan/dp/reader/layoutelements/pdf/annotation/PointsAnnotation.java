/*
 * Stores an annotation as two selection points, kept as page-size ratios in a vertically flipped
 * form. It turns them into screen points and a text selection through a PageView helper and a
 * TextRange, whose start and end indices act as horizontal and vertical scale factors.
 * getScreenPoints carries points toward screen coordinates, and updateSelectionPoints goes the
 * other way, turning the centres of a selection's rectangles into stored ratios. Identity rests on
 * a random UUID set in init, and the location is derived lazily from the path.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.model.PageView;
import com.ralvavan.dp.reader.layoutelements.pdf.model.TextRange;
import com.ralvavan.dp.reader.layoutelements.pdf.model.TextSelection;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.Location2;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Annotation defined by a pair of selection points.
 * 
 */
public class PointsAnnotation implements MarkupAnnotation2 {

	/**
	 * Random id from init; setId replaces it, and equals and hashCode use it.
	 */
	private String uuid;
	/**
	 * Set false in init; canComputeShape accepts it as an alternative to running off the main
	 * thread.
	 */
	private boolean ready;
	private TextSelection shape;
	private AtomicReference<RectF[]> pageRects;
	private AtomicReference<RectF[]> cachedRects;
	private PageView helper;
	/**
	 * points holds the stored, flipped ratio pair; screenPoints holds the same pair flipped back,
	 * before scaling by the text range.
	 */
	private PointsHolder points;
	private PointsHolder screenPoints;
	/**
	 * Set only through init; while it is null, getScreenPoints returns null.
	 */
	private TextRange scale;
	protected Location2 location;
	private long modificationDate;
	private long creationDate = System.currentTimeMillis();
	private boolean deleted;
	private String path;
	private String metadata;
	private String title;
	private String note;
	private String text;
	private AnnotationTypeEnum type;
	private int color;
	private String locationType;
	private String locationId;
	private String readerId;
	private String userId;
	private String issueId;

	/**
	 * Fixed-size point array; setPoints quietly ignores null or wrongly sized input, leaving the
	 * previous points in place.
	 */
	private class PointsHolder {
		private int size;
		private PointF[] points;

		public PointsHolder(int size) {
			if (size <= 0) {
				throw new IllegalArgumentException("Size can't be null or negative");
			}
			this.size = size;
		}

		public void setPoints(PointF[] p) {
			if (p != null && p.length == size) {
				points = p;
			}
		}

		public PointF[] getPoints() {
			return points;
		}

		/**
		 * Returns a new array on each call, so callers can change the result without touching the
		 * stored points. For example, (0.5, 0.3) with ratios 800 and 1000 gives (400, 300).
		 */
		private PointF[] scaleBy(float ratioX, float ratioY) {
			PointF[] result;
			if (points == null) {
				result = null;
			} else {
				result = new PointF[size];

				for (int i = 0; i < points.length; ++i) {
					result[i] = new PointF();
					result[i].set(points[i].x * ratioX, points[i].y * ratioY);
				}
			}

			return result;
		}

		private PointF[] scaleWith(TextRange sr) {
			// The start index scales x and the end index scales y.
			return scaleBy(sr.getStartIndex(), sr.getEndIndex());
		}

		public PointF[] getScaledPoints(TextRange sr) {
			return sr == null ? null : scaleWith(sr);
		}
	}

	public PointsAnnotation(PointF a, PointF b) {
		// createShape runs before init sets scale, so getScreenPoints returns null there and the
		// shape starts as null.
		init(createShape(), null, null);
		// a and b are stored as given, and screenPoints gets them flipped; for example, a.y of 0.7
		// becomes 0.3.
		points.setPoints(new PointF[] { a, b });

		screenPoints.setPoints(new PointF[] { flipPoint(points.getPoints()[0], getOffset(true)), flipPoint(points.getPoints()[1], getOffset(true)) });
	}

	private void init(TextSelection shape, TextRange sr, PageView helper) {
		this.scale = sr;
		this.shape = shape;
		this.helper = helper;
		uuid = UUID.randomUUID().toString();
		ready = false;

		pageRects = new AtomicReference<RectF[]>(null);
		cachedRects = new AtomicReference<RectF[]>(null);

		points = new PointsHolder(2);
		screenPoints = new PointsHolder(2);
	}

	@Override
	public TextSelection getSelection() {
		return shape;
	}

	@Override
	public TextRange getTextRange() {
		return scale;
	}

	@Override
	public String getId() {
		return uuid;
	}

	@Override
	public String getUserId() {
		return this.userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String getIssueId() {
		return this.issueId;
	}

	@Override
	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}

	@Override
	public Long getCreationDate() {
		return creationDate;
	}

	@Override
	public void setCreationDate(Long date) {
		this.creationDate = date;
	}

	@Override
	public Long getModificationDate() {
		return modificationDate;
	}

	@Override
	public void setModificationDate(Long date) {
		this.modificationDate = date;
	}

	@Override
	public boolean isDeleted() {
		return deleted;
	}

	@Override
	public void isDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public Location2 getLocation() {
		// Built once from a non-empty path as a type-0 location; setPath clears it when the path
		// changes.
		if (location == null && !TextUtils.isEmpty(path)) {
			location = Location2.fromType(0);
			location.setLocationText(path);
		}
		return location;
	}

	@Override
	public void setPath(String path) {
		// An unchanged path keeps the cached location.
		if (this.path == null || !this.path.equals(path)) {
			this.path = path;
			location = null;
		}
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
	public MarkupAnnotation2 copy() {
		// Returns this same instance, not a new object.
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends PdfAnnotation> T findAnnotation(Class<T> type) {
		// Compares the exact class, so a subclass of PointsAnnotation does not match.
		return type == PointsAnnotation.class ? (T) this : null;
	}

	@Override
	public boolean isOfType(Class type) {
		return type == PointsAnnotation.class;
	}

	private TextSelection createShape() {

		TextSelection result = null;
		final PointF[] screenPoints = getScreenPoints();

		// Needs both screen points and a helper that accepts this range as selectable.
		if (screenPoints != null && screenPoints.length == 2 && canComputeShape()) {

			// The helper is given this annotation's range before the selection search.
			helper.setCurrentRange(scale);

			result = helper.findSelection(screenPoints[0], screenPoints[1]);

			helper.getCurrentRange();
		}
		return result;
	}

	private boolean canComputeShape() {
		// Off the main looper's thread the ready flag is not required; a helper and a selectable
		// range are always required.
		return (isReady() || !Looper.getMainLooper().equals(Looper.myLooper())) && helper != null && helper.isSelectable(scale);
	}

	@Override
	public void setId(String id) {
		uuid = id;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean hasValidShape() {
		return getSelection() != null && getSelection().isVisible();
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
		return this.color;
	}

	@Override
	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Fills screenPoints lazily, deriving points from the current shape when none are stored, then
	 * returns a scaled copy. For example, a stored point (0.5, 0.7) flips to (0.5, 0.3), and with
	 * start 800 and end 1000 it becomes (400, 300).
	 */
	public PointF[] getScreenPoints() {

		if (scale == null) {
			return null;
		}

		if (screenPoints.getPoints() == null) {
			// If updateSelectionPoints cannot derive points, null is returned and screenPoints
			// stays empty, so a later call tries again.
			if (points.getPoints() == null && !updateSelectionPoints()) {
				return null;
			}
			screenPoints.setPoints(new PointF[] { flipPoint(points.getPoints()[0], getOffset(true)), flipPoint(points.getPoints()[1], getOffset(true)) });
		}

		return screenPoints.getScaledPoints(scale);
	}

	@Override
	public void setSelectionPoints(PointF[] selectionPoints) {
		// Pairs of any other length are ignored; screenPoints is refreshed together with the
		// stored points.
		if (selectionPoints != null && selectionPoints.length == 2) {
			points.setPoints(selectionPoints);
			screenPoints.setPoints(new PointF[] { flipPoint(points.getPoints()[0], getOffset(true)), flipPoint(points.getPoints()[1], getOffset(true)) });
		}
	}

	/**
	 * Derives the stored points from the current shape. It takes the centres of the helper's
	 * rectangles for the shape's page index and for its rect count minus one, turns each into
	 * ratios of the range's start and end indices, then flips them. For example, a centre at y 300
	 * with end index 1000 gives 0.3, which is stored as 0.7.
	 */
	private boolean updateSelectionPoints() {
		if (hasValidShape() && canComputeShape()) {
			helper.setCurrentRange(scale);
			RectF firstRectPage = helper.getPageRect(shape.getPageIndex());
			RectF lastRectPage = helper.getPageRect(shape.getRectCount() - 1);
			helper.getCurrentRange();

			// A missing rectangle at either end means no points can be derived.
			if (firstRectPage == null || lastRectPage == null) {
				return false;
			}

			helper.setCurrentRange(scale);

			RectF firstRectView = helper.toPageRect(firstRectPage);
			RectF lastRectView = helper.toPageRect(lastRectPage);

			helper.getCurrentRange();

			if (firstRectView == null || lastRectView == null) {
				return false;
			}

			// Each centre is left plus half the width and top plus half the height; a non-positive
			// start or end index makes that coordinate 0.
			PointF a = GeometryUtils.toRatioPoint(scale.getStartIndex(), (firstRectView.left + (firstRectView.right - firstRectView.left) / 2), scale.getEndIndex(),
					firstRectView.top + (firstRectView.bottom - firstRectView.top) / 2);
			PointF b = GeometryUtils.toRatioPoint(scale.getStartIndex(), (lastRectView.left + (lastRectView.right - lastRectView.left) / 2), scale.getEndIndex(),
					lastRectView.top + (lastRectView.bottom - lastRectView.top) / 2);

			a = flipPoint(a, getOffset(true));
			b = flipPoint(b, getOffset(true));

			if (a == null || b == null) {
				return false;
			}

			points.setPoints(new PointF[] { a, b });

			return true;
		}

		return false;
	}

	private Point getOffset(boolean top) {
		// getOffset(true) gives an offset of 1, so flipPoint maps y to 1 - y; every call in this
		// class passes true.
		return top ? new Point(0, 1) : new Point(0, scale.getEndIndex());
	}

	private PointF flipPoint(PointF source, Point offset) {
		// Applying the flip twice restores y, which is how screenPoints undoes the flip stored in
		// points.
		return new PointF(source.x, (source.y - offset.y) * -1.0f);
	}

	@Override
	public PointF[] getSelectionPoints() {
		return points.getPoints();
	}

	@Override
	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public String getNote() {
		return note;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getText() {
		// Text from the computed selection comes first; the stored text is returned only when
		// there is no selection.
		return getSelection() != null ? getSelection().getText() : text;
	}

	@Override
	public void setText(String text) {
		this.text = text;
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

	@Override
	public boolean equals(Object o) {
		// Checks identity first, then accepts any IAnnotation with an equal id; uuid must be
		// non-null for the id comparison.
		boolean isEquals = super.equals(o);
		if (!isEquals) {
			if (o instanceof IAnnotation) {
				isEquals = getId().equals(((IAnnotation) o).getId());
			} else if (o instanceof PdfAnnotation) {
				isEquals = getId().equals(((PdfAnnotation) o).getId());
			}
		}
		return isEquals;
	}

	@Override
	public int hashCode() {
		// Based on the id, matching equals.
		return getId() == null ? 0 : getId().hashCode();
	}

}
