/*
 * Stand-in for Crashlytics Answers (not served): a content view event; its setters keep the
 * obfuscated names the app calls.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent {
    String contentName;
    String contentType;
    String contentId;

    /** Sets the content id. */
    public ContentViewEvent a(String contentId) {
        this.contentId = contentId;
        return this;
    }

    /** Sets the content name. */
    public ContentViewEvent b(String contentName) {
        this.contentName = contentName;
        return this;
    }

    /** Sets the content type. */
    public ContentViewEvent c(String contentType) {
        this.contentType = contentType;
        return this;
    }

    @Override
    public String toString() {
        return contentName + " " + contentType + " " + contentId;
    }
}
