package com.veldavan.face.ocr;

public final class R {
    private R() {
    }

    public static final class array {
        public static final int type_list = 2130903042;

        private array() {
        }
    }

    public static final class attr {
        public static final int dtf_face_background_color = 2130968912;
        public static final int dtf_face_color_bg_width = 2130968913;
        public static final int dtf_face_end_angle = 2130968914;
        public static final int dtf_face_gradient_color_end = 2130968915;
        public static final int dtf_face_gradient_color_start = 2130968916;
        public static final int dtf_face_max = 2130968917;
        public static final int dtf_face_progress_shader = 2130968918;
        public static final int dtf_face_round_color = 2130968919;
        public static final int dtf_face_round_progress_color = 2130968920;
        public static final int dtf_face_round_width = 2130968921;
        public static final int dtf_face_start_angle = 2130968922;
        public static final int dtf_face_style = 2130968923;
        public static final int dtf_face_text_color = 2130968924;
        public static final int dtf_face_text_is_displayable = 2130968925;
        public static final int dtf_face_text_size = 2130968926;
        public static final int dtf_face_use_xml = 2130968927;
        public static final int holeHCenter = 2130969060;
        public static final int holeHeight = 2130969061;
        public static final int holeLeft = 2130969062;
        public static final int holeTop = 2130969063;
        public static final int holeVCenter = 2130969064;
        public static final int holeWidth = 2130969065;
        public static final int rectHCenter = 2130969399;
        public static final int rectHeight = 2130969400;
        public static final int rectLeft = 2130969401;
        public static final int rectTop = 2130969402;
        public static final int rectVCenter = 2130969403;
        public static final int rectWidth = 2130969404;
        public static final int useXml = 2130969678;

        private attr() {
        }
    }

    public static final class color {
        public static final int dtf_dialog_cancel_color;
        public static final int dtf_dialog_confirm_color;
        public static final int dtf_dialog_msg_color;
        public static final int dtf_dialog_title_color;
        public static final int dtf_face_liveness_color = 2131099762;
        public static final int dtf_face_message_code_bg_color = 2131099763;
        public static final int dtf_face_message_code_color = 2131099764;
        public static final int dtf_face_notice_bg_color = 2131099765;
        public static final int dtf_face_notice_txt_color = 2131099766;
        public static final int dtf_face_submit_txt_color = 2131099767;
        public static final int dtf_guide_permission_toast_bg = 2131099768;
        public static final int dtf_guide_permission_toast_msg_color = 2131099769;
        public static final int dtf_guide_permission_toast_title_color = 2131099770;
        public static final int dtf_ocr_background_gray;
        public static final int dtf_ocr_black_text;
        public static final int dtf_ocr_blue = 2131099773;
        public static final int dtf_ocr_choose_photo_source_cancel_txt;
        public static final int dtf_ocr_choose_photo_source_txt;
        public static final int dtf_ocr_gray_line;
        public static final int dtf_ocr_gray_text;
        public static final int dtf_ocr_liveness_hint;
        public static final int dtf_ocr_notice_bg;
        public static final int dtf_ocr_orange = 2131099780;
        public static final int dtf_ocr_photo_tips = 2131099781;
        public static final int dtf_ocr_result_hint;
        public static final int dtf_ocr_theme;
        public static final int dtf_ocr_white;
        public static final int dtf_toyger_circle_background = 2131099785;
        public static final int dtf_toyger_circle_gradient_color_end = 2131099786;
        public static final int dtf_toyger_circle_gradient_color_start = 2131099787;
        public static final int dtf_toyger_circle_pattern_border = 2131099788;
        public static final int dtf_toyger_circle_progress_background = 2131099789;
        public static final int dtf_toyger_circle_top_tip = 2131099790;
        public static final int dtf_toyger_message_box_color_black = 2131099791;
        public static final int dtf_toyger_message_box_color_blue = 2131099792;
        public static final int dtf_zan_main_color = 2131099793;
        public static final int toyger_btn_txt_color = 2131099972;
        public static final int toyger_circle_progress_foreground = 2131099973;

