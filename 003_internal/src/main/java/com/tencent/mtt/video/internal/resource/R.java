package com.tencent.mtt.video.internal.resource;

public final class R {
    public  static final class string {
        public static final String video_response_error_message = "video_response_error_message";
        public static final String video_SDcard_error_message = "video_SDcard_error_message";
        public static final String video_cache = "video_cache";
        public static final String video_feedback = "video_feedback";
        public static final String video_add_favorite = "video_add_favorite";
        public static final String video_system_error_message = "video_system_error_message";
        public static final String video_url_not_found = "video_url_not_found";
        public static final String video_format_notsupport_error_message_left = "video_format_notsupport_error_message_left";
        public static final String video_wifi_to_2g3g_msg = "video_wifi_to_2g3g_msg";
        public static final String video_queen_sim_free_follow = "video_queen_sim_free_follow";
        public static final String video_no_SDcard_error_message = "video_no_SDcard_error_message";
        public static final String video_download_reduce_all_time = "video_download_reduce_all_time";
        public static final String video_file_invalid_error_message_left = "video_file_invalid_error_message_left";
        public static final String video_nonetwork_message = "video_nonetwork_message";
        public static final String video_invalid_url_message = "video_invalid_url_message";
        public static final String video_site_name_iqiyi = "video_site_name_iqiyi";
        public static final String video_site_name_qq = "video_site_name_qq";
        public static final String video_site_name_letv = "video_site_name_letv";
        public static final String video_site_name_youku = "video_site_name_youku";
        public static final String video_site_name_ku6 = "video_site_name_ku6";
        public static final String video_site_name_sohu = "video_site_name_sohu";
        public static final String video_site_name_fun = "video_site_name_fun";
        public static final String video_site_name_pptv = "video_site_name_pptv";
        public static final String video_site_name_pps = "video_site_name_pps";
        public static final String video_site_name_tudou = "video_site_name_tudou";
        public static final String video_site_name_56 = "video_site_name_56";
        public static final String video_site_name_sina = "video_site_name_sina";
        public static final String video_recomm_error_tips_prefix = "video_recomm_error_tips_prefix";
        public static final String video_recomm_error_tips_middle = "video_recomm_error_tips_middle";
        public static final String video_recomm_error_tips_surfix = "video_recomm_error_tips_surfix";
        public static final String video_no_recomm_becauseof_no_network = "video_no_recomm_becauseof_no_network";
        public static final String video_subtitle_format_not_support = "video_subtitle_format_not_support";
        public static final String video_progress_wait_for_init = "video_progress_wait_for_init";
        public static final String video_progress_wait_for_decode = "video_progress_wait_for_decode";
        public static final String video_progress_connect_excepiton = "video_progress_connect_excepiton";
        public static final String video_title_episode_no_prefix = "video_title_episode_no_prefix";
        public static final String video_title_episode_no_surfix = "video_title_episode_no_surfix";
        public static final String video_download_so_failed_text = "video_download_so_failed_text";
        public static final String video_download_so_failed_end = "video_download_so_failed_end";
        public static final String video_download_so_failed_retry = "video_download_so_failed_retry";
        public static final String video_download_so_unzip_failed = "video_download_so_unzip_failed";
        public static final String video_data_dir_no_space = "video_data_dir_no_space";
        public static final String video_my_live_video = "video_my_live_video";
        public static final String video_get_so_update_failed = "video_get_so_update_failed";
        public static final String video_no_so_need_download = "video_no_so_need_download";
        public static final String video_load_so_error = "video_load_so_error";
        public static final String video_no_so_need_retry_download = "video_no_so_need_retry_download";
        public static final String video_no_so_not_support = "video_no_so_not_support";
        public static final String video_no_data_tips = "video_no_data_tips";
        public static final String video_btn_setting = "video_btn_setting";
        public static final String video_share = "video_share";
        public static final String video_download_no_space_oneSD_center = "video_download_no_space_oneSD_center";
        public static final String video_download_no_space_oneSD_left = "video_download_no_space_oneSD_left";
        public static final String video_download_no_space_oneSD_right = "video_download_no_space_oneSD_right";
        public static final String video_unknown = "video_unknown";
        public static final String video_play_from_weburl = "video_play_from_weburl";
        public static final String video_request_episode_error = "video_request_episode_error";
        public static final String video_no_title = "video_no_title";
        public static final String video_menu_item_default = "video_menu_item_default";
        public static final String video_menu_item_speech = "video_menu_item_speech";
        public static final String video_menu_in_subtitle = "video_menu_in_subtitle";
        public static final String video_menu_ex_subtitle = "video_menu_ex_subtitle";
        public static final String video_menu_item_sub_title_crop = "video_menu_item_sub_title_crop";
        public static final String video_menu_item_sub_title_fullscreen = "video_menu_item_sub_title_fullscreen";
        public static final String video_menu_item_sub_title_original = "video_menu_item_sub_title_original";
        public static final String video_menu_item_sub_title_adapt_screen = "video_menu_item_sub_title_adapt_screen";
        public static final String video_menu_item_aspect_ratio = "video_menu_item_aspect_ratio";
        public static final String video_menu_subtitle_off = "video_menu_subtitle_off";
        public static final String video_menu_subtitle = "video_menu_subtitle";
        public static final String video_menu_dlna = "video_menu_dlna";
        public static final String video_menu_recommend = "video_menu_recommend";
        public static final String video_livestreaming = "video_livestreaming";
        public static final String video_unkown_error_message = "video_unkown_error_message";
        public static final String video_cannot_play_error_message = "video_cannot_play_error_message";
        public static final String video_network_error_message = "video_network_error_message";
        public static final String video_no_memory_error_message = "video_no_memory_error_message";
        public static final String video_cp_error_message = "video_cp_error_message";
    }

