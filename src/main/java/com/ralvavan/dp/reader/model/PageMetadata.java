/*
 * Collects a document's descriptive details, layout flags and page numbering, plus page text keyed
 * by page index and two maps keyed by Location2. Scene locations map a scene id to a map from one
 * location to a list of locations, and location texts map a location to a list of strings. The
 * accessors store and return values as given, with no checks, and the map getters hand back the
 * stored map itself.
 */
package com.ralvavan.dp.reader.model;

import android.util.SparseArray;

import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.locations.Location2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageMetadata{

	private String _title = null;
	private String _author = null;
	private String _language = null;
	private String _publisher = null;
    private String _identifier = null;
    private String _origin = null;
    private String _copyright = null;
    private String _version = null;
	private String _coverUrl = null;
	private boolean _fixedLayout = false;
	private Size _pageSize = new Size(-1.0, -1.0);
	/**
	 * SparseArray keys page indexes as ints; putPageText overwrites any text already held for the
	 * same index.
	 */
	private SparseArray<String> _pageText = new SparseArray<String>();
	/**
	 * Keys are scene ids; for an id with no entry getSceneLocationsFor returns null.
	 */
	private Map<String, Map<Location2, List<Location2>>> _sceneLocations = new HashMap<String, Map<Location2, List<Location2>>>();
	/**
	 * Keys are matched with Location2's equals and hashCode, as HashMap does.
	 */
	private Map<Location2, List<String>> _locationTexts = new HashMap<Location2, List<String>>();
    private String _source;
    /**
     * Page numbering starts at 1 until setPageStart sets another value.
     */
    private int _pageStart = 1;
    private String _revision;

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public String getAuthor() {
		return _author;
	}

	public void setAuthor(String author) {
		this._author = author;
	}

	public String getLanguage() {
		return _language;
	}

	public void setLanguage(String language) {
		this._language = language;
	}

	public String getPublisher() {
		return _publisher;
	}

	public void setPublisher(String publisher) {
		this._publisher = publisher;
	}

	public boolean isFixedLayout() {
		return _fixedLayout;
	}

	public void setFixedLayout(boolean fixedLayout) {
		this._fixedLayout = fixedLayout;
	}
	
    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        this._version = version;
    }

	public String getCoverUrl() {
		return _coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this._coverUrl = coverUrl;
	}

	public Map<String, Map<Location2, List<Location2>>> getSceneLocations() {
		return _sceneLocations;
	}

	public Map<Location2, List<Location2>> getSceneLocationsFor(String sceneId) {
		return _sceneLocations.get(sceneId);
	}

	public void putSceneLocations(String sceneId, Map<Location2, List<Location2>> locations) {
		// Putting a scene id already present replaces its whole inner map rather than merging into
		// it.
		this._sceneLocations.put(sceneId, locations);
	}

	public List<String> getLocationTexts(Location2 location) {
		// Returns null for a location with no entry.
		return _locationTexts.get(location);
	}

	public void setLocationTexts(Map<Location2, List<String>> locationTexts) {
		// Replaces the whole map rather than merging; after null is set, getLocationTexts throws
		// NullPointerException.
		this._locationTexts = locationTexts;
	}

	public void putPageText(int pageIndex, String pageText) {
		this._pageText.put(pageIndex, pageText);
	}

    public String getIdentifier() {
        return this._identifier;
    }

    public void setIdentifier(String identifier) {
        this._identifier = identifier;
    }

    public String getOrigin() {
        return this._origin;
    }

    public void setOrigin(String origin) {
        this._origin = origin;
    }

    public String getCopyright() {
        return this._copyright;
    }

    public void setCopyright(String copyright) {
        this._copyright = copyright;
    }

    public String getSource() {
        return this._source;
    }

    public void setSource(String source) {
        this._source = source;
    }

    public int getPageStart() {
        return this._pageStart;
    }

    public void setPageStart(int start) {
        this._pageStart = start;
    }
    
    public void setRevision(String rev) {
        this._revision = rev;
    }
    public String getRevision() {
        return this._revision;
    }

}
