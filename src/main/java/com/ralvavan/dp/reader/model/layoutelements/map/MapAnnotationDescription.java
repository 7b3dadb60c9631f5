package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

/**
 * Describe an annotation on the map.
 *
 */
public class MapAnnotationDescription implements Serializable
{
	// Pin color
	public enum PinColor
	{
		RED(0), VIOLET(1), GREEN(2);

		private int _value;

		private PinColor(int value)
		{
			_value = value;
		}

		public static PinColor fromValue(int value)
		{
			// Any value other than 0 or 1 becomes GREEN, negatives included.
			return value == RED._value ? RED : value == VIOLET._value ? VIOLET : GREEN;
		}
	}

	// Location of the annotation
	private MapLatLng latLng;

	// Pin color
	private PinColor pinColor;

	// Show callout or not
	private boolean showCallOut;

	// Title and subtitle of the annotation
	private String title;
	/**
	 * Title and subtitle may stay null; toString then prints "null".
	 */
	private String subTitle;

	/**
	 * Default constructor
	 */
	public MapAnnotationDescription()
	{

	}

	/**
	 * Get Lat Lng.
	 * 
	 * @return lat lng.
	 */
	public MapLatLng getLatLng()
	{
		return latLng;
	}

	/**
	 * Set Lat Lng.
	 * 
	 * @param latLng
	 *            lat lng.
	 */
	public void setLatLng(MapLatLng latLng)
	{
		// Stored as given. Null is accepted.
		this.latLng = latLng;
	}

	/**
	 * Get Pin Color.
	 * 
	 * @return pin color.
	 */
	public PinColor getPinColor()
	{
		return pinColor;
	}

	/**
	 * Set Pin Color.
	 * 
	 * @param pinColor
	 *            pin color.
	 */
	public void setPinColor(PinColor pinColor)
	{
		// Null is kept as is; no default color is applied.
		this.pinColor = pinColor;
	}

	/**
	 * Is the callout shown.
	 * 
	 * @return true if showCallOut.
	 */
	public boolean isShowCallOut()
	{
		// False unless set.
		return showCallOut;
	}

	/**
	 * Set whether the callout should be shown or not.
	 * 
	 * @param showCallOut
	 *            whether the callout should be shown or not.
	 */
	public void setShowCallOut(boolean showCallOut)
	{
		this.showCallOut = showCallOut;
	}

	/**
	 * Get Title.
	 * 
	 * @return title of the annotation.
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Set Title.
	 * 
	 * @param title
	 *            title of the annotation.
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Get SubTitle.
	 * 
	 * @return subTitle of the annotation.
	 */
	public String getSubTitle()
	{
		return subTitle;
	}

	/**
	 * Set SubTitle.
	 * 
	 * @param subTitle
	 *            subTitle of the annotation.
	 */
	public void setSubTitle(String subTitle)
	{
		this.subTitle = subTitle;
	}


	@Override
	public String toString()
	{
		// The labels carry a leading underscore that the field names lack.
		return "MapAnnotationDescription [_latLng=" + latLng + ", _pinColor=" + pinColor + ", _isShowCallOut=" + showCallOut + ", _title=" + title
				+ ", _subTitle=" + subTitle + "]";
	}

}
