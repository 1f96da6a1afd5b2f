package com.lanvilor.lib.account;

/**
 * Class containing internal resources ID.
 */
public final class R {

    public static final class xml {
        public static final int testing_settings;

        static {
            testing_settings = 2131099652;
        }
    }

    public static final class string {
        public static final int abs__action_bar_home_description = 2131231163;
        public static final int abs__action_bar_up_description = 2131231164;
        public static final int abs__action_menu_overflow_description = 2131231165;
        public static final int abs__action_mode_done = 2131231166;
        public static final int abs__activity_chooser_view_see_all = 2131231167;
        public static final int abs__activitychooserview_choose_application = 2131231168;
        public static final int abs__searchview_description_clear = 2131231169;
        public static final int abs__searchview_description_query = 2131231170;
        public static final int abs__searchview_description_search = 2131231171;
        public static final int abs__searchview_description_submit = 2131231172;
        public static final int abs__searchview_description_voice = 2131231173;
        public static final int abs__shareactionprovider_share_with = 2131231174;
        public static final int abs__shareactionprovider_share_with_application = 2131231175;
        public static final int accept = 2131231176;

        public static final int account_choice = 2131230799;
        public static final int account_email = 2131230800;
        public static final int account_enter = 2131230801;
        public static final int account_enter_title = 2131231149;
        public static final int account_error = 2131230802;
        public static final int account_first_name = 2131230803;
        public static final int account_incorrect_password_confirmation = 2131230804;
        public static final int account_last_name = 2131230805;
        public static final int account_message_first_name_empty = 2131230806;
        public static final int account_message_last_name_empty = 2131230807;
        public static final int account_message_not_verified = 2131230808;
        public static final int account_message_password_empty = 2131230809;
        public static final int account_new = 2131230810;
        public static final int account_password = 2131230811;
        public static final int account_password_confirm = 2131230812;
        public static final int account_progress = 2131230813;
        public static final int account_register = 2131230814;
        public static final int account_sign_in = 2131230815;
        public static final int account_sign_up = 2131230816;
        public static final int account_type = 2131231179;
        public static final int account_username = 2131230817;
        public static final int account_warning_canceled = 2131230818;
        public static final int account_warning_email_not_valid = 2131231180;
        public static final int account_warning_verify = 2131230819;

        public static final int all_fields_are_required = 2131231182;
        public static final int all_files_update_successfully = 2131231183;

        public static final int api_host;
        public static final int api_host_ip = 2131231185;
        public static final int api_rest_sub_path;
        public static final int api_soap_sub_path;

        public static final int app_api_url = 2131231188;
        public static final int app_base_name = 2131231190;
        public static final int app_camera_upload = 2131230825;
        public static final int app_forgot_password_url = 2131231192;
        public static final int app_host = 2131231194;
        public static final int app_id = 2131231195;
        public static final int app_name = 2131231196;
        public static final int app_powered = 2131230826;
        public static final int app_separation_complete_url = 2131231203;
        public static final int app_soap_path = 2131231204;
        public static final int app_top_dir = 2131231207;
        public static final int app_upload = 2131230827;
        public static final int app_url = 2131231209;

        public static final int auth_choose_login = 2131231150;
        public static final int auth_choose_register = 2131231151;
        public static final int auth_forgot_password = 2131231152;
        public static final int auth_google_play_services_client_facebook_display_name = 2131231210;
        public static final int auth_google_play_services_client_google_display_name = 2131231211;
        public static final int auth_mode_login = 2131231153;
        public static final int auth_register_title = 2131231154;
        public static final int auth_switch_account = 2131231155;
        public static final int auth_terms_of_use = 2131231156;
        public static final int auth_username = 2131231157;

        public static final int back_button_label = 2131230720;
        public static final int button_close = 2131230831;

        public static final int candidates_style = 2131230721;
        public static final int capital_off = 2131230722;
        public static final int capital_on = 2131230723;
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

        public static final int connection_io_error = 2131231217;
        public static final int connection_refused = 2131230841;
        public static final int connection_timed_out = 2131230842;
        public static final int create_calendar_message = 2131231218;
        public static final int create_calendar_title = 2131231219;

        public static final int date_picker_decrement_day_button = 2131230772;
        public static final int date_picker_decrement_month_button = 2131230773;
        public static final int date_picker_decrement_year_button = 2131230774;
        public static final int date_picker_dialog_title = 2131230775;
        public static final int date_picker_increment_day_button = 2131230776;
        public static final int date_picker_increment_month_button = 2131230777;
        public static final int date_picker_increment_year_button = 2131230778;
        public static final int date_time_done = 2131230779;
        public static final int date_time_set = 2131230780;
        public static final int decline = 2131231220;
        public static final int download_error_not_enough_free_space_on_device_ex = 2131230878;