    public static final class id { 
        public static final int video_id_mid_play_wrapper = 0;
        public static final int video_rl_load_so_failed = 0x0b;
        public static final int video_load_failed_image = 0x0c;
        public static final int video_play_error_tips_first = 0x0d;
        public static final int video_play_error_tips_second = 0x0e;
        public static final int video_play_error_tips_third = 0x0f;
        public static final int video_play_error_tips_four = 0x10;
        public static final int video_progress_hint_arrow = 0x19;
        public static final int video_brightness_hint_arrow = 0x1a;
        public static final int video_sound_hint_arrow = 0x1b;
        public static final int video_center_loading = 0x16;
        public static final int video_center_error = 0x17;
        public static final int video_btn_close_lite = 0x2c;
        public static final int video_btn_fullscreen = 0x2D;
        public static final int video_btn_dlna = 0x2b;
        public static final int video_btn_litewnd_page = 0x2f;
        public static final int video_btn_wide_litewnd = 0x2f;
        public static final int video_btn_small_fullscreen = 0x31;
        public static final int video_btn_qb_logo = 0x32;
        public static final int video_btn_rotate = 0x3F;
        public static final int video_btn_share = 0x3E;
        public static final int video_btn_close = 0x20;
        public static final int video_btn_litewnd = 0x21;
        public static final int video_btn_played = 0x22;
        public static final int video_btn_menu = 0x23;
        public static final int video_btn_lock = 0x3C;
        public static final int video_btn_fullscreen2wide = 0x3b;
        public static final int video_btn_download = 0x1e;
        public static final int video_btn_recommend = 0x26;
        public static final int video_btn_download_same_fullscreen = 0x40;
        public static final int video_btn_rotate_same_fullScreen = 0x41;

        public static final int video_container_video = 0x34;
        public static final int video_container_panel = 0x35;
        public static final int video_container_subtitle = 0x36;
        public static final int video_tv_video_toast_to_download = 0x37;
        public static final int video_rotate_image = 0x3D;
        public static final int video_load_fail_qb_text = 0x38;
        public static final int video_container_splash = 0x39;
        public static final int video_my_live_video = 0x42;
        public static final int video_vr_glasses_page = 0x43;
        public static final int video_vr_glasses_fullscreen = 0x44;
    }

