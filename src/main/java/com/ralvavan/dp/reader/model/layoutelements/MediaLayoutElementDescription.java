package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Base of the descriptions of media played in a page (video, sound, animated image): the file
 * source, playback settings (auto play and its delay, loop, duration, caption), the exclusion
 * channel (only one media of a channel plays at a time; -1 for none), and the TinCan activity
 * (id, name, description, activated) with its educational settings.
 */
public class MediaLayoutElementDescription extends LayoutElementDescription {
    private FileSource fileSource;
    private int channel = -1;
    private boolean autoPlay;
    private long autoPlayDelay;
    private boolean loop;
    private float duration;
    private float scrollFrameSize;
    private String caption;
    private String activityId;
    private String activityName;
    private String activityDescription;
    private boolean activated;
    private EducationSettings educationSettings = new EducationSettings(this);

    public FileSource getFileSource() {
        return fileSource;
    }

    public void setFileSource(FileSource fileSource) {
        this.fileSource = fileSource;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    /**
     * The exclusion channel the element registers under.
     */
    public int getElementId() {
        return channel;
    }

    public int getMediaGroup() {
        return channel;
    }

    public int getMediaId() {
        return channel;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public long getAutoPlayDelay() {
        return autoPlayDelay;
    }

    public void setAutoPlayDelay(long autoPlayDelay) {
        this.autoPlayDelay = autoPlayDelay;
    }

    public boolean isLooping() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setScrollFrameSize(float scrollFrameSize) {
        this.scrollFrameSize = scrollFrameSize;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * The TinCan object of the statements: the activity id, name and description.
     */
    public String getObjectId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getObjectName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getObjectDescription() {
        return activityDescription;
    }

    public void setActivityDescription(String activityDescription) {
        this.activityDescription = activityDescription;
    }

    /**
     * Statements are sent only for an activated TinCan access.
     */
    public boolean isTinCanEnabled() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public EducationSettings getEducationSettings() {
        return educationSettings;
    }
}
