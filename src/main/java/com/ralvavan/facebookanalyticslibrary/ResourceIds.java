/*
 * Holds the int string-resource ids, grouped under StringIds, that FacebookAnalyticsController
 * passes to Resources.getString.
 */
package com.ralvavan.facebookanalyticslibrary;

public final class ResourceIds
{
    public static final class StringIds
    {
        public static final int app_name = 2131362260;
        public static final int com_facebook_image_download_unknown_error = 2131361851;
        public static final int com_facebook_internet_permission_error_message = 2131361852;
        public static final int com_facebook_internet_permission_error_title = 2131361853;
        public static final int com_facebook_like_button_liked = 2131361854;
        public static final int com_facebook_like_button_not_liked = 2131361855;
        public static final int com_facebook_loading = 2131361856;
        public static final int com_facebook_loginview_cancel_action = 2131361857;
        public static final int com_facebook_loginview_log_in_button = 2131361858;
        public static final int com_facebook_loginview_log_in_button_long = 2131361859;
        public static final int com_facebook_loginview_log_out_action = 2131361860;
        public static final int com_facebook_loginview_log_out_button = 2131361861;
        public static final int com_facebook_loginview_logged_in_as = 2131361862;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131361863;
        public static final int com_facebook_send_button_text = 2131361864;
        public static final int com_facebook_share_button_text = 2131361865;
        public static final int com_facebook_tooltip_default = 2131361866;
        /**
         * These two are blank finals set in the static block, so they are not compile-time
         * constants. Classes that use them read the field at run time instead of having the
         * literal copied in, unlike the other ids here. They also cannot serve as switch case
         * labels.
         */
        public static final int facebook_analytics_activity_to_track;
        public static final int facebook_analytics_default_app_id;
        public static final int messenger_send_button_text = 2131361891;

        static
        {
            facebook_analytics_activity_to_track = 2131362713;
            facebook_analytics_default_app_id = 2131362714;
        }
    }
}
