package com.ralvavan.res;

/**
 * The app's generated R under the names that this code reads it by: each field is the R field
 * of the same name, so both always hold the same resource id.
 */
public final class R {
    public static final class ColorResources {
        public static final int afdpkw_clipping_grid_header_background_color = es.rba.historianationalgeographic.android.R.color.afdpkw_clipping_grid_header_background_color;
        public static final int afdpkw_clipping_grid_header_text_color = es.rba.historianationalgeographic.android.R.color.afdpkw_clipping_grid_header_text_color;
    }

    public static final class DrawableResources {
        public static final int afdpkw_actionbar_ic_clipping_addfolder_normal = es.rba.historianationalgeographic.android.R.drawable.afdpkw_actionbar_ic_clipping_addfolder_normal;
        public static final int afdpkw_actionbar_ic_clipping_selectall_normal = es.rba.historianationalgeographic.android.R.drawable.afdpkw_actionbar_ic_clipping_selectall_normal;
        public static final int afdpkw_actionbar_ic_clipping_trash_normal = es.rba.historianationalgeographic.android.R.drawable.afdpkw_actionbar_ic_clipping_trash_normal;
        public static final int afdptek_actionbar_ic_clipping_moveto_normal = es.rba.historianationalgeographic.android.R.drawable.afdptek_actionbar_ic_clipping_moveto_normal;
    }

    public static final class Ids {
        public static final int afau_clipping_menubar_element_tag = es.rba.historianationalgeographic.android.R.id.afau_clipping_menubar_element_tag;
        public static final int clipping_item_create_folder = es.rba.historianationalgeographic.android.R.id.clipping_item_create_folder;
        public static final int clipping_item_delete = es.rba.historianationalgeographic.android.R.id.clipping_item_delete;
        public static final int clipping_item_move_to_folder = es.rba.historianationalgeographic.android.R.id.clipping_item_move_to_folder;
        public static final int clipping_item_select = es.rba.historianationalgeographic.android.R.id.clipping_item_select;
    }

    public static final class MenuRes {
        public static final int afdpkw_clipping_menu_items = es.rba.historianationalgeographic.android.R.menu.afdpkw_clipping_menu_items;
    }

    public static final class PluralsRes {
        public static final int afdpkw_clipping_menu_selected = es.rba.historianationalgeographic.android.R.plurals.afdpkw_clipping_menu_selected;
    }

    public static final class StringRes {
        public static final int afdpkw_clipping_had_no_clip = es.rba.historianationalgeographic.android.R.string.afdpkw_clipping_had_no_clip;
        public static final int afdpkw_clipping_had_not_created_clip = es.rba.historianationalgeographic.android.R.string.afdpkw_clipping_had_not_created_clip;
        public static final int afdpkw_clipping_menu_selected_zero = es.rba.historianationalgeographic.android.R.string.afdpkw_clipping_menu_selected_zero;
        public static final int afdpkw_clipping_menu_title = es.rba.historianationalgeographic.android.R.string.afdpkw_clipping_menu_title;
        public static final int an_error_occurred = es.rba.historianationalgeographic.android.R.string.an_error_occurred;
    }

    public static final class color {
        public static final int app_solid_primary_color = es.rba.historianationalgeographic.android.R.color.app_solid_primary_color;
        public static final int app_solid_primary_text_color = es.rba.historianationalgeographic.android.R.color.app_solid_primary_text_color;
    }

    public static final class id {
        public static final int storekit_tablayout_view = es.rba.historianationalgeographic.android.R.id.storekit_tablayout_view;
    }

    public static final class integer {
        public static final int storekit_detailview_category_grid_span = es.rba.historianationalgeographic.android.R.integer.storekit_detailview_category_grid_span;
    }

    public static final class layout {
        public static final int sk_cellview_issue = es.rba.historianationalgeographic.android.R.layout.sk_cellview_issue;
        public static final int sk_highlight_title = es.rba.historianationalgeographic.android.R.layout.sk_highlight_title;
        public static final int sk_no_content_item = es.rba.historianationalgeographic.android.R.layout.sk_no_content_item;
        public static final int sk_tablayout = es.rba.historianationalgeographic.android.R.layout.sk_tablayout;
        public static final int view_generic_vertical_list = es.rba.historianationalgeographic.android.R.layout.view_generic_vertical_list;
    }

    public static final class string {
        public static final int download = es.rba.historianationalgeographic.android.R.string.download;
        public static final int read = es.rba.historianationalgeographic.android.R.string.read;
    }
}