        static {
            dtf_dialog_cancel_color = 2131099758;
            dtf_dialog_confirm_color = 2131099759;
            dtf_dialog_msg_color = 2131099760;
            dtf_dialog_title_color = 2131099761;
            dtf_ocr_background_gray = 2131099771;
            dtf_ocr_black_text = 2131099772;
            dtf_ocr_choose_photo_source_cancel_txt = 2131099774;
            dtf_ocr_choose_photo_source_txt = 2131099775;
            dtf_ocr_gray_line = 2131099776;
            dtf_ocr_gray_text = 2131099777;
            dtf_ocr_liveness_hint = 2131099778;
            dtf_ocr_notice_bg = 2131099779;
            dtf_ocr_result_hint = 2131099782;
            dtf_ocr_theme = 2131099783;
            dtf_ocr_white = 2131099784;
        }

        private color() {
        }
    }

    public static final class dimen {
        public static final int dtf_back_progress_height = 2131165339;
        public static final int dtf_back_progress_width = 2131165340;
        public static final int dtf_comm_action_bar_height = 2131165341;
        public static final int dtf_comm_margin_size_10 = 2131165342;
        public static final int dtf_comm_margin_size_20 = 2131165343;
        public static final int dtf_comm_margin_size_30 = 2131165344;
        public static final int dtf_comm_margin_size_40 = 2131165345;
        public static final int dtf_comm_margin_size_60 = 2131165346;
        public static final int dtf_comm_margin_size_80 = 2131165347;
        public static final int dtf_comm_normal_font_size = 2131165348;
        public static final int dtf_comm_normal_mid_font_size = 2131165349;
        public static final int dtf_comm_normal_small2_font_size = 2131165350;
        public static final int dtf_comm_normal_small_font_size = 2131165351;
        public static final int dtf_comm_ocr_button_large_size = 2131165352;
        public static final int dtf_comm_ocr_button_size = 2131165353;
        public static final int dtf_comm_ocr_button_small_size = 2131165354;
        public static final int dtf_comm_title_font_size = 2131165355;
        public static final int dtf_container_height = 2131165356;
        public static final int dtf_container_margin_top = 2131165357;
        public static final int dtf_container_width = 2131165358;
        public static final int dtf_fab_height = 2131165359;
        public static final int dtf_fab_margin = 2131165360;
        public static final int dtf_fab_width = 2131165361;
        public static final int dtf_face_message_code_alpha = 2131165362;
        public static final int dtf_round_width = 2131165363;
        public static final int dtf_toyger_circle_surfaceview_height = 2131165364;
        public static final int dtf_toyger_circle_surfaceview_width = 2131165365;
        public static final int dtf_toyger_circle_tips_margin_top = 2131165366;
        public static final int dtf_toyger_loading_padding_top = 2131165367;
        public static final int dtf_toyger_near_far_main_scan_margin_top = 2131165368;
        public static final int dtf_toyger_near_far_tip_margin_top = 2131165369;
        public static final int dtf_toyger_toger_main_scan_frame_margin_top = 2131165370;
        public static final int margin_size_60 = 2131165438;

        private dimen() {
        }
    }

    public static final class drawable {

        public static final int dtf_alert_round_shape = 2131230841;
        public static final int dtf_custom_toast_shape = 2131230843;
        public static final int dtf_ocr_bg_top_round_shape = 2131230856;
        public static final int dtf_ocr_info_notice = 2131230857;
        public static final int dtf_text_cursor_shape = 2131230858;
        public static final int dtf_toyger_exit_btn_bg = 2131230859;

        private drawable() {
        }
    }

