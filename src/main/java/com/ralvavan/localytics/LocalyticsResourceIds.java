/*
 * Groups named int constants in one nested holder class, so other code can refer to each value by
 * name as LocalyticsResourceIds.LocalyticsStringIds.<name>. All but one field are compile-time
 * constants, which javac copies into every class that reads them, so a caller compiled against an
 * old value keeps it until it is recompiled. The remaining field is assigned in a static
 * initializer and is read from the field at run time, which also triggers initialization of the
 * nested class.
 */
package com.ralvavan.localytics;

/**
 * Serves only as a namespace; it declares no members of its own besides the nested class.
 */
public final class LocalyticsResourceIds {
    /**
     * Static nested class, so its constants are reached without any instance of the outer class.
     */
    public static final class LocalyticsStringIds {
        /**
         * Entries are ordered alphabetically by name, not by value, so the numbers jump: the
         * abc_font_family_* run at 2131362667 to 2131362678 sits between abc_capital_on at
         * 2131361801 and abc_search_hint at 2131361802. A new value therefore cannot be inferred
         * from the entry listed next to it.
         */
        public final static int abc_action_bar_home_description = 2131361792;
        public final static int abc_action_bar_home_description_format = 2131361793;
        public final static int abc_action_bar_home_subtitle_description_format = 2131361794;
        public final static int abc_action_bar_up_description = 2131361795;
        public final static int abc_action_menu_overflow_description = 2131361796;
        public final static int abc_action_mode_done = 2131361797;
        public final static int abc_activity_chooser_view_see_all = 2131361798;
        public final static int abc_activitychooserview_choose_application = 2131361799;
        public final static int abc_capital_off = 2131361800;
        public final static int abc_capital_on = 2131361801;
        public final static int abc_font_family_body_1_material = 2131362667;
        public final static int abc_font_family_body_2_material = 2131362668;
        public final static int abc_font_family_button_material = 2131362669;
        public final static int abc_font_family_caption_material = 2131362670;
        public final static int abc_font_family_display_1_material = 2131362671;
        public final static int abc_font_family_display_2_material = 2131362672;
        public final static int abc_font_family_display_3_material = 2131362673;
        public final static int abc_font_family_display_4_material = 2131362674;
        public final static int abc_font_family_headline_material = 2131362675;
        public final static int abc_font_family_menu_material = 2131362676;
        public final static int abc_font_family_subhead_material = 2131362677;
        public final static int abc_font_family_title_material = 2131362678;
        public final static int abc_search_hint = 2131361802;
        public final static int abc_searchview_description_clear = 2131361803;
        public final static int abc_searchview_description_query = 2131361804;
        public final static int abc_searchview_description_search = 2131361805;
        public final static int abc_searchview_description_submit = 2131361806;
        public final static int abc_searchview_description_voice = 2131361807;
        public final static int abc_shareactionprovider_share_with = 2131361808;
        public final static int abc_shareactionprovider_share_with_application = 2131361809;
        public final static int abc_toolbar_collapse_description = 2131361810;
        public final static int acquired = 2131362381;
        public final static int afau_cameraview_no_camera_error = 2131362106;
        public final static int afau_cameraview_single_camera_error = 2131362107;
        public final static int afau_clipping_saved = 2131362108;
        public final static int afau_device_compatibility_error = 2131362109;
        public final static int afutils_unzip_task_progress_done = 2131362255;
        public final static int afutils_unzip_task_progress_rm_old = 2131362256;
        public final static int afutils_unzip_task_progress_unziping = 2131362257;
        public final static int annot_date_innacurate = 2131362459;
        public final static int annot_date_innacurate_please_enable_automatic_date = 2131362460;
        /**
         * Holds the same value, 2131362260, as PiwikResourceIds.PiwikStringIds.app_name, so code
         * passing either constant passes the same int.
         */
        public final static int app_name = 2131362260;
        public final static int appbar_scrolling_view_behavior = 2131362701;
        public final static int appirator_app_title = 2131362702;
        public final static int appirator_market_url = 2131362703;
        public final static int avepublishing_publisher_url = 2131362666;
        public final static int bottom_sheet_behavior = 2131362704;
        public final static int bought = 2131362465;
        public final static int character_counter_pattern = 2131362708;
        /**
         * The common_* entries from here down to common_signin_button_text_long form one unbroken
         * run, 2131361867 through 2131361883, one value per line for 17 lines.
         */
        public final static int common_google_play_services_enable_button = 2131361867;
        public final static int common_google_play_services_enable_text = 2131361868;
        public final static int common_google_play_services_enable_title = 2131361869;
        public final static int common_google_play_services_install_button = 2131361870;
        public final static int common_google_play_services_install_text = 2131361871;
        public final static int common_google_play_services_install_title = 2131361872;
        public final static int common_google_play_services_notification_ticker = 2131361873;
        public final static int common_google_play_services_unknown_issue = 2131361874;
        public final static int common_google_play_services_unsupported_text = 2131361875;
        public final static int common_google_play_services_update_button = 2131361876;
        public final static int common_google_play_services_update_text = 2131361877;
        public final static int common_google_play_services_update_title = 2131361878;
        public final static int common_google_play_services_updating_text = 2131361879;
        public final static int common_google_play_services_wear_update_text = 2131361880;
        public final static int common_open_on_phone = 2131361881;
        public final static int common_signin_button_text = 2131361882;
        public final static int common_signin_button_text_long = 2131361883;
        public final static int confirm_cancel = 2131362262;
        public final static int connection_failed = 2131362263;
        public final static int default_http_downloader = 2131362710;
        public final static int default_web_client_id = 2131362711;
        /**
         * Lies outside the surrounding download_* run of 2131362265 to 2131362278, showing again
         * that neighbouring names need not have neighbouring values.
         */
        public final static int download_complete = 2131362494;
        public final static int download_error = 2131362265;
        public final static int download_error_cannot_resume = 2131362266;
        public final static int download_error_device_not_found = 2131362267;
        public final static int download_error_file_already_exists = 2131362268;
        public final static int download_error_http_data_error = 2131362269;
        public final static int download_error_insufficient_space = 2131362270;
        public final static int download_error_too_many_redirects = 2131362271;
        public final static int download_error_unhandled_http_code = 2131362272;
        public final static int download_task_error_connection_lost = 2131362273;
        public final static int download_task_error_no_enough_space_sdard = 2131362274;
        public final static int download_task_error_no_space_sdard = 2131362275;
        public final static int download_task_label_download_finished = 2131362276;
        public final static int download_task_label_downloading = 2131362277;
        public final static int downloads_complete = 2131362278;
        /**
         * The dp_connection_* block mixes two separate runs, 2131361958 to 2131361983 and
         * 2131362279 to 2131362289, interleaved by name; for example dp_connection_error_503 is
         * 2131362279 while the next entry is 2131361958.
         */
        public final static int dp_connection_error_503 = 2131362279;
        public final static int dp_connection_error_account_not_valid = 2131361958;
        public final static int dp_connection_error_action_failed = 2131361959;
        public final static int dp_connection_error_bad_application = 2131361960;
        public final static int dp_connection_error_bad_marketplace = 2131362280;
        public final static int dp_connection_error_bad_parameter = 2131361961;
        public final static int dp_connection_error_check_login = 2131361962;
        public final static int dp_connection_error_database = 2131361963;
        public final static int dp_connection_error_inapp_invalid_sku = 2131362281;
        public final static int dp_connection_error_issue_not_acquired = 2131361964;
        public final static int dp_connection_error_issue_not_found = 2131361965;
        public final static int dp_connection_error_limit_reached = 2131361966;
        public final static int dp_connection_error_location_unavailable = 2131362282;
        public final static int dp_connection_error_login_already_created = 2131361967;
        public final static int dp_connection_error_malformed_data = 2131361968;
        public final static int dp_connection_error_manifest_mismatch = 2131361969;
        public final static int dp_connection_error_missing_certificate = 2131361970;
        public final static int dp_connection_error_missing_fields = 2131361971;
        public final static int dp_connection_error_no_connection = 2131361972;
        public final static int dp_connection_error_no_server_connection = 2131361973;
        public final static int dp_connection_error_no_session = 2131361974;
        public final static int dp_connection_error_ok = 2131361975;
        public final static int dp_connection_error_push_service = 2131362283;
        public final static int dp_connection_error_push_service_disabled = 2131362284;
        public final static int dp_connection_error_push_service_missing = 2131362285;
        public final static int dp_connection_error_push_service_update_required = 2131362286;
        public final static int dp_connection_error_server = 2131361976;
        public final static int dp_connection_error_session_already_exists = 2131361977;
        public final static int dp_connection_error_this_mobile_app_is_running_in_demo_mode = 2131361978;
        public final static int dp_connection_error_timeout = 2131361979;
        public final static int dp_connection_error_unknown = 2131361980;
        public final static int dp_connection_error_user_creation = 2131361981;
        public final static int dp_connection_error_user_session_already_exists = 2131361982;
        public final static int dp_connection_error_valid_application_certificate = 2131361983;
        public final static int dp_connection_error_voucher_not_valid = 2131362287;
        public final static int dp_connection_no_content_available = 2131362288;
        public final static int dp_connection_this_product_does_not_exist = 2131362289;
        public final static int error_connection_lost = 2131362290;
        public final static int error_no_active_connection = 2131362291;
        public final static int error_no_connection = 2131362292;
        public final static int error_not_enough_space_sdard = 2131362293;
        public final static int firebase_database_url = 2131362715;
        public final static int gcm_defaultSenderId = 2131362716;
        public final static int google_api_key = 2131362718;
        public final static int google_app_id = 2131362719;
        public final static int google_crash_reporting_api_key = 2131362721;
        public final static int google_storage_bucket = 2131362722;
        /**
         * Declared without a value, so it is a blank final that the static block below must assign
         * exactly once. Because it is not a constant expression, it cannot be used as a switch
         * case label, unlike every other field in this class.
         */
        public final static int localytics_analytics_default_app_key;
        public final static int no = 2131362007;
        public final static int password_toggle_content_description = 2131362727;
        public final static int path_password_eye = 2131362728;
        public final static int path_password_eye_mask_strike_through = 2131362729;
        public final static int path_password_eye_mask_visible = 2131362730;
        public final static int path_password_strike_through = 2131362731;
        /**
         * The rate* entries form a consecutive run, 2131361915 through 2131361919, one per line.
         */
        public final static int rate = 2131361915;
        public final static int rate_cancel = 2131361916;
        public final static int rate_later = 2131361917;
        public final static int rate_message = 2131361918;
        public final static int rate_title = 2131361919;
        public final static int readable = 2131362611;
        public final static int request_send_successful = 2131362344;
        public final static int search_menu_title = 2131361910;
        public final static int status_bar_notification_info_overflow = 2131361911;
        public final static int task_notif_pending_download = 2131362349;
        public final static int task_notif_pending_downloads = 2131362350;
        public final static int unzip_ioerror = 2131362352;
        public final static int unzip_task_error_cancelled = 2131362353;
        public final static int unzip_task_error_filenotfound = 2131362354;
        public final static int unzip_task_error_nospace = 2131362355;
        public final static int unzip_task_error_ziperror = 2131362356;
        /**
         * The utils_* entries come from two runs, 2131362044 and 2131362045 for utils_back and
         * utils_error, and 2131362357 and 2131362358 for utils_cancel and utils_extracting.
         */
        public final static int utils_back = 2131362044;
        public final static int utils_cancel = 2131362357;
        public final static int utils_error = 2131362045;
        public final static int utils_extracting = 2131362358;
        public final static int yes = 2131362047;

        static {
            // This is the single assignment the blank final above needs. Deleting it stops
            // compilation, and a second assignment is also rejected. The value is stored when the
            // nested class is initialized, on first access to any of its members that is not
            // inlined.
            localytics_analytics_default_app_key = 2131362723;
        }
    }
}
