package com.ralvavan.framework.stats;

import android.support.annotation.NonNull;

import com.ralvavan.framework.utils.time.TimeUtils;

import java.io.Serializable;

/**
 * Stats entry used to store data in stats.
 */
public class StatsEntry implements Serializable {

    /**
     * Entry name.
     */
    private String name;

    /**
     * Entry title.
     */
    private String title;

    /**
     * Entry timestamp.
     */
    private long timestamp;

    /**
     * Entry details.
     */
    private ReadingHistoryEntry details;

    /**
     * Optional entry notes.
     */
    private String note;

    /**
     * Optional entry score.
     */
    private float score;

    /**
     * Optional entry duration.
     */
    private long duration;

    /**
     * Set the entry values.
     *
     * @param name The entry name.
     * @param note The entry notes.
     * @param duration The entry duration.
     */
    public void update(String name, String title, long timestamp, long duration, @NonNull ReadingHistoryEntry details, String note) {
        // Leaves the score untouched; only updateScore changes it.
        this.name = name;
        this.title = title;
        this.timestamp = timestamp;
        // Stored as a field of a Serializable class, so details must stay Serializable for the
        // entry to serialize. @NonNull is not checked at runtime.
        this.details = details;
        this.note = note;
        this.duration = duration;
    }

    /**
     * Set the entry score.
     *
     * @param note The entry notes.
     * @param score The entry score.
     */
    public void updateScore(@NonNull ReadingHistoryEntry details, String note, float score) {
        // Leaves name, title, timestamp and duration untouched, but replaces the details and note
        // set by update.
        this.details = details;
        this.note = note;
        this.score = score;
    }

    /**
     * Get the entry name.
     *
     * @return The entry name.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the entry title.
     *
     * @return The entry title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the entry details.
     *
     * @return The entry details.
     */
    public ReadingHistoryEntry getDetails() {
        return details;
    }

    /**
     * Get the entry note.
     *
     * @return The entry note.
     */
    public String getNote() {
        return note;
    }

    /**
     * Get the entry timestamp.
     *
     * @return The entry timestamp.
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Get the entry score.
     *
     * @return The entry score.
     */
    public float getScore() {
        return score;
    }

    /***
     * Replaces the duration with its offset from now.
     */
    public void normalizeDuration() {
        // Works on the current duration, so a second call applies the offset again to the already
        // converted value.
        this.duration = TimeUtils.offsetFromNow(this.duration);
    }

    /**
     * Serializable object holding entry details.
     */
    public static class ReadingHistoryEntry implements Serializable {

        /**
         * Entry key.
         */
        public String key;

        /**
         * Entry value.
         */
        public String value;

        /**
         * Extra data
         */
        public String extra;
    }
}
