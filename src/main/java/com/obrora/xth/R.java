package com.obrora.xth;

public final class R {
    public static final class anim {
        public static final int fade_in = 0x7f040000;
        public static final int fade_out = 0x7f040001;
        public static final int push_down_in = 0x7f040002;
        public static final int push_down_out = 0x7f040003;
        public static final int push_left_in = 0x7f040004;
        public static final int push_left_out = 0x7f040005;
        public static final int push_right_in = 0x7f040006;
        public static final int push_right_out = 0x7f040007;
        public static final int push_up_in = 0x7f040008;
        public static final int push_up_out = 0x7f040009;
        public static final int zoom_in = 0x7f04000a;
        public static final int zoom_out = 0x7f04000b;
    }
    public static final class attr {
    }
    public static final class color {
        /**  Result window text colors 
         */
        public static final int contents_text = 0x7f050000;
        public static final int encode_view = 0x7f050001;
        public static final int help_button_view = 0x7f050002;
        public static final int help_view = 0x7f050003;
        public static final int possible_result_points = 0x7f050004;
        public static final int result_image_border = 0x7f050005;
        public static final int result_minor_text = 0x7f050006;
        public static final int result_points = 0x7f050007;
        public static final int result_text = 0x7f050008;
        public static final int result_view = 0x7f050009;
        public static final int sbc_header_text = 0x7f05000a;
        public static final int sbc_header_view = 0x7f05000b;
        public static final int sbc_list_item = 0x7f05000c;
        public static final int sbc_layout_view = 0x7f05000d;
        public static final int sbc_page_number_text = 0x7f05000e;
        public static final int sbc_snippet_text = 0x7f05000f;
        public static final int share_text = 0x7f050010;
        public static final int status_view = 0x7f050011;
        /**  Status view colors 
         */
        public static final int status_text = 0x7f050012;
        public static final int transparent = 0x7f050013;
        public static final int viewfinder_frame = 0x7f050014;
        public static final int viewfinder_laser = 0x7f050015;
        public static final int viewfinder_mask = 0x7f050016;
        public static final int month_clicked_background_color = 0x7f050017;
        public static final int mini_month_today_outline_color = 0x7f050018;
        public static final int top_bottom_container_background = 0x7f050019;
        public static final int main_theme_color = 0x7f05001a;
        public static final int divider_color = 0x7f05001b;
        public static final int sunday_or_saturday_color = 0x7f05001c;
        public static final int month_day_divider_color = 0x7f05001d;
        public static final int month_other_day_color = 0x7f05001e;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f060000;
        public static final int activity_vertical_margin = 0x7f060001;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020000;
        public static final int listview_down = 0x7f020001;
        public static final int load_1 = 0x7f020002;
        public static final int load_2 = 0x7f020003;
        public static final int load_3 = 0x7f020004;
        public static final int load_4 = 0x7f020005;
        public static final int load_5 = 0x7f020006;
        public static final int load_6 = 0x7f020007;
        public static final int load_7 = 0x7f020008;
        public static final int load_8 = 0x7f020009;
        public static final int logo = 0x7f02000a;
        public static final int nofound = 0x7f02000b;
        public static final int page_focused = 0x7f02000c;
        public static final int page_indicator = 0x7f02000d;
        public static final int page_indicator_focused = 0x7f02000e;
        public static final int page_unfocused = 0x7f02000f;
        public static final int primetoner = 0x7f020010;
        public static final int progressbar = 0x7f020011;
        public static final int puyuan = 0x7f020012;
        public static final int sortlistview_sidebar_background = 0x7f020013;
        public static final int wheel_bg = 0x7f020014;
        public static final int wheel_val = 0x7f020015;
        public static final int zzzzzz_xthicon = 0x7f020016;
    }
    public static final class id {
        public static final int ScrollLayoutTest = 0x7f070014;
        public static final int action_settings = 0x7f070030;
        public static final int auto_focus = 0x7f070000;
        public static final int button2 = 0x7f07000e;
        public static final int contents_text_view = 0x7f070011;
        public static final int day = 0x7f07002d;
        public static final int decode = 0x7f070001;
        public static final int decode_failed = 0x7f070002;
        public static final int decode_succeeded = 0x7f070003;
        public static final int encode_view = 0x7f07000f;
        public static final int gridview = 0x7f07001f;
        public static final int hour = 0x7f07002e;
        public static final int icon = 0x7f070016;
        public static final int image_view = 0x7f070010;
        public static final int imglayout = 0x7f07001b;
        public static final int iv_background = 0x7f070019;
        public static final int iv_shadow = 0x7f07001a;
        public static final int launch_product_query = 0x7f070004;
        public static final int listview_footer_content = 0x7f070020;
        public static final int listview_footer_hint_textview = 0x7f070022;
        public static final int listview_footer_progressbar = 0x7f070021;
        public static final int listview_header_arrow = 0x7f070027;
        public static final int listview_header_content = 0x7f070023;
        public static final int listview_header_hint_textview = 0x7f070025;
        public static final int listview_header_progressbar = 0x7f070028;
        public static final int listview_header_text = 0x7f070024;
        public static final int listview_header_time = 0x7f070026;
        public static final int ll_main = 0x7f07000a;
        public static final int min = 0x7f07002f;
        public static final int month = 0x7f07002c;
        public static final int pageControl = 0x7f070015;
        public static final int preview_view = 0x7f07000b;
        public static final int progress = 0x7f070018;
        public static final int progressBar1 = 0x7f070012;
        public static final int quit = 0x7f070005;
        public static final int restart_preview = 0x7f070006;
        public static final int return_scan_result = 0x7f070007;
        public static final int search_book_contents_failed = 0x7f070008;
        public static final int search_book_contents_succeeded = 0x7f070009;
        public static final int status_view = 0x7f07000d;
        public static final int tab_linearlayout = 0x7f07001e;
        public static final int tabhost = 0x7f07001d;
        public static final int text = 0x7f070017;
        public static final int textView1 = 0x7f070013;
        public static final int tip = 0x7f07001c;
        public static final int viewGroup = 0x7f07002a;
        public static final int viewPager = 0x7f070029;
        public static final int viewfinder_view = 0x7f07000c;
        public static final int year = 0x7f07002b;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
        public static final int capture = 0x7f030001;
        public static final int empcapture = 0x7f030002;
        public static final int encode = 0x7f030003;
        public static final int init_window = 0x7f030004;
        public static final int linear = 0x7f030005;
        public static final int nine_grid = 0x7f030006;
        public static final int nine_grid_item = 0x7f030007;
        public static final int progress = 0x7f030008;
        public static final int residemenu = 0x7f030009;
        public static final int tab_content = 0x7f03000a;
        public static final int tab_item = 0x7f03000b;
        public static final int tabhost = 0x7f03000c;
        public static final int view_mylistview_footer = 0x7f03000d;
        public static final int view_mylistview_header = 0x7f03000e;
        public static final int viewpager = 0x7f03000f;
        public static final int wheel_date_picker = 0x7f030010;
    }
    public static final class menu {
        public static final int main = 0x7f0a0000;
    }
    public static final class string {
        public static final int action_settings = 0x7f080003;
        public static final int app_name = 0x7f080000;
        public static final int app_name_hzfc = 0x7f080001;
        public static final int app_name_primetoner = 0x7f080002;
        public static final int button_custom_product_search = 0x7f080014;
        public static final int button_ok = 0x7f08000e;
        public static final int button_share_by_email = 0x7f080011;
        public static final int button_share_by_sms = 0x7f080012;
        public static final int button_share_clipboard = 0x7f080013;
        public static final int button_web_search = 0x7f080010;
        public static final int contents_text = 0x7f08000a;
        public static final int errcode_cancel = 0x7f080017;
        public static final int errcode_deny = 0x7f080018;
        public static final int errcode_success = 0x7f080016;
        public static final int errcode_unknown = 0x7f080019;
        public static final int hello_world = 0x7f080004;
        public static final int menu_share = 0x7f080007;
        public static final int msg_bulk_mode_scanned = 0x7f080005;
        public static final int msg_camera_framework_bug = 0x7f080006;
        public static final int msg_default_mms_subject = 0x7f08000b;
        public static final int msg_encode_contents_failed = 0x7f080009;
        public static final int msg_intent_failed = 0x7f08000d;
        public static final int msg_not_our_results = 0x7f08000f;
        public static final int msg_share_subject_line = 0x7f08000c;
        public static final int msg_unmount_usb = 0x7f080008;
        public static final int result_text = 0x7f080015;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppTheme = 0x7f090001;
        public static final int Button = 0x7f090002;
        public static final int Dialog = 0x7f090003;
    }
    public static final class tab {
        public static final int content = 0x7f0b0000;
    }
}
