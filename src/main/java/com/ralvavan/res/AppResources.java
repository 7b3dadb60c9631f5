package com.ralvavan.res;

import es.rba.historianationalgeographic.android.R;

/**
 * The app's generated R under the names that this code reads it by: each field is the R field
 * of the same name, so both always hold the same resource id.
 */
public final class AppResources {
    public static final class Bools {
        public static final int app_is_tablet = R.bool.app_is_tablet;
    }

    public static final class ColorResources {
        public static final int app_solid_primary_color = R.color.app_solid_primary_color;
        public static final int grey_fafafa = R.color.grey_fafafa;
        public static final int orangeAlert = R.color.orangeAlert;
        public static final int white = R.color.white;
    }

    public static final class DimenResources {
        public static final int abc_action_bar_content_inset_material = R.dimen.abc_action_bar_content_inset_material;
        public static final int storekit_avatar_final_width = R.dimen.storekit_avatar_final_width;
    }

    public static final class Dimensions {
        public static final int search_issue_height = R.dimen.search_issue_height;
    }

    public static final class DrawableResources {
        public static final int ic_close_black_24px = R.drawable.ic_close_black_24px;
        public static final int ic_mic_black_24px = R.drawable.ic_mic_black_24px;
        public static final int ic_notification = R.drawable.ic_notification;
        public static final int ic_notification_small = R.drawable.ic_notification_small;
        public static final int ic_warning = R.drawable.ic_warning;
    }

    public static final class Drawables2 {
        public static final int spinner_colors = R.array.spinner_colors;
    }

    public static final class Ids {
        public static final int back = R.id.back;
        public static final int clear_or_speak = R.id.clear_or_speak;
        public static final int list_view = R.id.list_view;
        public static final int no_content_view = R.id.no_content_view;
        public static final int progress_layout = R.id.progress_layout;
        public static final int recent_query = R.id.recent_query;
        public static final int recent_timestamp = R.id.recent_timestamp;
        public static final int search_content_view = R.id.search_content_view;
        public static final int search_edittext = R.id.search_edittext;
        public static final int search_recent_overlay = R.id.search_recent_overlay;
        public static final int search_recent_parent = R.id.search_recent_parent;
        public static final int search_recent_recycler = R.id.search_recent_recycler;
        public static final int search_swipe_container = R.id.search_swipe_container;
        public static final int topbar = R.id.topbar;
    }

    public static final class Layouts {
        public static final int fragment_search = R.layout.fragment_search;
        public static final int search_recent_item = R.layout.search_recent_item;
        public static final int subscription_info_view = R.layout.subscription_info_view;
        public static final int subscription_item_view = R.layout.subscription_item_view;
        public static final int subscription_label_view = R.layout.subscription_label_view;
        public static final int subscription_list_view = R.layout.subscription_list_view;
        public static final int subscription_new_view = R.layout.subscription_new_view;
    }

    public static final class StringRes2 {
        public static final int afsmt_app_name = R.string.afsmt_app_name;
        public static final int afsmt_app_scheme = R.string.afsmt_app_scheme;
        public static final int cell_date_format = R.string.cell_date_format;
        public static final int issue_detail_no_internet_toast = R.string.issue_detail_no_internet_toast;
        public static final int last_read_now = R.string.last_read_now;
        public static final int no_subscription_available = R.string.no_subscription_available;
        public static final int notif_cancelled_txt = R.string.notif_cancelled_txt;
        public static final int notif_failed_txt = R.string.notif_failed_txt;
        public static final int notif_persistent_title = R.string.notif_persistent_title;
        public static final int notif_success_txt = R.string.notif_success_txt;
        public static final int offline_loading_failed = R.string.offline_loading_failed;
        public static final int offline_retry = R.string.offline_retry;
        public static final int ok = R.string.ok;
        public static final int search_error_offline = R.string.search_error_offline;
        public static final int settings = R.string.settings;
        public static final int speak_now = R.string.speak_now;
    }
}
