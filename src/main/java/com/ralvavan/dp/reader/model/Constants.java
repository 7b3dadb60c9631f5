/*
 * Groups the reader's geometry value types and its enums with static helpers that turn attribute
 * strings into numbers, booleans and colors. Size, Point2 and Rect are mutable double-precision
 * holders. Rect methods either return a new Rect or write into a Rect passed to them, and
 * Rect.clone copies origin and size so the copies can change independently. Each enum maps integer
 * or string codes to its constants, and each fromValue or fromName returns a fallback constant for
 * unlisted codes instead of throwing. The parse helpers catch bad input, log it and return a
 * default.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.w3c.dom.Node;

public class Constants {

	/**
	 * Width and height as doubles, Parcelable for Android bundles and Serializable for Java
	 * streams.
	 */
	public static class Size implements Parcelable, Serializable, Cloneable {

		public double width;
		public double height;

		@Override
		public Object clone() {
			// Delegates to copy; both fields are primitives, so the copy is fully independent.
			return copy();
		}

		public Size(double w, double h) {
			width = w;
			height = h;
		}

		@Override
		public String toString() {
			return "Size [width=" + width + ", height=" + height + "]";
		}

		public Size copy() {
			try {
				return (Size) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return null;
		}
		

		public boolean hasSameAspectRatio(final Size originalModelSize) {

			// Compares height-over-width ratios: 100x150 gives 1.5 and 200x290 gives 1.45, a
			// difference of 0.05, so they match. A zero width makes a ratio infinite or NaN, and
			// the test then returns false.
			final double h = this.height / this.width;
			final double oh = originalModelSize.height / originalModelSize.width;

			// We allow a little difference between the two ratios.
			final double eps = 0.1f;

			return Math.abs(h - oh) < eps;
		}

		/**
		 * Reads width and then height, the same order writeToParcel writes them; changing one
		 * order without the other swaps the values.
		 */
		private Size(Parcel in) {
			width = in.readDouble();
			height = in.readDouble();
		}

		/**
		 * Android's Parcelable mechanism looks up this public static CREATOR field by name to
		 * rebuild Size instances.
		 */
		public static final Parcelable.Creator<Size> CREATOR = new Parcelable
				.Creator<Size>() {
			public Size createFromParcel(Parcel in) {
				return new Size(in);
			}

			public Size[] newArray(int size) {
				return new Size[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeDouble(width);
			dest.writeDouble(height);
		}
	}

	public static class Point2 implements Serializable, Cloneable {

		public double x;
		public double y;

		public Point2() {
			this.x = 0;
			this.y = 0;
		}

		public Point2(double x, double y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public String toString() {
			return "Point [x=" + x + ", y=" + y + "]";
		}

		/**
		 * A shallow clone is enough because both coordinates are primitives.
		 */
		@Override
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	/**
	 * Axis-aligned rectangle stored as a top-left origin plus a size; right and bottom are derived
	 * as origin plus size, so y grows toward the bottom.
	 */
	public static class Rect implements Serializable, Cloneable {

		public Point2 origin;
		public Size size;

		public Rect() {
			origin = new Point2(0.f, 0.f);
			size = new Size(0.f, 0.f);
		}

		/**
		 * Keeps the given Point2 and Size objects themselves, so a later change through either
		 * reference affects both; the copy constructor builds new ones instead.
		 */
		public Rect(Point2 orig, Size s) {
			origin = orig;
			size = s;
		}

		public Rect(double x, double y, double w, double h) {
			origin = new Point2(x, y);
			size = new Size(w, h);
		}

		public Rect(Rect copy) {
			origin = new Point2(copy.origin.x, copy.origin.y);
			size = new Size(copy.size.width, copy.size.height);
		}

		public double getLeft() {
			return origin.x;
		}

		public double getRight() {
			return origin.x + size.width;
		}

		public double getTop() {
			return origin.y;
		}

		public double getBottom() {
			return origin.y + size.height;
		}

		/**
		 * Writes the overlap of this and src into src and leaves this unchanged; with no overlap,
		 * src becomes all zeros. Example: this (0,0,10,10) and src (5,5,10,10) turn src into
		 * (5,5,5,5).
		 */
		public void intersectInto(Rect src) {
			if (intersects(src)) {
				double leftIntersect = Math.max(getLeft(), src.getLeft());
				double topIntersect = Math.max(getTop(), src.getTop());
				double rightIntersect = Math.min(getRight(), src.getRight());
				double bottomIntersect = Math.min(getBottom(), src.getBottom());

				src.origin.x = leftIntersect;
				src.origin.y = topIntersect;
				src.size.width = rightIntersect - leftIntersect;
				src.size.height = bottomIntersect - topIntersect;
			} else {
				src.origin.x = 0;
				src.origin.y = 0;
				src.size.width = 0;
				src.size.height = 0;
			}
		}

		public boolean intersects(Rect src) {
			// The tests use strict comparisons, so rects that only share an edge count as
			// intersecting: this (0,0,10,10) and src (10,0,5,5) return true, and intersectInto
			// then yields a zero-width rect.
			if (src.origin.x > getRight() || src.getRight() < getLeft()
					|| src.origin.y > getBottom() || src.getBottom() < getTop()) {
				return false;
			}

			return true;
		}

		public Point2 getCenter() {
			return new Point2(origin.x + size.width / 2.0, origin.y + size.height / 2.0);
		}

		/**
		 * Both edges are inclusive, so a point on the right or bottom border counts as inside.
		 */
		public boolean contains(Point2 point) {
			if (point.x >= origin.x && point.x <= origin.x + size.width
					&& point.y >= origin.y && point.y <= origin.y + size.height) {
				return true;
			}

			return false;
		}

		public Rect union(Rect rect) {
			double l = Math.min(getLeft(), rect.getLeft());
			double r = Math.max(getRight(), rect.getRight());
			double t = Math.min(getTop(), rect.getTop());
			double b = Math.max(getBottom(), rect.getBottom());

			return new Rect(l, t, r - l, b - t);
		}

		/**
		 * Scales the origin as well as the size, so the rect also moves relative to (0,0):
		 * (10,20,30,40) scaled by 2 gives (20,40,60,80).
		 */
		public Rect scale(double coef) {
			double x = origin.x * coef;
			double y = origin.y * coef;

			double w = size.width * coef;
			double h = size.height * coef;

			return new Rect(x, y, w, h);
		}

		public double overlapPercent(Rect rect) {
			// The argument is copied into a fresh Rect before intersectInto so that it is not
			// overwritten. The result is the overlap area as a percentage of this rect's area: a
			// 10x10 rect whose 5x5 corner is covered gives 25.
			Rect intersection = new Rect();

			intersection.set(rect);
			this.intersectInto(intersection);

			double rectSurface = this.size.height * this.size.width;
			double intersectionSurface = intersection.size.width
					* intersection.size.height;

			return intersectionSurface / rectSurface * 100.0;
		}

		/**
		 * Grows every side by value into a new Rect: (0,0,10,10) inflated by 2 gives
		 * (-2,-2,14,14), and a negative value shrinks it.
		 */
		public Rect inflate(float value) {
			Rect newRect = new Rect();

			newRect.origin.x = this.origin.x - value;
			newRect.origin.y = this.origin.y - value;

			newRect.size.width = this.size.width + value * 2;
			newRect.size.height = this.size.height + value * 2;

			return newRect;
		}

		@Override
		public String toString() {
			// The hash code tells apart instances that have the same coordinates.
			return "Rect(" + this.hashCode() + ") : Rect [origin=" + origin
					+ ", size=" + size + "]";
		}

		public RectF toRectF() {
			return new RectF((float) this.origin.x, (float) this.origin.y, (float) (this.origin.x + this.size.width),
					(float) (this.origin.y + this.size.height));
		}

		@Override
		public Object clone() {
			// Origin and size are copied too, because set and intersectInto change them in place
			// and a shared object would change both rects.
			Rect copy = null;

			try {
				copy = (Rect) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}

			if (origin != null) {
				copy.origin = (Point2) origin.clone();
			}

			if (size != null) {
				copy.size = size.copy();
			}

			return copy;
		}

		public boolean isEmpty() {
			// Negative sizes also count as empty.
			if (size.width <= 0 || size.height <= 0) {
				return true;
			}

			return false;
		}

		/**
		 * Uses absolute values, so negative sizes down to -5 also count as tiny.
		 */
		public boolean isTiny() {
			// A tiny rect is a rect whose width and height are both at most 5
			if (Math.abs(size.width) <= 5 && Math.abs(size.height) <= 5) {
				return true;
			}

			return false;
		}

		/**
		 * Copies the values into this rect's existing origin and size instead of replacing them,
		 * so every holder of those objects sees the change; both must be non-null.
		 */
		public void set(Rect rect) {
			this.origin.x = rect.origin.x;
			this.origin.y = rect.origin.y;

			this.size.width = rect.size.width;
			this.size.height = rect.size.height;
		}

	}

	public enum DocumentType {
		AVEDocumentTypePdf("PDF"), AVEDocumentTypeMag("Mag"), AVEDocumentTypeReflow(
				"Reflow");

		private String documentType;

		DocumentType(String documentType) {
			this.documentType = documentType;
		}
	}

	/**
	 * Each reader type lists its accepted names, and the first one is the primary name;
	 * ReaderTypeMag accepts two.
	 */
	public enum ReaderType {
		ReaderTypePdf(new String[]{"PDF"}), ReaderTypeMag(new String[]{"Mag", "magazine"}),
		ReaderTypeReflowHTML(new String[]{"reflowHTML"}),
		ReaderTypeReflowNextgen(new String[]{"webReflow"});

		private String[] readerTypes;

		ReaderType(String[] readerTypes) {
			this.readerTypes = readerTypes;
		}

		public String getPrimaryName() {
			return readerTypes[0];
		}

		public String[] getNames() {
			return readerTypes;
		}

		/**
		 * Vérifie si RenderereType contient un string donné
		 */
		public static boolean containsName(String name, ReaderType renderereType) {
			// Exact, case-sensitive match against every name of the given type; a null name gives
			// false.
			for (String s : renderereType.getNames()) {
				if (s.equals(name)) {
					return true;
				}
			}
			return false;
		}

		public static ReaderType fromName(String name) {
			// Covers the same aliases as the constants' name lists. Unknown names fall back to
			// ReaderTypePdf, and a null name throws NullPointerException from the string switch.
			switch (name) {
				case "PDF":
					return ReaderTypePdf;
				case "Mag":
					return ReaderTypeMag;
				case "magazine":
					return ReaderTypeMag;
				case "reflowHTML":
					return ReaderTypeReflowHTML;
				case "webReflow":
					return ReaderTypeReflowNextgen;

				default:
					return ReaderTypePdf;
			}
		}

	}

	public enum ReadingZoneType {
		ReadingZoneTypeImage(600), ReadingZoneTypeText(610), ReadingZoneTypeTitle(
				604);

		private int readingZoneType;

		ReadingZoneType(int readingZoneType) {
			this.readingZoneType = readingZoneType;
		}

		public static ReadingZoneType fromValue(int readingZoneType) {
			// Only 600 and 604 are tested; 610 and any other value map to ReadingZoneTypeText.
			switch (readingZoneType) {
				case 600:
					return ReadingZoneTypeImage;
				case 604:
					return ReadingZoneTypeTitle;
			}
			return ReadingZoneTypeText;
		}
	}

	public enum MediaType {

		MediaTypeSound(1000), MediaTypeVideo(1001), MediaTypeImage(1002);

		private int mediaType;

		private MediaType(int mediaType) {
			this.mediaType = mediaType;
		}

		public static MediaType fromValue(int mediaType) {
			// Unknown codes fall back to MediaTypeImage, the same result as 1002.
			switch (mediaType) {
				case 1000:
					return MediaTypeSound;

				case 1001:
					return MediaTypeVideo;

				case 1002:
					return MediaTypeImage;
			}
			return MediaTypeImage;
		}
	}

	public enum PageCaptionSummary {

		PageIndex(900), PageName(911);

		private int _pageCaptionSummary;

		PageCaptionSummary(int pageCaptionSummary) {
			_pageCaptionSummary = pageCaptionSummary;
		}

		public static PageCaptionSummary fromValue(int pageCaptionSummary) {
			// Unknown codes fall back to PageIndex.
			switch (pageCaptionSummary) {

				case 900:
					return PageIndex;

				case 911:
					return PageName;
			}
			return PageIndex;
		}

	}

	public enum PageDisplay {

		PageDisplayDefault(0), PageDisplayFillWithoutScroll(1), PageDisplayFill(
				920), PageDisplayFit(921), PageDisplaySmartFitCenter(
				922), PageDisplaySmartFit(923), PageDisplaySmartFill(924), PageDisplayFullscreen(
				-900);

		private int _value;

		PageDisplay(int nativeValue) {
			_value = nativeValue;
		}

		public int getValue() {
			return _value;
		}

		public static PageDisplay fromValue(int nativeValue) {
			PageDisplay pageDisplay = PageDisplayDefault;

			// Only 920 to 924 are mapped. 0, 1, -900 and any other value give PageDisplayDefault,
			// so getValue followed by fromValue never returns PageDisplayFillWithoutScroll or
			// PageDisplayFullscreen.
			switch (nativeValue) {
				case 920:
					pageDisplay = PageDisplayFill;
					break;
				case 921:
					pageDisplay = PageDisplayFit;
					break;
				case 922:
					pageDisplay = PageDisplaySmartFitCenter;
					break;
				case 923:
					pageDisplay = PageDisplaySmartFit;
					break;
				case 924:
					pageDisplay = PageDisplaySmartFill;
					break;
				default:
					pageDisplay = PageDisplayDefault;
					break;
			}

			return pageDisplay;
		}

		public static boolean isSmartFit(PageDisplay pageDisplay) {
			// PageDisplaySmartFill does not count as a smart fit.
			if (pageDisplay == PageDisplaySmartFitCenter || pageDisplay == PageDisplaySmartFit) {
				return true;
			} else {
				return false;
			}
		}

	}

	public enum FileSourceType implements Serializable, Cloneable {

		QPS(850), File(851), MediaList(852), URL(853), Folder(854), Flux(855);

		/**
		 * Enums are serialized by constant name, so this field does not affect the stream format.
		 */
		private static final long serialVersionUID = 1L;

		private int fileSourceType;

		FileSourceType(int fileSourceType) {
			this.fileSourceType = fileSourceType;
		}

		public int getFileSourceType() {
			return fileSourceType;
		}

		public static FileSourceType fromValue(int fileSourceType) {
			// 0 maps to File, the same as 851; unknown codes fall back to URL.
			switch (fileSourceType) {

				case 0:
					return File;

				case 850:
					return QPS;

				case 851:
					return File;

				case 852:
					return MediaList;

				case 853:
					return URL;

				case 854:
					return Folder;

				case 855:
					return Flux;

				default:
					return URL;
			}
		}

	}

	/**
	 * Returns -1 for null, empty or unparseable text, so a real -1 in the input can't be told
	 * apart from a failure; use the overload with a default when -1 is a valid value.
	 */
	public static float parseFloat(String str) {
		float res = -1;
		try {
			if (str != null && str.length() != 0) {
				res = Float.parseFloat(str);
			}
		} catch (NumberFormatException e) {
			Log.e("AVEDocumentParser", e.toString());
			e.printStackTrace();
		}
		return res;
	}

	public static float parseFloat(String str, float defaultValue) {
		float res = defaultValue;
		try {
			if (str != null && str.length() != 0) {
				res = Float.parseFloat(str);
			}
		} catch (NumberFormatException e) {
			Log.e("AVEDocumentParser", e.toString());
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Accepts '#RRGGBBAA' (9 characters) or '#RRGGBB' (7) and returns an ARGB int; the first
	 * character is skipped without being checked. For '#FF000080' the RGB part is 0xFF0000 and
	 * alpha 0x80 moves to the top byte, giving 0x80FF0000; 7-character input gets alpha 0xFF.
	 * Other lengths, null (caught as an exception) and bad hex return defaultValue.
	 */
	public static int parseColor(String color, int defaultValue) {
		int c = defaultValue;
		try {
			if (color.length() == 9) {
				int r, a;
				r = (Integer.parseInt(color.substring(1, 7), 16) & 0x00FFFFFF);
				a = (Integer.parseInt(color.substring(7, 9), 16) & 0x000000FF) << 24;
				c = a | r;
			} else if (color.length() == 7) {
				int r, a;
				r = (Integer.parseInt(color.substring(1, 7), 16) & 0x00FFFFFF);
				a = 0xFF000000;
				c = a | r;
			}
		} catch (Exception e) {
			Log.e("Constants", "Can't parse color: " + color);
			e.printStackTrace();
		}

		return c;
	}

	/**
	 * Same -1 fallback as parseFloat, but failures are logged as warnings without a stack trace.
	 */
	public static int parseInt(String str) {
		int res = -1;
		try {
			if (str != null && str.length() != 0) {
				res = Integer.parseInt(str);
			}
		} catch (NumberFormatException e) {
			Log.w("AVEDocumentParser", e.toString());
		}
		return res;
	}

	public static int parseInt(String str, int defaultValue) {
		int res = defaultValue;
		try {
			if (str != null && str.length() != 0) {
				res = Integer.parseInt(str);
			}
		} catch (NumberFormatException e) {
			Log.w("AVEDocumentParser", e.toString());
		}
		return res;
	}

	/**
	 * A single character is read as a digit and is true only for '1'; a single non-digit throws
	 * internally and gives false. Longer text is true only when it is exactly 'true',
	 * case-sensitive, and null gives false.
	 */
	public static boolean parseBoolean(String stringBoolean) {
		try {
			boolean isTrue = false;

			if (stringBoolean != null && stringBoolean.length() == 1) {
				isTrue = (Integer.parseInt(stringBoolean) == 1);
			} else {
				isTrue = "true".equals(stringBoolean);
			}

			return isTrue;
		} catch (Exception e) {
			Log.e("AVEDocumentParser", e.toString());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Only single-character input is parsed, and any nonzero digit is true. Unlike the
	 * one-argument form, 'true' and any other longer text keep defaultValue.
	 */
	public static boolean parseBoolean(String stringBoolean, boolean defaultValue) {
		boolean result = defaultValue;
		try {
			if (stringBoolean != null && stringBoolean.length() == 1) {
				result = (Integer.parseInt(stringBoolean) != 0);
			}
		} catch (Exception e) {
			Log.e("AVEDocumentParser", e.toString());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when the node has no attribute map, which DOM gives for non-element nodes, or
	 * when the attribute is absent.
	 */
	public static String getAttributeValue(Node node, String key) {
		if (node.getAttributes() != null) {
			Node result = node.getAttributes().getNamedItem(key);
			if (result != null) {
				return result.getNodeValue();
			}
		}
		return null;
	}

	/**
	 * Does the same conversion as Rect.toRectF. A null input turns the NullPointerException into
	 * an IllegalArgumentException, while a non-null input with a null origin or size swallows it
	 * and returns null.
	 */
	public static RectF convertToAndroidRect(Rect input) {
		RectF output = null;

		try {
			output = new RectF((float) input.origin.x, (float) input.origin.y, (float) input.origin.x
					+ (float) input.size.width, (float) input.origin.y + (float) input.size.height);
		} catch (NullPointerException e) {
			if (input == null) {
				throw new IllegalArgumentException(
						" com.ralvavan.dp.model.Constants#convertToAndroidRect(Rect input) => input can't be null !", e);
			}
		}

		return output;
	}

	/**
	 * For a 9-character value, the last two hex digits move to just after the first character:
	 * '#11223344' becomes '#44112233', the '#AARRGGBB' order that Color.parseColor reads. An
	 * 8-character value without '#' gets one prefixed and takes the same path, so '11223344' also
	 * becomes '#44112233'. Null, empty and other lengths come back unchanged.
	 */
	public static String normalizeColor(String color) {
		String newColor = color;
		if (!TextUtils.isEmpty(color)) {
			if (color.length() == 9) {
				// Lecture du format ARGB sur 4 octets (Flash) et convertis en
				// RGB.
				newColor = "#" + color.substring(7) + color.subSequence(1, 7);

			} else if (color.length() == 8 && !color.startsWith("#")) {
				// Lecture du format ARGB sur 3 octets (PDF) et convertis en
				// RGB.
				newColor = normalizeColor("#" + color);
			}
		}

		return newColor;
	}

}
