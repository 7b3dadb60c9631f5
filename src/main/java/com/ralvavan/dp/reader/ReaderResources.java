package com.ralvavan.dp.reader;

import es.rba.historianationalgeographic.android.R;

/**
 * The app's generated R under the names that this code reads it by: each field is the R field
 * of the same name, so both always hold the same resource id.
 */
public final class ReaderResources {
    public static final class Anim {
        public static final int af_fade_in = R.anim.af_fade_in;
        public static final int af_fade_out = R.anim.af_fade_out;
        public static final int afdpof_text_enter = R.anim.afdpof_text_enter;
        public static final int afdpof_text_exit = R.anim.afdpof_text_exit;
        public static final int afdpreader_none = R.anim.afdpreader_none;
        public static final int afdpreader_simple_fadein = R.anim.afdpreader_simple_fadein;
        public static final int afdpreader_simple_fadeout = R.anim.afdpreader_simple_fadeout;
        public static final int afdpreader_slide_bottom_to_top = R.anim.afdpreader_slide_bottom_to_top;
        public static final int afdpreader_slide_top_to_bottom = R.anim.afdpreader_slide_top_to_bottom;
    }

    public static final class AnimResources {
        public static final int fragment_slide_left_enter = R.anim.fragment_slide_left_enter;
        public static final int fragment_slide_left_exit = R.anim.fragment_slide_left_exit;
        public static final int fragment_slide_right_enter = R.anim.fragment_slide_right_enter;
        public static final int fragment_slide_right_exit = R.anim.fragment_slide_right_exit;
    }

    public static final class ColorIds {
        public static final int afdpreaderengine_cameracapture_button_panel_color = R.color.afdpreaderengine_cameracapture_button_panel_color;
    }

    public static final class DimenIds {
        public static final int min_sliding_panel_size_px = R.dimen.min_sliding_panel_size_px;
    }

    public static final class DimenResources {
        public static final int reflow_nextgen_overlay_margin = R.dimen.reflow_nextgen_overlay_margin;
        public static final int reflow_nextgen_overlay_size = R.dimen.reflow_nextgen_overlay_size;
    }

