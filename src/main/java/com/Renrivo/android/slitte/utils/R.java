package com.Renrivo.android.slitte.utils;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130772314;
        public static final int circleCrop = 2130772244;
        public static final int colorScheme = 2130772315;
        public static final int imageAspectRatio = 2130772243;
        public static final int imageAspectRatioAdjust = 2130772242;
        public static final int scopeUris = 2130772316;
    }

    public static final class string {
        public static final int app_name = 2131230920;
        public static final int common_google_play_services_enable_button = 2131230762;
        public static final int common_google_play_services_enable_text = 2131230763;
        public static final int common_google_play_services_enable_title = 2131230764;
        public static final int common_google_play_services_install_button = 2131230765;
        public static final int common_google_play_services_install_text = 2131230766;
        public static final int common_google_play_services_install_title = 2131230767;
        public static final int common_google_play_services_notification_ticker = 2131230769;
        public static final int common_google_play_services_unknown_issue = 2131230770;
        public static final int common_google_play_services_unsupported_text = 2131230771;
        public static final int common_google_play_services_update_button = 2131230772;
        public static final int common_google_play_services_update_text = 2131230773;
        public static final int common_google_play_services_update_title = 2131230774;
        public static final int common_google_play_services_updating_text = 2131230775;
        public static final int common_google_play_services_wear_update_text = 2131230776;
        public static final int common_open_on_phone = 2131230777;
        public static final int common_signin_button_text = 2131230778;
        public static final int common_signin_button_text_long = 2131230779;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837652;
        public static final int common_google_signin_btn_icon_dark = 2130837653;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837654;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837655;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2130837656;
        public static final int common_google_signin_btn_icon_disabled = 2130837657;
        public static final int common_google_signin_btn_icon_light = 2130837658;
        public static final int common_google_signin_btn_icon_light_focused = 2130837659;
        public static final int common_google_signin_btn_icon_light_normal = 2130837660;
        public static final int common_google_signin_btn_icon_light_normal_background = 2130837661;
        public static final int common_google_signin_btn_text_dark = 2130837662;
        public static final int common_google_signin_btn_text_dark_focused = 2130837663;
        public static final int common_google_signin_btn_text_dark_normal = 2130837664;
        public static final int common_google_signin_btn_text_dark_normal_background = 2130837665;
        public static final int common_google_signin_btn_text_disabled = 2130837666;
        public static final int common_google_signin_btn_text_light = 2130837667;
        public static final int common_google_signin_btn_text_light_focused = 2130837668;
        public static final int common_google_signin_btn_text_light_normal = 2130837669;
        public static final int common_google_signin_btn_text_light_normal_background = 2130837670;
        public static final int googleg_disabled_color_18 = 2130837687;
        public static final int googleg_standard_color_18 = 2130837688;
        public static final int ic_launcher = 2130837700;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131624162;
        public static final int common_google_signin_btn_text_dark_default = 2131623937;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623938;
        public static final int common_google_signin_btn_text_dark_focused = 2131623939;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623940;
        public static final int common_google_signin_btn_text_light = 2131624163;
        public static final int common_google_signin_btn_text_light_default = 2131623941;
        public static final int common_google_signin_btn_text_light_disabled = 2131623942;
        public static final int common_google_signin_btn_text_light_focused = 2131623943;
        public static final int common_google_signin_btn_text_light_pressed = 2131623944;
        public static final int common_google_signin_btn_tint = 2131624164;
    }

    public static final class id {
        public static final int adjust_height = 2131689570;
        public static final int adjust_width = 2131689571;
        public static final int auto = 2131689530;
        public static final int dark = 2131689549;
        public static final int icon_only = 2131689586;
        public static final int light = 2131689550;
        public static final int none = 2131689512;
        public static final int standard = 2131689564;
        public static final int wide = 2131689587;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558414;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427340;
        public static final int AppTheme = 2131427520;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {attr.imageAspectRatioAdjust, attr.imageAspectRatio, attr.circleCrop};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {attr.buttonSize, attr.colorScheme, attr.scopeUris};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