    public static final class id {
        public static final int ZFACE_FILL = 2131361824;
        public static final int ZFACE_STROKE = 2131361825;
        public static final int bar_title = 2131361910;
        public static final int btn_exit = 2131361929;
        public static final int btn_toyger_audio = 2131361934;
        public static final int close_toyger_btn = 2131361966;
        public static final int close_toyger_icon = 2131361967;
        public static final int comm_alert_button_1 = 2131361970;
        public static final int comm_alert_button_2 = 2131361971;
        public static final int comm_alert_cancel = 2131361972;
        public static final int comm_alert_confirm = 2131361973;
        public static final int comm_alert_confirm1 = 2131361974;
        public static final int comm_alert_message_text = 2131361975;
        public static final int comm_alert_title_text = 2131361976;
        public static final int comm_background_shadow = 2131361977;
        public static final int common_overlay;
        public static final int dtf_ocr_goto_liveness_message;
        public static final int dtf_ocr_goto_liveness_title;
        public static final int dtf_ocr_idcard_name_title;
        public static final int dtf_ocr_idcard_number_title;
        public static final int dtf_ocr_identity_error_request_tips;
        public static final int dtf_ocr_identity_error_request_title;
        public static final int dtf_ocr_identity_error_title;
        public static final int dtf_ocr_identity_recheck_tip;
        public static final int face_common_tips = 2131362113;
        public static final int face_notice_view = 2131362114;
        public static final int fl_loading;
        public static final int fl_ocr_content_container;
        public static final int fl_ocr_guide = 2131362136;
        public static final int fl_ocr_take_photo_container;
        public static final int fl_webview_container = 2131362139;
        public static final int iOSLoadingView = 2131362171;
        public static final int img_ocr_identity_take_photo_require;
        public static final int img_ocr_loading;
        public static final int img_stage_idcard_back;
        public static final int img_stage_idcard_front;
        public static final int img_stage_liveness;
        public static final int iv_clean_name;
        public static final int iv_clean_no;
        public static final int iv_custom_icon = 2131362215;
        public static final int iv_liveness_guide;
        public static final int iv_notice_icon;
        public static final int iv_toyger_audio_icon = 2131362229;
        public static final int ll_container;
        public static final int ll_face_guide = 2131362252;
        public static final int ll_identify_err;
        public static final int ll_notice = 2131362254;
        public static final int ll_notice_container;
        public static final int ll_ocr_guide;
        public static final int loading_container = 2131362260;
        public static final int loading_title_bar = 2131362261;
        public static final int loading_view = 2131362262;
        public static final int messageCode = 2131362297;
        public static final int message_box_overlay = 2131362298;
        public static final int ocr_alert_exit_identity = 2131362352;
        public static final int ocr_alert_retry_identitiy = 2131362353;
        public static final int ocr_close_icon;
        public static final int ocr_close_shark_img;
        public static final int ocr_comm_back_button;
        public static final int ocr_comm_back_icon;
        public static final int ocr_comm_next_button;
        public static final int ocr_container;
        public static final int ocr_do_take_picture;
        public static final int ocr_exit_alert_overlay = 2131362361;
        public static final int ocr_idcard_infos_page = 2131362362;
        public static final int ocr_identity_error_message = 2131362363;
        public static final int ocr_identity_error_page = 2131362364;
        public static final int ocr_identity_error_page_close;
        public static final int ocr_identity_error_retry;
        public static final int ocr_identity_error_title = 2131362367;
        public static final int ocr_identity_info_idcard;
        public static final int ocr_identity_info_name;
        public static final int ocr_loading_tips;
        public static final int ocr_photo_rect;
        public static final int ocr_stage_line_left;
        public static final int ocr_stage_line_right;
        public static final int ocr_take_photo_bottom_tips;
        public static final int ocr_take_photo_button_retry_confirm;
        public static final int ocr_take_photo_close;
        public static final int ocr_take_photo_confirm;
        public static final int ocr_take_photo_img_content;
        public static final int ocr_take_photo_rect_frame_tips;
        public static final int ocr_take_photo_rect_mask;
        public static final int ocr_take_photo_require_button;
        public static final int ocr_take_photo_require_page = 2131362382;
        public static final int ocr_take_photo_retry;
        public static final int ocr_take_photo_shark;
        public static final int ocr_take_photo_take_button;
        public static final int ocr_take_photo_top_tips;
        public static final int ocr_taken_picture_img;
        public static final int permission_toast_view = 2131362411;
        public static final int preview_container;
        public static final int process_loading_text = 2131362423;
        public static final int rl_eldly = 2131362464;
        public static final int rl_permission_toast = 2131362465;
        public static final int scan_progress = 2131362479;
        public static final int screen_main_frame = 2131362481;
        public static final int stub_notice = 2131362547;
        public static final int take_photo_screen_frame;
        public static final int title_back = 2131362599;
        public static final int title_close = 2131362602;
        public static final int toger_main_scan_frame = 2131362604;
        public static final int toyger_camera_container = 2131362616;
        public static final int toyger_container = 2131362617;
        public static final int toyger_face_circle_hole_view = 2131362618;
        public static final int toyger_face_eye_loading_page = 2131362619;
        public static final int toyger_main_page = 2131362620;
        public static final int toyger_photinus_container = 2131362621;
        public static final int txt_cancel;
        public static final int txt_choose_photo;
        public static final int txt_content = 2131362653;
        public static final int txt_exit = 2131362654;
        public static final int txt_notice = 2131362657;
        public static final int txt_stage_idcard_back;
        public static final int txt_stage_idcard_front;
        public static final int txt_stage_liveness;
        public static final int txt_take_photo;
        public static final int txt_title = 2131362666;
        public static final int view_divider;
        public static final int view_liveness_guide;
        public static final int view_loading;
        public static final int view_ocr_bottom;
        public static final int view_ocr_info;
        public static final int view_photo;
        public static final int view_photo_source_choose;
        public static final int view_require_overlay;
        public static final int view_stage;
        public static final int view_title;
        public static final int web_progress_bar = 2131362716;