    public static final class DrawableIds {
        public static final int abc_ic_ab_back_material = R.drawable.abc_ic_ab_back_material;
        public static final int af_gesture_click = R.drawable.af_gesture_click;
        public static final int af_gesture_dclick = R.drawable.af_gesture_dclick;
        public static final int af_gesture_drag = R.drawable.af_gesture_drag;
        public static final int af_gesture_pinch = R.drawable.af_gesture_pinch;
        public static final int af_gesture_scrollv = R.drawable.af_gesture_scrollv;
        public static final int afau_cameracapture_capture_button = R.drawable.afau_cameracapture_capture_button;
        public static final int afau_cameracapture_gallery_button = R.drawable.afau_cameracapture_gallery_button;
        public static final int afau_cameracapture_switch_button = R.drawable.afau_cameracapture_switch_button;
        public static final int afau_clipping_button_divider_shape = R.drawable.afau_clipping_button_divider_shape;
        public static final int afau_popup_arrow_down = R.drawable.afau_popup_arrow_down;
        public static final int afau_popup_arrow_right = R.drawable.afau_popup_arrow_right;
        public static final int afdpreader_background_progress_bar = R.drawable.afdpreader_background_progress_bar;
        public static final int afdpreader_progressbar = R.drawable.afdpreader_progressbar;
        public static final int afdpreader_bg_menu_bar_v2 = R.drawable.afdpreader_bg_menu_bar_v2;
        public static final int afdpreader_bookmark = R.drawable.afdpreader_bookmark;
        public static final int afdpreader_bookmark_on = R.drawable.afdpreader_bookmark_on;
        public static final int afdpreader_check_off = R.drawable.afdpreader_check_off;
        public static final int afdpreader_check_on = R.drawable.afdpreader_check_on;
        public static final int afdpreader_clipping = R.drawable.afdpreader_clipping;
        public static final int afdpreader_default_cover = R.drawable.afdpreader_default_cover;
        public static final int afdpreader_home = R.drawable.afdpreader_home;
        public static final int afdpreader_ic_menu_gnav_begin = R.drawable.afdpreader_ic_menu_gnav_begin;
        public static final int afdpreader_ic_menu_gnav_close = R.drawable.afdpreader_ic_menu_gnav_close;
        public static final int afdpreader_ic_menu_gnav_resume = R.drawable.afdpreader_ic_menu_gnav_resume;
        public static final int afdpreader_ic_menu_gnav_zoom_in = R.drawable.afdpreader_ic_menu_gnav_zoom_in;
        public static final int afdpreader_ic_menu_gnav_zoom_out = R.drawable.afdpreader_ic_menu_gnav_zoom_out;
        public static final int afdpreader_icon_bookmarked = R.drawable.afdpreader_icon_bookmarked;
        public static final int afdpreader_icon_show_note = R.drawable.afdpreader_icon_show_note;
        public static final int afdpreader_matrice_view_bg = R.drawable.afdpreader_matrice_view_bg;
        public static final int afdpreader_matrice_view_ic = R.drawable.afdpreader_matrice_view_ic;
        public static final int afdpreader_matrice_view_item_selector = R.drawable.afdpreader_matrice_view_item_selector;
        public static final int afdpreader_menu_bar_button = R.drawable.afdpreader_menu_bar_button;
        public static final int afdpreader_menubar_spinner_menu_v2 = R.drawable.afdpreader_menubar_spinner_menu_v2;
        public static final int afdpreader_navbar_end_next_zones_button_without_bc = R.drawable.afdpreader_navbar_end_next_zones_button_without_bc;
        public static final int afdpreader_navbar_end_previous_zones_button_without_bc = R.drawable.afdpreader_navbar_end_previous_zones_button_without_bc;
        public static final int afdpreader_navigation_bar_enable_button = R.drawable.afdpreader_navigation_bar_enable_button;
        public static final int afdpreader_navigation_bar_middle_background = R.drawable.afdpreader_navigation_bar_middle_background;
        public static final int afdpreader_navigation_bar_next_end_button_normal = R.drawable.afdpreader_navigation_bar_next_end_button_normal;
        public static final int afdpreader_navigation_bar_next_zones = R.drawable.afdpreader_navigation_bar_next_zones;
        public static final int afdpreader_navigation_bar_next_zones_without_bc = R.drawable.afdpreader_navigation_bar_next_zones_without_bc;
        public static final int afdpreader_navigation_bar_previous_end_button_normal = R.drawable.afdpreader_navigation_bar_previous_end_button_normal;
        public static final int afdpreader_navigation_bar_previous_zones = R.drawable.afdpreader_navigation_bar_previous_zones;
        public static final int afdpreader_navigation_bar_previous_zones_without_bc = R.drawable.afdpreader_navigation_bar_previous_zones_without_bc;
        public static final int afdpreader_reflow_button = R.drawable.afdpreader_reflow_button;
        public static final int afdpreader_reflow_close_browser_bar = R.drawable.afdpreader_reflow_close_browser_bar;
        public static final int afdpreader_reflow_open_browser_bar = R.drawable.afdpreader_reflow_open_browser_bar;
        public static final int afdpreader_simple_help = R.drawable.afdpreader_simple_help;
        public static final int afdpreader_spread_bar_next_arrow = R.drawable.afdpreader_spread_bar_next_arrow;
        public static final int afdpreader_spread_bar_popup_arrow = R.drawable.afdpreader_spread_bar_popup_arrow;
        public static final int afdpreader_spread_bar_popup_edges = R.drawable.afdpreader_spread_bar_popup_edges;
        public static final int afdpreader_spread_bar_previous_arrow = R.drawable.afdpreader_spread_bar_previous_arrow;
        public static final int afdpreader_stackbar_decrease_size = R.drawable.afdpreader_stackbar_decrease_size;
        public static final int afdpreader_stackbar_increase_size = R.drawable.afdpreader_stackbar_increase_size;
        public static final int afdpreader_stackbar_indicator = R.drawable.afdpreader_stackbar_indicator;
        public static final int afdpreader_stackbar_indicator_arrow = R.drawable.afdpreader_stackbar_indicator_arrow;
        public static final int afdpreader_stackbar_indicator_arrow_line = R.drawable.afdpreader_stackbar_indicator_arrow_line;
        public static final int afdpreader_toggle_button_bookmark = R.drawable.afdpreader_toggle_button_bookmark;
        public static final int afdpreaderengine_background_waiting = R.drawable.afdpreaderengine_background_waiting;
        public static final int afdpreaderengine_bayard_background_menu = R.drawable.afdpreaderengine_bayard_background_menu;
        public static final int afdpreaderengine_bayard_close_definition = R.drawable.afdpreaderengine_bayard_close_definition;
        public static final int afdpreaderengine_bayard_close_menu_single = R.drawable.afdpreaderengine_bayard_close_menu_single;
        public static final int afdpreaderengine_bayard_home = R.drawable.afdpreaderengine_bayard_home;
        public static final int afdpreaderengine_bayard_macollec = R.drawable.afdpreaderengine_bayard_macollec;
        public static final int afdpreaderengine_bayard_tache = R.drawable.afdpreaderengine_bayard_tache;
        public static final int afdpreaderengine_cameracapture_shadow = R.drawable.afdpreaderengine_cameracapture_shadow;
        public static final int afdpreaderengine_down_arrow = R.drawable.afdpreaderengine_down_arrow;
        public static final int afdpreaderengine_gallery_spinner = R.drawable.afdpreaderengine_gallery_spinner;
        public static final int afdpreaderengine_ic_fullscreen = R.drawable.afdpreaderengine_ic_fullscreen;
        public static final int afdpreaderengine_imagecomparator_after = R.drawable.afdpreaderengine_imagecomparator_after;
        public static final int afdpreaderengine_imagecomparator_before = R.drawable.afdpreaderengine_imagecomparator_before;
        public static final int afdpreaderengine_imagecomparator_listbg = R.drawable.afdpreaderengine_imagecomparator_listbg;
        public static final int afdpreaderengine_info_window_bubble = R.drawable.afdpreaderengine_info_window_bubble;
        public static final int afdpreaderengine_left_arrow = R.drawable.afdpreaderengine_left_arrow;
        public static final int afdpreaderengine_marker_green = R.drawable.afdpreaderengine_marker_green;
        public static final int afdpreaderengine_marker_purple = R.drawable.afdpreaderengine_marker_purple;
        public static final int afdpreaderengine_marker_red = R.drawable.afdpreaderengine_marker_red;
        public static final int afdpreaderengine_popup_background = R.drawable.afdpreaderengine_popup_background;
        public static final int afdpreaderengine_right_arrow = R.drawable.afdpreaderengine_right_arrow;
        public static final int afdpreaderengine_shadowed_rounded_rect50 = R.drawable.afdpreaderengine_shadowed_rounded_rect50;
        public static final int afdpreaderengine_simpledraw_brush = R.drawable.afdpreaderengine_simpledraw_brush;
        public static final int afdpreaderengine_simpledraw_cellshadow = R.drawable.afdpreaderengine_simpledraw_cellshadow;
        public static final int afdpreaderengine_simpledraw_showmodel = R.drawable.afdpreaderengine_simpledraw_showmodel;
        public static final int afdpreaderengine_up_arrow = R.drawable.afdpreaderengine_up_arrow;
        public static final int afdpreaderengine_video_problem = R.drawable.afdpreaderengine_video_problem;
        public static final int afdpreadermodel_button_close = R.drawable.afdpreadermodel_button_close;
        public static final int afdpreadermodel_button_help = R.drawable.afdpreadermodel_button_help;
        public static final int afdpreadermodel_button_search = R.drawable.afdpreadermodel_button_search;
        public static final int afdpreadermodel_button_settings = R.drawable.afdpreadermodel_button_settings;
        public static final int ic_book_white_24dp = R.drawable.ic_book_white_24dp;
        public static final int ic_bookmark_border_white_24dp = R.drawable.ic_bookmark_border_white_24dp;
        public static final int ic_bookmark_white_24dp = R.drawable.ic_bookmark_white_24dp;
        public static final int ic_bug_report_white_24dp = R.drawable.ic_bug_report_white_24dp;
        public static final int ic_crop_original_white_24dp = R.drawable.ic_crop_original_white_24dp;
        public static final int ic_crop_white_24dp = R.drawable.ic_crop_white_24dp;
        public static final int ic_fast_rewind_white_24dp = R.drawable.ic_fast_rewind_white_24dp;
        public static final int ic_help_outline_white_24dp = R.drawable.ic_help_outline_white_24dp;
        public static final int ic_insert_comment_white_24dp = R.drawable.ic_insert_comment_white_24dp;
        public static final int ic_list_white_24dp = R.drawable.ic_list_white_24dp;
        public static final int ic_search_white_24dp = R.drawable.ic_search_white_24dp;
        public static final int ic_settings_white_24dp = R.drawable.ic_settings_white_24dp;
        public static final int ic_share_white_24dp = R.drawable.ic_share_white_24dp;
        public static final int ic_view_module_white_24dp = R.drawable.ic_view_module_white_24dp;
        public static final int ic_zoom_in_white_24dp = R.drawable.ic_zoom_in_white_24dp;
        public static final int ic_zoom_out_white_24dp = R.drawable.ic_zoom_out_white_24dp;
        public static final int left = R.drawable.left;
        public static final int left_off = R.drawable.left_off;
        public static final int line_divider = R.drawable.line_divider;
        public static final int popup_arrow_bottom = R.drawable.popup_arrow_bottom;
        public static final int popup_arrow_left = R.drawable.popup_arrow_left;
        public static final int popup_arrow_right = R.drawable.popup_arrow_right;
        public static final int popup_arrow_top = R.drawable.popup_arrow_top;
        public static final int popup_edges = R.drawable.popup_edges;
        public static final int quick_annotation_line_divider = R.drawable.quick_annotation_line_divider;
        public static final int right = R.drawable.right;
        public static final int right_off = R.drawable.right_off;
    }

