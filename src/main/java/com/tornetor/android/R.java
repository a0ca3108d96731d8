package com.tornetor.android;

public final class R {

    public static final class anim {

        public static final int grow_from_bottom = 0x7f040000;

        public static final int grow_from_bottomleft_to_topright = 0x7f040001;

        public static final int grow_from_bottomright_to_topleft = 0x7f040002;

        public static final int grow_from_top = 0x7f040003;

        public static final int grow_from_topleft_to_bottomright = 0x7f040004;

        public static final int grow_from_topright_to_bottomleft = 0x7f040005;

        public static final int rail = 0x7f040006;

        public static final int shrink_from_bottom = 0x7f040007;

        public static final int shrink_from_bottomleft_to_topright = 0x7f040008;

        public static final int shrink_from_bottomright_to_topleft = 0x7f040009;

        public static final int shrink_from_top = 0x7f04000a;

        public static final int shrink_from_topleft_to_bottomright = 0x7f04000b;

        public static final int shrink_from_topright_to_bottomleft = 0x7f04000c;
    }

    public static final class attr {

        public static final int maxValue = 0x7f010001;

        public static final int minValue = 0x7f010000;

        public static final int prefStartValue = 0x7f010002;
    }

    public static final class color {

        public static final int background_color = 0x7f050000;

        public static final int black_text = 0x7f050008;

        public static final int dialog_link_selector = 0x7f050011;

        public static final int dialog_selector_color = 0x7f050003;

        public static final int disabled_link = 0x7f050004;

        public static final int light_text = 0x7f050006;

        public static final int lighter_text = 0x7f050007;

        public static final int link_selector = 0x7f050012;

        public static final int list_divider_color_dark = 0x7f050009;

        public static final int list_divider_color_light = 0x7f05000a;

        public static final int navigator_selector = 0x7f050013;

        public static final int profile_blue_color = 0x7f05000e;

        public static final int profile_blue_color_gradient_dark = 0x7f050010;

        public static final int profile_blue_color_gradient_light = 0x7f05000f;

        public static final int profile_orange_color = 0x7f05000b;

        public static final int profile_orange_color_gradient_dark = 0x7f05000d;

        public static final int profile_orange_color_gradient_light = 0x7f05000c;

        public static final int read_list_selector = 0x7f050014;

        public static final int selector_color = 0x7f050002;

        public static final int unread_bgcolor = 0x7f050001;

        public static final int unread_list_selector = 0x7f050015;

        public static final int white_text = 0x7f050005;
    }

    public static final class drawable {

        public static final int blue_background_gradient = 0x7f020000;

        public static final int border = 0x7f020001;

        public static final int btn_circle = 0x7f020002;

        public static final int btn_circle_disable = 0x7f020003;

        public static final int btn_circle_disable_focused = 0x7f020004;

        public static final int btn_circle_normal = 0x7f020005;

        public static final int btn_circle_pressed = 0x7f020006;

        public static final int btn_circle_selected = 0x7f020007;

        public static final int btn_default_normal = 0x7f020008;

        public static final int btn_default_normal_disable = 0x7f020009;

        public static final int btn_default_pressed = 0x7f02000a;

        public static final int btn_default_selected = 0x7f02000b;

        public static final int button = 0x7f02000c;

        public static final int dialog_item_separator_gradient = 0x7f02000d;

        public static final int edit_text = 0x7f02000e;

        public static final int ic_btn_round_more = 0x7f02000f;

        public static final int ic_btn_round_more_disabled = 0x7f020010;

        public static final int ic_btn_round_more_normal = 0x7f020011;

        public static final int ic_launcher = 0x7f020012;

        public static final int ic_list_mediatype_blog = 0x7f020013;

        public static final int ic_list_mediatype_broadcast = 0x7f020014;

        public static final int ic_list_mediatype_print = 0x7f020015;

        public static final int ic_list_mediatype_web = 0x7f020016;

        public static final int ic_menu_agenda = 0x7f020017;

        public static final int ic_menu_close_clear_cancel = 0x7f020018;

        public static final int ic_menu_list = 0x7f020019;

        public static final int ic_menu_mark = 0x7f02001a;

        public static final int ic_menu_preferences = 0x7f02001b;

        public static final int ic_menu_refresh = 0x7f02001c;

        public static final int ic_menu_share = 0x7f02001d;

        public static final int ic_menu_view = 0x7f02001e;

