/*
 * Holds the int string-resource IDs that PiwikAnalyticsController passes to
 * getResources().getString to read its default domain and site ID.
 */
package com.ralvavan.piwikanalyticslibrary;

public final class PiwikResourceIds {
    public static final class PiwikStringIds {
        public final static int app_name = 2131362260;
        /**
         * These two are blank finals assigned in the static block, so readers fetch them at run
         * time rather than inlining them.
         */
        public final static int piwik_analytics_default_domain;
        public final static int piwik_analytics_default_site_id;

        static {
            piwik_analytics_default_domain = 2131362732;
            piwik_analytics_default_site_id = 2131362733;
        }
    }
}