    public static final class IdResources {
        public static final int action_cancel = R.id.action_cancel;
        public static final int action_create = R.id.action_create;
        public static final int afdpreaderContentModeDefaultButton = R.id.afdpreaderContentModeDefaultButton;
        public static final int afdpreaderFillButton = R.id.afdpreaderFillButton;
        public static final int afdpreaderFitButton = R.id.afdpreaderFitButton;
        public static final int afdpreaderShowReadMenuOnOff = R.id.afdpreaderShowReadMenuOnOff;
        public static final int afdpreaderSmartFitButton = R.id.afdpreaderSmartFitButton;
        public static final int afdpreaderSmartFitCenterButton = R.id.afdpreaderSmartFitCenterButton;
        public static final int afdpreaderSnapOnOff = R.id.afdpreaderSnapOnOff;
        public static final int afdpreaderSnapTextView = R.id.afdpreaderSnapTextView;
        public static final int afdpreaderZoomMaxSeek = R.id.afdpreaderZoomMaxSeek;
        public static final int afdpreader_menubar_bookmark = R.id.afdpreader_menubar_bookmark;
        public static final int afdpreader_menubar_clip = R.id.afdpreader_menubar_clip;
        public static final int afdpreader_menubar_quit = R.id.afdpreader_menubar_quit;
        public static final int afdpreader_menubar_quit_help = R.id.afdpreader_menubar_quit_help;
        public static final int afdpreader_menubar_show_toc = R.id.afdpreader_menubar_show_toc;
        public static final int afdpreaderengine_annotations_item_view_delete = R.id.afdpreaderengine_annotations_item_view_delete;
        public static final int afdpreaderengine_annotations_item_view_note = R.id.afdpreaderengine_annotations_item_view_note;
        public static final int afdpreaderengine_annotations_item_view_note_Layout = R.id.afdpreaderengine_annotations_item_view_note_Layout;
        public static final int afdpreaderengine_annotations_item_view_page_text = R.id.afdpreaderengine_annotations_item_view_page_text;
        public static final int afdpreaderengine_annotations_item_view_preview = R.id.afdpreaderengine_annotations_item_view_preview;
        public static final int afdpreaderengine_annotations_item_view_preview_left = R.id.afdpreaderengine_annotations_item_view_preview_left;
        public static final int afdpreaderengine_annotations_item_view_text = R.id.afdpreaderengine_annotations_item_view_text;
        public static final int afdpreaderengine_cameracapture_gallerycamera_button = R.id.afdpreaderengine_cameracapture_gallerycamera_button;
        public static final int afdpreaderengine_search_item_view_preview = R.id.afdpreaderengine_search_item_view_preview;
        public static final int afdpreaderengine_search_item_view_text = R.id.afdpreaderengine_search_item_view_text;
        public static final int afdpreaderengine_search_item_view_title_text = R.id.afdpreaderengine_search_item_view_title_text;
        public static final int annotations_fragment_container = R.id.annotations_fragment_container;
        public static final int article_img = R.id.article_img;
        public static final int article_list = R.id.article_list;
        public static final int article_name = R.id.article_name;
        public static final int articlesTitle = R.id.articlesTitle;
        public static final int articlesTitleImg = R.id.articlesTitleImg;
        public static final int articlesTitleLayout = R.id.articlesTitleLayout;
        public static final int author_name = R.id.author_name;
        public static final int bookmarksTab = R.id.bookmarksTab;
        public static final int button_bookmark = R.id.button_bookmark;
        public static final int button_create_note = R.id.button_create_note;
        public static final int button_display_quick_action_button = R.id.button_display_quick_action_button;
        public static final int button_show_notes = R.id.button_show_notes;
        public static final int button_show_notes_container = R.id.button_show_notes_container;
        public static final int cancel_icon = R.id.cancel_icon;
        public static final int content_layout = R.id.content_layout;
        public static final int dot = R.id.dot;
        public static final int empty_annotations_layout = R.id.empty_annotations_layout;
        public static final int empty_bookmarks_layout = R.id.empty_bookmarks_layout;
        public static final int empty_view = R.id.empty_view;
        public static final int icon_bookmarked_left = R.id.icon_bookmarked_left;
        public static final int icon_bookmarked_right = R.id.icon_bookmarked_right;
        public static final int icon_nb_notes_left = R.id.icon_nb_notes_left;
        public static final int icon_nb_notes_right = R.id.icon_nb_notes_right;
        public static final int imageViewNote = R.id.imageViewNote;
        public static final int left_arrow = R.id.left_arrow;
        public static final int left_layout = R.id.left_layout;
        public static final int list_bookmarks = R.id.list_bookmarks;
        public static final int list_notes_annotations = R.id.list_notes_annotations;
        public static final int note_image = R.id.note_image;
        public static final int note_text = R.id.note_text;
        public static final int note_title = R.id.note_title;
        public static final int notesTab = R.id.notesTab;
        public static final int notes_counter = R.id.notes_counter;
        public static final int notes_counter_left = R.id.notes_counter_left;
        public static final int notes_counter_right = R.id.notes_counter_right;
        public static final int pdf_selection_action_bar_add_note = R.id.pdf_selection_action_bar_add_note;
        public static final int pdf_selection_action_bar_color_blue = R.id.pdf_selection_action_bar_color_blue;
        public static final int pdf_selection_action_bar_color_green = R.id.pdf_selection_action_bar_color_green;
        public static final int pdf_selection_action_bar_color_pink = R.id.pdf_selection_action_bar_color_pink;
        public static final int pdf_selection_action_bar_color_yellow = R.id.pdf_selection_action_bar_color_yellow;
        public static final int pdf_selection_action_bar_copy = R.id.pdf_selection_action_bar_copy;
        public static final int pdf_selection_action_bar_cross_out = R.id.pdf_selection_action_bar_cross_out;
        public static final int pdf_selection_action_bar_delete = R.id.pdf_selection_action_bar_delete;
        public static final int pdf_selection_action_bar_underline = R.id.pdf_selection_action_bar_underline;
        public static final int recycler_view = R.id.recycler_view;
        public static final int reflownextgen_menu_item_image = R.id.reflownextgen_menu_item_image;
        public static final int reflownextgen_menu_item_tv = R.id.reflownextgen_menu_item_tv;
        public static final int reflownextgen_overlay_background = R.id.reflownextgen_overlay_background;
        public static final int reflownextgen_overlay_image = R.id.reflownextgen_overlay_image;
        public static final int reflownextgen_overlay_tv = R.id.reflownextgen_overlay_tv;
        public static final int right_arrow = R.id.right_arrow;
        public static final int right_layout = R.id.right_layout;
        public static final int search = R.id.search;
        public static final int search_clearable_edittext = R.id.search_clearable_edittext;
        public static final int search_indexation_text = R.id.search_indexation_text;
        public static final int search_listview = R.id.search_listview;
        public static final int search_progress_bar = R.id.search_progress_bar;
        public static final int search_progress_layout = R.id.search_progress_layout;
        public static final int sliding_tabs = R.id.sliding_tabs;
        public static final int swipe_container_annotations = R.id.swipe_container_annotations;
        public static final int swipe_container_bookmark = R.id.swipe_container_bookmark;
        public static final int textview_nb_pages = R.id.textview_nb_pages;
        public static final int toolbar = R.id.toolbar;
        public static final int translation_tv = R.id.translation_tv;
        public static final int undo = R.id.undo;
        public static final int undo_layout = R.id.undo_layout;
        public static final int validate = R.id.validate;
        public static final int validate_icon = R.id.validate_icon;
        public static final int viewpager = R.id.viewpager;
    }