        public static final int ic_notification = 0x7f02001f;

        public static final int item_separator_gradient = 0x7f020020;

        public static final int logo = 0x7f020021;

        public static final int logo_toolbar = 0x7f020022;

        public static final int orange_line_gradient = 0x7f020023;

        public static final int progress_bar = 0x7f020024;

        public static final int quickaction_arrow_down = 0x7f020025;

        public static final int quickaction_arrow_up = 0x7f020026;

        public static final int quickaction_background = 0x7f020027;

        public static final int quickaction_bottom_frame = 0x7f020028;

        public static final int quickaction_slider_background = 0x7f020029;

        public static final int quickaction_slider_btn = 0x7f02002a;

        public static final int quickaction_slider_btn_normal = 0x7f02002b;

        public static final int quickaction_slider_btn_on = 0x7f02002c;

        public static final int quickaction_slider_btn_pressed = 0x7f02002d;

        public static final int quickaction_slider_btn_selected = 0x7f02002e;

        public static final int quickaction_slider_grip_left = 0x7f02002f;

        public static final int quickaction_slider_grip_right = 0x7f020030;

        public static final int quickaction_top_frame = 0x7f020031;

        public static final int textfield_default = 0x7f020032;

        public static final int textfield_disabled = 0x7f020033;

        public static final int textfield_disabled_selected = 0x7f020034;

        public static final int textfield_pressed = 0x7f020035;

        public static final int textfield_selected = 0x7f020036;

        public static final int timepicker_down_btn = 0x7f020037;

        public static final int timepicker_down_disabled = 0x7f020038;

        public static final int timepicker_down_disabled_focused = 0x7f020039;

        public static final int timepicker_down_normal = 0x7f02003a;

        public static final int timepicker_down_pressed = 0x7f02003b;

        public static final int timepicker_down_selected = 0x7f02003c;

        public static final int timepicker_input = 0x7f02003d;

        public static final int timepicker_input_disabled = 0x7f02003e;

        public static final int timepicker_input_normal = 0x7f02003f;

        public static final int timepicker_input_pressed = 0x7f020040;

        public static final int timepicker_input_selected = 0x7f020041;

        public static final int timepicker_up_btn = 0x7f020042;

        public static final int timepicker_up_disabled = 0x7f020043;

        public static final int timepicker_up_disabled_focused = 0x7f020044;

        public static final int timepicker_up_normal = 0x7f020045;

        public static final int timepicker_up_pressed = 0x7f020046;

        public static final int timepicker_up_selected = 0x7f020047;
    }

    public static final class id {

        public static final int activateButton = 0x7f08000a;

        public static final int arrow_down = 0x7f08002f;

        public static final int arrow_up = 0x7f08002b;

        public static final int body_headline = 0x7f080034;

        public static final int body_share_list = 0x7f080035;

        public static final int call_support = 0x7f08001e;

        public static final int custom_status_bar = 0x7f080013;

        public static final int deactivateButton = 0x7f08000b;

        public static final int decrement = 0x7f080022;

        public static final int document_header = 0x7f080030;

        public static final int email_support = 0x7f08001f;

        public static final int footer = 0x7f08002e;

        public static final int forgotten_login_info_text = 0x7f08001d;

        public static final int from = 0x7f080006;

        public static final int header2 = 0x7f08002a;

        public static final int headline = 0x7f080032;

        public static final int icon = 0x7f080000;

        public static final int increment = 0x7f080020;

        public static final int info_text = 0x7f080003;

        public static final int intro_headline = 0x7f080036;

        public static final int intro_share_list = 0x7f080037;

        public static final int layout_root = 0x7f080002;

        public static final int lbl_password = 0x7f080019;

        public static final int lbl_username = 0x7f080017;

        public static final int line_separator = 0x7f080016;

        public static final int line_separator1 = 0x7f080024;

        public static final int line_separator2 = 0x7f080025;

        public static final int login_button = 0x7f08001b;

        public static final int login_info_text = 0x7f08001c;

        public static final int logo = 0x7f08000d;

        public static final int navigator_box = 0x7f08000c;

        public static final int navigator_text = 0x7f080004;

        public static final int profil_layout = 0x7f080026;

        public static final int profileButtons = 0x7f080009;

        public static final int profileOkButton = 0x7f080028;

        public static final int profileScrollView = 0x7f080027;

