/*
 * Stand-in for Crashlytics Answers (not served): a content view event. Its setters stand under the
 * short names the callers use: b sets the content name, c the content type, a the content id.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent a(String contentId) {
        attributes.put("contentId", contentId);
        return this;
    }

    public ContentViewEvent b(String contentName) {
        attributes.put("contentName", contentName);
        return this;
    }

    public ContentViewEvent c(String contentType) {
        attributes.put("contentType", contentType);
        return this;
    }

    @Override
    public String toString() {
        return "ContentViewEvent" + attributes;
    }
}