        static {
            common_overlay = 2131361978;
            dtf_ocr_goto_liveness_message = 2131362033;
            dtf_ocr_goto_liveness_title = 2131362034;
            dtf_ocr_idcard_name_title = 2131362035;
            dtf_ocr_idcard_number_title = 2131362036;
            dtf_ocr_identity_error_request_tips = 2131362037;
            dtf_ocr_identity_error_request_title = 2131362038;
            dtf_ocr_identity_error_title = 2131362039;
            dtf_ocr_identity_recheck_tip = 2131362040;
            fl_loading = 2131362134;
            fl_ocr_content_container = 2131362135;
            fl_ocr_take_photo_container = 2131362137;
            img_ocr_identity_take_photo_require = 2131362187;
            img_ocr_loading = 2131362188;
            img_stage_idcard_back = 2131362189;
            img_stage_idcard_front = 2131362190;
            img_stage_liveness = 2131362191;
            iv_clean_name = 2131362213;
            iv_clean_no = 2131362214;
            iv_liveness_guide = 2131362217;
            iv_notice_icon = 2131362218;
            ll_container = 2131362251;
            ll_identify_err = 2131362253;
            ll_notice_container = 2131362255;
            ll_ocr_guide = 2131362256;
            ocr_close_icon = 2131362354;
            ocr_close_shark_img = 2131362355;
            ocr_comm_back_button = 2131362356;
            ocr_comm_back_icon = 2131362357;
            ocr_comm_next_button = 2131362358;
            ocr_container = 2131362359;
            ocr_do_take_picture = 2131362360;
            ocr_identity_error_page_close = 2131362365;
            ocr_identity_error_retry = 2131362366;
            ocr_identity_info_idcard = 2131362368;
            ocr_identity_info_name = 2131362369;
            ocr_loading_tips = 2131362370;
            ocr_photo_rect = 2131362371;
            ocr_stage_line_left = 2131362372;
            ocr_stage_line_right = 2131362373;
            ocr_take_photo_bottom_tips = 2131362374;
            ocr_take_photo_button_retry_confirm = 2131362375;
            ocr_take_photo_close = 2131362376;
            ocr_take_photo_confirm = 2131362377;
            ocr_take_photo_img_content = 2131362378;
            ocr_take_photo_rect_frame_tips = 2131362379;
            ocr_take_photo_rect_mask = 2131362380;
            ocr_take_photo_require_button = 2131362381;
            ocr_take_photo_retry = 2131362383;
            ocr_take_photo_shark = 2131362384;
            ocr_take_photo_take_button = 2131362385;
            ocr_take_photo_top_tips = 2131362386;
            ocr_taken_picture_img = 2131362387;
            preview_container = 2131362420;
            take_photo_screen_frame = 2131362568;
            txt_cancel = 2131362651;
            txt_choose_photo = 2131362652;
            txt_stage_idcard_back = 2131362660;
            txt_stage_idcard_front = 2131362661;
            txt_stage_liveness = 2131362662;
            txt_take_photo = 2131362664;
            view_divider = 2131362690;
            view_liveness_guide = 2131362692;
            view_loading = 2131362693;
            view_ocr_bottom = 2131362694;
            view_ocr_info = 2131362695;
            view_photo = 2131362698;
            view_photo_source_choose = 2131362699;
            view_require_overlay = 2131362700;
            view_stage = 2131362701;
            view_title = 2131362702;
        }

        private id() {
        }
    }

    public static final class layout {
        public static final int dtf_activity_ocr;



        public static final int dtf_activity_toyger = 2131558455;
        public static final int dtf_activity_toyger_near_far = 2131558456;
        public static final int dtf_activity_toyger_suitable = 2131558457;
        public static final int dtf_comm_alert_layout = 2131558459;
        public static final int dtf_custom_toast = 2131558460;
        public static final int dtf_fragment_face_loading = 2131558463;
        public static final int dtf_fragment_ocr_content;
        public static final int dtf_fragment_ocr_take_photo;
        public static final int dtf_layout_bottom_btn;


