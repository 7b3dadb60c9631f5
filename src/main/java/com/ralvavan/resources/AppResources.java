package com.ralvavan.resources;

import es.rba.historianationalgeographic.android.R;

/**
 * The app's generated R under the names that this code reads it by: each field is the R field
 * of the same name, so both always hold the same resource id.
 */
public final class AppResources {
    public static final class AnimResources {
        public static final int af_fade_in = R.anim.af_fade_in;
        public static final int af_fade_out = R.anim.af_fade_out;
    }

    public static final class Animations {
        public static final int af_fade_in = R.anim.af_fade_in;
        public static final int af_fade_out = R.anim.af_fade_out;
    }

    public static final class Anims {
        public static final int afdpreader_slide_bottom_to_top = R.anim.afdpreader_slide_bottom_to_top;
        public static final int afdpreader_slide_top_to_bottom = R.anim.afdpreader_slide_top_to_bottom;
        public static final int icon_appear = R.anim.icon_appear;
        public static final int icon_disappear = R.anim.icon_disappear;
        public static final int redeem_edittext_translate = R.anim.redeem_edittext_translate;
        public static final int storekit_fullscreen_textview = R.anim.storekit_fullscreen_textview;
    }

    public static final class AttrResources {
        public static final int colorPrimary = R.attr.colorPrimary;
    }

    public static final class Attrs {
        public static final int[] HighlightButton = R.styleable.HighlightButton;
        public static final int HighlightButton_colorFilter = R.styleable.HighlightButton_colorFilter;
    }

    public static final class BoolResources {
        public static final int afsmt_multi_title = R.bool.afsmt_multi_title;
        public static final int app_is_palette_enable = R.bool.app_is_palette_enable;
        public static final int placeholder_background_enable = R.bool.placeholder_background_enable;
    }

    public static final class Bools {
        public static final int afsmt_multi_title = R.bool.afsmt_multi_title;
        public static final int afsmt_storemodel_language_selection_enable = R.bool.afsmt_storemodel_language_selection_enable;
        public static final int app_is_palette_enable = R.bool.app_is_palette_enable;
        public static final int app_is_tablet = R.bool.app_is_tablet;
    }

    public static final class ColorResources {
        public static final int afdpkw_clipping_detail_background_color = R.color.afdpkw_clipping_detail_background_color;
        public static final int afdpkw_clipping_detail_menubar_color = R.color.afdpkw_clipping_detail_menubar_color;
        public static final int app_solid_background = R.color.app_solid_background;
        public static final int app_solid_control_background_color = R.color.app_solid_control_background_color;
        public static final int app_solid_primary_color = R.color.app_solid_primary_color;
        public static final int app_solid_primary_dark_color = R.color.app_solid_primary_dark_color;
        public static final int app_solid_primary_text_color = R.color.app_solid_primary_text_color;
        public static final int app_solid_text_light_color = R.color.app_solid_text_light_color;
        public static final int black_translucent = R.color.black_translucent;
        public static final int grey_fafafa = R.color.grey_fafafa;
        public static final int grey_light_transparent = R.color.grey_light_transparent;
        public static final int storekit_pageindicator_main = R.color.storekit_pageindicator_main;
    }

    public static final class DimenResources {
        public static final int sk_highlight_image_maxwidth = R.dimen.sk_highlight_image_maxwidth;
        public static final int sk_highlight_maxwidth = R.dimen.sk_highlight_maxwidth;
    }

    public static final class Dimens {
        public static final int cellview_subtitle_height = R.dimen.cellview_subtitle_height;
        public static final int cellview_title_height = R.dimen.cellview_title_height;
        public static final int search_page_header_height = R.dimen.search_page_header_height;
        public static final int sk_highlight_buttons_maxwidth = R.dimen.sk_highlight_buttons_maxwidth;
        public static final int storekit_detailview_category_small_list_height = R.dimen.storekit_detailview_category_small_list_height;
    }

