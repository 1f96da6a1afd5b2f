package com.lanvilor.sdk.wrapper;

public final class R {

    public static final class array {
        public static final int server_types = 2131296259;
    }

    public static final class attr {
        public static final int adSize = 2130772024;
        public static final int adSizes = 2130772025;
        public static final int adUnitId = 2130772026;
        public static final int circleCrop = 2130772108;
        public static final int com_facebook_auxiliary_view_position = 2130772283;
        public static final int com_facebook_confirm_logout = 2130772285;
        public static final int com_facebook_foreground_color = 2130772279;
        public static final int com_facebook_horizontal_alignment = 2130772284;
        public static final int com_facebook_is_cropped = 2130772290;
        public static final int com_facebook_login_text = 2130772286;
        public static final int com_facebook_logout_text = 2130772287;
        public static final int com_facebook_object_id = 2130772280;
        public static final int com_facebook_object_type = 2130772281;
        public static final int com_facebook_preset_size = 2130772289;
        public static final int com_facebook_style = 2130772282;
        public static final int com_facebook_tooltip_mode = 2130772288;
        public static final int imageAspectRatio = 2130772107;
        public static final int imageAspectRatioAdjust = 2130772106;
    }

    public static final class bool {
        public static final int is_free_version = 2131558408;
    }

    public static final class color {
        public static final int com_facebook_blue = 2131492893;
        public static final int com_facebook_button_background_color = 2131492894;
        public static final int com_facebook_button_background_color_disabled = 2131492895;
        public static final int com_facebook_button_background_color_pressed = 2131492896;
        public static final int com_facebook_button_like_background_color_selected = 2131492897;
        public static final int com_facebook_button_login_silver_background_color = 2131492898;
        public static final int com_facebook_button_login_silver_background_color_pressed = 2131492899;
        public static final int com_facebook_button_send_background_color = 2131492900;
        public static final int com_facebook_button_send_background_color_pressed = 2131492901;
        public static final int com_facebook_likeboxcountview_border_color = 2131492902;
        public static final int com_facebook_likeboxcountview_text_color = 2131492903;
        public static final int com_facebook_likeview_text_color = 2131492904;
        public static final int com_facebook_share_button_text_color = 2131492905;
        public static final int common_action_bar_splitter = 2131492906;
        public static final int common_signin_btn_dark_text_default = 2131492907;
        public static final int common_signin_btn_dark_text_disabled = 2131492908;
        public static final int common_signin_btn_dark_text_focused = 2131492909;
        public static final int common_signin_btn_dark_text_pressed = 2131492910;
        public static final int common_signin_btn_default_background = 2131492911;
        public static final int common_signin_btn_light_text_default = 2131492912;
        public static final int common_signin_btn_light_text_disabled = 2131492913;
        public static final int common_signin_btn_light_text_focused = 2131492914;
        public static final int common_signin_btn_light_text_pressed = 2131492915;
        public static final int common_signin_btn_text_dark = 2131492959;
        public static final int common_signin_btn_text_light = 2131492960;
    }

    public static final class dimen {
        public static final int com_facebook_likeboxcountview_border_radius = 2131427372;
        public static final int com_facebook_likeboxcountview_border_width = 2131427373;
        public static final int com_facebook_likeboxcountview_caret_height = 2131427374;
        public static final int com_facebook_likeboxcountview_caret_width = 2131427375;
        public static final int com_facebook_likeboxcountview_text_padding = 2131427376;
        public static final int com_facebook_likeboxcountview_text_size = 2131427377;
        public static final int com_facebook_likeview_edge_padding = 2131427378;
        public static final int com_facebook_likeview_internal_padding = 2131427379;
        public static final int com_facebook_likeview_text_size = 2131427380;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131427381;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131427382;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131427383;
        public static final int com_facebook_share_button_compound_drawable_padding = 2131427384;
        public static final int com_facebook_share_button_padding_bottom = 2131427385;
        public static final int com_facebook_share_button_padding_left = 2131427386;
        public static final int com_facebook_share_button_padding_right = 2131427387;
        public static final int com_facebook_share_button_padding_top = 2131427388;
        public static final int com_facebook_share_button_text_size = 2131427389;
        public static final int com_facebook_tooltip_horizontal_padding = 2131427390;
    }

