/*
 * Describes a frame animation: an ordered list of frame file sources, timing values (frame
 * duration, total duration and repeat count), a current frame index and a keep-last-frame flag.
 * getFrameNames turns the frames into absolute paths once and caches the result.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;

import java.util.ArrayList;
import java.util.List;

public class SequenceLayoutElement extends FileElementDescription {

	private List<String> cachedFrameNames;
	private List<FileSource> frames = new ArrayList<FileSource>();
	private int frameIndex = -7;
	/**
	 * duration starts at -1 and repeatCount at 0 until they are set.
	 */
	private float duration = -1;
	private int repeatCount = 0;
	private float frameDuration = 0.041666668f;
	private boolean keepLastFrame;

	/**
	 * Whether a stopped or hidden animation stays on its last frame instead of going back to the
	 * first.
	 */
	public boolean keepsLastFrame() {
		return keepLastFrame;
	}

	public void setKeepLastFrame(boolean keepLastFrame) {
		this.keepLastFrame = keepLastFrame;
	}

	public int getFrameIndex() {
		return frameIndex;
	}

	public void setFrameIndex(int frameIndex) {
		this.frameIndex = frameIndex;
	}

	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public void setFrameDuration(float frameDuration) {
		this.frameDuration = frameDuration;
	}
	
	public float getFrameDuration() {
		return frameDuration;
	}
	
	public void addFrame(FileSource frame) {
		frames.add(frame);	
	}
	
	public List<FileSource> getFrames() {
		return frames;
	}

	public List<String> getFrameNames() {
		// Built on the first call and then reused. Frames added later through addFrame don't
		// appear in it, since nothing clears the cache.
		if (cachedFrameNames == null) {
			cachedFrameNames = new ArrayList<String>();
			for (FileSource file : frames) {
				cachedFrameNames.add(file.getAbsolutePath());
			}
		}
		return cachedFrameNames;
	}	
}
