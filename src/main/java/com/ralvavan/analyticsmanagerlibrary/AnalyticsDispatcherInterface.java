package com.ralvavan.analyticsmanagerlibrary;

/**
 * Sends the app's analytics views and events to every analytics vendor the app is set up with.
 */
public interface AnalyticsDispatcherInterface
{
    /**
     * One analytics vendor: sends the events in its own model.
     *
     * @param <T> the type of its transformer.
     */
    interface AnalyticsControllerInterface<T extends AnalyticsEventTransformerInterface<?, ?>>
    {
        /**
         * @return the transformer from {@link DefaultAnalyticsEvent} to the vendor's model.
         */
        T buildEventTransformer();

        void trackLogin(DefaultAnalyticsEvent event);

        void trackLogOut(DefaultAnalyticsEvent event);

        void sendView(DefaultAnalyticsEvent event);

        void sendEvent(DefaultAnalyticsEvent event);
    }

    /**
     * Turns a {@link DefaultAnalyticsEvent} into a vendor's model.
     *
     * @param <E> the vendor's model of an event.
     * @param <V> the vendor's model of a view.
     */
    interface AnalyticsEventTransformerInterface<E, V>
    {
        E transformEvent(DefaultAnalyticsEvent event);

        V transformViewEvent(DefaultAnalyticsEvent event);
    }

    /**
     * @return the dispatcher that sends views and events.
     */
    AnalyticsDispatcherInterface getTracker();

    /**
     * Sends a view, given by its name, to every controller.
     */
    void sendView(String viewName);

    /**
     * Sends an event to every controller.
     */
    void sendEvent(DefaultAnalyticsEvent event);

    /**
     * Tells every controller that a user has logged in (USER_ID).
     */
    void trackLogin(DefaultAnalyticsEvent event);

    /**
     * Tells every controller that the user has logged out.
     */
    void trackLogOut(DefaultAnalyticsEvent event);
}