        public static final int profileSyncNowButton = 0x7f080029;

        public static final int profile_list = 0x7f080014;

        public static final int progress_bar = 0x7f08000f;

        public static final int progress_box = 0x7f08000e;

        public static final int progress_spinner = 0x7f080010;

        public static final int progress_text = 0x7f080011;

        public static final int scroll = 0x7f08002c;

        public static final int select_hours = 0x7f080005;

        public static final int silent = 0x7f080008;

        public static final int spacer = 0x7f080023;

        public static final int subline = 0x7f080033;

        public static final int text = 0x7f080015;

        public static final int timepicker_input = 0x7f080021;

        public static final int title = 0x7f080001;

        public static final int to = 0x7f080007;

        public static final int top_bar_line = 0x7f080012;

        public static final int tracks = 0x7f08002d;

        public static final int txt_password = 0x7f08001a;

        public static final int txt_username = 0x7f080018;

        public static final int version = 0x7f080031;
    }

    public static final class layout {

        public static final int action_item = 0x7f030000;

        public static final int automatic_update = 0x7f030001;

        public static final int custom_status_bar = 0x7f030002;

        public static final int document = 0x7f030003;

        public static final int drilldown = 0x7f030004;

        public static final int drilldown_item = 0x7f030005;

        public static final int list_documents = 0x7f030006;

        public static final int login = 0x7f030007;

        public static final int longpress_document_item = 0x7f030008;

        public static final int longpress_list_documents_dialog = 0x7f030009;

        public static final int number_picker = 0x7f03000a;

        public static final int profile_item_headline = 0x7f03000b;

        public static final int profiles = 0x7f03000c;

        public static final int quickaction = 0x7f03000d;

        public static final int settings = 0x7f03000e;

        public static final int settings_footer = 0x7f03000f;

        public static final int settings_item = 0x7f030010;

        public static final int share_document = 0x7f030011;

        public static final int share_document_item = 0x7f030012;

        public static final int startup = 0x7f030013;
    }

    public static final class string {

        public static final int ago = 0x7f060078;

        public static final int all_hits = 0x7f060081;

        public static final int all_profiles = 0x7f060014;

        public static final int and = 0x7f060036;

        public static final int app_name = 0x7f060000;

        public static final int april = 0x7f0600ae;

        public static final int august = 0x7f0600b2;

        public static final int automatic_update = 0x7f060020;

        public static final int autoupdate_dialog_info = 0x7f060018;

        public static final int blog = 0x7f06008d;

        public static final int broadcast = 0x7f06008e;

        public static final int byline = 0x7f06007c;

        public static final int cancel = 0x7f060001;

        public static final int choose = 0x7f060011;

        public static final int choose_time = 0x7f060019;

        public static final int confirm_delete_data = 0x7f06009e;

        public static final int confirm_high_quality = 0x7f060055;

        public static final int contact_email = 0x7f060010;

        public static final int contact_phone = 0x7f06000f;

        public static final int dateformat_long = 0x7f060070;

        public static final int dateformat_long_print = 0x7f06006f;

        public static final int dateformat_short = 0x7f06006e;

        public static final int dateformat_short_print = 0x7f06006d;

        public static final int december = 0x7f0600b6;

        public static final int deleting_data = 0x7f06009f;

        public static final int deleting_profile_data = 0x7f0600a0;

        public static final int displayExternal = 0x7f06001a;

        public static final int drilldown_title = 0x7f060013;

        public static final int enterLogin = 0x7f0600a1;

        public static final int error_appserver = 0x7f06005d;

        public static final int error_db = 0x7f06005e;

        public static final int error_document_not_found = 0x7f060069;

        public static final int error_external_media_unavailable = 0x7f060068;

        public static final int error_missing_userpass = 0x7f06005c;

        public static final int error_network_unavailable = 0x7f060067;

        public static final int error_no_profiles = 0x7f060063;

        public static final int error_not_found_on_server = 0x7f060065;

        public static final int error_registering_for_push = 0x7f06006a;

        public static final int error_renaming_temp_file = 0x7f06006b;

        public static final int error_requested_profile_groups = 0x7f060061;

        public static final int error_requested_profiles = 0x7f060060;

        public static final int error_requested_sources = 0x7f06005f;

        public static final int error_service_unavailable = 0x7f060066;

        public static final int error_timeout = 0x7f06005a;

