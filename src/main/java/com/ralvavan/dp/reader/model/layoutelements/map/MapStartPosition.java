package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

/**
 * Describe the start position of the map.
 * 
 */
public class MapStartPosition implements Serializable
{

	// Coordinate
	private MapLatLng latLng;

	// Latitudinal Meters
	private double latitudinalMeters;

	// Longitudinal Meters
	private double longitudinalMeters;

	// Zoom
	private int zoom;


	/**
	 * Empty constructor
	 */
	public MapStartPosition()
	{

	}

	/**
	 * Get Lat Lng.
	 * 
	 * @return latLng of the MapStart position
	 */
	public MapLatLng getLatLng()
	{
		return latLng;
	}

	/**
	 * Set Lat Lng.
	 * 
	 * @param latLng
	 *            The latitude and longitude of the zone.
	 */
	public void setLatLng(MapLatLng latLng)
	{
		this.latLng = latLng;
	}

	/**
	 * Set latitudinal meters.
	 * 
	 * @param latitudinalMeters
	 *            latitudinal meters
	 */
	public void setLatitudinalMeters(double latitudinalMeters)
	{
		// Stored without a range check; stays 0.0 until set. The two meter values have no getters
		// and are read only by toString.
		this.latitudinalMeters = latitudinalMeters;
	}

	/**
	 * Set longitudinal meters.
	 * 
	 * @param longitudinalMeters
	 *            longitudinal meters.
	 */
	public void setLongitudinalMeters(double longitudinalMeters)
	{
		this.longitudinalMeters = longitudinalMeters;
	}

	/**
	 * @return The zoom starting value
	 */
	public int getZoom()
	{
		return zoom;
	}

	/**
	 * Set Zoom.
	 * 
	 * @param zoom
	 *            zoom of the map
	 */
	public void setZoom(int zoom)
	{
		// No bounds are applied; 0 until set.
		this.zoom = zoom;
	}

	@Override
	public String toString()
	{
		return "MapStartPosition [_latLng=" + latLng + ", _latitudinalMeters=" + latitudinalMeters + ", _longitudinalMeters=" + longitudinalMeters
				+ ", _zoom=" + zoom + "]";
	}
}
