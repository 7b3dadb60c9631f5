/*
 * Extends a copy of a Source with download state for one part of an issue: flags for active,
 * downloading, paused, requested, cached, first part downloaded and fully downloaded, plus two
 * progress percentages. Both constructors start with every flag false and both progresses at 0.
 * IssueKioskUtils.updateDownloadState later overwrites these values from the download manager.
 */
package com.ralvavan.dp.kioskwidgets.model;

import com.ralvavan.dp.kioskkit.model.Source;

public class KioskPart extends Source {

    private boolean active;
    private boolean downloading;
    private boolean paused;
    private boolean requested;
    private boolean cached;

    private boolean firstPartDownloaded;
    private boolean downloaded;

    /**
     * updateDownloadState writes 100 here for finished downloads and 0 when resetting; otherwise
     * it writes the download manager's reading, turning -1 into 0.
     */
    private int firstPartProgress;  // first part download percentage
    private int globalProgress;     // global download percentage

    /**
     * Constructor
     */
    public KioskPart() {
        resetFlags();
    }

    /**
     * Constructor
     *
     * @param source the source to copy
     */
    public KioskPart(Source source) {
        super(source);
        resetFlags();
    }

    /**
     * Run by both constructors after any Source copy, so a new part always starts idle.
     */
    private void resetFlags() {
        active = false;
        downloading = false;
        paused = false;
        requested = false;
        cached = false;
        firstPartDownloaded = false;
        downloaded = false;
        firstPartProgress = 0;
        globalProgress = 0;
    }

    public int getGlobalProgress() {
        return globalProgress;
    }

    public void setGlobalProgress(int globalProgress) {
        this.globalProgress = globalProgress;
    }

    public int getFirstPartProgress() {
        return firstPartProgress;
    }

    public void setFirstPartProgress(int firstPartProgress) {
        this.firstPartProgress = firstPartProgress;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setFirstPartDownloaded(boolean firstPartDownloaded) {
        this.firstPartDownloaded = firstPartDownloaded;
    }

    public boolean isFirstPartDownloaded() {
        return firstPartDownloaded;
    }

    public void setRequested(boolean requested) {
        this.requested = requested;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    @Override
    public String toString() {
        String size = "null";
        // Reads the inherited fields directly; parts shows the size of zaveParts, or the text null
        // when zaveParts is null.
        if (zaveParts != null && zaveParts != null) {
            size = String.valueOf(zaveParts.size());
        }
        return "{SourceKiosk - id:" + _id + " version:" + _version + " url:" + _url + " type:" + _type + " kind:" + _kind + " parts:" + size + "}";
    }
}
