/*
 * Holds the settings of a map element, filled through setters: map type, zoom, scroll and rotate
 * flags, a file source, start position, annotations, buttons and actions. The two enums turn
 * stored integer codes into constants, and MapAction reuses the codes 2 to 5 of MapType for its
 * type-switching actions.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

public class MapLayoutDescription extends LayoutElementDescription
{
	// Map type
	public enum MapType
	{
		STANDARD(2), SATELLITE(3), HYBRID(4), TERRAIN(5);

		private int _value;

		private MapType(int value)
		{
			_value = value;
		}

		public static MapType fromValue(int value)
		{
			// Any code not matched, such as 0 or 9, becomes TERRAIN rather than an error.
			return value == STANDARD._value ? STANDARD : value == SATELLITE._value ? SATELLITE : value == HYBRID._value ? HYBRID : TERRAIN;
		}
	}

	// Map actions
	public enum MapAction
	{
		GEOLOCALISATION(0), GO_TO_ORIGIN(1), STANDARD(2), SATELLITE(3), HYBRID(4), TERRAIN(5);

		private int _value;

		private MapAction(int value)
		{
			_value = value;
		}

		public static MapAction fromValue(int value)
		{
			// Same fallback: 1 gives GO_TO_ORIGIN, while an unknown code such as 7 gives TERRAIN.
			return value == GEOLOCALISATION._value ? GEOLOCALISATION : value == GO_TO_ORIGIN._value ? GO_TO_ORIGIN : value == STANDARD._value ? STANDARD
					: value == SATELLITE._value ? SATELLITE : value == HYBRID._value ? HYBRID : TERRAIN;
		}
	}

	// Map type
	private MapType mapType;

	// Map options
	private boolean zoomEnabled;
	private boolean scrollEnabled;
	private boolean rotateEnabled;

	// Map source
	private FileSource fileSource;

	// Map start position
	private MapStartPosition startPosition;

	// Map annotation descriptions
	private List<MapAnnotationDescription> annotations = new ArrayList<MapAnnotationDescription>();

	// Map main button description
	private MapImageButtonDescription mainButton;

	// Map actions
	private List<MapAction> mapActions = new ArrayList<MapAction>();

	// Map top button
	private MapImageButtonDescription topButton;

	// Map bottom button
	private MapImageButtonDescription bottomButton;


	public MapLayoutDescription()
	{
		super();
	}

	public MapType getMapType()
	{
		return mapType;
	}

	public void setMapType(MapType mapType)
	{
		this.mapType = mapType;
	}

	public boolean isZoomEnabled()
	{
		return zoomEnabled;
	}

	public void setZoomEnabled(boolean zoomEnabled)
	{
		this.zoomEnabled = zoomEnabled;
	}

	public void setRotateEnabled(boolean rotateEnabled)
	{
		this.rotateEnabled = rotateEnabled;
	}

	public boolean isScrollEnabled()
	{
		return scrollEnabled;
	}

	public void setScrollEnabled(boolean scrollEnabled)
	{
		this.scrollEnabled = scrollEnabled;
	}

	public void setFileSource(FileSource fileSource)
	{
		// Keeps the first non-null source and ignores later calls, while a null passed first
		// leaves the slot open.
		if (this.fileSource == null)
		{
			this.fileSource = fileSource;
		}
	}

	public MapStartPosition getStartPosition()
	{
		return startPosition;
	}

	public void setStartPosition(MapStartPosition startPosition)
	{
		this.startPosition = startPosition;
	}

	public List<MapAnnotationDescription> getAnnotations()
	{
		// Returns the list this object holds, so callers add annotations through it; there is no
		// separate add method.
		return annotations;
	}

	public MapImageButtonDescription getMainButton()
	{
		return mainButton;
	}

	/**
	 * Stores the main button that getMainButton returns.
	 */
	public void setElementType(MapImageButtonDescription mainButton)
	{
		this.mainButton = mainButton;
	}

	public List<MapAction> getMapActions()
	{
		// Live list, also filled by addMapAction, in the order actions were added.
		return mapActions;
	}

	public void addMapAction(MapAction mapAction)
	{
		// Duplicates are kept, so the same action can appear twice.
		this.mapActions.add(mapAction);
	}

	public MapImageButtonDescription getTopButton()
	{
		return topButton;
	}

	public void setTopButton(MapImageButtonDescription topButton)
	{
		this.topButton = topButton;
	}

	public MapImageButtonDescription getBottomButton()
	{
		return bottomButton;
	}

	public void setBottomButton(MapImageButtonDescription bottomButton)
	{
		this.bottomButton = bottomButton;
	}
}