    public static final class drawable {
        public static final int com_facebook_button_background = 2130837823;
        public static final int com_facebook_button_icon = 2130837824;
        public static final int com_facebook_button_like_background = 2130837825;
        public static final int com_facebook_button_like_icon_selected = 2130837826;
        public static final int com_facebook_button_login_silver_background = 2130837827;
        public static final int com_facebook_button_send_background = 2130837828;
        public static final int com_facebook_button_send_icon = 2130837829;
        public static final int com_facebook_close = 2130837830;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837831;
        public static final int com_facebook_profile_picture_blank_square = 2130837832;
        public static final int com_facebook_tooltip_black_background = 2130837833;
        public static final int com_facebook_tooltip_black_bottomnub = 2130837834;
        public static final int com_facebook_tooltip_black_topnub = 2130837835;
        public static final int com_facebook_tooltip_black_xout = 2130837836;
        public static final int com_facebook_tooltip_blue_background = 2130837837;
        public static final int com_facebook_tooltip_blue_bottomnub = 2130837838;
        public static final int com_facebook_tooltip_blue_topnub = 2130837839;
        public static final int com_facebook_tooltip_blue_xout = 2130837840;
        public static final int common_full_open_on_phone = 2130837841;
        public static final int common_ic_googleplayservices = 2130837842;
        public static final int common_signin_btn_icon_dark = 2130837843;
        public static final int common_signin_btn_icon_disabled_dark = 2130837844;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837845;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837846;
        public static final int common_signin_btn_icon_disabled_light = 2130837847;
        public static final int common_signin_btn_icon_focus_dark = 2130837848;
        public static final int common_signin_btn_icon_focus_light = 2130837849;
        public static final int common_signin_btn_icon_light = 2130837850;
        public static final int common_signin_btn_icon_normal_dark = 2130837851;
        public static final int common_signin_btn_icon_normal_light = 2130837852;
        public static final int common_signin_btn_icon_pressed_dark = 2130837853;
        public static final int common_signin_btn_icon_pressed_light = 2130837854;
        public static final int common_signin_btn_text_dark = 2130837855;
        public static final int common_signin_btn_text_disabled_dark = 2130837856;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837857;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837858;
        public static final int common_signin_btn_text_disabled_light = 2130837859;
        public static final int common_signin_btn_text_focus_dark = 2130837860;
        public static final int common_signin_btn_text_focus_light = 2130837861;
        public static final int common_signin_btn_text_light = 2130837862;
        public static final int common_signin_btn_text_normal_dark = 2130837863;
        public static final int common_signin_btn_text_normal_light = 2130837864;
        public static final int common_signin_btn_text_pressed_dark = 2130837865;
        public static final int common_signin_btn_text_pressed_light = 2130837866;
        public static final int ic_plusone_medium_off_client = 2130837943;
        public static final int ic_plusone_small_off_client = 2130837944;
        public static final int ic_plusone_standard_off_client = 2130837945;
        public static final int ic_plusone_tall_off_client = 2130837946;
        public static final int messenger_bubble_large_blue = 2130838010;
        public static final int messenger_bubble_large_white = 2130838011;
        public static final int messenger_bubble_small_blue = 2130838012;
        public static final int messenger_bubble_small_white = 2130838013;
        public static final int messenger_button_blue_bg_round = 2130838014;
        public static final int messenger_button_blue_bg_selector = 2130838015;
        public static final int messenger_button_send_round_shadow = 2130838016;
        public static final int messenger_button_white_bg_round = 2130838017;
        public static final int messenger_button_white_bg_selector = 2130838018;
    }

