package com.lanvilor.sdk;

public final class R {
    public static final class attr {
        public static final int circleCrop = 2130772108;
        public static final int imageAspectRatio = 2130772107;
        public static final int imageAspectRatioAdjust = 2130772106;
    }
    public static final class color {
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
    public static final class drawable {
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
    }
    public static final class id {
        public static final int adjust_height = 2131755074;
        public static final int adjust_width = 2131755075;
        public static final int none = 2131755073;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131623950;
    }
    public static final class raw {
        public static final int gtm5k4ngt_v9 = 2131165184;
        public static final int gtm_analytics = 2131165185;
    }
    public static final class string {
        public static final int all_files_update_successfully = 2131231183;
        public static final int app_name = 2131231196;
        public static final int common_android_wear_notification_needs_update_text = 2131230740;
        public static final int common_android_wear_update_text = 2131230741;
        public static final int common_android_wear_update_title = 2131230742;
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
        public static final int common_google_play_services_unknown_issue = 2131230761;
        public static final int common_google_play_services_unsupported_text = 2131230762;
        public static final int common_google_play_services_unsupported_title = 2131230763;
        public static final int common_google_play_services_update_button = 2131230764;
        public static final int common_google_play_services_update_text = 2131230765;
        public static final int common_google_play_services_update_title = 2131230766;
        public static final int common_open_on_phone = 2131230769;
        public static final int common_signin_button_text = 2131230770;
        public static final int common_signin_button_text_long = 2131230771;
        public static final int file_is_being_downloaded = 2131231228;
        public static final int file_is_being_uploaded = 2131231229;
        public static final int files_left = 2131231230;
        public static final int upload_error = 2131231252;
        public static final int upload_pause = 2131231253;
        public static final int upload_was_canceled = 2131231254;
        public static final int upload_was_successful = 2131231255;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a LoadingImageView.
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #LoadingImageView_circleCrop com.lanvilor.sdk:circleCrop}</code></td><td></td></tr>
         * <tr><td><code>{@link #LoadingImageView_imageAspectRatio com.lanvilor.sdk:imageAspectRatio}</code></td><td></td></tr>
         * <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust com.lanvilor.sdk:imageAspectRatioAdjust}</code></td><td></td></tr>
         * </table>
         * @see #LoadingImageView_circleCrop
         * @see #LoadingImageView_imageAspectRatio
         * @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
            2130772106, 2130772107, 2130772108
        };
        /**
         * <p>This symbol is the offset where the {@link com.lanvilor.sdk.R.attr#circleCrop}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         * @attr name com.lanvilor.sdk:circleCrop
         */
        public static final int LoadingImageView_circleCrop = 2;
        /**
         * <p>This symbol is the offset where the {@link com.lanvilor.sdk.R.attr#imageAspectRatio}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         * @attr name com.lanvilor.sdk:imageAspectRatio
         */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
         * <p>This symbol is the offset where the {@link com.lanvilor.sdk.R.attr#imageAspectRatioAdjust}
         * attribute's value can be found in the {@link #LoadingImageView} array.
         * @attr name com.lanvilor.sdk:imageAspectRatioAdjust
         */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    };
}