    public static final class DimensionResources {
        public static final int storekit_detailview_title_banner_height = R.dimen.storekit_detailview_title_banner_height;
    }

    public static final class Dimensions {
        public static final int cellview_cardElevation = R.dimen.cellview_cardElevation;
        public static final int storekit_detailview_category_grid_interspace = R.dimen.storekit_detailview_category_grid_interspace;
    }

    public static final class Dimensions2 {
        public static final int subscription_title_cover_height = R.dimen.subscription_title_cover_height;
    }

    public static final class DrawableResources {
        public static final int afau_clipping_button_divider_shape = R.drawable.afau_clipping_button_divider_shape;
        public static final int afdpkw_clipping_detail_backtoreader = R.drawable.afdpkw_clipping_detail_backtoreader;
        public static final int afdpkw_clipping_item_bacground_selector = R.drawable.afdpkw_clipping_item_bacground_selector;
        public static final int afdpkw_clipping_item_checked_selector = R.drawable.afdpkw_clipping_item_checked_selector;
        public static final int afdpkw_clipping_item_folder = R.drawable.afdpkw_clipping_item_folder;
        public static final int afdpkw_imageview_background_shadow = R.drawable.afdpkw_imageview_background_shadow;
        public static final int afdpkw_spinner_video = R.drawable.afdpkw_spinner_video;
        public static final int ic_cloud_done_white_24dp = R.drawable.ic_cloud_done_white_24dp;
        public static final int ic_cloud_download_white_24dp = R.drawable.ic_cloud_download_white_24dp;
        public static final int ic_done_white_24dp = R.drawable.ic_done_white_24dp;
        public static final int ic_language_white_24dp = R.drawable.ic_language_white_24dp;
        public static final int ic_notification = R.drawable.ic_notification;
        public static final int ic_notification_small = R.drawable.ic_notification_small;
        public static final int ic_search_placeholder = R.drawable.ic_search_placeholder;
        public static final int ic_search_white_24dp = R.drawable.ic_search_white_24dp;
        public static final int issue_pager_indicator_shape = R.drawable.issue_pager_indicator_shape;
        public static final int list_selector = R.drawable.list_selector;
        public static final int placeholder_banner = R.drawable.placeholder_banner;
        public static final int search_border_grey = R.drawable.search_border_grey;
        public static final int search_border_white = R.drawable.search_border_white;
        public static final int subs_border = R.drawable.subs_border;
        public static final int subs_border_last = R.drawable.subs_border_last;
        public static final int subscription_item_background_dark = R.drawable.subscription_item_background_dark;
        public static final int subscription_item_background_light = R.drawable.subscription_item_background_light;
        public static final int subscription_item_simple = R.drawable.subscription_item_simple;
        public static final int subscription_item_top = R.drawable.subscription_item_top;
        public static final int wait_cover = R.drawable.wait_cover;
    }

    public static final class Drawables {
        public static final int ic_share_white_24dp = R.drawable.ic_share_white_24dp;
    }

    public static final class Flags {
        public static final int activate_search = R.bool.activate_search;
        public static final int app_is_login_forced = R.bool.app_is_login_forced;
        public static final int app_skip_force_login_enable = R.bool.app_skip_force_login_enable;
    }

