/*
 * Turns an analytics event into a Localytics event name and attribute map. Each LocalyticsEvent
 * constant is named after an ACTION value and holds a table from event property keys to the labels
 * its attributes are reported under. fromName picks the constant for an action, and
 * buildAttributes copies the event's properties under those labels. getEventName and
 * getEventAttributes wrap that lookup for the controller, and the static key fields give the
 * String form of AnalyticsPropertyKeys used with getProperty.
 */
package com.ralvavan.localytics;

import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent.AnalyticsPropertyKeys;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsEventMapper
{
    /**
     * Each key is the constant's name(), e.g. CATEGORY gives "CATEGORY"; the mapper and the
     * controller pass these strings to getProperty.
     */
    public final static String categoryKey = AnalyticsPropertyKeys.CATEGORY.name();
    public final static String actionKey = AnalyticsPropertyKeys.ACTION.name();
    public final static String labelKey = AnalyticsPropertyKeys.LABEL.name();
    public final static String titleKey = AnalyticsPropertyKeys.TITLE.name();
    public final static String issueKey = AnalyticsPropertyKeys.ISSUE.name();
    public final static String valueKey = AnalyticsPropertyKeys.VALUE.name();
    public final static String nameKey = AnalyticsPropertyKeys.NAME.name();
    public final static String urlKey = AnalyticsPropertyKeys.URL.name();
    public final static String statIdentifierKey = AnalyticsPropertyKeys.STAT_IDENTIFIER.name();
    public final static String exceptionKey = AnalyticsPropertyKeys.EXCEPTION.name();
    public final static String storeModelKey = AnalyticsPropertyKeys.STORE_MODEL.name();
    public final static String localeKey = AnalyticsPropertyKeys.LOCALE.name();

    /**
     * A constant's name must equal the ACTION value it stands for, because fromName matches name()
     * exactly and case-sensitively; a renamed constant would make its events resolve to unknown.
     * unknown has no attributes and is the result for any action that is not listed.
     */
    public enum LocalyticsEvent
    {
        unknown,
        se_featuredItem_click(new EventAttribute(categoryKey, "Featured Item ID"), new EventAttribute(labelKey, "Clicked Item ID")),
        se_videoItem_plays(new EventAttribute(categoryKey, "Video Item ID"), new EventAttribute(labelKey, "Video URL"), new EventAttribute(nameKey, "Video Name")),
        se_banner_click(new EventAttribute(categoryKey, "Banner Reference")),
        se_grid_click(new EventAttribute(categoryKey, " Grid Name"), new EventAttribute(labelKey, "Clicked Item Name")),
        se_grid_seeAll(new EventAttribute(categoryKey, " Grid Name")),
        se_nativeView_click(new EventAttribute(categoryKey, "Native View Reference")),
        se_spotlight_click(new EventAttribute(categoryKey, "Spotlight Item Name"), new EventAttribute(issueKey, "Issue")),
        se_list_click(new EventAttribute(categoryKey, " List Name"), new EventAttribute(labelKey, "Clicked Item Name")),
        se_list_seeAll(new EventAttribute(categoryKey, " List Name")),
        ks_language_switch(new EventAttribute(localeKey, "Language Chosen"), new EventAttribute(storeModelKey, "Store Model Name")),

        ks_purchase(new EventAttribute(statIdentifierKey, "Store Model Name"), new EventAttribute(labelKey, "Purchased From")),
        ks_purchase_success(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Purchased From"), new EventAttribute(nameKey, "Content Type"), new EventAttribute(statIdentifierKey, "Store Model Name")),
        ks_purchase_fail(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Purchased From")),
        ks_download(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Downloaded From"), new EventAttribute(valueKey, "Content Type")),
        ks_download_fail(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Downloaded From"), new EventAttribute(exceptionKey, "Error type")),
        ks_download_success(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Downloaded From")),
        ks_download_cancel(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Downloaded From")),
        ks_read(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Read From"), new EventAttribute(valueKey, "Content Type")),

        ks_subscribe(new EventAttribute(titleKey, "Title"), new EventAttribute(labelKey, "Suscribed From")),


        gn_searchIcon_Click(new EventAttribute(valueKey, "Screen Name")),
        vsh_search_request(new EventAttribute(labelKey, "Search Terms")),

        vsh_searchResult_click(new EventAttribute(issueKey, "Item Name")),

        /**
         * The constants from here to ks_restore have no attributes, so they are tagged with an
         * empty map. ks_share never reaches the generic tagging in the controller because it has
         * its own branch there.
         */
        ks_share,
        va_login,
        va_logout,
        va_skipLogin,
        va_signup,
        va_signup_success,
        ks_restore,

        gn_push_setting(new EventAttribute(valueKey, "Value")),

        vl_title_click(new EventAttribute(categoryKey, "Title Clicked")),
        vl_last_read_click(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue")),

        rd_pageRead(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number"), new EventAttribute(valueKey, "Orientation")),
        rd_addNote(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number")),
        rd_addBookmark(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number")),
        rd_removeNote(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number")),
        rd_removeBookmark(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number")),
        rd_showHelp(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number")),
        rd_showPageMatrix(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number")),
        rd_goToSummary(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number")),
        rd_contentSearch(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number"), new EventAttribute(valueKey, "Search Terms")),
        rd_addClipping(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number"), new EventAttribute(valueKey, "Coordinates")),
        rd_clickOnLink(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number"), new EventAttribute(statIdentifierKey, "Analytic Identifier"), new EventAttribute(urlKey, "Link URL")),
        /**
         * "%played" is a raw property key rather than an AnalyticsPropertyKeys name; the
         * controller also reads this key as the search count.
         */
        rd_watchVideo(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number"), new EventAttribute(statIdentifierKey, "Analytic Identifier"), new EventAttribute(urlKey, "Video URL"), new EventAttribute(nameKey, "Video Name"), new EventAttribute("%played", "Playing Time Percentage")),
        rd_listenAudio(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number"), new EventAttribute(statIdentifierKey, "Analytic Identifier"), new EventAttribute(urlKey, "Audio URL"), new EventAttribute(nameKey, "Audio Name"), new EventAttribute("%played", "Playing Time Percentage")),
        rd_action(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number"), new EventAttribute(statIdentifierKey, "Analytic Identifier"), new EventAttribute(nameKey, "Action Name")),
        rd_imageFullscreen(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number"), new EventAttribute(statIdentifierKey, "Analytic Identifier")),
        rd_slideshowFullscreen(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number"), new EventAttribute(statIdentifierKey, "Analytic Identifier")),
        rd_playReadAloud(new EventAttribute(titleKey, "Title"), new EventAttribute(issueKey, "Issue"), new EventAttribute(labelKey, "Page Number"), new EventAttribute(statIdentifierKey, "Analytic Identifier")),

        /**
         * These three use the no-argument constructor and so also get an empty attribute map.
         */
        rd_launchGuidedReading,
        rd_performQuiz,
        rd_submitQuizResult
        ;

        /**
         * Maps a source property key to the label it is reported under; each constant's
         * constructor fills it once, and after that it is only read. A key listed twice for one
         * constant would keep only the last label.
         */
        Map<String, String> transformationMatrix = new HashMap<>();

        /**
         * Leaves the table empty, so buildAttributes returns an empty map for these constants.
         */
        LocalyticsEvent()
        {
        }

        /**
         * The field initializer runs before this body, so the map already exists when it is
         * filled.
         */
        LocalyticsEvent(EventAttribute... attributes)
        {
            for (EventAttribute attribute : attributes)
            {
                transformationMatrix.put(attribute.key, attribute.label);
            }
        }

        /**
         * Scans values() in declaration order and returns the first constant whose name equals the
         * argument; a null or unmatched name gives unknown, since equals(null) is false.
         */
        public static LocalyticsEvent fromName(String name)
        {
            for (LocalyticsEvent event : LocalyticsEvent.values())
            {
                if (event.name().equals(name))
                {
                    return event;
                }
            }
            return unknown;
        }

        /**
         * Builds a new map keyed by label, e.g. ks_read with TITLE "Mag", ISSUE "No. 12", LABEL
         * "Home" and VALUE "pdf" gives {"Title":"Mag", "Issue":"No. 12", "Read From":"Home",
         * "Content Type":"pdf"}. A property the event lacks still gets its label, with whatever
         * getProperty returns for it. HashMap iteration order is unspecified, so attribute order
         * is too.
         */
        public Map<String, String> buildAttributes(DefaultAnalyticsEvent defaultAnalyticsEvent)
        {
            Map<String, String> attributes = new HashMap<>();
            for (Map.Entry<String, String> entry : transformationMatrix.entrySet())
            {
                attributes.put(entry.getValue(), defaultAnalyticsEvent.getProperty(entry.getKey()));
            }
            return attributes;
        }
    }

    public static String getEventName(DefaultAnalyticsEvent defaultAnalyticsEvent)
    {
        // va_signup is reported under a different event name
        LocalyticsEvent localyticsEvent = LocalyticsEvent.fromName(defaultAnalyticsEvent.getProperty(AnalyticsPropertyKeys.ACTION));

        // Apart from the va_signup rename, an unmatched action returns "unknown", that constant's
        // name; the controller calls this only after ruling that case out.
        return (localyticsEvent == LocalyticsEvent.va_signup) ? "ks_accountSignup_click" : localyticsEvent.name();
    }

    public static Map<String, String> getEventAttributes(DefaultAnalyticsEvent defaultAnalyticsEvent)
    {
        // An action that is not in LocalyticsEvent resolves to unknown and so gives an empty map,
        // not null.
        return LocalyticsEvent.fromName(defaultAnalyticsEvent.getProperty(AnalyticsPropertyKeys.ACTION)).buildAttributes(defaultAnalyticsEvent);
    }

    /**
     * Pairs one source property key with its output label; it is used only to fill a constant's
     * table when the constant is built.
     */
    public static class EventAttribute
    {
        public String key;
        public String label;

        public EventAttribute(String key, String label)
        {
            this.key = key;
            this.label = label;
        }
    }
}
