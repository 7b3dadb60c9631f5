/*
 * Describes a start-game action: setTimeLeft and setScore record values that appear only in
 * toString, while getActionXml returns the same fixed start element targeting itself whatever
 * those values are.
 */
package com.ralvavan.dp.reader.model.actions;

public class StartGameDescription extends AveActionDescription implements ActionMarker
{
    private int timeLeft;
    private int score;

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public StartGameDescription()
    {
        super(812);
    }

    public String getActionXml() {
        return "<action targetId='self' name='start' />";
    }

    @Override
    public String toString() {
        return "(AveActionStartGame contentID:"+getContentId()+" timeLeft:"+timeLeft+" score:"+score+")";
    }
}
