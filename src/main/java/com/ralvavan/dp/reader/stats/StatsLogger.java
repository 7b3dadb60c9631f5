package com.ralvavan.dp.reader.stats;

import com.ralvavan.dp.reader.model.stats.StatsEventType;

/**
 * Contract for a statistics backend. Every call receives the StatsController that issued it.
 */
public interface StatsLogger
{

    /**
     * Method to log target (Item,Issue,service... ) with an action (Read...)
     * @param statsController
     * @param statsEventType
     * @param targetId
     */
    void logItemAction(StatsController statsController, StatsEventType statsEventType, String targetId);

    /**
     * Method to log a screen.
     * @param statsController
     * @param statsScreenType
     */
    void logScreen(StatsController statsController, String statsScreenType);

    /**
     * @param statsController
     * @param timedEvent
     * @param duration
     * @param msValue
     * @param eventInfo payload informations related to timed event
     */
    void logTimedEvent(StatsController statsController, String timedEvent, long duration, double msValue, String eventInfo);

    /**
     * Logs a named event with a free-text info string.
     */
    void logEventLabel(StatsController statsController, String event, String eventInfo);

    void logEventDetails(StatsController statsController, String category, String name, String details);

    /**
     * Takes the same parameters as logTimedEvent.
     */
    void logTimedEventEnd(StatsController statsController, String timedEvent, long duration, double msValue, String eventInfo);
}