        static {
            dtf_activity_ocr = 2131558454;
            dtf_fragment_ocr_content = 2131558464;
            dtf_fragment_ocr_take_photo = 2131558465;
            dtf_layout_bottom_btn = 2131558468;
        }

        public static final int dtf_layout_liveness_guide;
        public static final int dtf_layout_loading = 2131558470;
        public static final int dtf_layout_ocr_photo_source_choose;
        public static final int dtf_ocr_section_layout_action_bar;
        public static final int dtf_ocr_section_layout_idcard_infos;
        public static final int dtf_ocr_section_layout_identity_net_error = 2131558475;
        public static final int dtf_ocr_section_layout_loading;
        public static final int dtf_ocr_section_layout_photo;
        public static final int dtf_ocr_section_layout_photo_required;
        public static final int dtf_ocr_section_layout_stage;
        public static final int layout_notice = 2131558497;
        public static final int view_stub_notice = 2131558625;



        static {
            dtf_layout_liveness_guide = 2131558469;
            dtf_layout_ocr_photo_source_choose = 2131558471;
            dtf_ocr_section_layout_action_bar = 2131558473;
            dtf_ocr_section_layout_idcard_infos = 2131558474;
            dtf_ocr_section_layout_loading = 2131558476;
            dtf_ocr_section_layout_photo = 2131558477;
            dtf_ocr_section_layout_photo_required = 2131558478;
            dtf_ocr_section_layout_stage = 2131558479;
        }

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int comm_stage_finish_icon;
        public static final int comm_stage_icon;

        public static final int dtf_audio_off = 2131689475;
        public static final int dtf_audio_on = 2131689476;
        public static final int dtf_back_arrow = 2131689477;
        public static final int dtf_comm_ocr_close = 2131689478;
        public static final int dtf_comm_ocr_loading = 2131689479;
        public static final int dtf_comm_stage_gray_icon;

        public static final int dtf_face_black_close = 2131689481;
        public static final int dtf_face_nothing = 2131689482;

        public static final int dtf_ocr_black_close = 2131689488;
        public static final int dtf_ocr_close_shark;
        public static final int dtf_ocr_do_take_picture = 2131689490;
        public static final int dtf_ocr_guide_face = 2131689491;
        public static final int dtf_ocr_icon_clean = 2131689492;
        public static final int dtf_ocr_icon_notice = 2131689493;
        public static final int dtf_ocr_idcad_back_default;
        public static final int dtf_ocr_idcard_front_default;
        public static final int dtf_ocr_open_shark;
        public static final int dtf_ocr_photo_close = 2131689497;
        public static final int dtf_ocr_photo_rect = 2131689498;
        public static final int dtf_ocr_take_photo_icon = 2131689499;
        public static final int dtf_ocr_take_photo_require = 2131689500;
        public static final int dtf_ocr_take_photo_retry = 2131689501;

        public static final int ocr_take_photo_confirm = 2131689517;



        static {
            comm_stage_finish_icon = 2131689472;
            comm_stage_icon = 2131689473;
            dtf_comm_stage_gray_icon = 2131689480;
            dtf_ocr_close_shark = 2131689489;
            dtf_ocr_idcad_back_default = 2131689494;
            dtf_ocr_idcard_front_default = 2131689495;
            dtf_ocr_open_shark = 2131689496;
        }

        private mipmap() {
        }
    }

    public static final class string {
        public static final int dtf_action_id_info_sure;
        public static final int dtf_action_next_step = 2131886129;
        public static final int dtf_audio_permission_open_hint = 2131886130;
        public static final int dtf_bad_brightness = 2131886131;
        public static final int dtf_bad_eye_openness = 2131886132;
        public static final int dtf_bad_pitch = 2131886133;
        public static final int dtf_bad_quality = 2131886134;
        public static final int dtf_bad_yaw = 2131886135;
        public static final int dtf_blink_openness = 2131886136;
        public static final int dtf_calibrate_too_close = 2131886137;
        public static final int dtf_calibrate_too_far = 2131886138;
        public static final int dtf_camera_permission_open_hint;