        public static final int error_emtpy_fields = 2131231159;
        public static final int error_host_unresolved = 2131230888;
        public static final int error_invalid_username_or_password = 2131230890;
        public static final int error_message_connection = 2131231226;
        public static final int error_not_email = 2131230892;
        public static final int error_xml_pull_parser = 2131230893;

        public static final int file_is_being_downloaded = 2131231228;
        public static final int file_is_being_uploaded = 2131231229;
        public static final int files_left = 2131231230;

        public static final int ga_trackingId = 2131231231;

        public static final int incorrect_server_response = 2131230912;

        public static final int loading = 2131230781;

        public static final int media_not_mounted = 2131230914;
        public static final int media_problem = 2131230915;
        public static final int message_device_wrong_date = 2131230920;
        public static final int message_downloaded_file_location = 2131230921;
        public static final int message_network_is_down = 2131230922;
        public static final int message_server_is_down = 2131230924;
        public static final int message_server_unknown_error = 2131230925;
        public static final int messenger_send_button_text = 2131230782;

        public static final int network_error = 2131230929;
        public static final int network_unreachable = 2131230931;
        public static final int next_button_label = 2131230783;
        public static final int number_picker_decrement_button = 2131230784;
        public static final int number_picker_increment_button = 2131230785;
        public static final int number_picker_increment_scroll_action = 2131230786;
        public static final int number_picker_increment_scroll_mode = 2131230787;

        public static final int oauth_token_type = 2131231235;

        public static final int report_abuse_address = 2131231000;
        public static final int report_abuse_address_required = 2131231001;
        public static final int report_abuse_confirmation = 2131231002;
        public static final int report_abuse_confirmation_required = 2131231003;
        public static final int report_abuse_contact_information = 2131231004;
        public static final int report_abuse_description = 2131231005;
        public static final int report_abuse_description_required = 2131231006;
        public static final int report_abuse_email = 2131231007;
        public static final int report_abuse_email_required = 2131231008;
        public static final int report_abuse_email_wrong = 2131231009;
        public static final int report_abuse_failed = 2131231160;
        public static final int report_abuse_in_progress = 2131231161;
        public static final int report_abuse_name = 2131231010;
        public static final int report_abuse_name_required = 2131231011;
        public static final int report_abuse_phone_number = 2131231012;
        public static final int report_abuse_phone_number_required = 2131231013;
        public static final int report_abuse_prompt = 2131231014;
        public static final int report_abuse_report_abuse = 2131231015;
        public static final int report_abuse_report_copyrighted_materials = 2131231016;
        public static final int report_abuse_send_report = 2131231017;
        public static final int report_abuse_thanks = 2131231018;
        public static final int report_abuse_title = 2131231019;

        public static final int ringtone_default = 2131230788;
        public static final int ringtone_picker_title = 2131230789;
        public static final int ringtone_silent = 2131230790;
        public static final int rest_access_token_url = 2131231238;
        public static final int rest_api_url = 2131231239;
        public static final int rest_consumer_key;
        public static final int rest_consumer_key_secret;
        public static final int rest_domain_base = 2131231242;
        public static final int rest_domain_dev = 2131231243;
        public static final int rest_domain_test = 2131231244;

        public static final int separate_start_message1 = 2131231246;
        public static final int separate_start_message2 = 2131231247;
        public static final int skip_button_label = 2131230791;
        public static final int store_picture_message = 2131231248;
        public static final int store_picture_title = 2131231249;

        public static final int time_picker_decrement_hour_button = 2131230792;
        public static final int time_picker_decrement_minute_button = 2131230793;
        public static final int time_picker_decrement_set_am_button = 2131230794;
        public static final int time_picker_dialog_title = 2131230795;
        public static final int time_picker_increment_hour_button = 2131230796;
        public static final int time_picker_increment_minute_button = 2131230797;
        public static final int time_picker_increment_set_pm_button = 2131230798;
        public static final int time_picker_separator = 2131231250;
        public static final int timestamp_ping_sub_url = 2131231251;

        public static final int upload_error = 2131231252;
        public static final int upload_pause = 2131231253;
        public static final int upload_was_canceled = 2131231254;
        public static final int upload_was_successful = 2131231255;


        public static final int welcome_feature1 = 2131231129;
        public static final int welcome_feature2 = 2131231130;
        public static final int welcome_feature3 = 2131231131;
        public static final int welcome_main = 2131231256;

