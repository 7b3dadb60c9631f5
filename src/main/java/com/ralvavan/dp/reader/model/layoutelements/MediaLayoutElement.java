/*
 * Describes a media element through its file source, an integer position and an autoplay flag,
 * each stored as it is set.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class MediaLayoutElement extends LayoutElementDescription {
	private FileSource fileSource;
	/**
	 * Starts at 0 until setPosition is called.
	 */
	private int position;
	private boolean autoplay;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setAutoplay(boolean autoplay) {
		this.autoplay = autoplay;
	}
	
	public FileSource getFileSource() {
		return fileSource;
	}
	
	public void setFileSource(FileSource fileSource) {
		this.fileSource = fileSource;
	}
	
}