        public static final int error_unknown = 0x7f060059;

        public static final int error_writing_logo = 0x7f060064;

        public static final int error_wrong_userpass = 0x7f060062;

        public static final int error_xml_parse = 0x7f06005b;

        public static final int every_day = 0x7f06000b;

        public static final int exit = 0x7f060083;

        public static final int february = 0x7f0600ac;

        public static final int fetching = 0x7f06002f;

        public static final int fetching_facsimile = 0x7f06004d;

        public static final int fetching_high_quality_preview_facsimile = 0x7f06004e;

        public static final int fetching_one_source_logo = 0x7f060040;

        public static final int fetching_profiles = 0x7f06003e;

        public static final int fetching_source_logos_plural = 0x7f060041;

        public static final int fetching_sources = 0x7f06003f;

        public static final int forgotten_info = 0x7f06000e;

        public static final int friday = 0x7f0600a8;

        public static final int hide_hit_marking = 0x7f060088;

        public static final int high_quality = 0x7f060052;

        public static final int hour_short = 0x7f060072;

        public static final int image_text = 0x7f060079;

        public static final int interrupting_thread = 0x7f06002d;

        public static final int is_are_plural = 0x7f06003d;

        public static final int is_are_singular = 0x7f06003c;

        public static final int january = 0x7f0600ab;

        public static final int july = 0x7f0600b1;

        public static final int june = 0x7f0600b0;

        public static final int loading = 0x7f060016;

        public static final int loading_profiles = 0x7f0600a2;

        public static final int login = 0x7f060049;

        public static final int login_info = 0x7f06000d;

        public static final int logout = 0x7f060099;

        public static final int low_quality = 0x7f060051;

        public static final int mail_to_support = 0x7f06006c;

        public static final int march = 0x7f0600ad;

        public static final int mark_all_as_read = 0x7f060082;

        public static final int mark_as_read = 0x7f06008f;

        public static final int mark_as_unread = 0x7f060090;

        public static final int mark_hits = 0x7f060087;

        public static final int may = 0x7f0600af;

        public static final int mediatype_blog = 0x7f06007d;

        public static final int mediatype_broadcast = 0x7f06007e;

        public static final int mediatype_print = 0x7f06007f;

        public static final int mediatype_web = 0x7f060080;

        public static final int minute_short = 0x7f060073;

        public static final int monday = 0x7f0600a4;

        public static final int never = 0x7f060050;

        public static final int new_plural = 0x7f060033;

        public static final int new_singular = 0x7f060030;

        public static final int news_plural = 0x7f060038;

        public static final int news_singular = 0x7f060037;

        public static final int no = 0x7f060003;

        public static final int no_documents_in_profile = 0x7f060057;

        public static final int no_documents_in_profile_group = 0x7f060058;

        public static final int no_news = 0x7f060048;

        public static final int no_profiles_selected = 0x7f060046;

        public static final int no_thanks = 0x7f060004;

        public static final int november = 0x7f0600b5;

        public static final int october = 0x7f0600b4;

        public static final int ok = 0x7f060005;

        public static final int out_of = 0x7f0600a3;

        public static final int page = 0x7f060074;

        public static final int password = 0x7f060098;

        public static final int pdf = 0x7f06008c;

        public static final int preparing_news_list = 0x7f060043;

        public static final int preview = 0x7f06008a;

        public static final int profile_selector_info = 0x7f060017;

        public static final int profiles = 0x7f06009c;

        public static final int push_activate = 0x7f060025;

        public static final int push_activated = 0x7f060023;

        public static final int push_activated_between = 0x7f060024;

        public static final int push_awaiting_confirmation = 0x7f060022;

        public static final int push_deactivate = 0x7f060026;

        public static final int push_deactivated = 0x7f060021;

        public static final int push_error_account_missing = 0x7f060027;

        public static final int push_error_service_not_available = 0x7f060028;

        public static final int push_error_too_many_registrations = 0x7f060029;

        public static final int push_unit_offline = 0x7f06002a;

        public static final int saturday = 0x7f0600a9;

        public static final int saving_settings = 0x7f06009d;

        public static final int searching_new_news = 0x7f06001e;

        public static final int searching_new_news_new_profiles = 0x7f06001f;

        public static final int searching_news = 0x7f06001d;

        public static final int searching_profiles = 0x7f060044;

        public static final int selectProfiles = 0x7f06009b;

