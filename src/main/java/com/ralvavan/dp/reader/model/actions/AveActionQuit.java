package com.ralvavan.dp.reader.model.actions;

/**
 * This action allow to quit the application
 */
public class AveActionQuit extends AveActionDescription {

    public AveActionQuit(){
        super(816);
    }

    /**
     * Starts false until setSave is called.
     */
    private boolean save;

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }
}