    public static final class IntegerResources {
        public static final int min_text_length_auto_search = R.integer.min_text_length_auto_search;
    }

    public static final class LayoutResources {
        public static final int afdpreader_activity_notes = R.layout.afdpreader_activity_notes;
        public static final int afdpreader_annotations_item_view = R.layout.afdpreader_annotations_item_view;
        public static final int afdpreader_bookmark_toggle = R.layout.afdpreader_bookmark_toggle;
        public static final int afdpreader_bookmarknote_toggle = R.layout.afdpreader_bookmarknote_toggle;
        public static final int afdpreader_bookmarks_item_view = R.layout.afdpreader_bookmarks_item_view;
        public static final int afdpreader_comics_annotation_layout = R.layout.afdpreader_comics_annotation_layout;
        public static final int afdpreader_comics_layout = R.layout.afdpreader_comics_layout;
        public static final int afdpreader_fragment_annotation_details = R.layout.afdpreader_fragment_annotation_details;
        public static final int afdpreader_layout_bookmarks_dialog = R.layout.afdpreader_layout_bookmarks_dialog;
        public static final int afdpreader_layout_notes_item = R.layout.afdpreader_layout_notes_item;
        public static final int afdpreader_matrice_grid_item = R.layout.afdpreader_matrice_grid_item;
        public static final int afdpreader_old_layout_list_annotations_bookmarks = R.layout.afdpreader_old_layout_list_annotations_bookmarks;
        public static final int afdpreader_reflow_nextgen_article_cellview = R.layout.afdpreader_reflow_nextgen_article_cellview;
        public static final int afdpreader_reflow_nextgen_bar = R.layout.afdpreader_reflow_nextgen_bar;
        public static final int afdpreader_reflow_nextgen_overlay_layout = R.layout.afdpreader_reflow_nextgen_overlay_layout;
        public static final int afdpreader_search_view = R.layout.afdpreader_search_view;
        public static final int afdpreader_settings_layout = R.layout.afdpreader_settings_layout;
        public static final int afdpreader_show_bookmarks = R.layout.afdpreader_show_bookmarks;
        public static final int afdpreaderengine_gallery_spinner_button = R.layout.afdpreaderengine_gallery_spinner_button;
        public static final int afdpreaderengine_gallery_spinner_item = R.layout.afdpreaderengine_gallery_spinner_item;
        public static final int afdpreaderengine_quizzelement_popup_item = R.layout.afdpreaderengine_quizzelement_popup_item;
        public static final int afdpreaderengine_search_item_view = R.layout.afdpreaderengine_search_item_view;
        public static final int afdpreaderengine_webview = R.layout.afdpreaderengine_webview;
        public static final int documentthumbnailsbrowser_with_fadingedge = R.layout.documentthumbnailsbrowser_with_fadingedge;
        public static final int fragment_annotation = R.layout.fragment_annotation;
        public static final int undo_item_view = R.layout.undo_item_view;
        public static final int view_generic_list = R.layout.view_generic_list;
    }

