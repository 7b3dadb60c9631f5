/*
 * Mutable record of one quiz question's outcome: the score with its bounds, correctness and
 * completion flags, question text and id, the user's answer string, a sync flag and a map of extra
 * tincan data. Equality looks only at the display name and the user answer, and treats null and
 * empty as the same. Two results for the same slot with the same answer therefore match whatever
 * their scores or flags.
 */
package com.ralvavan.dp.reader.layoutelements.quizz.answer;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * QuizResult.java
 * <p/>
 * Result of a quiz question, with its tincan data
 */
public class QuizResult {

    private double result = 0;
    private double minScore = 0;
    private double maxScore = 0;
    /**
     * A new result counts as correct until setCorrect(false) is called, while completed and synced
     * start false.
     */
    private boolean correct = true;
    private boolean completed = false;
    private String question;
    private String id;
    private String displayName = null;
    private String userResult = null;
    private boolean synced = false;
    /**
     * Starts as an empty HashMap; setTincanData stores the map it is given as the new reference.
     */
    private Map<String, Object> tincanData = new HashMap<>();

    public Map<String, Object> getTincanData() {
        return tincanData;
    }

    public void setTincanData(Map<String, Object> tincanData) {
        this.tincanData = tincanData;
    }


    public double getResult() {
        return result;
    }

    public void setResult(double result) {
        this.result = result;
    }

    public double getMinScore() {
        return minScore;
    }

    public void setMinScore(double minScore) {
        this.minScore = minScore;
    }

    public double getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(double maxScore) {
        this.maxScore = maxScore;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The parameter is stored as the display name, which equals uses as one of its two comparison
     * keys.
     */
    public void setDisplayName(String slot) {
        this.displayName = slot;
    }

    public String getUserResult() {
        return userResult;
    }

    public void setUserResult(String userResult) {
        this.userResult = userResult;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Matches only another QuizResult whose display name and user answer each agree. Both empty
     * (null or "") counts as agreement, but one empty and one not does not. Example: names
     * "s1"/"s1" with answers null/"" give true, while answers "a"/null give false.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof QuizResult) {
            QuizResult quizResultToCompare = (QuizResult) o;
            // Compare display names and user results
            boolean compareSlides = false;
            boolean compareResults = false;

            if (!TextUtils.isEmpty(displayName)
                    && !TextUtils.isEmpty(quizResultToCompare.displayName)) {
                compareSlides = displayName.contentEquals(quizResultToCompare.displayName);
            } else if (TextUtils.isEmpty(displayName) && TextUtils.isEmpty(quizResultToCompare.displayName)) {
                compareSlides = true;
            }

            if (!TextUtils.isEmpty(userResult)
                    && !TextUtils.isEmpty(quizResultToCompare.userResult)) {
                compareResults = userResult.contentEquals(quizResultToCompare.userResult);
            } else if (TextUtils.isEmpty(userResult) && TextUtils.isEmpty(quizResultToCompare.userResult)) {
                compareResults = true;
            }

            if(compareSlides && compareResults){
                result = true;
            }
        }

        return result;
    }

    /**
     * Builds a one-line summary of the scalar fields for logging, then appends the tincan map on a
     * new line.
     */
    @Override
    public String toString() {
        return "Result=" + getResult()
                + ", isCorrect=" + isCorrect()
                + ", Question=" + getQuestion()
                + ", DisplayName=" + getDisplayName()
                + ", MaxScore=" + getMaxScore()
                + ", MinScore=" + getMinScore()
                + ", UserResult=" + getUserResult()
                + ", ID=" + getId()
                + ", isCompleted=" + isCompleted()
                + ", \nTincan : " + getTincanData().toString();
    }
}
