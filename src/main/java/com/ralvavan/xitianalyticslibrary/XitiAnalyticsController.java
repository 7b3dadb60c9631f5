/*
 * Turns dispatcher analytics events into tag objects of type c built from event properties. The
 * constructor builds a g from three string resources, and getTransformer lazily creates one inner
 * transformer that every track method and buildEventTransformer reuse. trackLogin and trackLogOut
 * tag the action key (action joined with user id), while sendEvent tags the action alone and adds
 * the view name when present. Each then calls b on the tag and the static g.a().
 */
package com.ralvavan.xitianalyticslibrary;

import android.content.Context;

import com.a.c;
import com.a.g;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;

public class XitiAnalyticsController implements AnalyticsDispatcherInterface.AnalyticsControllerInterface {

    protected Context context;
    protected XitiAnalyticsTransformer transformer;
    protected g xitiTracker;

    /**
     * The three string resources supply the subdomain, site id and subsite id passed to g.a.
     */
    public XitiAnalyticsController(Context context) {
        this.context = context;

        // Xiti Configuration
        this.xitiTracker = g.a(context, this.context.getResources().getString(R.string.xiti_analytics_default_subdomain),
                this.context.getResources().getString(R.string.xiti_analytics_default_siteid),
                this.context.getResources().getString(R.string.xiti_analytics_default_subsiteid));
    }

    @Override
    public AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface buildEventTransformer() {
        return getTransformer();
    }

    @Override
    public void sendView(DefaultAnalyticsEvent event) {

    }

    @Override
    public void trackLogin(DefaultAnalyticsEvent event) {
        c tagEvent = new c();
        // The key joins ACTION and USER_ID with no separator, so action "login" and user id "42"
        // give "login42".
        tagEvent.a("", getTransformer().buildActionKey(event), c.b_2.action);
        tagEvent.b();
        g.a();
    }

    @Override
    public void trackLogOut(DefaultAnalyticsEvent event) {
        c tagEvent = new c();
        tagEvent.a("", getTransformer().buildActionKey(event), c.b_2.action);
        tagEvent.b();
        g.a();
    }

    @Override
    public void sendEvent(DefaultAnalyticsEvent event) {
        c tagEvent = getTransformer().buildEventTrackAction(event);
        // f is applied only when the event carries a view name; otherwise the tag holds just the
        // action set by the transformer.
        if (event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME) != null) {
            tagEvent.f(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));
        }
        tagEvent.b();
        g.a();
    }

    /**
     * Created on first call and kept, so later calls return the same instance.
     */
    public XitiAnalyticsTransformer getTransformer() {
        if (transformer == null) {
            this.transformer = new XitiAnalyticsTransformer();
        }
        return this.transformer;
    }

    /**
     * Inner, non-static class, so each instance holds a reference to its controller.
     */
    public class XitiAnalyticsTransformer implements AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface {

        @Override
        public Object transformEvent(DefaultAnalyticsEvent event) {
            return buildEventTrackAction(event);
        }

        @Override
        public Object transformViewEvent(DefaultAnalyticsEvent event) {
            return buildEventViewTag(event);
        }

        public String buildActionKey(DefaultAnalyticsEvent event) {
            // String.format writes a null property as the text "null".
            return String.format("%s%s", event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION), event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.USER_ID));
        }

        public c buildEventViewTag(DefaultAnalyticsEvent event) {
            c tagEvent = new c();
            tagEvent.f(event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME));
            return tagEvent;
        }

        /**
         * Shared by transformEvent and sendEvent, so both give the same action tag for an event.
         */
        public c buildEventTrackAction(DefaultAnalyticsEvent event) {
            c tagEvent = new c();
            tagEvent.a("", event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION), c.b_2.action);
            return tagEvent;
        }
    }
}
