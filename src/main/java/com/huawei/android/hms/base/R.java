package com.huawei.android.hms.base;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int upsdkDlDialog = 0x7f12030b;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f11002b;
        public static final int hms_abort = 0x7f11011d;
        public static final int hms_abort_message = 0x7f11011e;
        public static final int hms_base_google = 0x7f11011f;
        public static final int hms_base_vmall = 0x7f110120;
        public static final int hms_bindfaildlg_message = 0x7f110121;
        public static final int hms_bindfaildlg_title = 0x7f110122;
        public static final int hms_cancel = 0x7f110123;
        public static final int hms_check_failure = 0x7f110124;
        public static final int hms_check_no_update = 0x7f110125;
        public static final int hms_checking = 0x7f110126;
        public static final int hms_confirm = 0x7f110127;
        public static final int hms_download_failure = 0x7f110128;
        public static final int hms_download_no_space = 0x7f110129;
        public static final int hms_download_retry = 0x7f11012a;
        public static final int hms_downloading = 0x7f11012b;
        public static final int hms_downloading_loading = 0x7f11012c;
        public static final int hms_downloading_new = 0x7f11012d;
        public static final int hms_gamebox_name = 0x7f11012e;
        public static final int hms_install = 0x7f11012f;
        public static final int hms_install_message = 0x7f110130;
        public static final int hms_retry = 0x7f110134;
        public static final int hms_update = 0x7f110135;
        public static final int hms_update_continue = 0x7f110136;
        public static final int hms_update_message = 0x7f110137;
        public static final int hms_update_message_new = 0x7f110138;
        public static final int hms_update_nettype = 0x7f110139;
        public static final int hms_update_title = 0x7f11013a;
        public static final int upsdk_app_dl_installing = 0x7f1102ee;
        public static final int upsdk_app_download_info_new = 0x7f1102ef;
        public static final int upsdk_app_size = 0x7f1102f0;
        public static final int upsdk_app_version = 0x7f1102f1;
        public static final int upsdk_cancel = 0x7f1102f2;
        public static final int upsdk_checking_update_prompt = 0x7f1102f3;
        public static final int upsdk_choice_update = 0x7f1102f4;
        public static final int upsdk_connect_server_fail_prompt_toast = 0x7f1102f5;
        public static final int upsdk_detail = 0x7f1102f6;
        public static final int upsdk_getting_message_fail_prompt_toast = 0x7f1102f7;
        public static final int upsdk_install = 0x7f1102f8;
        public static final int upsdk_no_available_network_prompt_toast = 0x7f1102f9;
        public static final int upsdk_ota_app_name = 0x7f1102fa;
        public static final int upsdk_ota_cancel = 0x7f1102fb;
        public static final int upsdk_ota_force_cancel_new = 0x7f1102fc;
        public static final int upsdk_ota_notify_updatebtn = 0x7f1102fd;
        public static final int upsdk_ota_title = 0x7f1102fe;
        public static final int upsdk_storage_utils = 0x7f1102ff;
        public static final int upsdk_store_url = 0x7f110300;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 0x7f110301;
        public static final int upsdk_third_app_dl_install_failed = 0x7f110302;
        public static final int upsdk_third_app_dl_sure_cancel_download = 0x7f110303;
        public static final int upsdk_update_check_no_new_version = 0x7f110304;
        public static final int upsdk_updating = 0x7f110305;

        private string() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 0x7f0c0020;
        public static final int hms_download_progress = 0x7f0c0095;
        public static final int upsdk_app_dl_progress_dialog = 0x7f0c0144;
        public static final int upsdk_ota_update_view = 0x7f0c0145;

        private layout() {
        }
    }

    public static final class id {
        public static final int action = 0x7f09003a;
        public static final int allsize_textview = 0x7f090060;
        public static final int appsize_textview = 0x7f090069;
        public static final int cancel_bg = 0x7f09009b;
        public static final int cancel_imageview = 0x7f09009d;
        public static final int content_layout = 0x7f0900de;
        public static final int content_textview = 0x7f0900e0;
        public static final int divider = 0x7f090117;
        public static final int download_info_progress = 0x7f090118;
        public static final int enable_service_text = 0x7f090132;
        public static final int hms_message_text = 0x7f0901b8;
        public static final int hms_progress_bar = 0x7f0901b9;
        public static final int hms_progress_text = 0x7f0901ba;
        public static final int name_layout = 0x7f0902c2;
        public static final int name_textview = 0x7f0902c3;
        public static final int scroll_layout = 0x7f09034e;
        public static final int size_layout = 0x7f09036e;
        public static final int third_app_dl_progress_text = 0x7f0903c8;
        public static final int third_app_dl_progressbar = 0x7f0903c9;
        public static final int third_app_warn_text = 0x7f0903ca;
        public static final int version_layout = 0x7f090440;
        public static final int version_textview = 0x7f090441;

        private id() {
        }
    }

    public static final class drawable {
        public static final int upsdk_btn_emphasis_normal_layer = 0x7f0801ea;
        public static final int upsdk_cancel_bg = 0x7f0801eb;
        public static final int upsdk_cancel_normal = 0x7f0801ec;
        public static final int upsdk_cancel_pressed_bg = 0x7f0801ed;
        public static final int upsdk_third_download_bg = 0x7f0801ee;
        public static final int upsdk_update_all_button = 0x7f0801ef;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int upsdk_margin_l = 0x7f0701cb;
        public static final int upsdk_margin_m = 0x7f0701cc;
        public static final int upsdk_margin_xs = 0x7f0701cd;
        public static final int upsdk_master_body_2 = 0x7f0701ce;
        public static final int upsdk_master_subtitle = 0x7f0701cf;

        private dimen() {
        }
    }

    public static final class color {
        public static final int emui_color_gray_1 = 0x7f060083;
        public static final int emui_color_gray_10 = 0x7f060084;
        public static final int emui_color_gray_7 = 0x7f060085;
        public static final int upsdk_blue_text_007dff = 0x7f060154;
        public static final int upsdk_category_button_select_pressed = 0x7f060155;
        public static final int upsdk_color_gray_1 = 0x7f060156;
        public static final int upsdk_color_gray_10 = 0x7f060157;
        public static final int upsdk_color_gray_7 = 0x7f060158;
        public static final int upsdk_white = 0x7f060159;

        private color() {
        }
    }
}