        // Assigned in a static block so these values are not inlined as compile-time constants.
        static {
            api_host = 2131231184;
            api_rest_sub_path = 2131231186;
            api_soap_sub_path = 2131231187;
            rest_consumer_key = 2131231240;
            rest_consumer_key_secret = 2131231241;
        }
    }

    public static final class id {
        public static final int abs__action_bar = 2131755126;
        public static final int abs__action_bar_container = 2131755125;
        public static final int abs__action_bar_subtitle = 2131755111;
        public static final int abs__action_bar_title = 2131755110;
        public static final int abs__action_context_bar = 2131755127;
        public static final int abs__action_menu_divider = 2131755008;
        public static final int abs__action_menu_presenter = 2131755009;
        public static final int abs__action_mode_bar = 2131755131;
        public static final int abs__action_mode_bar_stub = 2131755130;
        public static final int abs__action_mode_close_button = 2131755114;
        public static final int abs__activity_chooser_view_content = 2131755115;
        public static final int abs__checkbox = 2131755122;
        public static final int abs__content = 2131755128;
        public static final int abs__default_activity_button = 2131755118;
        public static final int abs__expand_activities_button = 2131755116;
        public static final int abs__home = 2131755010;
        public static final int abs__icon = 2131755120;
        public static final int abs__image = 2131755117;
        public static final int abs__imageButton = 2131755112;
        public static final int abs__list_item = 2131755119;
        public static final int abs__progress_circular = 2131755011;
        public static final int abs__progress_horizontal = 2131755012;
        public static final int abs__radio = 2131755123;
        public static final int abs__search_badge = 2131755134;
        public static final int abs__search_bar = 2131755133;
        public static final int abs__search_button = 2131755135;
        public static final int abs__search_close_btn = 2131755140;
        public static final int abs__search_edit_frame = 2131755136;
        public static final int abs__search_go_btn = 2131755142;
        public static final int abs__search_mag_icon = 2131755137;
        public static final int abs__search_plate = 2131755138;
        public static final int abs__search_src_text = 2131755139;
        public static final int abs__search_voice_btn = 2131755143;
        public static final int abs__shortcut = 2131755124;
        public static final int abs__split_action_bar = 2131755129;
        public static final int abs__submit_area = 2131755141;
        public static final int abs__textButton = 2131755113;
        public static final int abs__title = 2131755121;
        public static final int abs__up = 2131755013;
        public static final int adjust_height = 2131755074;
        public static final int adjust_width = 2131755075;

        public static final int alertTitle = 2131755181;

        public static final int all = 2131755070;

        public static final int amPm = 2131755353;

        public static final int atThumb = 2131755068;

        public static final int automatic = 2131755105;

        public static final int beginning = 2131755071;

        public static final int bottom = 2131755044;

        public static final int box_count = 2131755101;

        public static final int button = 2131755102;

        public static final int button1 = 2131755192;

        public static final int button2 = 2131755190;

        public static final int button3 = 2131755191;

        public static final int buttonAuth = 2131755154;

        public static final int buttonPanel = 2131755188;

        public static final int buttonPanelTopDivivder = 2131755189;

        public static final int buttonRegisterMode = 2131755172;

        public static final int calendar_view = 2131755238;

        public static final int center = 2131755045;

        public static final int center_horizontal = 2131755046;

        public static final int center_vertical = 2131755047;

        public static final int checkbox = 2131755288;

        public static final int clip_horizontal = 2131755048;

        public static final int clip_vertical = 2131755049;

        public static final int com_facebook_body_frame = 2131755223;

        public static final int com_facebook_button_xout = 2131755225;

        public static final int com_facebook_fragment_container = 2131755221;

        public static final int com_facebook_login_activity_progress_bar = 2131755222;

        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131755227;

        public static final int com_facebook_tooltip_bubble_view_text_body = 2131755226;

        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131755224;

        public static final int contentPanel = 2131755183;

        public static final int custom = 2131755187;

        public static final int customPanel = 2131755186;

        public static final int dark = 2131755058;

        public static final int datePicker = 2131755233;

        public static final int day = 2131755236;

        public static final int day_names = 2131755219;

        public static final int decrement = 2131755014;

        public static final int dialog = 2131755089;

        public static final int disableHome = 2131755082;

        public static final int display_always = 2131755106;

        public static final int divider = 2131755351;

        public static final int dotsLayout = 2131755169;

        public static final int dropdown = 2131755090;

        public static final int edit = 2131755016;

        public static final int editTextFirstName = 2131755152;

