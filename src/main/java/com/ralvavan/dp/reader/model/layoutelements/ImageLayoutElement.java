/*
 * Describes an image element that holds its file source, playback flags and a loaded flag, and
 * copies the load state and memory of its image description into its own state.
 * setImageDescription ties the two together by registering a listener on the description's state.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.ElementStatus;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.Status;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ImageLayoutElement extends FileElementDescription {
	private LEImageDescription imageDescription = null;
	private FileSource fileSource = null;

	private boolean visible2 = true;
	private boolean paused = false;
	private boolean muted = false;

	private boolean loaded;

	public void setImageDescription(LEImageDescription mImageDescription) {
		// Each call with a non-null description adds one listener to that description; a null
		// leaves the field null and registers nothing.
		imageDescription = mImageDescription;
		if (imageDescription != null)
		{
			//Listening to image description state to change elementState
			imageDescription.getState().addListener(new PropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					// The two checks are independent: a STATE event sets the load state, a MEMORY
					// event sets the memory, and any other property is ignored.
					if ( evt.getPropertyName().equals(ElementStatus.ElementProperty.STATE.toString()))
					{
						Status.LoadState lS = (Status.LoadState) evt.getNewValue();
						ImageLayoutElement.this.getState().setLoadState(lS);
					}
					if ( evt.getPropertyName().equals(ElementStatus.ElementProperty.MEMORY.toString()))
					{
						Long m = (Long) evt.getNewValue();
						ImageLayoutElement.this.getState().setMemory(m);
					}

				}
			});
		}
	}

	public LEImageDescription getImageDescription() {
		return imageDescription;
	}

	public FileSource getFileSource() {
		return fileSource;
	}

	public void setFileSource(FileSource mFileSource) {
		this.fileSource = mFileSource;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	/**
	 * Reads and writes visible2, which starts true.
	 */
	public boolean isFullscreen() {
		return visible2;
	}

	public void setFullscreen(boolean visible2) {
		this.visible2 = visible2;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
}