        public static final int selected_plural = 0x7f060054;

        public static final int selected_singular = 0x7f060053;

        public static final int sending_push_request = 0x7f06002c;

        public static final int september = 0x7f0600b3;

        public static final int settings = 0x7f060084;

        public static final int share_article = 0x7f060089;

        public static final int share_body = 0x7f06001b;

        public static final int share_intro = 0x7f06001c;

        public static final int share_title = 0x7f060056;

        public static final int silent = 0x7f06002e;

        public static final int similar_plural = 0x7f06007b;

        public static final int similar_singular = 0x7f06007a;

        public static final int starting_service = 0x7f06004a;

        public static final int stop_sync = 0x7f060086;

        public static final int stopping_service = 0x7f06004c;

        public static final int storing_data_in_db = 0x7f060042;

        public static final int sunday = 0x7f0600aa;

        public static final int sync_never = 0x7f060092;

        public static final int sync_now = 0x7f060085;

        public static final int sync_poll_hour_plural = 0x7f060096;

        public static final int sync_poll_hour_singluar = 0x7f060095;

        public static final int sync_poll_minute_plural = 0x7f060094;

        public static final int sync_poll_minute_singular = 0x7f060093;

        public static final int synchronize_facsimile = 0x7f06004f;

        public static final int synchronizing = 0x7f060008;

        public static final int thread_interrupted = 0x7f06002b;

        public static final int thursday = 0x7f0600a7;

        public static final int timeformat = 0x7f060071;

        public static final int to = 0x7f060006;

        public static final int today = 0x7f060075;

        public static final int tuesday = 0x7f0600a5;

        public static final int unavailable = 0x7f060012;

        public static final int ungroupedProfiles = 0x7f06009a;

        public static final int unread_plural = 0x7f06003a;

        public static final int unread_singular = 0x7f060039;

        public static final int update = 0x7f060007;

        public static final int update_profile_list = 0x7f060015;

        public static final int updatedSimilar_plural = 0x7f060035;

        public static final int updatedSimilar_singular = 0x7f060034;

        public static final int updated_shortened = 0x7f060032;

        public static final int updated_singular = 0x7f060031;

        public static final int updating_profiles_wait = 0x7f060045;

        public static final int updating_service = 0x7f06004b;

        public static final int username = 0x7f060097;

        public static final int verifying_wait = 0x7f060047;

        public static final int version = 0x7f06000c;

        public static final int view = 0x7f06000a;

        public static final int view_document = 0x7f060091;

        public static final int warning = 0x7f060009;

        public static final int webpage = 0x7f06008b;

        public static final int wednesday = 0x7f0600a6;

        public static final int where_as = 0x7f06003b;

        public static final int yes = 0x7f060002;

        public static final int yesterday = 0x7f060076;

        public static final int yesterday_shortened = 0x7f060077;
    }

    public static final class style {

        public static final int Animations = 0x7f07000c;

        public static final int Animations_PopDownMenu = 0x7f07000d;

        public static final int Animations_PopDownMenu_Center = 0x7f070010;

        public static final int Animations_PopDownMenu_Left = 0x7f07000e;

        public static final int Animations_PopDownMenu_Right = 0x7f07000f;

        public static final int Animations_PopUpMenu = 0x7f070011;

        public static final int Animations_PopUpMenu_Center = 0x7f070014;

        public static final int Animations_PopUpMenu_Left = 0x7f070012;

        public static final int Animations_PopUpMenu_Right = 0x7f070013;

        public static final int Theme_NoTitleShadowFree = 0x7f07000b;

        public static final int headline = 0x7f070001;

        public static final int light = 0x7f070005;

        public static final int list_headline = 0x7f070000;

        public static final int normal = 0x7f070004;

        public static final int normal_strong = 0x7f070003;

        public static final int normal_white = 0x7f070009;

        public static final int settings = 0x7f070006;

        public static final int settings_light = 0x7f070008;

        public static final int settings_strong = 0x7f070007;

        public static final int small_white = 0x7f07000a;

        public static final int subheadline = 0x7f070002;
    }

    public static final class styleable {

        public static final int[] NumberPicker = {0x7f010000, 0x7f010001, 0x7f010002};

        public static final int NumberPicker_maxValue = 1;

        public static final int NumberPicker_minValue = 0;

        public static final int NumberPicker_prefStartValue = 2;
    }
}