        public static final int dtf_distance_too_close = 2131886140;
        public static final int dtf_distance_too_far = 2131886141;
        public static final int dtf_face_comm_tips_text = 2131886142;
        public static final int dtf_face_init_text = 2131886143;
        public static final int dtf_face_message_box_title_failed = 2131886144;
        public static final int dtf_face_name;
        public static final int dtf_face_not_in_center = 2131886146;
        public static final int dtf_face_not_in_position = 2131886147;
        public static final int dtf_face_photinus_comm_tips_text = 2131886148;
        public static final int dtf_face_processing = 2131886149;
        public static final int dtf_face_too_more = 2131886150;
        public static final int dtf_has_hat = 2131886151;
        public static final int dtf_has_occlusion = 2131886152;
        public static final int dtf_is_blur = 2131886153;
        public static final int dtf_is_moving = 2131886154;
        public static final int dtf_left_yaw_guide = 2131886155;
        public static final int dtf_message_box_btn_cancel_tip = 2131886156;
        public static final int dtf_message_box_btn_confirm = 2131886157;
        public static final int dtf_message_box_btn_exit;
        public static final int dtf_message_box_btn_i_know = 2131886159;
        public static final int dtf_message_box_btn_ok_tip = 2131886160;
        public static final int dtf_message_box_btn_retry = 2131886161;
        public static final int dtf_message_box_btn_retry_exit;
        public static final int dtf_message_box_btn_retry_ok = 2131886163;
        public static final int dtf_message_box_message_btn_retry_ok_time_out = 2131886164;
        public static final int dtf_message_box_message_exit_tip = 2131886165;
        public static final int dtf_message_box_message_network = 2131886166;
        public static final int dtf_message_box_message_not_support = 2131886167;
        public static final int dtf_message_box_message_operation_fail = 2131886168;
        public static final int dtf_message_box_message_operation_time_out = 2131886169;
        public static final int dtf_message_box_message_reopen = 2131886170;
        public static final int dtf_message_box_message_retry_face_scan = 2131886171;
        public static final int dtf_message_box_message_retry_face_scan_time_out = 2131886172;
        public static final int dtf_message_box_message_sys_error = 2131886173;
        public static final int dtf_message_box_message_verify = 2131886174;
        public static final int dtf_message_box_title_camera_open_fail = 2131886175;
        public static final int dtf_message_box_title_exit_tip = 2131886176;
        public static final int dtf_message_box_title_network = 2131886177;
        public static final int dtf_message_box_title_not_support = 2131886178;
        public static final int dtf_message_box_title_operation_fail = 2131886179;
        public static final int dtf_message_box_title_operation_time_out = 2131886180;
        public static final int dtf_message_box_title_retry_face_scan = 2131886181;
        public static final int dtf_message_box_title_retry_face_scan_time_out = 2131886182;
        public static final int dtf_message_box_title_sys_error = 2131886183;
        public static final int dtf_message_box_title_verify = 2131886184;
        public static final int dtf_multi_lan_download_url = 2131886185;
        public static final int dtf_nearfar_collect = 2131886186;
        public static final int dtf_no_face = 2131886221;
        public static final int dtf_ocr_bottom_tips_back;
        public static final int dtf_ocr_bottom_tips_back_simple;
        public static final int dtf_ocr_bottom_tips_front;
        public static final int dtf_ocr_bottom_tips_front_simple;
        public static final int dtf_ocr_camera_permission_not_granted = 2131886226;
        public static final int dtf_ocr_camera_permission_warm_tip;
        public static final int dtf_ocr_choose_photo_from_album;
        public static final int dtf_ocr_exit_and_retry;
        public static final int dtf_ocr_exit_cancel;
        public static final int dtf_ocr_exit_sure;
        public static final int dtf_ocr_exit_tip_message;
        public static final int dtf_ocr_exit_title;
        public static final int dtf_ocr_face_guid_loading;
        public static final int dtf_ocr_idcard_identity_error;
        public static final int dtf_ocr_idcard_identity_loading;
        public static final int dtf_ocr_idcard_identity_timeout;
        public static final int dtf_ocr_idcard_identity_timeout_tips;
        public static final int dtf_ocr_idcard_info_certname;
        public static final int dtf_ocr_idcard_info_certno;
        public static final int dtf_ocr_idcard_info_confirm;
        public static final int dtf_ocr_idcard_photo_tips = 2131886242;
        public static final int dtf_ocr_idcard_photo_unsatisfied;
        public static final int dtf_ocr_idcard_photo_unsatisfied_tips;
        public static final int dtf_ocr_idcard_re_identity;
        public static final int dtf_ocr_idcard_re_take_photo;
        public static final int dtf_ocr_idcard_re_upload;
        public static final int dtf_ocr_identity_too_many_try;
        public static final int dtf_ocr_info_name_hint;
        public static final int dtf_ocr_info_no_hint;
        public static final int dtf_ocr_invalid_cert_name;
        public static final int dtf_ocr_invalid_cert_no;
        public static final int dtf_ocr_next_step;
        public static final int dtf_ocr_photo_source_choose_cancel;
        public static final int dtf_ocr_take_photo;
        public static final int dtf_ocr_take_photo_back_tips;
        public static final int dtf_ocr_take_photo_front_tips;
        public static final int dtf_ocr_take_photo_tips;
        public static final int dtf_ocr_take_requirements;
        public static final int dtf_ocr_top_tips_back;
        public static final int dtf_ocr_top_tips_front;
        public static final int dtf_permission_audio = 2131886262;
        public static final int dtf_permission_camera = 2131886263;
        public static final int dtf_permission_content = 2131886264;
        public static final int dtf_permission_screen_record = 2131886265;
        public static final int dtf_permission_sdk_name = 2131886266;
        public static final int dtf_permission_setting;
        public static final int dtf_permission_setting_refuse;
        public static final int dtf_permission_title = 2131886269;
        public static final int dtf_permission_warm_tip = 2131886270;
        public static final int dtf_right_yaw_guide = 2131886271;
        public static final int dtf_stack_time = 2131886272;
        public static final int dtf_static_message_left_yaw_liveness = 2131886273;
        public static final int dtf_static_message_quality_tips = 2131886274;
        public static final int dtf_static_message_right_yaw_liveness = 2131886275;
        public static final int dtf_tantan_top_tip_text = 2131886276;
        public static final int dtf_target_too_close = 2131886277;
        public static final int dtf_target_too_far = 2131886278;
        public static final int dtf_topText_do_photinus = 2131886279;

