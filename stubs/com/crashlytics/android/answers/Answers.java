/*
 * Stand-in for Crashlytics Answers (not served): nothing is sent anywhere; the events are logged
 * and kept in order, so what the app reported can be read back.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    private final List<AnswersEvent> events = Collections.synchronizedList(new ArrayList<AnswersEvent>());

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        record(event);
    }

    public void logContentView(ContentViewEvent event) {
        record(event);
    }

    private void record(AnswersEvent event) {
        Log.d("Answers", String.valueOf(event));
        events.add(event);
    }

}