    public static final class id {
        public static final int adjust_height = 2131755074;
        public static final int adjust_width = 2131755075;
        public static final int automatic = 2131755105;
        public static final int bottom = 2131755044;
        public static final int box_count = 2131755101;
        public static final int button = 2131755102;
        public static final int center = 2131755045;
        public static final int com_facebook_body_frame = 2131755223;
        public static final int com_facebook_button_xout = 2131755225;
        public static final int com_facebook_fragment_container = 2131755221;
        public static final int com_facebook_login_activity_progress_bar = 2131755222;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131755227;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131755226;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131755224;
        public static final int display_always = 2131755106;
        public static final int inline = 2131755104;
        public static final int large = 2131755108;
        public static final int left = 2131755054;
        public static final int messenger_send_button = 2131755292;
        public static final int never_display = 2131755107;
        public static final int none = 2131755073;
        public static final int normal = 2131755080;
        public static final int open_graph = 2131755098;
        public static final int page = 2131755099;
        public static final int right = 2131755055;
        public static final int small = 2131755109;
        public static final int standard = 2131755103;
        public static final int top = 2131755057;
        public static final int unknown = 2131755100;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131623950;
    }

    public static final class layout {
        public static final int com_facebook_activity_layout = 2130903082;
        public static final int com_facebook_login_fragment = 2130903083;
        public static final int com_facebook_tooltip_bubble = 2130903084;
        public static final int messenger_button_send_blue_large = 2130903109;
        public static final int messenger_button_send_blue_round = 2130903110;
        public static final int messenger_button_send_blue_small = 2130903111;
        public static final int messenger_button_send_white_large = 2130903112;
        public static final int messenger_button_send_white_round = 2130903113;
        public static final int messenger_button_send_white_small = 2130903114;
    }

    public static final class raw {
        public static final int gtm5k4ngt_v9 = 2131165184;
        public static final int gtm_analytics = 2131165185;
    }

    public static final class string {
        public static final int accept = 2131231176;
        public static final int account_type = 2131231179;
        public static final int all_files_update_successfully = 2131231183;
        public static final int app_camera_upload = 2131230825;
        public static final int app_name = 2131231196;
        public static final int app_upload = 2131230827;
        public static final int auth_google_play_services_client_facebook_display_name = 2131231210;
        public static final int auth_google_play_services_client_google_display_name = 2131231211;
        public static final int com_facebook_image_download_unknown_error = 2131230724;
        public static final int com_facebook_internet_permission_error_message = 2131230725;
        public static final int com_facebook_internet_permission_error_title = 2131230726;
        public static final int com_facebook_like_button_liked = 2131230727;
        public static final int com_facebook_like_button_not_liked = 2131230728;
        public static final int com_facebook_loading = 2131230729;
        public static final int com_facebook_loginview_cancel_action = 2131230730;
        public static final int com_facebook_loginview_log_in_button = 2131230731;
        public static final int com_facebook_loginview_log_in_button_long = 2131230732;
        public static final int com_facebook_loginview_log_out_action = 2131230733;
        public static final int com_facebook_loginview_log_out_button = 2131230734;
        public static final int com_facebook_loginview_logged_in_as = 2131230735;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131230736;
        public static final int com_facebook_send_button_text = 2131230737;
        public static final int com_facebook_share_button_text = 2131230738;
        public static final int com_facebook_tooltip_default = 2131230739;
        public static final int common_android_wear_notification_needs_update_text = 2131230740;
        public static final int common_android_wear_update_text = 2131230741;
        public static final int common_android_wear_update_title = 2131230742;
        public static final int common_google_play_services_api_unavailable_text = 2131230743;
        public static final int common_google_play_services_enable_button = 2131230744;
        public static final int common_google_play_services_enable_text = 2131230745;
        public static final int common_google_play_services_enable_title = 2131230746;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131230747;
        public static final int common_google_play_services_install_button = 2131230748;
        public static final int common_google_play_services_install_text_phone = 2131230749;
        public static final int common_google_play_services_install_text_tablet = 2131230750;
        public static final int common_google_play_services_install_title = 2131230751;
        public static final int common_google_play_services_invalid_account_text = 2131230752;
        public static final int common_google_play_services_invalid_account_title = 2131230753;
        public static final int common_google_play_services_needs_enabling_title = 2131230754;
        public static final int common_google_play_services_network_error_text = 2131230755;
        public static final int common_google_play_services_network_error_title = 2131230756;
        public static final int common_google_play_services_notification_needs_update_title = 2131230757;
        public static final int common_google_play_services_notification_ticker = 2131230758;
        public static final int common_google_play_services_sign_in_failed_text = 2131230759;
        public static final int common_google_play_services_sign_in_failed_title = 2131230760;
        public static final int common_google_play_services_unknown_issue = 2131230761;
        public static final int common_google_play_services_unsupported_text = 2131230762;
        public static final int common_google_play_services_unsupported_title = 2131230763;
        public static final int common_google_play_services_update_button = 2131230764;
        public static final int common_google_play_services_update_text = 2131230765;
        public static final int common_google_play_services_update_title = 2131230766;
        public static final int common_google_play_services_updating_text = 2131230767;
        public static final int common_google_play_services_updating_title = 2131230768;
        public static final int common_open_on_phone = 2131230769;
        public static final int common_signin_button_text = 2131230770;
        public static final int common_signin_button_text_long = 2131230771;
        public static final int create_calendar_message = 2131231218;
        public static final int create_calendar_title = 2131231219;
        public static final int decline = 2131231220;
        public static final int download_error_not_enough_free_space_on_device_ex = 2131230878;
        public static final int error_message_connection = 2131231226;
        public static final int file_is_being_downloaded = 2131231228;
        public static final int file_is_being_uploaded = 2131231229;
        public static final int files_left = 2131231230;
        public static final int ga_trackingId = 2131231231;
        public static final int messenger_send_button_text = 2131230782;
        public static final int oauth_token_type = 2131231235;
        public static final int rest_domain_base = 2131231242;
        public static final int rest_domain_dev = 2131231243;
        public static final int rest_domain_test = 2131231244;
        public static final int store_picture_message = 2131231248;
        public static final int store_picture_title = 2131231249;
        public static final int upload_error = 2131231252;
        public static final int upload_pause = 2131231253;
        public static final int upload_was_canceled = 2131231254;
        public static final int upload_was_successful = 2131231255;
    }

