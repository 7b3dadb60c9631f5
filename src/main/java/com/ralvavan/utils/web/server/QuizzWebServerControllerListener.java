package com.ralvavan.utils.web.server;

import java.util.Map;

/**
 * A WebServerControllerListener that also receives the results of the quizzes.
 */
public interface QuizzWebServerControllerListener extends WebServerControllerListener {

    /**
     * A quiz (or media) statement, as a map of its fields.
     */
    void onRequestReceived(Map<String, Object> dataMap);
}