    public static final class MenuResources {
        public static final int menu_annotation_details = R.menu.menu_annotation_details;
        public static final int menu_annotations = R.menu.menu_annotations;
        public static final int pdf_text_selection_contextual_menu = R.menu.pdf_text_selection_contextual_menu;
    }

    public static final class PluralResources {
        public static final int afdpreader_article = R.plurals.afdpreader_article;
    }

    public static final class QuantityStrings {
        public static final int afdpreader_article = R.string.afdpreader_article;
    }

    public static final class StringResources {
        public static final int afau_device_compatibility_error = R.string.afau_device_compatibility_error;
        public static final int afdpreader_back_to_kiosk = R.string.afdpreader_back_to_kiosk;
        public static final int afdpreader_bookmark_this_page = R.string.afdpreader_bookmark_this_page;
        public static final int afdpreader_edit_note = R.string.afdpreader_edit_note;
        public static final int afdpreader_fatal_error_missing_path = R.string.afdpreader_fatal_error_missing_path;
        public static final int afdpreader_glasspane_guided_reading_start = R.string.afdpreader_glasspane_guided_reading_start;
        public static final int afdpreader_glasspane_guided_reading_stop = R.string.afdpreader_glasspane_guided_reading_stop;
        public static final int afdpreader_glasspane_help_click = R.string.afdpreader_glasspane_help_click;
        public static final int afdpreader_glasspane_help_dclick = R.string.afdpreader_glasspane_help_dclick;
        public static final int afdpreader_glasspane_help_drag = R.string.afdpreader_glasspane_help_drag;
        public static final int afdpreader_glasspane_help_pinch = R.string.afdpreader_glasspane_help_pinch;
        public static final int afdpreader_glasspane_help_scrollv = R.string.afdpreader_glasspane_help_scrollv;
        public static final int afdpreader_list_of_notes = R.string.afdpreader_list_of_notes;
        public static final int afdpreader_page_of = R.string.afdpreader_page_of;
        public static final int afdpreader_reflow_nextgen_articles_list_bottom_sheet_title = R.string.afdpreader_reflow_nextgen_articles_list_bottom_sheet_title;
        public static final int afdpreader_search_view_cannot_search_during_indexation = R.string.afdpreader_search_view_cannot_search_during_indexation;
        public static final int afdpreader_search_view_indexation_complete = R.string.afdpreader_search_view_indexation_complete;
        public static final int afdpreader_search_view_item_page_label = R.string.afdpreader_search_view_item_page_label;
        public static final int afdpreader_unbookmark_this_page = R.string.afdpreader_unbookmark_this_page;
        public static final int afdpreaderengine_annotation_note = R.string.afdpreaderengine_annotation_note;
        public static final int afdpreaderengine_article_author = R.string.afdpreaderengine_article_author;
        public static final int afdpreaderengine_dialog_btn_close = R.string.afdpreaderengine_dialog_btn_close;
        public static final int afdpreaderengine_dialog_title_error = R.string.afdpreaderengine_dialog_title_error;
        public static final int afdpreaderengine_error_mailapp_notfound = R.string.afdpreaderengine_error_mailapp_notfound;
        public static final int afdpreaderengine_fatal_error_cant_find_document = R.string.afdpreaderengine_fatal_error_cant_find_document;
        public static final int afdpreaderengine_fatal_error_cant_find_reader = R.string.afdpreaderengine_fatal_error_cant_find_reader;
        public static final int afdpreaderengine_fatal_error_cant_parse_document = R.string.afdpreaderengine_fatal_error_cant_parse_document;
        public static final int afdpreaderengine_fatal_error_no_document = R.string.afdpreaderengine_fatal_error_no_document;
        public static final int afdpreaderengine_lekaraoke_error = R.string.afdpreaderengine_lekaraoke_error;
        public static final int afdpreaderengine_lequiz_infinite_attempts = R.string.afdpreaderengine_lequiz_infinite_attempts;
        public static final int afdpreaderengine_lequizz_check_correctanswers = R.string.afdpreaderengine_lequizz_check_correctanswers;
        public static final int afdpreaderengine_lequizz_check_incorrectanswers = R.string.afdpreaderengine_lequizz_check_incorrectanswers;
        public static final int afdpreaderengine_lequizz_check_percentresult = R.string.afdpreaderengine_lequizz_check_percentresult;
        public static final int afdpreaderengine_name_request = R.string.afdpreaderengine_name_request;
        public static final int afdpreaderengine_scores = R.string.afdpreaderengine_scores;
        public static final int afdpreaderengine_send_email = R.string.afdpreaderengine_send_email;
        public static final int afdpreadermodel_menubar_item_abig = R.string.afdpreadermodel_menubar_item_abig;
        public static final int afdpreadermodel_menubar_item_addbookmark = R.string.afdpreadermodel_menubar_item_addbookmark;
        public static final int afdpreadermodel_menubar_item_addnote = R.string.afdpreadermodel_menubar_item_addnote;
        public static final int afdpreadermodel_menubar_item_annotations = R.string.afdpreadermodel_menubar_item_annotations;
        public static final int afdpreadermodel_menubar_item_asmall = R.string.afdpreadermodel_menubar_item_asmall;
        public static final int afdpreadermodel_menubar_item_browser = R.string.afdpreadermodel_menubar_item_browser;
        public static final int afdpreadermodel_menubar_item_close = R.string.afdpreadermodel_menubar_item_close;
        public static final int afdpreadermodel_menubar_item_gallery = R.string.afdpreadermodel_menubar_item_gallery;
        public static final int afdpreadermodel_menubar_item_help = R.string.afdpreadermodel_menubar_item_help;
        public static final int afdpreadermodel_menubar_item_reflow_nextgen = R.string.afdpreadermodel_menubar_item_reflow_nextgen;
        public static final int afdpreadermodel_menubar_item_screenshot = R.string.afdpreadermodel_menubar_item_screenshot;
        public static final int afdpreadermodel_menubar_item_search = R.string.afdpreadermodel_menubar_item_search;
        public static final int afdpreadermodel_menubar_item_settings = R.string.afdpreadermodel_menubar_item_settings;
        public static final int afdpreadermodel_menubar_item_share = R.string.afdpreadermodel_menubar_item_share;
        public static final int afdpreadermodel_menubar_item_show_toc = R.string.afdpreadermodel_menubar_item_show_toc;
        public static final int afdpreadermodel_menubar_item_showbookmarks = R.string.afdpreadermodel_menubar_item_showbookmarks;
        public static final int afdpreadermodel_menubar_item_summary = R.string.afdpreadermodel_menubar_item_summary;
        public static final int afdpreadermodel_menubar_item_zoom_in_text = R.string.afdpreadermodel_menubar_item_zoom_in_text;
        public static final int afdpreadermodel_menubar_item_zoom_out_text = R.string.afdpreadermodel_menubar_item_zoom_out_text;
        public static final int afdpreadermodel_menubar_label_page = R.string.afdpreadermodel_menubar_label_page;
        public static final int afdpreadermodel_menubar_label_page_of = R.string.afdpreadermodel_menubar_label_page_of;
        public static final int annot_date_innacurate_please_enable_automatic_date = R.string.annot_date_innacurate_please_enable_automatic_date;
        public static final int annotations = R.string.annotations;
        public static final int bookmarks = R.string.bookmarks;
        public static final int dialog_confirm_removal = R.string.dialog_confirm_removal;
        public static final int dialog_confirm_removal_cancel = R.string.dialog_confirm_removal_cancel;
        public static final int dialog_confirm_removal_confirmation = R.string.dialog_confirm_removal_confirmation;
        public static final int dialog_confirm_removal_description_bookmark = R.string.dialog_confirm_removal_description_bookmark;
        public static final int note_added = R.string.note_added;
        public static final int note_deleted = R.string.note_deleted;
    }

