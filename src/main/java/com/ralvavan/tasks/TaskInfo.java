package com.ralvavan.tasks;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * What the notification of a task shows in each of its states (in progress, success, cancelled,
 * failed): texts, images and the intent opened on a tap. It travels in the task's tag map under
 * the key {@code TaskInfo.class.getName()}; {@link TasksManagerNotifView} reads it. Values left
 * null fall back to the defaults of the notification view.
 */
public class TaskInfo
{
    private String _notificationId;

    private int _icon = -1;

    private int _smallIcon = -1;

    private Bitmap _largeIcon;

    private Bitmap _picture;

    private int _color;

    private boolean _hasColor = false;

    private String _progressTitle;

    private String _progressText;

    private Intent _progressIntent;

    private String _successTitle;

    private String _successText;

    private Intent _successIntent;

    private Bitmap _successPicture;

    private String _successBigTitle;

    private String _successSummary;

    private String _cancelTitle;

    private String _cancelText;

    private Intent _cancelIntent;

    private String _exceptionTitle;

    private String _exceptionText;

    private Intent _exceptionIntent;

    private String _exceptionNoRetryTitle;

    private String _exceptionNoRetryText;

    /**
     * An empty TaskInfo: the notification view shows its defaults.
     */
    public TaskInfo()
    {
    }

    /**
     * A TaskInfo filled at once.
     *
     * @param notificationId : identifies the notification of the task.
     * @param icon : the icon of the notification.
     * @param smallIcon : the small icon, or -1 for the icon.
     * @param largeIcon : the large icon, may be null.
     * @param picture : a picture shown expanded, may be null.
     * @param progressIntent : opened on a tap while the task runs.
     * @param successIntent : opened on a tap once the task has succeeded.
     * @param exceptionIntent : opened on a tap once the task has failed or been cancelled; null
     *            for the success intent.
     */
    public TaskInfo(String notificationId, int icon, int smallIcon, Bitmap largeIcon, Bitmap picture, Intent progressIntent,
            Intent successIntent, Intent exceptionIntent, String progressTitle, String progressText, String successTitle,
            String successText, String exceptionTitle, String exceptionText, String exceptionNoRetryTitle,
            String exceptionNoRetryText)
    {
        _notificationId = notificationId;
        _icon = icon;
        _smallIcon = smallIcon;
        _largeIcon = largeIcon;
        _picture = picture;
        _progressIntent = progressIntent;
        _successIntent = successIntent;
        _exceptionIntent = exceptionIntent != null ? exceptionIntent : successIntent;
        _cancelIntent = _exceptionIntent;
        _progressTitle = progressTitle;
        _progressText = progressText;
        _successTitle = successTitle;
        _successText = successText;
        _exceptionTitle = exceptionTitle;
        _exceptionText = exceptionText;
        _cancelTitle = exceptionTitle;
        _cancelText = exceptionText;
        _exceptionNoRetryTitle = exceptionNoRetryTitle;
        _exceptionNoRetryText = exceptionNoRetryText;
    }

    /**
     * Sets the images of the notification.
     *
     * @param icon : the icon resource.
     * @param largeIcon : the large icon, may be null.
     * @param picture : a picture shown expanded, may be null.
     * @param smallIcon : the small icon resource.
     */
    public synchronized void setImages(int icon, Bitmap largeIcon, Bitmap picture, int smallIcon)
    {
        _icon = icon;
        _largeIcon = largeIcon;
        _picture = picture;
        _smallIcon = smallIcon;
    }

    /**
     * Sets the accent colour of the notification.
     */
    public void setColor(int color)
    {
        _color = color;
        _hasColor = true;
    }

    /**
     * Sets what the notification shows while the task runs.
     */
    public void setProgressing(String title, String text, Intent intent)
    {
        _progressTitle = title;
        _progressText = text;
        _progressIntent = intent;
    }

    /**
     * Sets what the notification shows once the task has succeeded.
     *
     * @param picture : a picture shown expanded, may be null.
     * @param bigTitle : the title of the expanded notification.
     * @param summary : the summary line of the expanded notification.
     */
    public void setSuccess(String title, String text, Intent intent, Bitmap picture, String bigTitle, String summary)
    {
        _successTitle = title;
        _successText = text;
        _successIntent = intent;
        _successPicture = picture;
        _successBigTitle = bigTitle;
        _successSummary = summary;
    }

    /**
     * Sets what the notification shows once the task has been cancelled.
     */
    public void setCancel(String title, String text, Intent intent)
    {
        _cancelTitle = title;
        _cancelText = text;
        _cancelIntent = intent;
    }

    /**
     * Sets what the notification shows once the task has failed.
     */
    public void setException(String title, String text, Intent intent)
    {
        _exceptionTitle = title;
        _exceptionText = text;
        _exceptionIntent = intent;
    }

    public String getNotificationId()
    {
        return _notificationId;
    }

    public synchronized int getIcon()
    {
        return _icon;
    }

    public synchronized int getSmallIcon()
    {
        return _smallIcon;
    }

    public synchronized Bitmap getLargeIcon()
    {
        return _largeIcon;
    }

    public synchronized Bitmap getPicture()
    {
        return _picture;
    }

    public boolean hasColor()
    {
        return _hasColor;
    }

    public int getColor()
    {
        return _color;
    }

    public String getProgressTitle()
    {
        return _progressTitle;
    }

    public String getProgressText()
    {
        return _progressText;
    }

    public Intent getProgressIntent()
    {
        return _progressIntent;
    }

    public String getSuccessTitle()
    {
        return _successTitle;
    }

    public String getSuccessText()
    {
        return _successText;
    }

    public Intent getSuccessIntent()
    {
        return _successIntent;
    }

    public Bitmap getSuccessPicture()
    {
        return _successPicture;
    }

    public String getSuccessBigTitle()
    {
        return _successBigTitle;
    }

    public String getSuccessSummary()
    {
        return _successSummary;
    }

    public String getCancelTitle()
    {
        return _cancelTitle;
    }

    public String getCancelText()
    {
        return _cancelText;
    }

    public Intent getCancelIntent()
    {
        return _cancelIntent;
    }

    /**
     * @param retry : false when the task can't be tried again (for instance no space left): the
     *            no-retry text is used if one was given.
     */
    public String getExceptionTitle(boolean retry)
    {
        return !retry && _exceptionNoRetryTitle != null ? _exceptionNoRetryTitle : _exceptionTitle;
    }

    public String getExceptionText(boolean retry)
    {
        return !retry && _exceptionNoRetryText != null ? _exceptionNoRetryText : _exceptionText;
    }

    public Intent getExceptionIntent()
    {
        return _exceptionIntent;
    }
}