    public static final class style {
        public static final int MessengerButton = 2131689690;
        public static final int MessengerButtonText = 2131689697;
        public static final int MessengerButtonText_Blue = 2131689698;
        public static final int MessengerButtonText_Blue_Large = 2131689699;
        public static final int MessengerButtonText_Blue_Small = 2131689700;
        public static final int MessengerButtonText_White = 2131689701;
        public static final int MessengerButtonText_White_Large = 2131689702;
        public static final int MessengerButtonText_White_Small = 2131689703;
        public static final int MessengerButton_Blue = 2131689691;
        public static final int MessengerButton_Blue_Large = 2131689692;
        public static final int MessengerButton_Blue_Small = 2131689693;
        public static final int MessengerButton_White = 2131689694;
        public static final int MessengerButton_White_Large = 2131689695;
        public static final int MessengerButton_White_Small = 2131689696;
        public static final int Theme_IAPTheme = 2131689736;
        public static final int com_facebook_button = 2131689766;
        public static final int com_facebook_button_like = 2131689767;
        public static final int com_facebook_button_send = 2131689768;
        public static final int com_facebook_button_share = 2131689769;
        public static final int com_facebook_loginview_default_style = 2131689770;
        public static final int com_facebook_loginview_silver_style = 2131689771;
        public static final int tooltip_bubble_text = 2131689773;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130772024, 2130772025, 2130772026};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130772106, 2130772107, 2130772108};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] com_facebook_like_view = new int[]{2130772279, 2130772280, 2130772281, 2130772282, 2130772283, 2130772284};
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 0;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;
        public static final int com_facebook_like_view_com_facebook_object_id = 1;
        public static final int com_facebook_like_view_com_facebook_object_type = 2;
        public static final int com_facebook_like_view_com_facebook_style = 3;
        public static final int[] com_facebook_login_view = new int[]{2130772285, 2130772286, 2130772287, 2130772288};
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int[] com_facebook_profile_picture_view = new int[]{2130772289, 2130772290};
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;
    }
}
