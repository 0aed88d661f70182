package com.welbelix.fusionsdk;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int network_security_config = 2131361792;

        private xml() {
        }
    }

    public static final class style {
        public static final int mk_qr_dialog_theme = 2131296259;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131230720;
        public static final int button_ok = 2131230721;
        public static final int close_flash = 2131230722;
        public static final int gallery = 2131230723;
        public static final int msg_camera_framework_bug = 2131230724;
        public static final int open_flash = 2131230725;
        public static final int scan_code = 2131230726;
        public static final int scan_failed_tip = 2131230727;
        public static final int zxing_app_name = 2131230728;

        private string() {
        }
    }

    public static final class raw {
        public static final int beep = 2131165184;

        private raw() {
        }
    }

    public static final class layout {
        public static final int activity_capture = 2131099648;
        public static final int mk_game_sdk_announcement_dialog_layout = 2131099656;
        public static final int mk_game_sdk_policy_tip_dialog_layout = 2131099657;
        public static final int mk_game_sdk_real_name_dialog_layout = 2131099658;
        public static final int mk_game_sdk_tip_dialog_layout = 2131099659;
        public static final int mk_game_sdk_update_dialog_layout = 2131099660;
        public static final int mk_game_splash_layout = 2131099661;

        private layout() {
        }
    }

    public static final class id {
        public static final int announcement_dialog_back_im = 2131034112;
        public static final int announcement_dialog_delete_im = 2131034113;
        public static final int announcement_dialog_head_rl = 2131034114;
        public static final int announcement_dialog_msg_tv = 2131034115;
        public static final int announcement_dialog_name_sl = 2131034116;
        public static final int announcement_dialog_title_tv = 2131034117;
        public static final int announcement_dialog_web_ly = 2131034118;
        public static final int announcement_dialog_web_progress_bar = 2131034119;
        public static final int announcement_dialog_wv = 2131034120;
        public static final int backIv = 2131034121;
        public static final int bind_phone_fragment_content_ly = 2131034122;
        public static final int bottomLayout = 2131034123;
        public static final int flashLightIv = 2131034137;
        public static final int flashLightLayout = 2131034138;
        public static final int flashLightTv = 2131034139;
        public static final int headerLayout = 2131034145;
        public static final int image_view_loading = 2131034146;
        public static final int image_view_splash = 2131034147;
        public static final int preview_view = 2131034260;
        public static final int real_name_dialog_cancel_btn = 2131034261;
        public static final int real_name_dialog_certified_btn = 2131034263;
        public static final int real_name_dialog_head_rl = 2131034264;
        public static final int real_name_dialog_msg_tv = 2131034265;
        public static final int real_name_dialog_name_et = 2131034266;
        public static final int real_name_dialog_name_ly = 2131034267;
        public static final int real_name_dialog_name_sl = 2131034268;
        public static final int real_name_dialog_num_et = 2131034269;
        public static final int real_name_dialog_num_ly = 2131034270;
        public static final int uni_splash_layout = 2131034278;
        public static final int viewfinder_view = 2131034279;

        private id() {
        }
    }

    public static final class drawable {
        public static final int ic_back = 2130968577;
        public static final int ic_close = 2130968578;
        public static final int ic_open = 2130968579;
        public static final int ic_photo = 2130968580;
        public static final int mk_dr_common_button_border = 2130968594;
        public static final int mk_dr_common_button_drak_gray_bg = 2130968595;
        public static final int mk_dr_common_button_gray_bg = 2130968596;
        public static final int mk_dr_common_button_lack_orange_bg = 2130968597;
        public static final int mk_dr_common_button_light_gray_bg = 2130968598;
        public static final int mk_dr_common_button_orange_bg = 2130968599;
        public static final int mk_dr_common_dialog_white_bg = 2130968600;
        public static final int mk_dr_common_edittext_gray_bg = 2130968601;
        public static final int mk_dr_common_lack_bottom_white_bg = 2130968603;
        public static final int mk_dr_common_white_bg = 2130968604;
        public static final int mk_dr_upadte_dialog_ly_bg = 2130968605;
        public static final int mk_dr_update_dialog_btn_bg = 2130968606;
        public static final int mk_title_back_ic = 2130968640;
        public static final int mk_title_back_ic2 = 2130968641;
        public static final int mk_title_close_im = 2130968642;
        public static final int mk_title_delete = 2130968643;
        public static final int scan_light = 2130968645;
        public static final int zy_dr_common_dialog_white_bg = 2130968646;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2130903040;
        public static final int activity_vertical_margin = 2130903041;
        public static final int toolBarHeight = 2130903042;

        private dimen() {
        }
    }

    public static final class color {
        public static final int contents_text = 2130837507;
        public static final int defaultColor = 2130837508;
        public static final int encode_view = 2130837509;
        public static final int possible_result_points = 2130837525;
        public static final int react = 2130837526;
        public static final int result_minor_text = 2130837527;
        public static final int result_points = 2130837528;
        public static final int result_text = 2130837529;
        public static final int result_view = 2130837530;
        public static final int scanLineColor = 2130837531;
        public static final int status_text = 2130837532;
        public static final int viewfinder_mask = 2130837533;

        private color() {
        }
    }
}
