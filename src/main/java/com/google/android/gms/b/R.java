package com.google.android.gms.b;

// Resource ids for the Play services sign-in drawables and messages
public final class R {

    // Drawable resource ids
    public static final class drawable {
        /**
         * These values must match the app's generated resource table; changing one makes its
         * lookup fail or resolve to another resource.
         */
        public static final int common_full_open_on_phone = 2131165294;
        public static final int common_google_signin_btn_icon_dark = 2131165295;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165296;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165297;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165298;
        public static final int common_google_signin_btn_icon_disabled = 2131165299;
        public static final int common_google_signin_btn_icon_light = 2131165300;
        public static final int common_google_signin_btn_icon_light_focused = 2131165301;
        public static final int common_google_signin_btn_icon_light_normal = 2131165302;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165303;
        public static final int common_google_signin_btn_text_dark = 2131165304;
        public static final int common_google_signin_btn_text_dark_focused = 2131165305;
        public static final int common_google_signin_btn_text_dark_normal = 2131165306;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165307;
        public static final int common_google_signin_btn_text_disabled = 2131165308;
        public static final int common_google_signin_btn_text_light = 2131165309;
        public static final int common_google_signin_btn_text_light_focused = 2131165310;
        public static final int common_google_signin_btn_text_light_normal = 2131165311;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165312;
        /**
         * The ids are not contiguous: 2131165312 jumps to 2131165345, so don't derive one id from
         * its neighbour.
         */
        public static final int googleg_disabled_color_18 = 2131165345;
        public static final int googleg_standard_color_18 = 2131165346;
    }

    // String resource ids
    public static final class string {
        /**
         * String ids form a separate range from the drawable ids above.
         */
        public static final int common_google_play_services_enable_button = 2131689517;
        public static final int common_google_play_services_enable_text = 2131689518;
        public static final int common_google_play_services_enable_title = 2131689519;
        public static final int common_google_play_services_install_button = 2131689520;
        public static final int common_google_play_services_install_text = 2131689521;
        public static final int common_google_play_services_install_title = 2131689522;
        public static final int common_google_play_services_notification_channel_name = 2131689523;
        public static final int common_google_play_services_notification_ticker = 2131689524;
        /**
         * 2131689525 is skipped here, so don't assume consecutive values.
         */
        public static final int common_google_play_services_unsupported_text = 2131689526;
        public static final int common_google_play_services_update_button = 2131689527;
        public static final int common_google_play_services_update_text = 2131689528;
        public static final int common_google_play_services_update_title = 2131689529;
        public static final int common_google_play_services_updating_text = 2131689530;
        public static final int common_google_play_services_wear_update_text = 2131689531;
        public static final int common_open_on_phone = 2131689532;
        public static final int common_signin_button_text = 2131689533;
        public static final int common_signin_button_text_long = 2131689534;
    }
}