    public static final class Ids {
        public static final int action_search = R.id.action_search;
        public static final int actionbar_language_menu_item_id = R.id.actionbar_language_menu_item_id;
        public static final int afdpkw_clippingitem_filedate = R.id.afdpkw_clippingitem_filedate;
        public static final int afdpkw_clippingitem_filename = R.id.afdpkw_clippingitem_filename;
        public static final int back_to_parent_category_control = R.id.back_to_parent_category_control;
        public static final int base_category_banner = R.id.base_category_banner;
        public static final int base_list_headerLayout = R.id.base_list_headerLayout;
        public static final int base_list_seeAll = R.id.base_list_seeAll;
        public static final int base_list_title = R.id.base_list_title;
        public static final int category_navigation_header_container = R.id.category_navigation_header_container;
        public static final int category_navigation_item_control = R.id.category_navigation_item_control;
        public static final int category_navigation_item_text = R.id.category_navigation_item_text;
        public static final int category_navigation_list_container = R.id.category_navigation_list_container;
        public static final int category_navigation_recyclerview = R.id.category_navigation_recyclerview;
        public static final int container = R.id.container;
        public static final int coordinator_layout = R.id.coordinator_layout;
        public static final int featured_item_image = R.id.featured_item_image;
        public static final int fragment_detail_globalview = R.id.fragment_detail_globalview;
        public static final int item_cell_icon = R.id.item_cell_icon;
        public static final int item_cell_view_asyncimage = R.id.item_cell_view_asyncimage;
        public static final int item_cell_view_container = R.id.item_cell_view_container;
        public static final int item_cell_view_tv = R.id.item_cell_view_tv;
        public static final int item_subtitle_cell_view_tv = R.id.item_subtitle_cell_view_tv;
        public static final int languageNametextView = R.id.languageNametextView;
        public static final int menu_share = R.id.menu_share;
        public static final int monitoring_report_adapter_key_value_key = R.id.monitoring_report_adapter_key_value_key;
        public static final int monitoring_report_adapter_key_value_value = R.id.monitoring_report_adapter_key_value_value;
        public static final int montoring_report_row_code = R.id.montoring_report_row_code;
        public static final int montoring_report_row_data = R.id.montoring_report_row_data;
        public static final int montoring_report_row_date = R.id.montoring_report_row_date;
        public static final int montoring_report_row_id = R.id.montoring_report_row_id;
        public static final int montoring_report_row_response = R.id.montoring_report_row_response;
        public static final int montoring_report_row_source = R.id.montoring_report_row_source;
        public static final int montoring_report_row_target = R.id.montoring_report_row_target;
        public static final int montoring_report_row_url = R.id.montoring_report_row_url;
        public static final int no_content_view = R.id.no_content_view;
        public static final int parent_category_text = R.id.parent_category_text;
        public static final int progressbar = R.id.progressbar;
        public static final int recycler = R.id.recycler;
        public static final int redeemCodeEditText = R.id.redeemCodeEditText;
        public static final int redeemEmailTextView = R.id.redeemEmailTextView;
        public static final int redeemErrorTextView = R.id.redeemErrorTextView;
        public static final int redeemProgressLayout = R.id.redeemProgressLayout;
        public static final int redeemValidateTextView = R.id.redeemValidateTextView;
        public static final int restore_message = R.id.restore_message;
        public static final int restore_message_error = R.id.restore_message_error;
        public static final int restore_progressbar = R.id.restore_progressbar;
        public static final int rootview = R.id.rootview;
        public static final int search_counter_textview = R.id.search_counter_textview;
        public static final int search_fragment_root_view = R.id.search_fragment_root_view;
        public static final int search_item_image = R.id.search_item_image;
        public static final int search_item_line_1 = R.id.search_item_line_1;
        public static final int search_item_line_2 = R.id.search_item_line_2;
        public static final int search_item_line_3 = R.id.search_item_line_3;
        public static final int search_item_results = R.id.search_item_results;
        public static final int search_page_image = R.id.search_page_image;
        public static final int search_page_lines = R.id.search_page_lines;
        public static final int search_touchzone = R.id.search_touchzone;
        public static final int settings_menu_cellview_title_textview = R.id.settings_menu_cellview_title_textview;
        public static final int sk_highlight_gradient_background = R.id.sk_highlight_gradient_background;
        public static final int sk_issue_background = R.id.sk_issue_background;
        public static final int sk_issue_button_container_top = R.id.sk_issue_button_container_top;
        public static final int sk_issue_button_prim = R.id.sk_issue_button_prim;
        public static final int sk_issue_button_sec_1 = R.id.sk_issue_button_sec_1;
        public static final int sk_issue_button_sec_2 = R.id.sk_issue_button_sec_2;
        public static final int sk_issue_container = R.id.sk_issue_container;
        public static final int sk_issue_covercontainer = R.id.sk_issue_covercontainer;
        public static final int sk_issue_coverdrawee = R.id.sk_issue_coverdrawee;
        public static final int sk_issue_date = R.id.sk_issue_date;
        public static final int sk_issue_label = R.id.sk_issue_label;
        public static final int sk_issue_progress = R.id.sk_issue_progress;
        public static final int sk_issue_progress_text = R.id.sk_issue_progress_text;
        public static final int sk_issue_root_container = R.id.sk_issue_root_container;
        public static final int sk_issue_textview = R.id.sk_issue_textview;
        public static final int sk_issue_titletext = R.id.sk_issue_titletext;
        public static final int sk_progressBar_text = R.id.sk_progressBar_text;
        public static final int sk_search_button_container = R.id.sk_search_button_container;
        public static final int sk_search_coverdrawee = R.id.sk_search_coverdrawee;
        public static final int sk_search_line1 = R.id.sk_search_line1;
        public static final int sk_search_line2 = R.id.sk_search_line2;
        public static final int sk_search_line3 = R.id.sk_search_line3;
        public static final int store_element_header_sticky = R.id.store_element_header_sticky;
        public static final int store_element_no_content_view = R.id.store_element_no_content_view;
        public static final int store_element_recycler_view = R.id.store_element_recycler_view;
        public static final int storekit_activity_content_view = R.id.storekit_activity_content_view;
        public static final int storekit_detail_appBarLayout = R.id.storekit_detail_appBarLayout;
        public static final int storekit_detail_toolbar = R.id.storekit_detail_toolbar;
        public static final int storekit_fullscreen_drawee = R.id.storekit_fullscreen_drawee;
        public static final int storekit_fullscreen_framelayout = R.id.storekit_fullscreen_framelayout;
        public static final int storekit_fullscreen_root = R.id.storekit_fullscreen_root;
        public static final int storekit_fullscreen_textview = R.id.storekit_fullscreen_textview;
        public static final int subscribe_to = R.id.subscribe_to;
        public static final int subscribe_to_check = R.id.subscribe_to_check;
        public static final int subscribe_to_text = R.id.subscribe_to_text;
        public static final int subscription_interval = R.id.subscription_interval;
        public static final int subscription_label = R.id.subscription_label;
        public static final int subscription_price = R.id.subscription_price;
        public static final int subscription_title_async_cover = R.id.subscription_title_async_cover;
    }

