/*
 * Describes a karaoke element on top of PageListDescription: audio sources, lyrics and timing file
 * names, lyric display and auto-scroll flags, a z order, and a list of highlight ranges.
 * Interactivity is not set directly. setVersion derives it by comparing the version string with a
 * fixed list. HighlightRange and HighlightDetails are inner classes made through the create
 * methods, so each new object is tied to this description. Neither create method adds its object
 * to the highlights list.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Rect;

import com.ralvavan.dp.reader.model.FileSource;

import java.util.ArrayList;
import java.util.List;

public class LEKaraokeDescription extends PageListDescription {

    /**
     * Matching is exact: "2.0" is accepted, while "2" or "2.0.0" are not.
     */
    private static final String[] supportedVersions = {"2.0"};
    private String lyricsFile;
    private List<FileSource> audioSources = new ArrayList<FileSource>();
    private List<HighlightRange> highlights = new ArrayList<HighlightRange>();
    private boolean showLyrics;
    private String timingFile;
    private int zOrder;
    private long duration = 0;
    private String version;
    private boolean autoScroll;

    public List<FileSource> getAudioSources() {
        return audioSources;
    }

	public void addAudioSource(FileSource fileSource) {
		this.audioSources.add(fileSource);
	}

    public void setLyricsFile(String lyricsFile) {
        this.lyricsFile = lyricsFile;
    }

    public List<HighlightRange> getHighlights() {
        return highlights;
    }

    public boolean isShowLyrics() {
        return showLyrics;
    }

    public void setShowLyrics(boolean showLyrics) {
        this.showLyrics = showLyrics;
    }

    public void setTimingFile(String timingFile) {
        this.timingFile = timingFile;
    }

    @Override
    public int getZIndex() {
        // zOrder is 0 until setZIndex runs, unlike the -1 default some other elements use.
        return zOrder;
    }

    /**
     * Set the z order for the karaoke layer
     * @param zIndex
     */
    @Override
    public void setZIndex(int zIndex) {
        zOrder = zIndex;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * @return Object where we can store detailed information about the highlights.
     */
    public HighlightDetails createHighlight() {
        return new HighlightDetails();
    }

    /**
     * page becomes the range's start and textId its end. The range is not added to highlights, so
     * a caller appends it through getHighlights.
     */
    public HighlightRange createRange(int page, int textId) {
        return new HighlightRange(page, textId);
    }

    /*
     * return a boolean indicating if the karaoke version is supported
     */
    public boolean isSupportedVersion(String aVersion) {
        boolean isSupportedVersion = false;
        // The loop scans every entry even after a match. A null argument returns false, since
        // String.equals(null) is false.
        for (String version : LEKaraokeDescription.supportedVersions) {
            if (version.equals(aVersion)) {
                isSupportedVersion = true;
            }
        }
        return isSupportedVersion;
    }

    /*
     * stores the version; the element is interactive only if the version is supported
     */
    public void setVersion(String aVersion) {
        this.version = aVersion;
        // The version is stored first because this line reads this.version. A null or unlisted
        // version makes the element non-interactive.
        this.setInteractive(this.isSupportedVersion(this.version));
    }

    public boolean isAutoScroll() {
        return autoScroll;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    /**
     * Holds two ints set by the constructor, which can be changed later through setStart and
     * setEnd.
     */
    public class HighlightRange {

        private int start;
        private int end;

        public HighlightRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }
    }

    /**
     * Word and character positions start at 0, previousIndex and nextIndex at -1, and bounds at an
     * empty Rect. setBounds writes into that same Rect, so a Rect taken from getBounds shows later
     * changes.
     */
    public class HighlightDetails {

        private int startWord = 0;
        private int endWord = 0;
        private int startChar = 0;
        private int endChar = 0;
        private int previousIndex = -1;
        private int nextIndex = -1;
        private boolean active;
        private Rect bounds = new Rect();

        public int getStartWord() {
            return startWord;
        }

        public void setStartWord(int position) {
            this.startWord = position;
        }

        public int getEndWord() {
            return endWord;
        }

        public void setEndWord(int position) {
            this.endWord = position;
        }

        public int getStartChar() {
            return startChar;
        }

        public void setStartChar(int startChar) {
            this.startChar = startChar;
        }

        public int getEndChar() {
            return endChar;
        }

        public void setEndChar(int endChar) {
            this.endChar = endChar;
        }

        public int getPreviousIndex() {
            return previousIndex;
        }

        public void setPreviousIndex(int previousIndex) {
            this.previousIndex = previousIndex;
        }

        public int getNextIndex() {
            return nextIndex;
        }

        public void setNextIndex(int nextIndex) {
            this.nextIndex = nextIndex;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public Rect getBounds() {
            return bounds;
        }

        public void setBounds(int l, int t, int r, int b) {
            this.bounds.set(l, t, r, b);
        }
    }
}
