package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

/**
 * A point on the map: latitude and longitude in degrees.
 */
public class MapLatLng implements Serializable {
	private double latitude;
	private double longitude;

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}
}
