/*
 * Media action whose script is built on demand from a page, a frame, a chapter and an autoplay
 * flag, which default to -1, -1, -1 and false.
 */
package com.ralvavan.dp.reader.model.actions.media;

public class GoToAction extends MediaAction {

    private int page = -1;
    private int frame = -1;
    private int chapter = -1;
    private boolean autoPlay = false;

    public GoToAction(int actionId) {
        super(actionId);
    }

    public void setPage(int page) {
        this.page = page;
    }
    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * A chapter above -1 is added as the first argument: chapter 2, page 3, frame 0 and autoplay
     * true give "mc.goTo(2,3,0,true);", and without a chapter the result is "mc.goTo(3,0,true);".
     * The inherited script field is not used.
     */
    @Override
    public String getScript() {
        if (chapter > -1) {
            return "mc.goTo(" + chapter + "," + page + "," + frame + "," + String.valueOf(autoPlay) + ");";
        }
        return "mc.goTo(" + page + "," + frame + "," + String.valueOf(autoPlay) + ");";
    }

    public void setChapter(int chapter) {
        this.chapter = chapter;
    }
}