    public static final class color {
        public static final String video_bar_bg = "video_bar_bg";
        public static final String video_loading_error_tips_second_text_normal = "video_loading_error_tips_second_text_normal";
        public static final String video_bottom_text_time_normal = "video_bottom_text_time_normal";
        public static final String video_topbar_text_normal = "video_topbar_text_normal";
        public static final String video_btn_pressed = "video_btn_pressed";
        public static final String video_loading_text_normal = "video_loading_text_normal";
        public static final String video_radar_btn_color = "video_radar_btn_color";
        
        public static final String video_recomm_bg = "video_recomm_bg";
        public static final String video_recomm_error = "video_recomm_error";
        public static final String video_recomm_error_remen = "video_recomm_error_remen";
        public static final String video_transparent = "video_transparent";
        public static final String video_menu_text_color = "video_menu_text_color";
        public static final String video_pop_menu_item_press = "video_pop_menu_item_press";
        public static final String video_pop_line_color1 = "video_pop_line_color1";
        public static final String video_pop_line_color2 = "video_pop_line_color2";
        public static final String video_setting_root_text_color = "video_setting_root_text_color";
        public static final String video_battery_color = "video_battery_color";
    }
    
    public static final class dimen {
        public static final String video_dp_1 = "video_dp_1";
        public static final String video_dp_1_5 = "video_dp_1_5";
        public static final String video_dp_2 = "video_dp_2";
        public static final String video_dp_3 = "video_dp_3";
        public static final String video_dp_3_5 = "video_dp_3_5";
        public static final String video_dp_4 = "video_dp_4";
        public static final String video_dp_5 = "video_dp_5";
        public static final String video_dp_6 = "video_dp_6";
        public static final String video_dp_7 = "video_dp_7";
        public static final String video_dp_8 = "video_dp_8";
        public static final String video_dp_9 = "video_dp_9";
        public static final String video_dp_10 = "video_dp_10";
        public static final String video_dp_11 = "video_dp_11";
        public static final String video_dp_12 = "video_dp_12";
        public static final String video_dp_13 = "video_dp_13";
        public static final String video_dp_14 = "video_dp_14";
        public static final String video_dp_15 = "video_dp_15";
        public static final String video_dp_16 = "video_dp_16";
        public static final String video_dp_17 = "video_dp_17";
        public static final String video_dp_18 = "video_dp_18";
        public static final String video_dp_18_5 = "video_dp_18_5";
        public static final String video_dp_20 = "video_dp_20";
        public static final String video_dp_25 = "video_dp_25";
        public static final String video_dp_26 = "video_dp_26";
        public static final String video_dp_27 = "video_dp_27";
        public static final String video_dp_40 = "video_dp_40";
        public static final String video_dp_33 = "video_dp_33";
        public static final String video_dp_63 = "video_dp_63";
        public static final String video_dp_64 = "video_dp_64";
        public static final String video_dp_88 = "video_dp_88";
        public static final String video_dp_35 = "video_dp_35";
        public static final String video_dp_45 = "video_dp_45";
        public static final String video_dp_46 = "video_dp_46";
        public static final String video_dp_67 = "video_dp_67";
        public static final String video_dp_69 = "video_dp_69";
        public static final String video_dp_32 = "video_dp_32";
        public static final String video_dp_42 = "video_dp_42";
        public static final String video_dp_43 = "video_dp_43";
        public static final String video_dp_37 = "video_dp_37";
        public static final String video_dp_56 = "video_dp_56";
        public static final String video_dp_50 = "video_dp_50";
        public static final String video_dp_76 = "video_dp_76";
        public static final String video_dp_75 = "video_dp_75";
        public static final String video_dp_73 = "video_dp_73";
        public static final String video_dp_74 = "video_dp_74";
        public static final String video_dp_80 = "video_dp_80";
        public static final String video_dp_100 = "video_dp_100";
        public static final String video_dp_160 = "video_dp_160";
        public static final String video_dp_30 = "video_dp_30";
        public static final String video_dp_70 = "video_dp_70";

        public static final String video_dp_48 = "video_dp_48";
        public static final String video_dp_138 = "video_dp_138";
    }