    public static final class IntegerResources {
        public static final int afsmt_issue_cellview_subtitle_type = R.integer.afsmt_issue_cellview_subtitle_type;
        public static final int afsmt_issue_cellview_title_type = R.integer.afsmt_issue_cellview_title_type;
        public static final int sk_highlight_maxratio = R.integer.sk_highlight_maxratio;
    }

    public static final class Integers {
        public static final int storekit_detailview_category_grid_span = R.integer.storekit_detailview_category_grid_span;
    }

    public static final class Layouts {
        public static final int activity_fullscreen_image = R.layout.activity_fullscreen_image;
        public static final int activity_search = R.layout.activity_search;
        public static final int activity_see_all = R.layout.activity_see_all;
        public static final int activity_storekit_base = R.layout.activity_storekit_base;
        public static final int afdpkw_monitoring_report_list_item = R.layout.afdpkw_monitoring_report_list_item;
        public static final int afdpkw_simple_entry_adapter_key_value_layout = R.layout.afdpkw_simple_entry_adapter_key_value_layout;
        public static final int base_category_banner_layout = R.layout.base_category_banner_layout;
        public static final int featured_item_pager_error_layout = R.layout.featured_item_pager_error_layout;
        public static final int featured_item_pager_image_layout = R.layout.featured_item_pager_image_layout;
        public static final int fragment_category_navigation = R.layout.fragment_category_navigation;
        public static final int fragment_storekit_detail_category = R.layout.fragment_storekit_detail_category;
        public static final int fragment_storekit_detail_issue = R.layout.fragment_storekit_detail_issue;
        public static final int fragment_storekit_detail_title = R.layout.fragment_storekit_detail_title;
        public static final int fragment_storemodel = R.layout.fragment_storemodel;
        public static final int item_category_navigation_layout = R.layout.item_category_navigation_layout;
        public static final int redeem_layout = R.layout.redeem_layout;
        public static final int restore_layout = R.layout.restore_layout;
        public static final int search_counter_item = R.layout.search_counter_item;
        public static final int search_issue_item = R.layout.search_issue_item;
        public static final int search_limit_item = R.layout.search_limit_item;
        public static final int search_page_header = R.layout.search_page_header;
        public static final int search_page_item = R.layout.search_page_item;
        public static final int settings_menu = R.layout.settings_menu;
        public static final int settings_menu_cellview = R.layout.settings_menu_cellview;
        public static final int sk_cellview_generic = R.layout.sk_cellview_generic;
        public static final int sk_cellview_issue = R.layout.sk_cellview_issue;
        public static final int sk_highlight_buttons = R.layout.sk_highlight_buttons;
        public static final int sk_highlight_category = R.layout.sk_highlight_category;
        public static final int sk_highlight_issue = R.layout.sk_highlight_issue;
        public static final int sk_no_content_item = R.layout.sk_no_content_item;
        public static final int sk_se_grid = R.layout.sk_se_grid;
        public static final int sk_se_list = R.layout.sk_se_list;
        public static final int sk_se_spotlight = R.layout.sk_se_spotlight;
        public static final int sk_sm_dropdown_language_item = R.layout.sk_sm_dropdown_language_item;
        public static final int subscription_cover_list_view = R.layout.subscription_cover_list_view;
        public static final int subscription_cover_view = R.layout.subscription_cover_view;
        public static final int view_generic_vertical_list = R.layout.view_generic_vertical_list;
    }

