/*
 * Groups int identifiers for string entries under one nested holder, StringResourceIds, so callers
 * can refer to each string through a named field. Most fields are compile-time constants given
 * their values inline. Three fields are blank finals that a static initializer block fills in.
 * There are no methods: callers only read fields, and the only code that runs is that static
 * block, when the nested class is first initialized.
 */
package com.ralvavan.xitianalyticslibrary;

/**
 * Declared final, with no members of its own beyond the nested class, so it serves purely as an
 * outer namespace and references read as XitiResourceIds.StringResourceIds followed by the field
 * name.
 */
public final class XitiResourceIds {
    /**
     * Static nested class, so its fields are reached without any instance of the outer class. Its
     * initialization is independent of the outer class: initializing XitiResourceIds does not run
     * the static block below, and reading a field here does not initialize XitiResourceIds.
     */
    public static final class StringResourceIds {
        /**
         * R.string.xiti_analytics_default_siteid
         */
        public static final int xiti_analytics_default_siteid;
        /**
         * R.string.xiti_analytics_default_subdomain
         */
        public static final int xiti_analytics_default_subdomain;
        /**
         * R.string.xiti_analytics_default_subsiteid
         */
        public static final int xiti_analytics_default_subsiteid;
        /**
         * Every field from here to the end of the list is a constant variable, a final primitive
         * initialised with a constant expression. Javac copies such values into each class that
         * reads them, so editing a number here has no effect on already compiled callers until
         * they are rebuilt. Reading one of these fields also never triggers initialization of
         * StringResourceIds, and they may appear as switch case labels and annotation element
         * values.
         */
        public static final int abc_action_bar_home_description = 2131361792;
        public static final int abc_action_bar_home_description_format = 2131361793;
        public static final int abc_action_bar_home_subtitle_description_format = 2131361794;
        public static final int abc_action_bar_up_description = 2131361795;
        public static final int abc_action_menu_overflow_description = 2131361796;
        public static final int abc_action_mode_done = 2131361797;
        public static final int abc_activity_chooser_view_see_all = 2131361798;
        public static final int abc_activitychooserview_choose_application = 2131361799;
        public static final int abc_capital_off = 2131361800;
        public static final int abc_capital_on = 2131361801;
        /**
         * Declaration order follows field names, not values. This block sits between
         * abc_capital_on (2131361801) and abc_search_hint (2131361802) yet holds 2131362667 to
         * 2131362678, so no code should assume that neighbouring fields have neighbouring numbers.
         */
        public static final int abc_font_family_body_1_material = 2131362667;
        public static final int abc_font_family_body_2_material = 2131362668;
        public static final int abc_font_family_button_material = 2131362669;
        public static final int abc_font_family_caption_material = 2131362670;
        public static final int abc_font_family_display_1_material = 2131362671;
        public static final int abc_font_family_display_2_material = 2131362672;
        public static final int abc_font_family_display_3_material = 2131362673;
        public static final int abc_font_family_display_4_material = 2131362674;
        public static final int abc_font_family_headline_material = 2131362675;
        public static final int abc_font_family_menu_material = 2131362676;
        public static final int abc_font_family_subhead_material = 2131362677;
        public static final int abc_font_family_title_material = 2131362678;
        public static final int abc_search_hint = 2131361802;
        public static final int abc_searchview_description_clear = 2131361803;
        public static final int abc_searchview_description_query = 2131361804;
        public static final int abc_searchview_description_search = 2131361805;
        public static final int abc_searchview_description_submit = 2131361806;
        public static final int abc_searchview_description_voice = 2131361807;
        public static final int abc_shareactionprovider_share_with = 2131361808;
        public static final int abc_shareactionprovider_share_with_application = 2131361809;
        public static final int abc_toolbar_collapse_description = 2131361810;
        /**
         * accessibility_overflow holds 2131362679, one more than abc_font_family_title_material
         * above. Yet abc_search_hint and the fields after it drop back to the 2131361802 range,
         * which shows that value order and name order are unrelated throughout the list.
         */
        public static final int accessibility_overflow = 2131362679;
        public static final int acquired = 2131362381;
        public static final int afau_cameraview_no_camera_error = 2131362106;
        public static final int afau_cameraview_single_camera_error = 2131362107;
        public static final int afau_clipping_saved = 2131362108;
        public static final int afau_device_compatibility_error = 2131362109;
        /**
         * The same mismatch occurs inside one prefix. afdpreader_action_cancel holds 2131362385
         * while the next field, afdpreader_action_create, holds 2131362160, so a range test
         * between a prefix group's first and last field would not select exactly that group.
         */
        public static final int afdpreader_action_cancel = 2131362385;
        public static final int afdpreader_action_create = 2131362160;
        public static final int afdpreader_action_delete = 2131362161;
        public static final int afdpreader_action_save = 2131362162;
        public static final int afdpreader_annotations_no_annotations = 2131362163;
        public static final int afdpreader_annotations_no_bookmarks = 2131362164;
        public static final int afdpreader_annotations_use_icon_to_add_annotations = 2131362165;
        public static final int afdpreader_annotations_use_icon_to_add_bookmark = 2131362166;
        public static final int afdpreader_app_name = 2131362167;
        public static final int afdpreader_back_to_kiosk = 2131362168;
        public static final int afdpreader_bookmark_this_page = 2131362169;
        public static final int afdpreader_display_quick_action_buttons = 2131362170;
        public static final int afdpreader_edit_note = 2131362386;
        public static final int afdpreader_fatal_error_cant_find_document = 2131362171;
        public static final int afdpreader_fatal_error_cant_find_reader = 2131362172;
        public static final int afdpreader_fatal_error_cant_parse_document = 2131362173;
        public static final int afdpreader_fatal_error_invalid_hash = 2131362174;
        public static final int afdpreader_fatal_error_missing_issue_id = 2131362175;
        public static final int afdpreader_fatal_error_missing_path = 2131362176;
        public static final int afdpreader_glasspane_guided_reading_start = 2131362387;
        public static final int afdpreader_glasspane_guided_reading_stop = 2131362388;
        public static final int afdpreader_glasspane_help_click = 2131362389;
        public static final int afdpreader_glasspane_help_dclick = 2131362390;
        public static final int afdpreader_glasspane_help_drag = 2131362391;
        public static final int afdpreader_glasspane_help_pinch = 2131362392;
        public static final int afdpreader_glasspane_help_scrollv = 2131362393;
        public static final int afdpreader_glasspane_page_position = 2131362394;
        public static final int afdpreader_glasspane_settings_mode = 2131362395;
        public static final int afdpreader_glasspane_settings_mode_fill = 2131362396;
        public static final int afdpreader_glasspane_settings_mode_fit = 2131362397;
        public static final int afdpreader_glasspane_settings_mode_fit_spread = 2131362398;
        public static final int afdpreader_glasspane_settings_zoom = 2131362399;
        public static final int afdpreader_help_popup_html_asset = 2131362177;
        public static final int afdpreader_list_of_notes = 2131362178;
        public static final int afdpreader_module_not_found_bookMark = 2131362179;
        public static final int afdpreader_page_of = 2131362400;
        public static final int afdpreader_reader = 2131362180;
        public static final int afdpreader_reflow_nextgen_articles_list_bottom_sheet_title = 2131362401;
        public static final int afdpreader_reflow_nextgen_articles_list_title = 2131362402;
        public static final int afdpreader_search_view_cannot_search_during_indexation = 2131362403;
        public static final int afdpreader_search_view_indexation_complete = 2131362404;
        public static final int afdpreader_search_view_indexation_in_progress = 2131362405;
        public static final int afdpreader_search_view_item_page_label = 2131362406;
        public static final int afdpreader_settings_content_mode = 2131362181;
        public static final int afdpreader_settings_show_read_menu = 2131362182;
        public static final int afdpreader_settings_snap = 2131362183;
        public static final int afdpreader_settings_zoom_max = 2131362184;
        public static final int afdpreader_unbookmark_this_page = 2131362185;
        public static final int afdpreaderengine_annotation_copy = 2131362186;
        public static final int afdpreaderengine_annotation_crossout = 2131362187;
        public static final int afdpreaderengine_annotation_delete = 2131362188;
        public static final int afdpreaderengine_annotation_highlight = 2131362189;
        public static final int afdpreaderengine_annotation_note = 2131362190;
        public static final int afdpreaderengine_annotation_title = 2131362191;
        public static final int afdpreaderengine_annotation_underline = 2131362192;
        public static final int afdpreaderengine_app_name = 2131362193;
        public static final int afdpreaderengine_article_author = 2131362407;
        public static final int afdpreaderengine_cant_read_file = 2131362194;
        public static final int afdpreaderengine_clipping_saved = 2131362195;
        public static final int afdpreaderengine_dialog_btn_close = 2131362196;
        public static final int afdpreaderengine_dialog_title_error = 2131362197;
        public static final int afdpreaderengine_error_browserapp_notfound = 2131362198;
        public static final int afdpreaderengine_error_mailapp_notfound = 2131362199;
        public static final int afdpreaderengine_fatal_error_cant_find_document = 2131362200;
        public static final int afdpreaderengine_fatal_error_cant_find_reader = 2131362201;
        public static final int afdpreaderengine_fatal_error_cant_parse_document = 2131362202;
        public static final int afdpreaderengine_fatal_error_no_document = 2131362408;
        public static final int afdpreaderengine_ledraw_error = 2131362203;
        public static final int afdpreaderengine_ledraw_saving = 2131362204;
        public static final int afdpreaderengine_ledraw_wait = 2131362205;
        public static final int afdpreaderengine_lekaraoke_error = 2131362206;
        /**
         * Like every entry in this list, this field holds only an int identifier. Whatever text it
         * names lives wherever that identifier is resolved, not in this class.
         */
        public static final int afdpreaderengine_lemap_amazon_map_api_key = 2131362687;
        public static final int afdpreaderengine_lemap_btn_geolocalisation_waiting = 2131362207;
        public static final int afdpreaderengine_lemap_btn_geolocalitaion_ok = 2131362208;
        public static final int afdpreaderengine_lemap_btn_go_to_origine = 2131362209;
        public static final int afdpreaderengine_lemap_btn_maptype_hybrid = 2131362210;
        public static final int afdpreaderengine_lemap_btn_maptype_satellite = 2131362211;
        public static final int afdpreaderengine_lemap_btn_maptype_standard = 2131362212;
        public static final int afdpreaderengine_lemap_btn_maptype_terrain = 2131362213;
        public static final int afdpreaderengine_lemap_map_error_text_view = 2131362214;
        public static final int afdpreaderengine_lemap_text_view_full_screen = 2131362215;
        public static final int afdpreaderengine_lequiz_infinite_attempts = 2131362409;
        public static final int afdpreaderengine_lequiz_lrs_endpoint = 2131362410;
        public static final int afdpreaderengine_lequiz_lrs_password = 2131362411;
        public static final int afdpreaderengine_lequiz_lrs_username = 2131362412;
        public static final int afdpreaderengine_lequiz_missing_informations = 2131362413;
        public static final int afdpreaderengine_lequiz_missing_informations_title = 2131362414;
        public static final int afdpreaderengine_lequiz_student_email = 2131362415;
        public static final int afdpreaderengine_lequiz_student_name = 2131362416;
        public static final int afdpreaderengine_lequizz_check_correctanswers = 2131362216;
        public static final int afdpreaderengine_lequizz_check_incorrectanswers = 2131362217;
        public static final int afdpreaderengine_lequizz_check_percentresult = 2131362218;
        public static final int afdpreaderengine_lesound_no_file = 2131362219;
        public static final int afdpreaderengine_lesound_record = 2131362220;
        public static final int afdpreaderengine_levideo_can_t_read_video_file = 2131362221;
        public static final int afdpreaderengine_levideo_fullscreen = 2131362222;
        public static final int afdpreaderengine_levideo_fullscreen_no = 2131362223;
        public static final int afdpreaderengine_levideo_fullscreen_question = 2131362224;
        public static final int afdpreaderengine_levideo_fullscreen_yes = 2131362225;
        public static final int afdpreaderengine_levideo_loading = 2131362226;
        public static final int afdpreaderengine_name_request = 2131362227;
        public static final int afdpreaderengine_scores = 2131362228;
        public static final int afdpreaderengine_send_email = 2131362229;
        public static final int afdpreaderengine_submit_score = 2131362230;
        public static final int afdpreadermodel_menubar_item_abig = 2131362231;
        public static final int afdpreadermodel_menubar_item_addbookmark = 2131362232;
        public static final int afdpreadermodel_menubar_item_addnote = 2131362233;
        public static final int afdpreadermodel_menubar_item_annotations = 2131362234;
        public static final int afdpreadermodel_menubar_item_asmall = 2131362235;
        public static final int afdpreadermodel_menubar_item_browser = 2131362236;
        public static final int afdpreadermodel_menubar_item_close = 2131362237;
        public static final int afdpreadermodel_menubar_item_gallery = 2131362238;
        public static final int afdpreadermodel_menubar_item_help = 2131362239;
        public static final int afdpreadermodel_menubar_item_reflow_nextgen = 2131362417;
        public static final int afdpreadermodel_menubar_item_screenshot = 2131362240;
        public static final int afdpreadermodel_menubar_item_search = 2131362241;
        public static final int afdpreadermodel_menubar_item_settings = 2131362242;
        public static final int afdpreadermodel_menubar_item_share = 2131362418;
        public static final int afdpreadermodel_menubar_item_show_toc = 2131362243;
        public static final int afdpreadermodel_menubar_item_showbookmarks = 2131362244;
        public static final int afdpreadermodel_menubar_item_summary = 2131362245;
        public static final int afdpreadermodel_menubar_item_zoom_in_text = 2131362246;
        public static final int afdpreadermodel_menubar_item_zoom_out_text = 2131362247;
        public static final int afdpreadermodel_menubar_label_page = 2131362248;
        public static final int afdpreadermodel_menubar_label_page_of = 2131362249;
        public static final int afdpreadermodel_menubar_spinner = 2131362250;
        public static final int afutils_unzip_task_progress_done = 2131362255;
        public static final int afutils_unzip_task_progress_rm_old = 2131362256;
        public static final int afutils_unzip_task_progress_unziping = 2131362257;
        public static final int annot_date_innacurate = 2131362459;
        public static final int annot_date_innacurate_please_enable_automatic_date = 2131362460;
        public static final int annotations = 2131362259;
        public static final int app_name = 2131362260;
        public static final int appbar_scrolling_view_behavior = 2131362701;
        public static final int appirator_app_title = 2131362702;
        public static final int appirator_market_url = 2131362703;
        public static final int avepublishing_publisher_url = 2131362666;
        public static final int bookmarks = 2131361932;
        public static final int bottom_sheet_behavior = 2131362704;
        public static final int bought = 2131362465;
        public static final int character_counter_pattern = 2131362708;
        public static final int common_google_play_services_enable_button = 2131361867;
        public static final int common_google_play_services_enable_text = 2131361868;
        public static final int common_google_play_services_enable_title = 2131361869;
        public static final int common_google_play_services_install_button = 2131361870;
        public static final int common_google_play_services_install_text = 2131361871;
        public static final int common_google_play_services_install_title = 2131361872;
        public static final int common_google_play_services_notification_ticker = 2131361873;
        public static final int common_google_play_services_unknown_issue = 2131361874;
        public static final int common_google_play_services_unsupported_text = 2131361875;
        public static final int common_google_play_services_update_button = 2131361876;
        public static final int common_google_play_services_update_text = 2131361877;
        public static final int common_google_play_services_update_title = 2131361878;
        public static final int common_google_play_services_updating_text = 2131361879;
        public static final int common_google_play_services_wear_update_text = 2131361880;
        public static final int common_open_on_phone = 2131361881;
        public static final int common_signin_button_text = 2131361882;
        public static final int common_signin_button_text_long = 2131361883;
        public static final int confirm_cancel = 2131362262;
        public static final int connection_failed = 2131362263;
        public static final int default_http_downloader = 2131362710;
        public static final int default_web_client_id = 2131362711;
        public static final int dialog_confirm_removal = 2131362489;
        public static final int dialog_confirm_removal_cancel = 2131362490;
        public static final int dialog_confirm_removal_confirmation = 2131362491;
        public static final int dialog_confirm_removal_description_bookmark = 2131362492;
        public static final int download_complete = 2131362494;
        public static final int download_error = 2131362265;
        public static final int download_error_cannot_resume = 2131362266;
        public static final int download_error_device_not_found = 2131362267;
        public static final int download_error_file_already_exists = 2131362268;
        public static final int download_error_http_data_error = 2131362269;
        public static final int download_error_insufficient_space = 2131362270;
        public static final int download_error_too_many_redirects = 2131362271;
        public static final int download_error_unhandled_http_code = 2131362272;
        public static final int download_task_error_connection_lost = 2131362273;
        public static final int download_task_error_no_enough_space_sdard = 2131362274;
        public static final int download_task_error_no_space_sdard = 2131362275;
        public static final int download_task_label_download_finished = 2131362276;
        public static final int download_task_label_downloading = 2131362277;
        public static final int downloads_complete = 2131362278;
        /**
         * The dp_connection_error fields are also split across value ranges.
         * dp_connection_error_503 holds 2131362279 while the next field,
         * dp_connection_error_account_not_valid, holds 2131361958, so grouping by prefix says
         * nothing about numeric adjacency.
         */
        public static final int dp_connection_error_503 = 2131362279;
        public static final int dp_connection_error_account_not_valid = 2131361958;
        public static final int dp_connection_error_action_failed = 2131361959;
        public static final int dp_connection_error_bad_application = 2131361960;
        public static final int dp_connection_error_bad_marketplace = 2131362280;
        public static final int dp_connection_error_bad_parameter = 2131361961;
        public static final int dp_connection_error_check_login = 2131361962;
        public static final int dp_connection_error_database = 2131361963;
        public static final int dp_connection_error_inapp_invalid_sku = 2131362281;
        public static final int dp_connection_error_issue_not_acquired = 2131361964;
        public static final int dp_connection_error_issue_not_found = 2131361965;
        public static final int dp_connection_error_limit_reached = 2131361966;
        public static final int dp_connection_error_location_unavailable = 2131362282;
        public static final int dp_connection_error_login_already_created = 2131361967;
        public static final int dp_connection_error_malformed_data = 2131361968;
        public static final int dp_connection_error_manifest_mismatch = 2131361969;
        public static final int dp_connection_error_missing_certificate = 2131361970;
        public static final int dp_connection_error_missing_fields = 2131361971;
        public static final int dp_connection_error_no_connection = 2131361972;
        public static final int dp_connection_error_no_server_connection = 2131361973;
        public static final int dp_connection_error_no_session = 2131361974;
        public static final int dp_connection_error_ok = 2131361975;
        public static final int dp_connection_error_push_service = 2131362283;
        public static final int dp_connection_error_push_service_disabled = 2131362284;
        public static final int dp_connection_error_push_service_missing = 2131362285;
        public static final int dp_connection_error_push_service_update_required = 2131362286;
        public static final int dp_connection_error_server = 2131361976;
        public static final int dp_connection_error_session_already_exists = 2131361977;
        public static final int dp_connection_error_this_mobile_app_is_running_in_demo_mode = 2131361978;
        public static final int dp_connection_error_timeout = 2131361979;
        public static final int dp_connection_error_unknown = 2131361980;
        public static final int dp_connection_error_user_creation = 2131361981;
        public static final int dp_connection_error_user_session_already_exists = 2131361982;
        public static final int dp_connection_error_valid_application_certificate = 2131361983;
        public static final int dp_connection_error_voucher_not_valid = 2131362287;
        public static final int dp_connection_no_content_available = 2131362288;
        public static final int dp_connection_this_product_does_not_exist = 2131362289;
        public static final int error_connection_lost = 2131362290;
        public static final int error_no_active_connection = 2131362291;
        public static final int error_no_connection = 2131362292;
        public static final int error_not_enough_space_sdard = 2131362293;
        public static final int firebase_database_url = 2131362715;
        public static final int gcm_defaultSenderId = 2131362716;
        public static final int google_api_key = 2131362718;
        public static final int google_app_id = 2131362719;
        public static final int google_crash_reporting_api_key = 2131362721;
        public static final int google_storage_bucket = 2131362722;
        /**
         * Short unprefixed names such as no, yes and rate are mixed into the alphabetical order
         * among the prefixed ones. For example, no holds 2131362007 and yes holds 2131362047,
         * values unrelated to their positions in the list.
         */
        public static final int no = 2131362007;
        public static final int note_added = 2131362298;
        public static final int note_deleted = 2131362299;
        public static final int password_toggle_content_description = 2131362727;
        public static final int path_password_eye = 2131362728;
        public static final int path_password_eye_mask_strike_through = 2131362729;
        public static final int path_password_eye_mask_visible = 2131362730;
        public static final int path_password_strike_through = 2131362731;
        public static final int playerscreen_dialog_button_cancel = 2131362302;
        public static final int playerscreen_dialog_button_ok = 2131362303;
        public static final int playerscreen_dialog_error_title = 2131362304;
        public static final int playerscreen_dialog_instructions_title = 2131362305;
        public static final int playerscreen_dialog_settings_title = 2131362306;
        public static final int playerscreen_dialog_wait_title = 2131362307;
        public static final int playerscreen_error_message_decode_comic = 2131362308;
        public static final int playerscreen_error_message_outofmemory = 2131362309;
        public static final int playerscreen_error_message_param_dir_release = 2131362310;
        public static final int playerscreen_error_message_param_missing_dir_comic = 2131362311;
        public static final int playerscreen_instructions_footer_part1 = 2131362312;
        public static final int playerscreen_instructions_footer_part2 = 2131362313;
        public static final int playerscreen_instructions_footer_part3 = 2131362314;
        public static final int playerscreen_instructions_footer_part4 = 2131362315;
        public static final int playerscreen_instructions_startup_content = 2131362316;
        public static final int playerscreen_instructions_title = 2131362317;
        public static final int playerscreen_instructions_zone1_content = 2131362318;
        public static final int playerscreen_instructions_zone1_title = 2131362319;
        public static final int playerscreen_instructions_zone2_content = 2131362320;
        public static final int playerscreen_instructions_zone2_title = 2131362321;
        public static final int playerscreen_instructions_zone3_content_part1 = 2131362322;
        public static final int playerscreen_instructions_zone3_content_part2 = 2131362323;
        public static final int playerscreen_instructions_zone3_content_part3 = 2131362324;
        public static final int playerscreen_instructions_zone3_title = 2131362325;
        public static final int playerscreen_loading_player = 2131362326;
        public static final int playerscreen_mode_free_navigation = 2131362327;
        public static final int playerscreen_mode_guided_navigation = 2131362328;
        public static final int playerscreen_mode_pages_title = 2131362329;
        public static final int playerscreen_mode_player_title = 2131362330;
        public static final int playerscreen_settings_keypad = 2131362331;
        public static final int playerscreen_settings_mask = 2131362332;
        /**
         * rate through rate_title run consecutively from 2131361915 to 2131361919. That is one of
         * the few stretches where name order and value order agree, and it should not be read as a
         * general rule.
         */
        public static final int rate = 2131361915;
        public static final int rate_cancel = 2131361916;
        public static final int rate_later = 2131361917;
        public static final int rate_message = 2131361918;
        public static final int rate_title = 2131361919;
        public static final int readable = 2131362611;
        public static final int request_send_successful = 2131362344;
        public static final int search_menu_title = 2131361910;
        public static final int status_bar_notification_info_overflow = 2131361911;
        public static final int task_notif_pending_download = 2131362349;
        public static final int task_notif_pending_downloads = 2131362350;
        public static final int unzip_ioerror = 2131362352;
        public static final int unzip_task_error_cancelled = 2131362353;
        public static final int unzip_task_error_filenotfound = 2131362354;
        public static final int unzip_task_error_nospace = 2131362355;
        public static final int unzip_task_error_ziperror = 2131362356;
        public static final int utils_back = 2131362044;
        public static final int utils_cancel = 2131362357;
        public static final int utils_error = 2131362045;
        public static final int utils_extracting = 2131362358;
        /**
         * Last inline constant. The three xiti fields declared at the top without initializers are
         * left to the static block. Java requires each blank static final to be assigned exactly
         * once there before initialization completes; a missing or repeated assignment is a
         * compile error.
         */
        public static final int yes = 2131362047;

        // Assigned here rather than inline so the values are not compile-time constants
        static {
            // These three values are consecutive: 2131362750, 2131362751 and 2131362752. Because
            // the fields are not constant variables, each read compiles to a run-time field
            // access, and the first such read runs this block. Callers therefore see the values
            // written here, and a change takes effect after recompiling only this class. The
            // trade-off is that these fields cannot serve as switch case labels or annotation
            // element values.
            xiti_analytics_default_siteid = 2131362750;
            // Assignment order within the block does not matter, since no statement reads another
            // field. Each assignment only has to occur once.
            xiti_analytics_default_subdomain = 2131362751;
            // After this line the class finishes initializing. From then on all three fields are
            // fixed for the life of the class loader that loaded StringResourceIds.
            xiti_analytics_default_subsiteid = 2131362752;
        }
    }
}