        public static final int dtf_wish_dlg_exit = 2131886283;
        public static final int dtf_wish_dlg_exit_cancel = 2131886284;
        public static final int dtf_wish_dlg_exit_msg = 2131886285;
        public static final int dtf_wish_dlg_exit_title = 2131886286;
        public static final int dtf_wish_message_box_message_permission_not_granted = 2131886297;
        public static final int dtf_wish_message_box_message_screen_not_support = 2131886298;
        public static final int dtf_wish_message_box_message_space_not_enough = 2131886299;
        public static final int dtf_wish_message_box_message_system_not_support = 2131886300;
        public static final int dtf_wish_message_box_title_failed = 2131886301;
        public static final int dtf_wish_message_box_title_sys_not_support = 2131886302;

        public static final int face_guide_url = 2131886370;



        static {
            dtf_action_id_info_sure = 2131886128;
            dtf_camera_permission_open_hint = 2131886139;
            dtf_face_name = 2131886145;
            dtf_message_box_btn_exit = 2131886158;
            dtf_message_box_btn_retry_exit = 2131886162;
            dtf_ocr_bottom_tips_back = 2131886222;
            dtf_ocr_bottom_tips_back_simple = 2131886223;
            dtf_ocr_bottom_tips_front = 2131886224;
            dtf_ocr_bottom_tips_front_simple = 2131886225;
            dtf_ocr_camera_permission_warm_tip = 2131886227;
            dtf_ocr_choose_photo_from_album = 2131886228;
            dtf_ocr_exit_and_retry = 2131886229;
            dtf_ocr_exit_cancel = 2131886230;
            dtf_ocr_exit_sure = 2131886231;
            dtf_ocr_exit_tip_message = 2131886232;
            dtf_ocr_exit_title = 2131886233;
            dtf_ocr_face_guid_loading = 2131886234;
            dtf_ocr_idcard_identity_error = 2131886235;
            dtf_ocr_idcard_identity_loading = 2131886236;
            dtf_ocr_idcard_identity_timeout = 2131886237;
            dtf_ocr_idcard_identity_timeout_tips = 2131886238;
            dtf_ocr_idcard_info_certname = 2131886239;
            dtf_ocr_idcard_info_certno = 2131886240;
            dtf_ocr_idcard_info_confirm = 2131886241;
            dtf_ocr_idcard_photo_unsatisfied = 2131886243;
            dtf_ocr_idcard_photo_unsatisfied_tips = 2131886244;
            dtf_ocr_idcard_re_identity = 2131886245;
            dtf_ocr_idcard_re_take_photo = 2131886246;
            dtf_ocr_idcard_re_upload = 2131886247;
            dtf_ocr_identity_too_many_try = 2131886248;
            dtf_ocr_info_name_hint = 2131886249;
            dtf_ocr_info_no_hint = 2131886250;
            dtf_ocr_invalid_cert_name = 2131886251;
            dtf_ocr_invalid_cert_no = 2131886252;
            dtf_ocr_next_step = 2131886253;
            dtf_ocr_photo_source_choose_cancel = 2131886254;
            dtf_ocr_take_photo = 2131886255;
            dtf_ocr_take_photo_back_tips = 2131886256;
            dtf_ocr_take_photo_front_tips = 2131886257;
            dtf_ocr_take_photo_tips = 2131886258;
            dtf_ocr_take_requirements = 2131886259;
            dtf_ocr_top_tips_back = 2131886260;
            dtf_ocr_top_tips_front = 2131886261;
            dtf_permission_setting = 2131886267;
            dtf_permission_setting_refuse = 2131886268;
        }