    public static final class Menus {
        public static final int see_all_activity_menu = R.menu.see_all_activity_menu;
        public static final int sk_search_menu = R.menu.sk_search_menu;
    }

    public static final class Plurals {
        public static final int category = R.plurals.category;
        public static final int search_pages = R.plurals.search_pages;
        public static final int search_results = R.plurals.search_results;
    }

    public static final class SettingsResources {
        public static final int default_app_settings = R.xml.default_app_settings;
    }

    public static final class StringRes2 {
        public static final int a_new_version_is_now_available__would_you_like_to_update_it__ = R.string.a_new_version_is_now_available__would_you_like_to_update_it__;
        public static final int afdpkw_clipping_menu_longclick_create_directory = R.string.afdpkw_clipping_menu_longclick_create_directory;
        public static final int afdpkw_dialog_no = R.string.afdpkw_dialog_no;
        public static final int afdpkw_dialog_title_information = R.string.afdpkw_dialog_title_information;
        public static final int afdpkw_dialog_yes = R.string.afdpkw_dialog_yes;
        public static final int afdpkw_market_amazon = R.string.afdpkw_market_amazon;
        public static final int afdpkw_market_googleplay = R.string.afdpkw_market_googleplay;
        public static final int afdpkw_notif_failed_txt = R.string.afdpkw_notif_failed_txt;
        public static final int afdpkw_notif_persistent_title = R.string.afdpkw_notif_persistent_title;
        public static final int afdpkw_notif_preview_success_txt = R.string.afdpkw_notif_preview_success_txt;
        public static final int afdpkw_notif_success_txt = R.string.afdpkw_notif_success_txt;
        public static final int afdpkw_restore_any_purchases_to_restore = R.string.afdpkw_restore_any_purchases_to_restore;
        public static final int afdpkw_restore_are_u_sure = R.string.afdpkw_restore_are_u_sure;
        public static final int afdpkw_restore_error = R.string.afdpkw_restore_error;
        public static final int afdpkw_restore_issue_already_bought = R.string.afdpkw_restore_issue_already_bought;
        public static final int afdpkw_restore_market_communication_inprogress = R.string.afdpkw_restore_market_communication_inprogress;
        public static final int afdpkw_restore_purchases_failed = R.string.afdpkw_restore_purchases_failed;
        public static final int afdpkw_restore_purchases_inprogress_plurial = R.string.afdpkw_restore_purchases_inprogress_plurial;
        public static final int afdpkw_restore_purchases_inprogress_singular = R.string.afdpkw_restore_purchases_inprogress_singular;
        public static final int afdpkw_restore_succeed = R.string.afdpkw_restore_succeed;
        public static final int afsmt_app_name = R.string.afsmt_app_name;
        public static final int afsmt_app_scheme = R.string.afsmt_app_scheme;
        public static final int afsmt_empty_content = R.string.afsmt_empty_content;
        public static final int afsmt_empty_store_content = R.string.afsmt_empty_store_content;
        public static final int afsmt_wrong_store_model_id_from_deeplink = R.string.afsmt_wrong_store_model_id_from_deeplink;
        public static final int an_error_occurred = R.string.an_error_occurred;
        public static final int buy = R.string.buy;
        public static final int deep_link_malformed_url = R.string.deep_link_malformed_url;
        public static final int deep_link_malformed_url_label = R.string.deep_link_malformed_url_label;
        public static final int deep_link_reader_issue_not_found_label = R.string.deep_link_reader_issue_not_found_label;
        public static final int deep_link_reader_issue_not_found_title = R.string.deep_link_reader_issue_not_found_title;
        public static final int detail_activity_error_title = R.string.detail_activity_error_title;
        public static final int download_error = R.string.download_error;
        public static final int download_error_insufficient_space = R.string.download_error_insufficient_space;
        public static final int downloading = R.string.downloading;
        public static final int downloading___ = R.string.downloading___;
        public static final int error = R.string.error;
        public static final int expired_session_logout_successfully = R.string.expired_session_logout_successfully;
        public static final int issue_detail_buy_text = R.string.issue_detail_buy_text;
        public static final int issue_detail_cancel_text = R.string.issue_detail_cancel_text;
        public static final int issue_detail_confirm_delete_label = R.string.issue_detail_confirm_delete_label;
        public static final int issue_detail_confirm_delete_title = R.string.issue_detail_confirm_delete_title;
        public static final int issue_detail_delete_text = R.string.issue_detail_delete_text;
        public static final int issue_detail_download_text = R.string.issue_detail_download_text;
        public static final int issue_detail_free_text = R.string.issue_detail_free_text;
        public static final int issue_detail_preview_download_text = R.string.issue_detail_preview_download_text;
        public static final int issue_detail_preview_read_text = R.string.issue_detail_preview_read_text;
        public static final int issue_detail_progress_text = R.string.issue_detail_progress_text;
        public static final int issue_detail_read_text = R.string.issue_detail_read_text;
        public static final int issue_detail_restricted = R.string.issue_detail_restricted;
        public static final int issue_detail_subscribe_to_text = R.string.issue_detail_subscribe_to_text;
        public static final int issue_detail_subscription_subscriber_text = R.string.issue_detail_subscription_subscriber_text;
        public static final int loading = R.string.loading;
        public static final int login_popup_validate_text = R.string.login_popup_validate_text;
        public static final int no = R.string.no;
        public static final int no_connection = R.string.no_connection;
        public static final int no_network__please_try_again = R.string.no_network__please_try_again;
        public static final int ok = R.string.ok;
        public static final int popup_subscription_1_month_text = R.string.popup_subscription_1_month_text;
        public static final int popup_subscription_1_season_text = R.string.popup_subscription_1_season_text;
        public static final int popup_subscription_1_year_text = R.string.popup_subscription_1_year_text;
        public static final int popup_subscription_2_month_text = R.string.popup_subscription_2_month_text;
        public static final int popup_subscription_3_month_text = R.string.popup_subscription_3_month_text;
        public static final int popup_subscription_6_month_text = R.string.popup_subscription_6_month_text;
        public static final int popup_subscription_7_days_text = R.string.popup_subscription_7_days_text;
        public static final int popup_subscription_time_text = R.string.popup_subscription_time_text;
        public static final int popup_subscription_title = R.string.popup_subscription_title;
        public static final int push_new_alerts = R.string.push_new_alerts;
        public static final int push_new_issues = R.string.push_new_issues;
        public static final int starting_reading = R.string.starting_reading;
        public static final int store_element_subscription_already_subscriber = R.string.store_element_subscription_already_subscriber;
        public static final int store_element_subscription_not_already_subscriber = R.string.store_element_subscription_not_already_subscriber;
        public static final int storekit_featured_items_animated_enable = R.string.storekit_featured_items_animated_enable;
        public static final int storekit_featured_items_interval = R.string.storekit_featured_items_interval;
        public static final int subscription_already_subscribed_to_title = R.string.subscription_already_subscribed_to_title;
        public static final int yes = R.string.yes;
    }

