/*
 * Fixed integer resource ids that AdjustAnalyticsController passes to Resources lookups for the
 * Adjust app token and the production-environment flag.
 */
package com.ralvavan.adjustanalyticslibrary;

/**
 * Resource ids of the Adjust Analytics module.
 */
public final class AdjustAnalyticsResources {

    public static final class StringResources {
        public static final int app_name = 2131362260;
        public static final int adjust_analytics_default_app_token = 2131362682;
    }


    public static final class BooleanResources {
        public static final int adjust_analytics_prod_environment = 2131820551;
    }
}