    public static final class drawable {
        public static final String video_brightness_hint = "video_brightness_hint";
        public static final String video_zoom_hint = "video_zoom_hint";
        public static final String video_sound_hint = "video_sound_hint";
        public static final String video_mute_wide = "video_mute_wide";
        public static final String video_view_bg = "video_view_bg";
        public static final String video_hint_bkg = "video_hint_bkg";
        public static final String video_view_feeds_bg = "video_view_feeds_bg";
        public static final String video_feeds_mute_wide = "video_feeds_mute_wide";
        public static final String video_lite_wnd = "video_lite_wnd";
        public static final String video_battery_bg_charging = "video_battery_bg_charging";
        public static final String video_nul_full_wide = "video_nul_full_wide";
        public static final String video_small_tofullscreen_lite = "video_small_tofullscreen_lite";
        public static final String video_close = "video_close";
        public static final String video_small_tofullscreen = "video_small_tofullscreen";
        public static final String video_same_bottom_bg = "video_same_bottom_bg";
        public static final String video_same_top_bg = "video_same_top_bg";
        public static final String video_fullscreen_view_bg = "video_fullscreen_view_bg";
        public static final String video_setting_bg = "video_setting_bg";
        public static final String video_settingview_select = "video_settingview_select";
        public static final String video_play_wide = "video_play_wide";
        public static final String video_network_wifi = "video_network_wifi";
        public static final String video_small_window_bg = "video_small_window_bg";
        public static final String video_fast_back = "video_fast_back";
        public static final String video_lite_pause_wide = "video_lite_pause_wide";
        public static final String video_transparent = "video_transparent";
        public static final String video_menu_btn_fg = "video_menu_btn_fg";
        public static final String feeds_video_lite_seek_bar_icon = "feeds_video_lite_seek_bar_icon";
        public static final String video_cache_lite = "video_cache_lite";
        public static final String video_fast_forward = "video_fast_forward";
        public static final String video_op_close = "video_op_close";
        public static final String video_control_lite = "video_control_lite";
        public static final String video_not_mute_wide = "video_not_mute_wide";
        public static final String video_lite_play_wide = "video_lite_play_wide";
        public static final String video_small_window_close = "video_small_window_close";
        public static final String video_danmu_input_bg = "video_danmu_input_bg";
        public static final String video_lock = "video_lock";
        public static final String video_feedsvideotitle = "feedsvideotitle";
        public static final String video_network_mobile = "video_network_mobile";
        public static final String video_battery_border = "video_battery_border";
        public static final String video_pause_wide = "video_pause_wide";
        public static final String video_small_window_close_lite = "video_small_window_close_lite";
        public static final String video_back = "video_back";
        public static final String video_do_cache_foreground_normal = "video_do_cache_foreground_normal";
        public static final String video_feeds_not_mute_wide = "video_feeds_not_mute_wide";

        public static final String video_rotate_land_btn_fg = "video_rotate_land_btn_fg";
        public static final String video_rotate_protrait_btn_fg = "video_rotate_protrait_btn_fg";
        public static final String video_share_btn = "video_share_btn";

        public static final String video_mid_play_fullscreen = "video_mid_play_fullscreen";
        public static final String video_mid_pause_fullscreen = "video_mid_pause_fullscreen";
        public static final String video_unlock = "video_unlock";

        public static final String video_bottombar_icon_qb = "video_bottombar_icon_qb";
    }

    public static final class anim {
        public static final String video_menu_showing_enter_anim = "video_menu_showing_enter_anim";
        public static final String video_menu_showing_exit_anim = "video_menu_showing_exit_anim";
        
        public static final String video_sub_menu_showing_enter_anim = "video_sub_menu_showing_enter_anim";
        public static final String video_sub_menu_showing_exit_anim = "video_sub_menu_showing_exit_anim";

        public static final String video_clarity_showing_enter_anim = "video_clarity_showing_enter_anim";
        public static final String video_clarity_showing_exit_anim = "video_clarity_showing_exit_anim";
    }
}