    public static final class Strings {
        public static final int a_new_version_is_now_available__would_you_like_to_update_it__ = R.string.a_new_version_is_now_available__would_you_like_to_update_it__;
        public static final int afdpkw_dialog_title_information = R.string.afdpkw_dialog_title_information;
        public static final int no_connection = R.string.no_connection;
        public static final int no_network__please_try_again = R.string.no_network__please_try_again;
    }

    public static final class StyleRes {
        public static final int ThemeLightAlertDialog = R.style.ThemeLightAlertDialog;
        public static final int Theme_Light_redeem = R.style.Theme_Light_redeem;
    }

    public static final class Styleables {
        public static final int[] StoreModelFragment = R.styleable.StoreModelFragment;
        public static final int StoreModelFragment_enableChangeTitleAutomaticaly = R.styleable.StoreModelFragment_enableChangeTitleAutomaticaly;
        public static final int StoreModelFragment_storeModelKey = R.styleable.StoreModelFragment_storeModelKey;
    }

    public static final class TransitionResources {
        public static final int arc_cover_transition = R.transition.arc_cover_transition;
        public static final int category_item_transition = R.transition.category_item_transition;
    }

    public static final class dimen {
        public static final int subscription_store_element_automatic_height = R.dimen.subscription_store_element_automatic_height;
    }

    public static final class id {
        public static final int subscribe_to_check = R.id.subscribe_to_check;
        public static final int subscribe_to_text = R.id.subscribe_to_text;
        public static final int subscription_automatic_text = R.id.subscription_automatic_text;
        public static final int subscription_button = R.id.subscription_button;
    }

    public static final class integer {
        public static final int afsmt_issue_cellview_subtitle_type = R.integer.afsmt_issue_cellview_subtitle_type;
        public static final int afsmt_issue_cellview_title_type = R.integer.afsmt_issue_cellview_title_type;
        public static final int search_page_lines_num_chars = R.integer.search_page_lines_num_chars;
    }

    public static final class layout {
        public static final int storekit_subscription_automatic_view = R.layout.storekit_subscription_automatic_view;
    }

    public static final class string {
        public static final int error = R.string.error;
        public static final int search_pages_results = R.plurals.search_pages_results;
    }
}