        public static final int editTextLastName = 2131755153;

        public static final int editTextLogin = 2131755149;

        public static final int editTextPassword = 2131755150;

        public static final int editTextPasswordConfirm = 2131755151;

        public static final int edit_query = 2131755132;

        public static final int empty = 2131755017;

        public static final int end = 2131755050;

        public static final int expanded_menu = 2131755277;

        public static final int fill = 2131755051;

        public static final int fill_horizontal = 2131755052;

        public static final int fill_vertical = 2131755053;

        public static final int floating = 2131755069;

        public static final int homeAsUp = 2131755083;

        public static final int hour = 2131755350;

        public static final int icon = 2131755180;

        public static final int imageView1 = 2131755342;

        public static final int imageView2 = 2131755145;

        public static final int imageView3 = 2131755147;

        public static final int increment = 2131755018;

        public static final int inline = 2131755104;

        public static final int internalEmpty = 2131755281;

        public static final int interstitial_layout = 2131755166;

        public static final int invalid = 2131755059;

        public static final int large = 2131755108;

        public static final int layout_login = 2131755144;

        public static final int layout_login_choice = 2131755019;

        public static final int layout_login_form = 2131755020;

        public static final int layout_login_shelf = 2131755021;

        public static final int left = 2131755054;

        public static final int leftSpacer = 2131755022;

        public static final int light = 2131755060;

        public static final int linearLayout1 = 2131755148;

        public static final int list = 2131755220;

        public static final int listContainer = 2131755280;

        public static final int listMode = 2131755079;

        public static final int message = 2131755185;

        public static final int messenger_send_button = 2131755292;

        public static final int middle = 2131755072;

        public static final int minute = 2131755352;

        public static final int mixed = 2131755061;

        public static final int month = 2131755235;

        public static final int month_name = 2131755218;

        public static final int never_display = 2131755107;

        public static final int none = 2131755073;

        public static final int normal = 2131755080;

        public static final int numberpicker_input = 2131755294;

        public static final int open_graph = 2131755098;

        public static final int page = 2131755099;

        public static final int parentPanel = 2131755176;

        public static final int pickers = 2131755234;

        public static final int preference = 2131755062;

        public static final int progress = 2131755033;

        public static final int progressContainer = 2131755279;

        public static final int progress_number = 2131755194;

        public static final int progress_percent = 2131755193;

        public static final int radio = 2131755290;

        public static final int report_abuse_address = 2131755340;

        public static final int report_abuse_confirmation = 2131755337;

        public static final int report_abuse_description = 2131755336;

        public static final int report_abuse_email = 2131755339;

        public static final int report_abuse_name = 2131755338;

        public static final int report_abuse_phone_number = 2131755341;

        public static final int report_abuse_prompt = 2131755332;

        public static final int report_abuse_report_abuse = 2131755334;

        public static final int report_abuse_report_copyrighted_materials = 2131755335;

        public static final int report_abuse_send = 2131755331;

        public static final int report_abuse_type = 2131755333;

        public static final int right = 2131755055;

        public static final int rightSpacer = 2131755034;

        public static final int scrollView = 2131755184;

        public static final int secondaryProgress = 2131755035;

        public static final int select_dialog_listview = 2131755343;

        public static final int shortcut = 2131755289;

        public static final int showCustom = 2131755084;

        public static final int showHome = 2131755085;

        public static final int showTitle = 2131755086;

        public static final int small = 2131755109;

        public static final int standard = 2131755103;

        public static final int start = 2131755056;

        public static final int tabMode = 2131755081;

        public static final int textView1 = 2131755162;

        public static final int textViewPowered = 2131755155;

        public static final int timePicker = 2131755349;

        public static final int title = 2131755199;

        public static final int titleDivider = 2131755182;

        public static final int titleDividerTop = 2131755178;

        public static final int title_template = 2131755179;

        public static final int top = 2131755057;

        public static final int topPanel = 2131755177;

        public static final int typeface = 2131755041;

        public static final int unknown = 2131755100;

        public static final int useLogo = 2131755087;

        public static final int view1 = 2131755146;

        public static final int viewPagerContainer = 2131755168;

        public static final int welcome_dots_layout = 2131755042;

        public static final int welcome_view_pager = 2131755043;

        public static final int wrap_content = 2131755088;

        public static final int year = 2131755237;

        public static final int adView;

        public static final int adViewFrame;

        public static final int hideAds;

        // Assigned in a static block so these values are not inlined as compile-time constants.
        static {
            adView = 2131755174;
            adViewFrame = 2131755173;
            hideAds = 2131755175;
        }
    }
}
