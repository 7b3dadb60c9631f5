package com.ralvavan.afdptemplatemodule;

import es.rba.historianationalgeographic.android.R;

/**
 * The app's generated R under the names that this code reads it by: each field is the R field
 * of the same name, so both always hold the same resource id.
 */
public final class ResourceIds {
    public static final class AnimResources {
        public static final int af_fade_in = R.anim.af_fade_in;
        public static final int af_fade_out = R.anim.af_fade_out;
    }

    public static final class ColorResources {
        public static final int app_solid_primary_color = R.color.app_solid_primary_color;
        public static final int drawer_menu_divider_color = R.color.drawer_menu_divider_color;
    }

    public static final class DrawableIds {
        public static final int ic_notification = R.drawable.ic_notification;
        public static final int ic_notification_small = R.drawable.ic_notification_small;
    }

    public static final class IdResources {
        public static final int app_factory_version = R.id.app_factory_version;
        public static final int backButtonFromRegister = R.id.backButtonFromRegister;
        public static final int backButtonFromReset = R.id.backButtonFromReset;
        public static final int checkBoxAutoDownload = R.id.checkBoxAutoDownload;
        public static final int checkBoxPush = R.id.checkBoxPush;
        public static final int checkBoxTextAutoDownload = R.id.checkBoxTextAutoDownload;
        public static final int checkBoxTextPush = R.id.checkBoxTextPush;
        public static final int connectionWebView = R.id.connectionWebView;
        public static final int container = R.id.container;
        public static final int error_tv = R.id.error_tv;
        public static final int firstName = R.id.firstName;
        public static final int forgotPassword = R.id.forgotPassword;
        public static final int git_sha = R.id.git_sha;
        public static final int kiosk_template_version = R.id.kiosk_template_version;
        public static final int lastName = R.id.lastName;
        public static final int legalLink = R.id.legalLink;
        public static final int loginBtn = R.id.loginBtn;
        public static final int loginEmail = R.id.loginEmail;
        public static final int loginEmailForLogin = R.id.loginEmailForLogin;
        public static final int loginEmailForRegister = R.id.loginEmailForRegister;
        public static final int loginPassword = R.id.loginPassword;
        public static final int loginPasswordVerified = R.id.loginPasswordVerified;
        public static final int logoutBtn = R.id.logoutBtn;
        public static final int needHelp = R.id.needHelp;
        public static final int overlay = R.id.overlay;
        public static final int poweredBy = R.id.poweredBy;
        public static final int pushTitle = R.id.pushTitle;
        public static final int reader_version = R.id.reader_version;
        public static final int registerBtn = R.id.registerBtn;
        public static final int registerLegalCheckbox = R.id.registerLegalCheckbox;
        public static final int sendEmail = R.id.sendEmail;
        public static final int separator = R.id.separator;
        public static final int settings_container = R.id.settings_container;
        public static final int touch_locker_view = R.id.touch_locker_view;
        public static final int versions = R.id.versions;
        public static final int web_view_detail_toolbar = R.id.web_view_detail_toolbar;
    }

    public static final class LayoutResources {
        public static final int about_content_view = R.layout.about_content_view;
        public static final int about_view = R.layout.about_view;
        public static final int activity_settings = R.layout.activity_settings;
        public static final int activity_web_view = R.layout.activity_web_view;
        public static final int contact_support_view = R.layout.contact_support_view;
        public static final int settings_layout = R.layout.settings_layout;
        public static final int settings_push_view = R.layout.settings_push_view;
    }

    public static final class StringIds {
        public static final int afdptek_public_market_cfg = R.string.afdptek_public_market_cfg;
        public static final int afsmt_app_name = R.string.afsmt_app_name;
    }

    public static final class StringResources {
        public static final int account_reset_password_mail_sent = R.string.account_reset_password_mail_sent;
        public static final int afsmt_email_subject_text = R.string.afsmt_email_subject_text;
        public static final int afsmt_legals_url = R.string.afsmt_legals_url;
        public static final int afsmt_need_help_email = R.string.afsmt_need_help_email;
        public static final int afsmt_privacy_policy_url = R.string.afsmt_privacy_policy_url;
        public static final int disconnect_label = R.string.disconnect_label;
        public static final int login_generic_error = R.string.login_generic_error;
        public static final int login_need_help_intent_title = R.string.login_need_help_intent_title;
        public static final int please_fill_empty_fields = R.string.please_fill_empty_fields;
        public static final int register_error_toast = R.string.register_error_toast;
        public static final int the_passwords_don_t_match__please_try_again_ = R.string.the_passwords_don_t_match__please_try_again_;
    }

    public static final class anim {
        public static final int abc_fade_in = R.anim.abc_fade_in;
        public static final int abc_fade_out = R.anim.abc_fade_out;
        public static final int af_pushup_in = R.anim.af_pushup_in;
        public static final int af_pushup_out = R.anim.af_pushup_out;
        public static final int redeem_edittext_translate = R.anim.redeem_edittext_translate;
        public static final int swipe_in_left = R.anim.swipe_in_left;
        public static final int swipe_in_right = R.anim.swipe_in_right;
        public static final int swipe_out_left = R.anim.swipe_out_left;
        public static final int swipe_out_right = R.anim.swipe_out_right;
    }

