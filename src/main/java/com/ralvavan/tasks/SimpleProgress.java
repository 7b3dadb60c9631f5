package com.ralvavan.tasks;

/**
 * Progress published by a task: a title, a message and a percent value.
 */
public class SimpleProgress
{
    private String _title;

    private String _message;

    private Integer _progress;

    /**
     * @param title : the title of the current step, may be null.
     * @param message : a detail, such as "12 MB / 40 MB".
     * @param progress : the progress in percent.
     */
    public SimpleProgress(String title, String message, int progress)
    {
        _title = title;
        _message = message;
        _progress = Integer.valueOf(progress);
    }

    public String getTitle()
    {
        return _title;
    }

    public String getMessage()
    {
        return _message;
    }

    /**
     * @return the progress in percent.
     */
    public Integer getProgress()
    {
        return _progress;
    }
}
