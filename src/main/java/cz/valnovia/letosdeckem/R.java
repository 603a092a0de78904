package cz.valnovia.letosdeckem;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int default_background = 0x7f05003a;
        public static final int gray_lighter = 0x7f05006b;
        public static final int ic_launcher_bg = 0x7f05006e;
        public static final int inactiveIconTint = 0x7f05006f;
        public static final int lighterText = 0x7f050070;
        public static final int normalText = 0x7f050279;
        public static final int primary = 0x7f05027d;
        public static final int red_basic = 0x7f050286;
        public static final int statusBar = 0x7f05028d;
        public static final int surface = 0x7f05028e;
        public static final int transparent = 0x7f050297;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int bottom_nav_icons_tint = 0x7f07007c;
        public static final int colorless_disabled_pin = 0x7f070087;
        public static final int contest_end_win = 0x7f07009d;
        public static final int contest_end_winning_stickers = 0x7f07009e;
        public static final int green_disabled_marker = 0x7f0700a6;
        public static final int green_enabled_marker = 0x7f0700a7;
        public static final int ic_alert = 0x7f0700a8;
        public static final int ic_back = 0x7f0700aa;
        public static final int ic_camera = 0x7f0700b1;
        public static final int ic_close = 0x7f0700b4;
        public static final int ic_codes = 0x7f0700b5;
        public static final int ic_delete = 0x7f0700b6;
        public static final int ic_download = 0x7f0700b7;
        public static final int ic_favorite = 0x7f0700b8;
        public static final int ic_help = 0x7f0700b9;
        public static final int ic_launcher_background = 0x7f0700bb;
        public static final int ic_launcher_foreground = 0x7f0700bc;
        public static final int ic_lock_combined = 0x7f0700bd;
        public static final int ic_lock_gray_closed = 0x7f0700be;
        public static final int ic_lock_gray_open = 0x7f0700bf;
        public static final int ic_lock_green_closed = 0x7f0700c0;
        public static final int ic_lock_green_open = 0x7f0700c1;
        public static final int ic_lock_red_closed = 0x7f0700c2;
        public static final int ic_lock_red_open = 0x7f0700c3;
        public static final int ic_logo = 0x7f0700c4;
        public static final int ic_map = 0x7f0700c8;
        public static final int ic_map_marker_colorless_disabled = 0x7f0700c9;
        public static final int ic_map_marker_colorless_enabled = 0x7f0700ca;
        public static final int ic_map_marker_green_disabled = 0x7f0700cb;
        public static final int ic_map_marker_green_enabled = 0x7f0700cc;
        public static final int ic_map_marker_red_disabled = 0x7f0700cd;
        public static final int ic_map_marker_red_enabled = 0x7f0700ce;
        public static final int ic_map_no_bounds = 0x7f0700cf;
        public static final int ic_remove = 0x7f0700da;
        public static final int ic_share = 0x7f0700dc;
        public static final int ic_sticker = 0x7f0700dd;
        public static final int ic_sticker_locked = 0x7f0700de;
        public static final int ic_visibility = 0x7f0700df;
        public static final int ic_visibility_crossed = 0x7f0700e0;
        public static final int profile_picture_placeholder = 0x7f070136;
        public static final int rainbow_line = 0x7f070137;
        public static final int red_disabled_marker = 0x7f070138;
        public static final int red_enabled_marker = 0x7f070139;
        public static final int stickers = 0x7f07013e;
        public static final int teaser = 0x7f07013f;
        public static final int tutorial_1 = 0x7f070143;
        public static final int tutorial_2 = 0x7f070144;
        public static final int tutorial_3 = 0x7f070145;
    }

    public static final class font {
        private font() {
        }

        public static final int cernobil2021_bold = 0x7f080000;
        public static final int sourcesanspro_black = 0x7f080001;
        public static final int sourcesanspro_blackitalic = 0x7f080002;
        public static final int sourcesanspro_bold = 0x7f080003;
        public static final int sourcesanspro_bolditalic = 0x7f080004;
        public static final int sourcesanspro_extralight = 0x7f080005;
        public static final int sourcesanspro_extralightitalic = 0x7f080006;
        public static final int sourcesanspro_italic = 0x7f080007;
        public static final int sourcesanspro_light = 0x7f080008;
        public static final int sourcesanspro_lightitalic = 0x7f080009;
        public static final int sourcesanspro_regular = 0x7f08000a;
        public static final int sourcesanspro_semibold = 0x7f08000b;
        public static final int sourcesanspro_semibolditalic = 0x7f08000c;
        public static final int tvsansscreen_bold = 0x7f08000d;
        public static final int tvsansscreen_medium = 0x7f08000e;
        public static final int tvsansscreen_regular = 0x7f08000f;
    }

    public static final class id {
        private id() {
        }

        public static final int addStickerButton = 0x7f090045;
        public static final int bottom_nav_wrapper = 0x7f09005e;
        public static final int bottom_navigation = 0x7f09005f;
        public static final int container = 0x7f09007e;
        public static final int deleteButton = 0x7f090091;
        public static final int dialog_wrap = 0x7f090099;
        public static final int from_detail_to_code = 0x7f0900c6;
        public static final int from_location_detail_to_code = 0x7f0900c7;
        public static final int main = 0x7f090101;
        public static final int nav_code = 0x7f090140;
        public static final int nav_code_success = 0x7f090141;
        public static final int nav_forgotten_password = 0x7f090143;
        public static final int nav_help = 0x7f090144;
        public static final int nav_host_fragment = 0x7f090145;
        public static final int nav_location_detail = 0x7f090147;
        public static final int nav_login = 0x7f090148;
        public static final int nav_manage_users = 0x7f090149;
        public static final int nav_map = 0x7f09014a;
        public static final int nav_onboarding = 0x7f09014b;
        public static final int nav_photo_editor = 0x7f09014c;
        public static final int nav_registration = 0x7f09014d;
        public static final int nav_stickers = 0x7f09014e;
        public static final int photoEditorView = 0x7f09016c;
        public static final int rainbow_decor = 0x7f090175;
        public static final int saveButton = 0x7f090183;
        public static final int shareButton = 0x7f0901aa;
        public static final int skip_onboarding_to_map_fragment = 0x7f0901b1;
        public static final int to_code = 0x7f0901f9;
        public static final int to_code_success = 0x7f0901fa;
        public static final int to_forgotten_password = 0x7f0901fb;
        public static final int to_location_detail = 0x7f0901fc;
        public static final int to_login = 0x7f0901fd;
        public static final int to_manage_users = 0x7f0901fe;
        public static final int to_map = 0x7f0901ff;
        public static final int to_nav_photo_editor = 0x7f090200;
        public static final int to_photo_editor = 0x7f090201;
        public static final int to_registration = 0x7f090202;
        public static final int topBarWrap = 0x7f090207;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_main = 0x7f0c001c;
        public static final int fragment_photoeditor = 0x7f0c0032;
    }

    public static final class menu {
        private menu() {
        }

        public static final int bottom_navigation = 0x7f0e0000;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 0x7f0f0000;
        public static final int ic_launcher_round = 0x7f0f0001;
    }

    public static final class navigation {
        private navigation() {
        }

        public static final int main = 0x7f100000;
    }

    public static final class string {
        private string() {
        }

        public static final int accessibility_error = 0x7f13001d;
        public static final int accessibility_hide_password = 0x7f13001e;
        public static final int accessibility_not_selected = 0x7f13001f;
        public static final int accessibility_selected = 0x7f130020;
        public static final int accessibility_show_password = 0x7f130021;
        public static final int accessibility_stickers = 0x7f130022;
        public static final int accessibility_winning_pose = 0x7f130023;
        public static final int action_cancel = 0x7f130024;
        public static final int add_sticker_action = 0x7f130025;
        public static final int add_sticker_title = 0x7f130026;
        public static final int app_name = 0x7f130028;
        public static final int codes_acquired_codes = 0x7f130040;
        public static final int codes_acquired_loading_error = 0x7f130041;
        public static final int codes_code = 0x7f130042;
        public static final int codes_code_rejected = 0x7f130043;
        public static final int codes_contest_ended_subtitle = 0x7f130044;
        public static final int codes_contest_ended_title = 0x7f130045;
        public static final int codes_contest_ended_winning_stickers_unlocked = 0x7f130046;
        public static final int codes_insert_code = 0x7f130047;
        public static final int codes_insert_code_title = 0x7f130048;
        public static final int codes_no_acquired_codes = 0x7f130049;
        public static final int codes_no_internet = 0x7f13004a;
        public static final int codes_send_code = 0x7f13004b;
        public static final int codes_success_sticker_earned = 0x7f13004c;
        public static final int codes_success_sucessfull_code = 0x7f13004d;
        public static final int codes_success_take_photo = 0x7f13004e;
        public static final int codes_success_title = 0x7f13004f;
        public static final int codes_title = 0x7f130050;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 0x7f130052;
        public static final int default_web_client_id = 0x7f130069;
        public static final int delete_action = 0x7f13006a;
        public static final int forgotten_password_insert_your_mail = 0x7f13007b;
        public static final int forgotten_password_no_internet = 0x7f13007c;
        public static final int forgotten_password_send = 0x7f13007d;
        public static final int forgotten_password_send_error = 0x7f13007e;
        public static final int forgotten_password_success_check_your_email = 0x7f13007f;
        public static final int forgotten_password_success_instructions_sent = 0x7f130080;
        public static final int forgotten_password_title = 0x7f130081;
        public static final int gcm_defaultSenderId = 0x7f130087;
        public static final int general_back = 0x7f130088;
        public static final int general_close = 0x7f130089;
        public static final int general_error = 0x7f13008a;
        public static final int general_error_common = 0x7f13008b;
        public static final int general_error_encountered = 0x7f13008c;
        public static final int general_error_network_error = 0x7f13008d;
        public static final int general_error_server_error = 0x7f13008e;
        public static final int general_error_server_unreachable = 0x7f13008f;
        public static final int general_login = 0x7f130090;
        public static final int general_next = 0x7f130091;
        public static final int general_ok = 0x7f130092;
        public static final int general_try_again = 0x7f130093;
        public static final int general_unknown_error = 0x7f130094;
        public static final int google_api_key = 0x7f130095;
        public static final int google_app_id = 0x7f130096;
        public static final int google_crash_reporting_api_key = 0x7f130097;
        public static final int google_storage_bucket = 0x7f130098;
        public static final int help_tab_about_application = 0x7f130099;
        public static final int help_tab_about_application_app_name = 0x7f13009a;
        public static final int help_tab_about_application_copy = 0x7f13009b;
        public static final int help_tab_about_application_link = 0x7f13009c;
        public static final int help_tab_about_application_version = 0x7f13009d;
        public static final int help_tab_faq = 0x7f13009e;
        public static final int help_tab_faq_advice_description_part1 = 0x7f13009f;
        public static final int help_tab_faq_advice_description_part2_link = 0x7f1300a0;
        public static final int help_tab_faq_advice_description_part3 = 0x7f1300a1;
        public static final int help_tab_faq_advice_title = 0x7f1300a2;
        public static final int help_tab_faq_cant_find_box_description = 0x7f1300a3;
        public static final int help_tab_faq_cant_find_box_title = 0x7f1300a4;
        public static final int help_tab_faq_cant_find_location_description = 0x7f1300a5;
        public static final int help_tab_faq_cant_find_location_title = 0x7f1300a6;
        public static final int help_tab_faq_contest_requirements_description = 0x7f1300a7;
        public static final int help_tab_faq_contest_requirements_title = 0x7f1300a8;
        public static final int help_tab_faq_how_many_trips_description = 0x7f1300a9;
        public static final int help_tab_faq_how_many_trips_title = 0x7f1300aa;
        public static final int help_tab_faq_how_to_contact_description = 0x7f1300ab;
        public static final int help_tab_faq_how_to_contact_title = 0x7f1300ac;
        public static final int help_tab_faq_how_to_send_photo_description = 0x7f1300ad;
        public static final int help_tab_faq_how_to_send_photo_title = 0x7f1300ae;
        public static final int help_tab_faq_multiple_players_on_device_description = 0x7f1300af;
        public static final int help_tab_faq_multiple_players_on_device_title = 0x7f1300b0;
        public static final int help_tab_faq_parent_contest_description = 0x7f1300b1;
        public static final int help_tab_faq_parent_contest_title = 0x7f1300b2;
        public static final int help_tab_faq_prerequisites_description = 0x7f1300b3;
        public static final int help_tab_faq_prerequisites_title = 0x7f1300b4;
        public static final int help_tab_faq_should_complete_tasks_description = 0x7f1300b5;
        public static final int help_tab_faq_should_complete_tasks_title = 0x7f1300b6;
        public static final int help_tab_faq_sticker_rewards_description = 0x7f1300b7;
        public static final int help_tab_faq_sticker_rewards_title = 0x7f1300b8;
        public static final int help_tab_faq_what_can_you_win_description = 0x7f1300b9;
        public static final int help_tab_faq_what_can_you_win_title = 0x7f1300ba;
        public static final int help_tab_faq_what_to_do_after_find_description = 0x7f1300bb;
        public static final int help_tab_faq_what_to_do_after_find_title = 0x7f1300bc;
        public static final int help_tab_faq_what_to_know_description = 0x7f1300bd;
        public static final int help_tab_faq_what_to_know_title = 0x7f1300be;
        public static final int help_tab_how_to_contest = 0x7f1300bf;
        public static final int help_tab_how_to_contest_green_location_description_part1 = 0x7f1300c0;
        public static final int help_tab_how_to_contest_green_location_description_part2 = 0x7f1300c1;
        public static final int help_tab_how_to_contest_green_location_title = 0x7f1300c2;
        public static final int help_tab_how_to_contest_location = 0x7f1300c3;
        public static final int help_tab_how_to_contest_location_availability_description = 0x7f1300c4;
        public static final int help_tab_how_to_contest_location_availability_title = 0x7f1300c5;
        public static final int help_tab_how_to_contest_red_location_description = 0x7f1300c6;
        public static final int help_tab_how_to_contest_red_location_title = 0x7f1300c7;
        public static final int help_tab_how_to_contest_rules_description_link = 0x7f1300c8;
        public static final int help_tab_how_to_contest_rules_description_part1 = 0x7f1300c9;
        public static final int help_tab_how_to_contest_rules_title = 0x7f1300ca;
        public static final int help_tab_how_to_contest_send_code_title = 0x7f1300cb;
        public static final int help_tab_how_to_contest_send_description = 0x7f1300cc;
        public static final int help_tab_how_to_contest_top = 0x7f1300cd;
        public static final int help_tab_how_to_contest_top2 = 0x7f1300ce;
        public static final int help_tab_how_to_contest_winners_description = 0x7f1300cf;
        public static final int help_tab_how_to_contest_winners_title = 0x7f1300d0;
        public static final int help_title = 0x7f1300d1;
        public static final int location_detail_admission_adult_child = 0x7f1300d9;
        public static final int location_detail_admission_family = 0x7f1300da;
        public static final int location_detail_colorless_box_text_part1 = 0x7f1300db;
        public static final int location_detail_colorless_box_text_part2 = 0x7f1300dc;
        public static final int location_detail_colorless_box_text_part3_list = 0x7f1300dd;
        public static final int location_detail_colorless_box_text_part4 = 0x7f1300de;
        public static final int location_detail_colorless_box_text_part5 = 0x7f1300df;
        public static final int location_detail_colorless_location = 0x7f1300e0;
        public static final int location_detail_green_do_not_remove_box = 0x7f1300e1;
        public static final int location_detail_green_location = 0x7f1300e2;
        public static final int location_detail_green_not_available = 0x7f1300e3;
        public static final int location_detail_insert_code = 0x7f1300e4;
        public static final int location_detail_navigate_action = 0x7f1300e5;
        public static final int location_detail_red_address = 0x7f1300e6;
        public static final int location_detail_red_entry = 0x7f1300e7;
        public static final int location_detail_red_link = 0x7f1300e8;
        public static final int location_detail_red_list_disclaimer = 0x7f1300e9;
        public static final int location_detail_red_location = 0x7f1300ea;
        public static final int location_detail_red_not_available = 0x7f1300eb;
        public static final int location_detail_red_opening_hours = 0x7f1300ec;
        public static final int location_detail_red_phone = 0x7f1300ed;
        public static final int location_detail_report_issue_action = 0x7f1300ee;
        public static final int location_detail_title = 0x7f1300ef;
        public static final int lock_colorless_closed = 0x7f1300f0;
        public static final int lock_colorless_open = 0x7f1300f1;
        public static final int lock_combined_closed = 0x7f1300f2;
        public static final int lock_green_state_closed = 0x7f1300f3;
        public static final int lock_green_state_open = 0x7f1300f4;
        public static final int lock_red_state_closed = 0x7f1300f5;
        public static final int lock_red_state_open = 0x7f1300f6;
        public static final int locks_any_code_needed = 0x7f1300f7;
        public static final int locks_from_longer = 0x7f1300f8;
        public static final int locks_from_shorter = 0x7f1300f9;
        public static final int locks_green_location = 0x7f1300fa;
        public static final int locks_no_more_codes_needed = 0x7f1300fb;
        public static final int locks_red_location = 0x7f1300fc;
        public static final int locks_three_codes_needed = 0x7f1300fd;
        public static final int locks_two_more_codes_needed = 0x7f1300fe;
        public static final int locks_you_need_one_more_code = 0x7f1300ff;
        public static final int login_dont_have_account = 0x7f130100;
        public static final int login_forgotten_password = 0x7f130101;
        public static final int login_login_action = 0x7f130102;
        public static final int login_login_successful = 0x7f130103;
        public static final int login_nickname_hint = 0x7f130104;
        public static final int login_no_internet = 0x7f130105;
        public static final int login_password_hint = 0x7f130106;
        public static final int login_register_action = 0x7f130107;
        public static final int login_title = 0x7f130108;
        public static final int manage_users_active_user = 0x7f130114;
        public static final int manage_users_add_user = 0x7f130115;
        public static final int manage_users_edit = 0x7f130116;
        public static final int manage_users_logout = 0x7f130117;
        public static final int manage_users_logout_success = 0x7f130118;
        public static final int manage_users_switch_to_user = 0x7f130119;
        public static final int manage_users_title = 0x7f13011a;
        public static final int manage_users_unknown_user = 0x7f13011b;
        public static final int map_no_internet = 0x7f13011d;
        public static final int map_permission_disclaimer = 0x7f13011e;
        public static final int map_story_ended = 0x7f13011f;
        public static final int map_title = 0x7f130120;
        public static final int map_to_settings = 0x7f130121;
        public static final int onboarding_page1_part1 = 0x7f130182;
        public static final int onboarding_page1_part2 = 0x7f130183;
        public static final int onboarding_page1_part3 = 0x7f130184;
        public static final int onboarding_page1_part4 = 0x7f130185;
        public static final int onboarding_page1_part5 = 0x7f130186;
        public static final int onboarding_page1_part6 = 0x7f130187;
        public static final int onboarding_page1_part7 = 0x7f130188;
        public static final int onboarding_page1_part8 = 0x7f130189;
        public static final int onboarding_page2_part1 = 0x7f13018a;
        public static final int onboarding_page2_part2 = 0x7f13018b;
        public static final int onboarding_page3_part1 = 0x7f13018c;
        public static final int onboarding_page3_part2 = 0x7f13018d;
        public static final int onboarding_page3_part3 = 0x7f13018e;
        public static final int onboarding_plan_trip = 0x7f13018f;
        public static final int onboarding_synchronization_done = 0x7f130190;
        public static final int onboarding_synchronization_in_progress = 0x7f130191;
        public static final int onboarding_synchronization_locations = 0x7f130192;
        public static final int onboarding_synchronization_stickers = 0x7f130193;
        public static final int onboarding_synchronization_syncing = 0x7f130194;
        public static final int onboarding_title = 0x7f130195;
        public static final int onboarding_to_application = 0x7f130196;
        public static final int photoeditor_dialog_close_leave = 0x7f13019f;
        public static final int photoeditor_dialog_close_stay = 0x7f1301a0;
        public static final int photoeditor_dialog_close_text = 0x7f1301a1;
        public static final int photoeditor_dialog_close_title = 0x7f1301a2;
        public static final int photoeditor_dialog_delete_text = 0x7f1301a3;
        public static final int photoeditor_dialog_delete_title = 0x7f1301a4;
        public static final int photoeditor_dialog_error_text = 0x7f1301a5;
        public static final int photoeditor_dialog_error_title = 0x7f1301a6;
        public static final int photoeditor_title = 0x7f1301a7;
        public static final int preboarding_be_ready = 0x7f1301a8;
        public static final int preboarding_coming_soon = 0x7f1301a9;
        public static final int preboarding_download_latest = 0x7f1301aa;
        public static final int preboarding_logo = 0x7f1301ab;
        public static final int preboarding_unsupported_version = 0x7f1301ac;
        public static final int project_id = 0x7f1301ad;
        public static final int registration_action = 0x7f1301b1;
        public static final int registration_agreement_error = 0x7f1301b2;
        public static final int registration_email_error_empty = 0x7f1301b3;
        public static final int registration_email_error_not_valid = 0x7f1301b4;
        public static final int registration_email_hint = 0x7f1301b5;
        public static final int registration_nickname_error_already_used = 0x7f1301b6;
        public static final int registration_nickname_error_empty = 0x7f1301b7;
        public static final int registration_nickname_error_long = 0x7f1301b8;
        public static final int registration_nickname_error_short = 0x7f1301b9;
        public static final int registration_nickname_hint = 0x7f1301ba;
        public static final int registration_no_internet = 0x7f1301bb;
        public static final int registration_password_error_empty = 0x7f1301bc;
        public static final int registration_password_error_long = 0x7f1301bd;
        public static final int registration_password_error_short = 0x7f1301be;
        public static final int registration_password_hint = 0x7f1301bf;
        public static final int registration_success_disclaimer = 0x7f1301c0;
        public static final int registration_success_success = 0x7f1301c1;
        public static final int registration_switch_agreement_part1 = 0x7f1301c2;
        public static final int registration_switch_agreement_part2 = 0x7f1301c3;
        public static final int registration_switch_newsletter_part1 = 0x7f1301c4;
        public static final int registration_switch_newsletter_part2 = 0x7f1301c5;
        public static final int registration_title = 0x7f1301c6;
        public static final int save_action = 0x7f1301c9;
        public static final int share_action = 0x7f1301d3;
        public static final int stickers_create_photo_action = 0x7f1301d9;
        public static final int stickers_loading_error = 0x7f1301da;
        public static final int stickers_tab_title_photos = 0x7f1301db;
        public static final int stickers_tab_title_stickers = 0x7f1301dc;
        public static final int stickers_title = 0x7f1301dd;
        public static final int title_activity_preboarding = 0x7f1301e1;
        public static final int title_camera = 0x7f1301e2;
        public static final int title_choose_image_provider = 0x7f1301e3;
        public static final int title_gallery = 0x7f1301e4;
        public static final int wall_login_disclaimer = 0x7f1301ef;
        public static final int wall_login_required = 0x7f1301f0;
    }

    public static final class style {
        private style() {
        }

        public static final int DialogTheme = 0x7f140123;
        public static final int Theme_App_SplashScreen = 0x7f14020c;
        public static final int Theme_LetoSDeckem = 0x7f140229;
    }

    public static final class xml {
        private xml() {
        }

        public static final int backup_rules = 0x7f160000;
        public static final int data_extraction_rules = 0x7f160001;
    }
}
