package com.ralvavan.dp.reader.model;

import com.google.gson.JsonObject;

/**
 * Stores a player's name and score.
 */
public class ScoreEntry implements Comparable {

    /**
     * The name.
     */
    private String name;
    /**
     * The score.
     */
    private long score;

    /**
     * Compare an other {@link ScoreEntry} according to its score, higher scores first.
     *
     * @param o the other {@link ScoreEntry}.
     * @return 0 if identical, a negative value if this is greater, a positive value if this is lower.
     */
    @Override
    public int compareTo(final Object o) {
        // A null argument throws NullPointerException, and any non-ScoreEntry argument throws
        // ClassCastException.
        return compareScore((ScoreEntry) o);
    }

    /**
     * Leaves name null and score 0.
     */
    public ScoreEntry() {
    }

    /**
     * Creates an entry.
     *
     * @param name  The name.
     * @param score The score.
     */
    public ScoreEntry(final String name, final long score) {
        this.name = name;
        this.score = score;
    }

    /**
     * Get the name.
     *
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Get the score.
     *
     * @return The score.
     */
    public long getScore() {
        return score;
    }

    /**
     * Compares this object to the {@link ScoreEntry} argument for descending order of score.
     *
     * @param other the {@link ScoreEntry} to be compared.
     * @return -1, 0 or 1 if this {@link ScoreEntry}'s score is greater than, equal to or less than
     * the score argument.
     */
    public int compareScore(final ScoreEntry other) {
        // The operands are swapped so sorting puts higher scores first. For example, this=10 and
        // other=20 gives 20 compared with 10, which is 1, so this sorts after other.
        return ((Long) other.getScore()).compareTo(score);
    }

    /**
     * Encode current entry as an {@link JsonObject}.
     *
     * @return the {@link JsonObject}.
     */
    public JsonObject toJson() {
        // The keys "name" and "score" form the JSON shape read by consumers.
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("score", score);
        return json;
    }

}