    public static final class array {
        public static final int analytics_reader_classes = R.array.analytics_reader_classes;
        public static final int event_bus_listener_classes = R.array.event_bus_listener_classes;
    }

    public static final class color {
        public static final int guided_reading_white = R.color.guided_reading_white;
    }

    public static final class drawable {
        public static final int afdpreaderengine_map_error = R.drawable.afdpreaderengine_map_error;
        public static final int afdpreaderengine_map_fullscreen_btn = R.drawable.afdpreaderengine_map_fullscreen_btn;
    }

    public static final class integer {
        public static final int afreader_upscale_preview_percent = R.integer.afreader_upscale_preview_percent;
    }

    public static final class layout {
        public static final int afdpreader_layout_action_buttons = R.layout.afdpreader_layout_action_buttons;
    }

    public static final class string {
        public static final int afdpreaderengine_cant_read_file = R.string.afdpreaderengine_cant_read_file;
        public static final int afdpreaderengine_lemap_amazon_map_api_key = R.string.afdpreaderengine_lemap_amazon_map_api_key;
        public static final int afdpreaderengine_lemap_btn_geolocalisation_waiting = R.string.afdpreaderengine_lemap_btn_geolocalisation_waiting;
        public static final int afdpreaderengine_lemap_btn_geolocalitaion_ok = R.string.afdpreaderengine_lemap_btn_geolocalitaion_ok;
        public static final int afdpreaderengine_lemap_btn_go_to_origine = R.string.afdpreaderengine_lemap_btn_go_to_origine;
        public static final int afdpreaderengine_lemap_btn_maptype_hybrid = R.string.afdpreaderengine_lemap_btn_maptype_hybrid;
        public static final int afdpreaderengine_lemap_btn_maptype_satellite = R.string.afdpreaderengine_lemap_btn_maptype_satellite;
        public static final int afdpreaderengine_lemap_btn_maptype_standard = R.string.afdpreaderengine_lemap_btn_maptype_standard;
        public static final int afdpreaderengine_lemap_btn_maptype_terrain = R.string.afdpreaderengine_lemap_btn_maptype_terrain;
        public static final int afdpreaderengine_lemap_map_error_text_view = R.string.afdpreaderengine_lemap_map_error_text_view;
        public static final int afdpreaderengine_lemap_text_view_full_screen = R.string.afdpreaderengine_lemap_text_view_full_screen;
    }
}