    public static final class array {
        public static final int drawer_array = R.array.drawer_array;
        public static final int drawer_title_array = R.array.drawer_title_array;
    }

    public static final class bool {
        public static final int afsmt_account_enable = R.bool.afsmt_account_enable;
        public static final int afsmt_activate_glasspane = R.bool.afsmt_activate_glasspane;
        public static final int afsmt_create_account_enable = R.bool.afsmt_create_account_enable;
        public static final int afsmt_is_push_settings_by_title_enable = R.bool.afsmt_is_push_settings_by_title_enable;
        public static final int app_analytics_option_enable_default_value = R.bool.app_analytics_option_enable_default_value;
        public static final int app_analytics_popup_view_enable = R.bool.app_analytics_popup_view_enable;
        public static final int app_analytics_settings_view_enable = R.bool.app_analytics_settings_view_enable;
        public static final int app_consumable_purchase_enable = R.bool.app_consumable_purchase_enable;
        public static final int app_contain_storemodel = R.bool.app_contain_storemodel;
        public static final int app_is_palette_enable = R.bool.app_is_palette_enable;
        public static final int app_is_push_enable = R.bool.app_is_push_enable;
        public static final int app_is_restore_enable = R.bool.app_is_restore_enable;
        public static final int app_is_tablet = R.bool.app_is_tablet;
        public static final int reader_clipping_enable = R.bool.reader_clipping_enable;
        public static final int reader_fit_in_best_layout = R.bool.reader_fit_in_best_layout;
        public static final int reader_zoom_enable = R.bool.reader_zoom_enable;
    }

    public static final class color {
        public static final int account_error_color = R.color.account_error_color;
        public static final int account_message_color = R.color.account_message_color;
        public static final int app_solid_primary_dark_color = R.color.app_solid_primary_dark_color;
        public static final int clipping_item_background_colorfilter = R.color.clipping_item_background_colorfilter;
        public static final int clipping_item_cheked_icon_colorfilter = R.color.clipping_item_cheked_icon_colorfilter;
        public static final int drawer_menu_item_selected_color = R.color.drawer_menu_item_selected_color;
    }

    public static final class dimen {
        public static final int settings_layout_padding = R.dimen.settings_layout_padding;
    }

    public static final class drawable {
        public static final int account_force_login_viewflipper_background = R.drawable.account_force_login_viewflipper_background;
        public static final int afdpkw_clipping_item_bacground_selector = R.drawable.afdpkw_clipping_item_bacground_selector;
        public static final int afdpkw_clipping_item_checked_selector = R.drawable.afdpkw_clipping_item_checked_selector;
        public static final int force_login_info_background = R.drawable.force_login_info_background;
        public static final int placeholder_banner = R.drawable.placeholder_banner;
        public static final int wait_cover = R.drawable.wait_cover;
    }

    public static final class id {
        public static final int accountTitle = R.id.accountTitle;
        public static final int account_no_content = R.id.account_no_content;
        public static final int analyticsDescription = R.id.analyticsDescription;
        public static final int app_drawer_layout = R.id.app_drawer_layout;
        public static final int backButtonFromRegister = R.id.backButtonFromRegister;
        public static final int backButtonFromReset = R.id.backButtonFromReset;
        public static final int checkBoxAnalytics = R.id.checkBoxAnalytics;
        public static final int checkBoxTextAnalytics = R.id.checkBoxTextAnalytics;
        public static final int content_frame = R.id.content_frame;
        public static final int coordinator_layout = R.id.coordinator_layout;
        public static final int device_id_value = R.id.device_id_value;
        public static final int drawer_connection_header = R.id.drawer_connection_header;
        public static final int drawer_email_text = R.id.drawer_email_text;
        public static final int drawer_username_text = R.id.drawer_username_text;
        public static final int forceLoginBottomBar = R.id.forceLoginBottomBar;
        public static final int forceLoginLayout = R.id.forceLoginLayout;
        public static final int forgotPassword = R.id.forgotPassword;
        public static final int ic_drawer_divider = R.id.ic_drawer_divider;
        public static final int ic_drawer_image = R.id.ic_drawer_image;
        public static final int ic_drawer_text = R.id.ic_drawer_text;
        public static final int left_drawer = R.id.left_drawer;
        public static final int legal_text = R.id.legal_text;
        public static final int loginView = R.id.loginView;
        public static final int logoutView = R.id.logoutView;
        public static final int mainContent = R.id.mainContent;
        public static final int message = R.id.message;
        public static final int needHelpTextView = R.id.needHelpTextView;
        public static final int privacy_policy_text = R.id.privacy_policy_text;
        public static final int redeemProgressLayout = R.id.redeemProgressLayout;
        public static final int registerBtn = R.id.registerBtn;
        public static final int registerView = R.id.registerView;
        public static final int resetPasswordView = R.id.resetPasswordView;
        public static final int restore_control = R.id.restore_control;
        public static final int samlConnectionView = R.id.samlConnectionView;
        public static final int scrollView = R.id.scrollView;
        public static final int sendEmail = R.id.sendEmail;
        public static final int share_button = R.id.share_button;
        public static final int skipTextView = R.id.skipTextView;
        public static final int splashLegalTextView = R.id.splashLegalTextView;
        public static final int splashPolicyLayout = R.id.splashPolicyLayout;
        public static final int splashPolicySeparatorTextView = R.id.splashPolicySeparatorTextView;
        public static final int splashPrivacyPolicyTextView = R.id.splashPrivacyPolicyTextView;
        public static final int splash_logo_container = R.id.splash_logo_container;
        public static final int storekit_activity_content_view = R.id.storekit_activity_content_view;
        public static final int storekit_detail_toolbar = R.id.storekit_detail_toolbar;
        public static final int textInfo = R.id.textInfo;
        public static final int user_profil_imageview = R.id.user_profil_imageview;
        public static final int viewFlipper = R.id.viewFlipper;
    }

