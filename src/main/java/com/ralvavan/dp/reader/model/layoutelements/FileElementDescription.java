/*
 * Record of a media file element that carries where the file comes from (source, url, path), what
 * it is (name, mime type, size, checksum), and local state flags such as downloaded, cached and
 * valid. zIndex overrides the parent's accessors with its own field, which starts at -1. Callers
 * set every value; the class derives nothing itself.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class FileElementDescription extends MediaLayoutElementDescription {
    protected boolean valid;
    protected String checksum;
    protected String mimeType;
    protected String path;
	private boolean downloaded = false;
	private boolean cached = false;
	/**
	 * Starts at 0, and downloaded and cached start false, so a new description reads as not yet
	 * fetched.
	 */
	private long lastModified = 0;
	private long size;
	private String fileName;
    private String url;
    private FileSource source;
    /**
     * The overridden setZIndex and getZIndex read and write only this field.
     */
    private int zIndex = -1;

    public void setSource(FileSource source) {
        this.source = source;
    }

    public FileSource getSource() {
        return this.source;
    }

    public void setUrl(String url) {
        this.url = url;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public long getLastModified() {
		return (this.lastModified);
	}

    @Override
	public void setZIndex(int z) {
		this.zIndex = z;
	}

    @Override
	public int getZIndex() {
		return this.zIndex;
	}

	public void setCached(boolean isCached) {
		this.cached = isCached;
	}

	public boolean isCached() {
		return this.cached;
	}

	public String getPath() {
		return this.path;
	}
	
    public void setPath(String path) {
		this.path = path;
	}
	
    public String getMimeType() {
		return this.mimeType;
	}
	
    public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
    
    public String getChecksum() {
		return this.checksum;
	}
	
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public boolean isValid() {
		return this.valid;
	}
	
	public void setValid(boolean isValid) {
		this.valid = isValid;
	}
}