        private string() {
        }
    }

    public static final class style {
        public static final int DTFOcrTheme = 2131951851;
        public static final int DtfToygerAppTheme = 2131951859;
        public static final int DtfToygerLoadingAppTheme = 2131951860;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] DTFRectMaskView;
        public static final int DTFRectMaskView_rectHCenter;
        public static final int DTFRectMaskView_rectHeight;
        public static final int DTFRectMaskView_rectLeft;
        public static final int DTFRectMaskView_rectTop;
        public static final int DTFRectMaskView_rectVCenter;
        public static final int DTFRectMaskView_rectWidth;
        public static final int[] DtfCircleHoleView;
        public static final int DtfCircleHoleView_holeHCenter = 0;
        public static final int DtfCircleHoleView_holeHeight = 1;
        public static final int DtfCircleHoleView_holeLeft = 2;
        public static final int DtfCircleHoleView_holeTop = 3;
        public static final int DtfCircleHoleView_holeVCenter = 4;
        public static final int DtfCircleHoleView_holeWidth = 5;
        public static final int DtfCircleHoleView_useXml = 6;
        public static final int[] dtf_face_round_progressBar;
        public static final int dtf_face_round_progressBar_dtf_face_background_color = 0;
        public static final int dtf_face_round_progressBar_dtf_face_color_bg_width = 1;
        public static final int dtf_face_round_progressBar_dtf_face_end_angle = 2;
        public static final int dtf_face_round_progressBar_dtf_face_gradient_color_end = 3;
        public static final int dtf_face_round_progressBar_dtf_face_gradient_color_start = 4;
        public static final int dtf_face_round_progressBar_dtf_face_max = 5;
        public static final int dtf_face_round_progressBar_dtf_face_progress_shader = 6;
        public static final int dtf_face_round_progressBar_dtf_face_round_color = 7;
        public static final int dtf_face_round_progressBar_dtf_face_round_progress_color = 8;
        public static final int dtf_face_round_progressBar_dtf_face_round_width = 9;
        public static final int dtf_face_round_progressBar_dtf_face_start_angle = 10;
        public static final int dtf_face_round_progressBar_dtf_face_style = 11;
        public static final int dtf_face_round_progressBar_dtf_face_text_color = 12;
        public static final int dtf_face_round_progressBar_dtf_face_text_is_displayable = 13;
        public static final int dtf_face_round_progressBar_dtf_face_text_size = 14;
        public static final int dtf_face_round_progressBar_dtf_face_use_xml = 15;

        private styleable() {
        }

        static {
            DTFRectMaskView_rectHCenter = 0;
            DTFRectMaskView_rectHeight = 1;
            DTFRectMaskView_rectLeft = 2;
            DTFRectMaskView_rectTop = 3;
            DTFRectMaskView_rectVCenter = 4;
            DTFRectMaskView_rectWidth = 5;
            DTFRectMaskView = new int[]{2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404};
            DtfCircleHoleView = new int[]{2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969678};
            dtf_face_round_progressBar = new int[]{2130968912, 2130968913, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925, 2130968926, 2130968927};
        }
    }
}