    public static final class integer {
        public static final int afsmt_forgot_password_mode = R.integer.afsmt_forgot_password_mode;
        public static final int splashscreen_minimum_delay = R.integer.splashscreen_minimum_delay;
    }

    public static final class layout {
        public static final int account_dialog_fragment = R.layout.account_dialog_fragment;
        public static final int app_navigation_drawer = R.layout.app_navigation_drawer;
        public static final int drawer_list_item = R.layout.drawer_list_item;
        public static final int legal_view = R.layout.legal_view;
        public static final int licences_content_view = R.layout.licences_content_view;
        public static final int licences_view = R.layout.licences_view;
        public static final int navigation_list_view = R.layout.navigation_list_view;
        public static final int privacy_policy_view = R.layout.privacy_policy_view;
        public static final int restore_view = R.layout.restore_view;
        public static final int settings_analytics_view = R.layout.settings_analytics_view;
        public static final int splashscreen_layout = R.layout.splashscreen_layout;
        public static final int uuid_layout = R.layout.uuid_layout;
    }

    public static final class string {
        public static final int account_reset_password_mail_error = R.string.account_reset_password_mail_error;
        public static final int account_reset_password_mail_not_sent = R.string.account_reset_password_mail_not_sent;
        public static final int afdpreader_fatal_error_cant_find_reader = R.string.afdpreader_fatal_error_cant_find_reader;
        public static final int afdpreaderengine_dialog_title_error = R.string.afdpreaderengine_dialog_title_error;
        public static final int afsmt_create_account_url = R.string.afsmt_create_account_url;
        public static final int afsmt_email_subject_text = R.string.afsmt_email_subject_text;
        public static final int afsmt_forgot_password_url = R.string.afsmt_forgot_password_url;
        public static final int afsmt_legals_text = R.string.afsmt_legals_text;
        public static final int afsmt_legals_url = R.string.afsmt_legals_url;
        public static final int afsmt_need_help_email = R.string.afsmt_need_help_email;
        public static final int afsmt_privacy_policy_text = R.string.afsmt_privacy_policy_text;
        public static final int afsmt_privacy_policy_url = R.string.afsmt_privacy_policy_url;
        public static final int afsmt_reader_gui_path = R.string.afsmt_reader_gui_path;
        public static final int analytics_description_formated_url = R.string.analytics_description_formated_url;
        public static final int analytics_description_text = R.string.analytics_description_text;
        public static final int analytics_description_url = R.string.analytics_description_url;
        public static final int app_webview_url = R.string.app_webview_url;
        public static final int device_id_share_mail_chooser_title = R.string.device_id_share_mail_chooser_title;
        public static final int device_id_share_mail_extra_text = R.string.device_id_share_mail_extra_text;
        public static final int device_id_share_mail_subject = R.string.device_id_share_mail_subject;
        public static final int drawer_close = R.string.drawer_close;
        public static final int drawer_login_disconnected_state = R.string.drawer_login_disconnected_state;
        public static final int drawer_login_empty_email = R.string.drawer_login_empty_email;
        public static final int drawer_open = R.string.drawer_open;
        public static final int login_need_help_intent_title = R.string.login_need_help_intent_title;
        public static final int login_successfully = R.string.login_successfully;
        public static final int logout_successfully = R.string.logout_successfully;
        public static final int network_error_initialization_dialog_message = R.string.network_error_initialization_dialog_message;
        public static final int network_error_initialization_dialog_title = R.string.network_error_initialization_dialog_title;
        public static final int no = R.string.no;
        public static final int no_subscription_available = R.string.no_subscription_available;
        public static final int push_dialog_question = R.string.push_dialog_question;
        public static final int push_dialog_title = R.string.push_dialog_title;
        public static final int sign_in_successfully = R.string.sign_in_successfully;
        public static final int yes = R.string.yes;
    }

    public static final class style {
        public static final int AlertDialogCustom = R.style.AlertDialogCustom;
        public static final int ThemeLightAlertDialog = R.style.ThemeLightAlertDialog;
    }
}
