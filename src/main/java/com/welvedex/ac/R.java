package com.welvedex.ac;

public final class R {
    public static final class anim {
        public static final int back_scale = 0x7f040000;
        public static final int count_down = 0x7f040001;
        public static final int flashing = 0x7f040002;
        public static final int in_from_left = 0x7f040003;
        public static final int in_from_left_obj = 0x7f040004;
        public static final int in_from_right = 0x7f040005;
        public static final int in_from_right_obj = 0x7f040006;
        public static final int out_to_left = 0x7f040007;
        public static final int out_to_left_obj = 0x7f040008;
        public static final int out_to_right = 0x7f040009;
        public static final int out_to_right_obj = 0x7f04000a;
    }

    public static final class array {
        public static final int emoji_code=0x7f0a0001;
        public static final int emoji_res=0x7f0a0000;
    }

    public static final class attr {

        public static final int RCActiveColor = 0x7f010004;

        public static final int RCInactiveColor = 0x7f010005;

        public static final int RCRadius = 0x7f010006;

        public static final int RCSpacing = 0x7f010007;

        public static final int RCCentered = 0x7f010008;

        public static final int RCFadeOut = 0x7f010009;

        public static final int RCInactiveType = 0x7f01000a;

        public static final int RCActiveType = 0x7f01000b;

        public static final int RCSnap = 0x7f01000c;

        public static final int RCSideBuffer = 0x7f010003;

        public static final int circularImageViewStyle=0x7f010016;

        public static final int background=0x7f010017;

        public static final int topline=0x7f010018;

        public static final int bottomline=0x7f010019;

        public static final int hint = 0x7f01000d;

        public static final int border = 0x7f01000e;

        public static final int border_color = 0x7f01000f;

        public static final int border_width = 0x7f010010;

        public static final int selector = 0x7f010011;

        public static final int selector_color = 0x7f010012;

        public static final int selector_stroke_color = 0x7f010013;

        public static final int selector_stroke_width = 0x7f010014;

        public static final int shadow = 0x7f010015;

        public static final int shape = 0x7f010000;

        public static final int defDrawable = 0x7f010001;

        public static final int style=0x7f010002;

        public static final int ri_corner_radius=0x7f01001a;

        public static final int ri_border_width=0x7f01001b;

        public static final int ri_border_color=0x7f01001c;

        public static final int ri_round_background = 0x7f01001d;

        public static final int ri_is_oval = 0x7f01001e;
    }

    public static final class bool {

        public static final int rc_is_show_warning_notification = 0x7f080000;
    }

    public static final class color {
        public static final int rc_text_color_primary=0x7f060000;
        public static final int rc_text_color_secondary=0x7f060001;
        public static final int rc_text_color_tertiary=0x7f060002;
        public static final int rc_text_color_primary_inverse=0x7f060003;
        public static final int rc_text_color_secondary_inverse=0x7f060004;
        public static final int rc_normal_bg=0x7f060005;
        public static final int rc_message_user_name=0x7f060006;
        public static final int rc_notification_bg=0x7f060007;
        public static final int rc_conversation_top_bg=0x7f060008;
        public static final int rc_plugins_bg=0x7f060009;
        public static final int rc_input_bg=0x7f06000a;
        public static final int rc_notice_warning=0x7f06000c;
        public static final int rc_notice_normal=0x7f06000d;
        public static final int rc_notice_text=0x7f06000e;
        public static final int rc_voice_color=0x7f060010;
        public static final int rc_text_voice=0x7f06000b;
        public static final int rc_draft_color=0x7f06000f;

        public static final int conversation_list_item_background=0x7f060016;

        public static final int text_636363=0x7f060015;

        public static final int text_9ece3c=0x7f060017;

        public static final int user_center_item_background=0x7f060018;

        public static final int user_center_item_background_pressed=0x7f060019;

        public static final int Pref_Item_Text=0x7f06001a;

        public static final int Pref_Item_Bg=0x7f06001b;

        public static final int Pref_Item_Press=0x7f06001c;

        public static final int Pref_Item_Line=0x7f06001d;

        public static final int login_hint_grey = 0x7f060011;

        public static final int text_7f7f7f = 0x7f060013;

        public static final int login_edittext_color = 0x7f060012;

        public static final int text_959595=0x7f060014;

        public static final int btn_checked_textview=0x7f06001e;

        public static final int btn_main_text=0x7f06001f;

        public static final int btn_register_finish=0x7f060020;

        public static final int ctv_stopwatch_speed=0x7f060021;
    }

    public static final class dimen {
        public static final int Pref_Item_Height=0x7f09000b;
        public static final int Pref_Space_Height=0x7f09000c;
        public static final int Pref_Space_Top_Height=0x7f09000d;

        public static final int rc_conversation_item_name_size=0x7f090000;

        public static final int rc_conversation_item_data_size=0x7f090001;

        public static final int rc_message_send_status_image_size=0x7f090002;

        public static final int cameraStrokeSize=0x7f090004;

        public static final int cameraTextSize=0x7f090003;

        public static final int cameraLineOffset=0x7f090005;

        public static final int qrrectspace=0x7f090006;

        public static final int rectspace=0x7f090007;

        public static final int cameraTextSizeOffset=0x7f090008;

        public static final int login_eidt_margin_right=0x7f09000a;

        public static final int template_grid_paddingTop=0x7f090009;

        public static final int activity_horizontal_margin=0x7f090012;

        public static final int activity_vertical_margin=0x7f090013;

        public static final int weibosdk_dialog_left_margin = 0x7f09000e;

        public static final int weibosdk_dialog_top_margin = 0x7f09000f;

        public static final int weibosdk_dialog_right_margin = 0x7f090010;

        public static final int weibosdk_dialog_bottom_margin = 0x7f090011;
    }

    public static final class drawable {
        public static final int around_bg_mask = 0x7f020000;
        public static final int arrow_right = 0x7f020001;
        public static final int back = 0x7f020002;
        public static final int background = 0x7f020003;
        public static final int background_progressbar = 0x7f020004;
        public static final int background_score_submit = 0x7f020005;
        public static final int background_toast = 0x7f020006;
        public static final int bike1 = 0x7f020007;
        public static final int bike2 = 0x7f020008;
        public static final int bike3 = 0x7f020009;
        public static final int bike3_ = 0x7f02000A;
        public static final int bike4 = 0x7f02000B;
        public static final int bike4_ = 0x7f02000C;
        public static final int bind_qq = 0x7f02000D;
        public static final int bind_qq_ = 0x7f02000E;
        public static final int bind_weibo = 0x7f02000F;
        public static final int bind_weibo_ = 0x7f020010;
        public static final int btn_add_group = 0x7f020011;
        public static final int btn_agree = 0x7f020012;
        public static final int btn_around = 0x7f020013;
        public static final int btn_around_checkbox = 0x7f020014;
        public static final int btn_bind_qq = 0x7f020015;
        public static final int btn_bind_weibo = 0x7f020016;
        public static final int btn_chat = 0x7f020017;
        public static final int btn_checkbox = 0x7f020018;
        public static final int btn_conversation_item_background = 0x7f020019;
        public static final int btn_enter = 0x7f02001A;
        public static final int btn_finish = 0x7f02001B;
        public static final int btn_finish_landscape = 0x7f02001C;
        public static final int btn_friend_map = 0x7f02001D;
        public static final int btn_friends = 0x7f02001E;
        public static final int btn_group_add = 0x7f02001F;
        public static final int btn_group_dismiss = 0x7f020020;
        public static final int btn_group_info = 0x7f020021;
        public static final int btn_group_quit = 0x7f020022;
        public static final int btn_item_background = 0x7f020023;
        public static final int btn_lock = 0x7f020024;
        public static final int btn_login = 0x7f020025;
        public static final int btn_main_background = 0x7f020026;
        public static final int btn_map = 0x7f020027;
        public static final int btn_menu = 0x7f020028;
        public static final int btn_message = 0x7f020029;
        public static final int btn_next = 0x7f02002A;
        public static final int btn_nickname_login = 0x7f02002B;
        public static final int btn_pause = 0x7f02002C;
        public static final int btn_pause_landscape = 0x7f02002D;
        public static final int btn_qq_login = 0x7f02002E;
        public static final int btn_register = 0x7f02002F;
        public static final int btn_reject = 0x7f020030;
        public static final int btn_resume = 0x7f020031;
        public static final int btn_setting = 0x7f020032;
        public static final int btn_share_weibo = 0x7f020033;
        public static final int btn_share_weixin = 0x7f020034;
        public static final int btn_start = 0x7f020035;
        public static final int btn_start_landscape = 0x7f020036;
        public static final int btn_unlock = 0x7f020037;
        public static final int btn_user_center = 0x7f020038;
        public static final int btn_user_center_item_background = 0x7f020039;
        public static final int btn_view = 0x7f02003A;
        public static final int btn_weibo_login = 0x7f02003B;
        public static final int chat = 0x7f02003C;
        public static final int chat_ = 0x7f02003D;
        public static final int check_box = 0x7f02003E;
        public static final int check_box_ = 0x7f02003F;
        public static final int close = 0x7f020040;
        public static final int ctv_female = 0x7f020041;
        public static final int ctv_male = 0x7f020042;
        public static final int default_avatar = 0x7f020043;
        public static final int default_group = 0x7f020044;
        public static final int enter = 0x7f020045;
        public static final int enter_ = 0x7f020046;
        public static final int female = 0x7f020047;
        public static final int female_ = 0x7f020048;
        public static final int female_user_center = 0x7f020049;
        public static final int finish = 0x7f02004A;
        public static final int finish_ = 0x7f02004B;
        public static final int finish_landscape = 0x7f02004C;
        public static final int finish_landscape_ = 0x7f02004D;
        public static final int finish_landscape_disable = 0x7f02004E;
        public static final int friends = 0x7f02004F;
        public static final int friends_ = 0x7f020050;
        public static final int friends_flashing = 0x7f020051;
        public static final int gps0 = 0x7f020052;
        public static final int gps1 = 0x7f020053;
        public static final int gps2 = 0x7f020054;
        public static final int gps3 = 0x7f020055;
        public static final int group_msg_icon = 0x7f020056;
        public static final int group_owner = 0x7f020057;
        public static final int guid_close = 0x7f020058;
        public static final int guide_1 = 0x7f020059;
        public static final int guide_2 = 0x7f02005A;
        public static final int guide_3 = 0x7f02005B;
        public static final int ic_launcher = 0x7f02005C;
        public static final int ico_prompt_pop_lose = 0x7f02005D;
        public static final int ico_prompt_pop_mark = 0x7f02005E;
        public static final int ico_prompt_pop_success = 0x7f02005F;
        public static final int ico_refurbish_up = 0x7f020060;
        public static final int icon_mileage = 0x7f020061;
        public static final int icon_speed = 0x7f020062;
        public static final int icon_time = 0x7f020063;
        public static final int input_bg = 0x7f020064;
        public static final int list_del = 0x7f020065;
        public static final int loading = 0x7f020066;
        public static final int loc_maker = 0x7f020067;
        public static final int local = 0x7f020068;
        public static final int location_req = 0x7f020069;
        public static final int lock = 0x7f02006A;
        public static final int lock_ = 0x7f02006B;
        public static final int login = 0x7f02006C;
        public static final int login_ = 0x7f02006D;
        public static final int login_nickname = 0x7f02006E;
        public static final int login_nickname_ = 0x7f02006F;
        public static final int login_qq = 0x7f020070;
        public static final int login_qq_ = 0x7f020071;
        public static final int login_weibo = 0x7f020072;
        public static final int login_weibo_ = 0x7f020073;
        public static final int logo = 0x7f020074;
        public static final int logo_icon = 0x7f020075;
        public static final int logout = 0x7f020076;
        public static final int male = 0x7f020077;
        public static final int male_ = 0x7f020078;
        public static final int male_user_center = 0x7f020079;
        public static final int map = 0x7f02007A;
        public static final int map_ = 0x7f02007B;
        public static final int map_flash = 0x7f02007C;
        public static final int member_count = 0x7f02007D;
        public static final int menu = 0x7f02007E;
        public static final int menu_ = 0x7f02007F;
        public static final int menu_message = 0x7f020080;
        public static final int message = 0x7f020081;
        public static final int message_ = 0x7f020082;
        public static final int message_count = 0x7f020083;
        public static final int message_count_background = 0x7f020084;
        public static final int more = 0x7f020085;
        public static final int my_location = 0x7f020086;
        public static final int next = 0x7f020087;
        public static final int next_ = 0x7f020088;
        public static final int off = 0x7f020089;
        public static final int on = 0x7f02008A;
        public static final int pause = 0x7f02008B;
        public static final int pause_ = 0x7f02008C;
        public static final int pause_landscape = 0x7f02008D;
        public static final int pause_landscape_ = 0x7f02008E;
        public static final int pause_landscape_disable = 0x7f02008F;
        public static final int progressbar = 0x7f020090;
        public static final int rc_add_people = 0x7f020091;
        public static final int rc_an_voice_receive=0x7f020092;
        public static final int rc_an_voice_sent=0x7f020093;
        public static final int rc_bar_back=0x7f020094;
        public static final int rc_bar_logo=0x7f020095;
        public static final int rc_bar_more=0x7f020096;
        public static final int rc_bg_albums_spinner=0x7f020097;
        public static final int rc_bg_editinput=0x7f020098;
        public static final int rc_bg_item=0x7f020099;
        public static final int rc_bg_menu=0x7f02009a;
        public static final int rc_bg_text_hover=0x7f02009b;
        public static final int rc_bg_text_normal=0x7f02009c;
        public static final int rc_bg_voice_popup=0x7f02009d;
        public static final int rc_btn_answer_selector=0x7f02009e;
        public static final int rc_btn_finish_selector=0x7f02009f;
        public static final int rc_btn_hands_free_selector=0x7f0200a0;
        public static final int rc_btn_input=0x7f0200a1;
        public static final int rc_btn_over_selector=0x7f0200a2;
        public static final int rc_btn_pub_service_enter_hover=0x7f0200a3;
        public static final int rc_btn_pub_service_enter_normal=0x7f0200a4;
        public static final int rc_btn_pub_service_follow_hover=0x7f0200a5;
        public static final int rc_btn_pub_service_follow_normal=0x7f0200a6;
        public static final int rc_btn_public_service_enter_selector=0x7f0200a7;
        public static final int rc_btn_public_service_unfollow_selector=0x7f0200a8;
        public static final int rc_btn_refuse_selector=0x7f0200a9;
        public static final int rc_btn_send=0x7f0200aa;
        public static final int rc_btn_send_hover=0x7f0200ab;
        public static final int rc_btn_send_normal=0x7f0200ac;
        public static final int rc_btn_sound_off_selector=0x7f0200ad;
        public static final int rc_btn_voice=0x7f0200ae;
        public static final int rc_btn_voice_hover=0x7f0200af;
        public static final int rc_btn_voice_normal=0x7f0200b0;
        public static final int rc_call_answer=0x7f0200b1;
        public static final int rc_call_answer_down=0x7f0200b2;
        public static final int rc_call_over=0x7f0200b3;
        public static final int rc_call_over_down=0x7f0200b4;
        public static final int rc_call_refuse=0x7f0200b5;
        public static final int rc_call_refuse_down=0x7f0200b6;
        public static final int rc_checkbox_normal=0x7f0200b7;
        public static final int rc_checkbox_pressed=0x7f0200b8;
        public static final int rc_conversation_list_msg_send_failure=0x7f0200b9;
        public static final int rc_conversation_list_msg_sending=0x7f0200ba;
        public static final int rc_default_discussion_portrait=0x7f0200bb;
        public static final int rc_default_group_portrait=0x7f0200bc;
        public static final int rc_default_portrait=0x7f0200bd;
        public static final int rc_ed_pub_service_search_hover=0x7f0200be;
        public static final int rc_ed_pub_service_search_normal=0x7f0200bf;
        public static final int rc_ed_public_service_search_selector=0x7f0200c0;
        public static final int rc_group_default_portrait=0x7f0200c1;
        public static final int rc_hands_free=0x7f0200c2;
        public static final int rc_hands_free_disable=0x7f0200c3;
        public static final int rc_hands_free_down=0x7f0200c4;
        public static final int rc_ic_albums_checked=0x7f0200c5;
        public static final int rc_ic_albums_normal=0x7f0200c6;
        public static final int rc_ic_bubble_left=0x7f0200c7;
        public static final int rc_ic_bubble_no_left=0x7f0200c8;
        public static final int rc_ic_bubble_no_right=0x7f0200c9;
        public static final int rc_ic_bubble_right=0x7f0200ca;
        public static final int rc_ic_bubble_white=0x7f0200cb;
        public static final int rc_ic_camera=0x7f0200cc;
        public static final int rc_ic_def_coversation_portrait=0x7f0200cd;
        public static final int rc_ic_def_msg_portrait=0x7f0200ce;
        public static final int rc_ic_def_rich_content=0x7f0200cf;
        public static final int rc_ic_delete=0x7f0200d0;
        public static final int rc_ic_emoji_block=0x7f0200d1;
        public static final int rc_ic_extend=0x7f0200d2;
        public static final int rc_ic_extend_normal=0x7f0200d3;
        public static final int rc_ic_extend_selected=0x7f0200d4;
        public static final int rc_ic_keyboard=0x7f0200d5;
        public static final int rc_ic_keyboard_normal=0x7f0200d6;
        public static final int rc_ic_keyboard_selected=0x7f0200d7;
        public static final int rc_ic_location=0x7f0200d8;
        public static final int rc_ic_location_item_default=0x7f0200d9;
        public static final int rc_ic_menu_keyboard=0x7f0200da;
        public static final int rc_ic_message_block=0x7f0200db;
        public static final int rc_ic_notice_loading=0x7f0200dc;
        public static final int rc_ic_notice_point=0x7f0200dd;
        public static final int rc_ic_notice_wraning=0x7f0200de;
        public static final int rc_ic_phone=0x7f0200df;
        public static final int rc_ic_picture=0x7f0200e0;
        public static final int rc_ic_portrait_voip=0x7f0200e1;
        public static final int rc_ic_setting_friends_add=0x7f0200e2;
        public static final int rc_ic_setting_friends_delete=0x7f0200e3;
        public static final int rc_ic_smiley=0x7f0200e4;
        public static final int rc_ic_smiley_normal=0x7f0200e5;
        public static final int rc_ic_smiley_selected=0x7f0200e6;
        public static final int rc_ic_text=0x7f0200e7;
        public static final int rc_ic_trangle=0x7f0200e8;
        public static final int rc_ic_voice=0x7f0200e9;
        public static final int rc_ic_voice_normal=0x7f0200ea;
        public static final int rc_ic_voice_receive=0x7f0200eb;
        public static final int rc_ic_voice_receive_play1=0x7f0200ec;
        public static final int rc_ic_voice_receive_play2=0x7f0200ed;
        public static final int rc_ic_voice_receive_play3=0x7f0200ee;
        public static final int rc_ic_voice_selected=0x7f0200ef;
        public static final int rc_ic_voice_sent=0x7f0200f0;
        public static final int rc_ic_voice_sent_play1=0x7f0200f1;
        public static final int rc_ic_voice_sent_play2=0x7f0200f2;
        public static final int rc_ic_voice_sent_play3=0x7f0200f3;
        public static final int rc_ic_volume_1=0x7f0200f4;
        public static final int rc_ic_volume_2=0x7f0200f5;
        public static final int rc_ic_volume_3=0x7f0200f6;
        public static final int rc_ic_volume_4=0x7f0200f7;
        public static final int rc_ic_volume_5=0x7f0200f8;
        public static final int rc_ic_volume_6=0x7f0200f9;
        public static final int rc_ic_volume_7=0x7f0200fa;
        public static final int rc_ic_volume_8=0x7f0200fb;
        public static final int rc_ic_volume_cancel=0x7f0200fc;
        public static final int rc_ic_volume_wraning=0x7f0200fd;
        public static final int rc_ic_warning=0x7f0200fe;
        public static final int rc_img_camera=0x7f0200ff;
        public static final int rc_mebmer_delete=0x7f020100;
        public static final int rc_photo_checkbox=0x7f020101;
        public static final int rc_precheckbox_normal=0x7f020102;
        public static final int rc_precheckbox_pressed=0x7f020103;
        public static final int rc_preview_checkbox=0x7f020104;
        public static final int rc_public_service_menu_bg=0x7f020105;
        public static final int rc_radio_button_off=0x7f020106;
        public static final int rc_radio_button_on=0x7f020107;
        public static final int rc_receive_voice_one=0x7f020108;
        public static final int rc_receive_voice_three=0x7f020109;
        public static final int rc_receive_voice_two=0x7f02010a;
        public static final int rc_send_voice_one=0x7f02010b;
        public static final int rc_send_voice_three=0x7f02010c;
        public static final int rc_send_voice_two=0x7f02010d;
        public static final int rc_sound_off=0x7f02010e;
        public static final int rc_sound_off_disable=0x7f02010f;
        public static final int rc_sound_off_down=0x7f020110;
        public static final int rc_switch_btn=0x7f020111;
        public static final int rc_unread_count_bg=0x7f020112;
        public static final int rc_voice_icon_left=0x7f020113;
        public static final int rc_voice_icon_right=0x7f020114;
        public static final int rc_voice_unread=0x7f020115;
        public static final int rc_voide_message_unread=0x7f020116;
        public static final int rc_volume_four=0x7f020117;
        public static final int rc_volume_one=0x7f020118;
        public static final int rc_volume_three=0x7f020119;
        public static final int rc_volume_two=0x7f02011a;
        public static final int rc_volume_zero=0x7f02011b;
        public static final int record_axis=0x7f02011c;
        public static final int record_axis_point=0x7f02011d;
        public static final int record_background=0x7f02011e;
        public static final int record_delete=0x7f02011f;
        public static final int record_logo=0x7f020120;
        public static final int record_opt_background=0x7f020121;
        public static final int record_share=0x7f020122;
        public static final int register=0x7f020123;
        public static final int register_=0x7f020124;
        public static final int register_avatar=0x7f020125;
        public static final int resume=0x7f020126;
        public static final int resume_=0x7f020127;
        public static final int rider_default_avatar=0x7f020128;
        public static final int rider_member_tab=0x7f020129;
        public static final int rider_member_tab_left=0x7f02012a;
        public static final int rider_member_tab_right=0x7f02012b;
        public static final int welvedex=0x7f02012c;
        public static final int welvedex_loc=0x7f02012d;
        public static final int setting=0x7f02012e;
        public static final int setting_=0x7f02012f;
        public static final int setting_bg=0x7f020130;
        public static final int share_weibo=0x7f020131;
        public static final int share_weibo_=0x7f020132;
        public static final int share_weixin=0x7f020133;
        public static final int share_weixin_=0x7f020134;
        public static final int shurukuang=0x7f020135;
        public static final int solgn=0x7f020136;
        public static final int start=0x7f020137;
        public static final int start_=0x7f020138;
        public static final int start_landscap=0x7f020139;
        public static final int start_landscap_=0x7f02013a;
        public static final int start_landscap_disable=0x7f02013b;
        public static final int startup=0x7f02013c;
        public static final int stopwatch_background=0x7f02013d;
        public static final int stopwatch_background_landscape=0x7f02013e;
        public static final int stopwatch_background_main_landscape=0x7f02013f;
        public static final int stopwatch_background_map_value=0x7f020140;
        public static final int stopwatch_guid1=0x7f020141;
        public static final int stopwatch_guid2=0x7f020142;
        public static final int stopwatch_guid3=0x7f020143;
        public static final int stopwatch_guid4=0x7f020144;
        public static final int stopwatch_guid_finish=0x7f020145;
        public static final int stopwatch_guid_next=0x7f020146;
        public static final int take_bike=0x7f020147;
        public static final int trash=0x7f020148;
        public static final int trip_begin=0x7f020149;
        public static final int trip_end=0x7f02014a;
        public static final int u1f004=0x7f02014b;
        public static final int u1f30f=0x7f02014c;
        public static final int u1f319=0x7f02014d;
        public static final int u1f332=0x7f02014e;
        public static final int u1f339=0x7f02014f;
        public static final int u1f33b=0x7f020150;
        public static final int u1f349=0x7f020151;
        public static final int u1f356=0x7f020152;
        public static final int u1f35a=0x7f020153;
        public static final int u1f366=0x7f020154;
        public static final int u1f36b=0x7f020155;
        public static final int u1f377=0x7f020156;
        public static final int u1f37b=0x7f020157;
        public static final int u1f381=0x7f020158;
        public static final int u1f382=0x7f020159;
        public static final int u1f384=0x7f02015a;
        public static final int u1f389=0x7f02015b;
        public static final int u1f393=0x7f02015c;
        public static final int u1f3a4=0x7f02015d;
        public static final int u1f3b2=0x7f02015e;
        public static final int u1f3b5=0x7f02015f;
        public static final int u1f3c0=0x7f020160;
        public static final int u1f3c2=0x7f020161;
        public static final int u1f3e1=0x7f020162;
        public static final int u1f434=0x7f020163;
        public static final int u1f436=0x7f020164;
        public static final int u1f437=0x7f020165;
        public static final int u1f44a=0x7f020166;
        public static final int u1f44c=0x7f020167;
        public static final int u1f44d=0x7f020168;
        public static final int u1f44e=0x7f020169;
        public static final int u1f44f=0x7f02016a;
        public static final int u1f451=0x7f02016b;
        public static final int u1f46a=0x7f02016c;
        public static final int u1f46b=0x7f02016d;
        public static final int u1f47b=0x7f02016e;
        public static final int u1f47c=0x7f02016f;
        public static final int u1f47d=0x7f020170;
        public static final int u1f47f=0x7f020171;
        public static final int u1f484=0x7f020172;
        public static final int u1f48a=0x7f020173;
        public static final int u1f48b=0x7f020174;
        public static final int u1f48d=0x7f020175;
        public static final int u1f494=0x7f020176;
        public static final int u1f4a1=0x7f020177;
        public static final int u1f4a2=0x7f020178;
        public static final int u1f4a3=0x7f020179;
        public static final int u1f4a4=0x7f02017a;
        public static final int u1f4a9=0x7f02017b;
        public static final int u1f4aa=0x7f02017c;
        public static final int u1f4b0=0x7f02017d;
        public static final int u1f4da=0x7f02017e;
        public static final int u1f4de=0x7f02017f;
        public static final int u1f4e2=0x7f020180;
        public static final int u1f525=0x7f020181;
        public static final int u1f52b=0x7f020182;
        public static final int u1f556=0x7f020183;
        public static final int u1f600=0x7f020184;
        public static final int u1f601=0x7f020185;
        public static final int u1f602=0x7f020186;
        public static final int u1f603=0x7f020187;
        public static final int u1f605=0x7f020188;
        public static final int u1f606=0x7f020189;
        public static final int u1f607=0x7f02018a;
        public static final int u1f608=0x7f02018b;
        public static final int u1f609=0x7f02018c;
        public static final int u1f60a=0x7f02018d;
        public static final int u1f60b=0x7f02018e;
        public static final int u1f60c=0x7f02018f;
        public static final int u1f60d=0x7f020190;
        public static final int u1f60e=0x7f020191;
        public static final int u1f60f=0x7f020192;
        public static final int u1f611=0x7f020193;
        public static final int u1f612=0x7f020194;
        public static final int u1f613=0x7f020195;
        public static final int u1f614=0x7f020196;
        public static final int u1f615=0x7f020197;
        public static final int u1f616=0x7f020198;
        public static final int u1f618=0x7f020199;
        public static final int u1f61a=0x7f02019a;
        public static final int u1f61c=0x7f02019b;
        public static final int u1f61d=0x7f02019c;
        public static final int u1f61e=0x7f02019d;
        public static final int u1f61f=0x7f02019e;
        public static final int u1f621=0x7f02019f;
        public static final int u1f622=0x7f0201a0;
        public static final int u1f623=0x7f0201a1;
        public static final int u1f624=0x7f0201a2;
        public static final int u1f628=0x7f0201a3;
        public static final int u1f629=0x7f0201a4;
        public static final int u1f62a=0x7f0201a5;
        public static final int u1f62b=0x7f0201a6;
        public static final int u1f62c=0x7f0201a7;
        public static final int u1f62d=0x7f0201a8;
        public static final int u1f62e=0x7f0201a9;
        public static final int u1f62f=0x7f0201aa;
        public static final int u1f630=0x7f0201ab;
        public static final int u1f631=0x7f0201ac;
        public static final int u1f632=0x7f0201ad;
        public static final int u1f633=0x7f0201ae;
        public static final int u1f634=0x7f0201af;
        public static final int u1f635=0x7f0201b0;
        public static final int u1f636=0x7f0201b1;
        public static final int u1f637=0x7f0201b2;
        public static final int u1f648=0x7f0201b3;
        public static final int u1f649=0x7f0201b4;
        public static final int u1f64a=0x7f0201b5;
        public static final int u1f64f=0x7f0201b6;
        public static final int u1f680=0x7f0201b7;
        public static final int u1f6ab=0x7f0201b8;
        public static final int u1f6b2=0x7f0201b9;
        public static final int u1f6bf=0x7f0201ba;
        public static final int u23f0=0x7f0201bb;
        public static final int u23f3=0x7f0201bc;
        public static final int u2600=0x7f0201bd;
        public static final int u2601=0x7f0201be;
        public static final int u2614=0x7f0201bf;
        public static final int u2615=0x7f0201c0;
        public static final int u261d=0x7f0201c1;
        public static final int u263a=0x7f0201c2;
        public static final int u26a1=0x7f0201c3;
        public static final int u26bd=0x7f0201c4;
        public static final int u26c4=0x7f0201c5;
        public static final int u26c5=0x7f0201c6;
        public static final int u270a=0x7f0201c7;
        public static final int u270b=0x7f0201c8;
        public static final int u270c=0x7f0201c9;
        public static final int u270f=0x7f0201ca;
        public static final int u2744=0x7f0201cb;
        public static final int u2b50=0x7f0201cc;
        public static final int unlock=0x7f0201cd;
        public static final int unlock_=0x7f0201ce;
        public static final int user_center=0x7f0201cf;
        public static final int user_center_=0x7f0201d0;
        public static final int wheel_val = 0x7f0201d1;
        public static final int xialashuaxinjiazai = 0x7f0201d2;
    }

    public static final class id {
        public static final int C=0x7f0b0032;
        public static final int CE=0x7f0b0033;
        public static final int CES=0x7f0b0034;
        public static final int CS=0x7f0b0035;
        public static final int CSE=0x7f0b0036;
        public static final int EC=0x7f0b0037;
        public static final int ECS=0x7f0b0038;
        public static final int RCFill=0x7f0b003b;
        public static final int RCStroke=0x7f0b003c;
        public static final int SC=0x7f0b0039;
        public static final int SCE=0x7f0b003a;
        public static final int account=0x7f0b013b;
        public static final int answer_id=0x7f0b012c;
        public static final int arrow_right=0x7f0b0122;
        public static final int arrow_right_qq=0x7f0b004b;
        public static final int arrow_right_weibo=0x7f0b0047;
        public static final int asix=0x7f0b00ba;
        public static final int autoEmail=0x7f0b00ec;
        public static final int btn_add=0x7f0b0051;
        public static final int btn_add_group=0x7f0b008c;
        public static final int btn_agree=0x7f0b00d9;
        public static final int btn_around=0x7f0b008b;
        public static final int btn_bottom=0x7f0b008a;
        public static final int btn_cancel=0x7f0b0099;
        public static final int btn_chat=0x7f0b00bd;
        public static final int btn_current_location=0x7f0b005a;
        public static final int btn_delete=0x7f0b0053;
        public static final int btn_enter=0x7f0b0076;
        public static final int btn_finish=0x7f0b00f0;
        public static final int btn_friend=0x7f0b0109;
        public static final int btn_friends=0x7f0b00b1;
        public static final int btn_group=0x7f0b0054;
        public static final int btn_guid_close=0x7f0b00b6;
        public static final int btn_guid_next=0x7f0b00b8;
        public static final int btn_isOK=0x7f0b0125;
        public static final int btn_loc=0x7f0b0093;
        public static final int btn_lock=0x7f0b00ff;
        public static final int btn_login=0x7f0b0071;
        public static final int btn_logout=0x7f0b00d7;
        public static final int btn_map=0x7f0b00fb;
        public static final int btn_menu=0x7f0b00fc;
        public static final int btn_menu_back=0x7f0b00ae;
        public static final int btn_message=0x7f0b00b2;
        public static final int btn_more=0x7f0b0157;
        public static final int btn_next=0x7f0b0059;
        public static final int btn_nickname_login=0x7f0b006c;
        public static final int btn_ok=0x7f0b0066;
        public static final int btn_pause=0x7f0b00f2;
        public static final int btn_qq_login=0x7f0b006f;
        public static final int btn_register=0x7f0b0070;
        public static final int btn_register_skip=0x7f0b0079;
        public static final int btn_reject=0x7f0b00da;
        public static final int btn_save=0x7f0b00ab;
        public static final int btn_select_finish=0x7f0b011d;
        public static final int btn_select_from_map=0x7f0b005b;
        public static final int btn_send=0x7f0b0063;
        public static final int btn_setting=0x7f0b00b4;
        public static final int btn_share=0x7f0b0160;
        public static final int btn_start=0x7f0b00f1;
        public static final int btn_submit=0x7f0b0064;
        public static final int btn_user_center=0x7f0b00b0;
        public static final int btn_view=0x7f0b0111;
        public static final int btn_weibo_login=0x7f0b006e;
        public static final int button1=0x7f0b0136;
        public static final int call_finish=0x7f0b012d;
        public static final int calling_state=0x7f0b0131;
        public static final int cb_agreement=0x7f0b0075;
        public static final int cb_around=0x7f0b0092;
        public static final int circle=0x7f0b0030;
        public static final int container=0x7f0b0129;
        public static final int content=0x7f0b00de;
        public static final int ctv_female=0x7f0b007d;
        public static final int ctv_male=0x7f0b007c;
        public static final int ctv_share_weibo=0x7f0b00a9;
        public static final int ctv_share_weixin=0x7f0b00aa;
        public static final int description=0x7f0b013e;
        public static final int email=0x7f0b00ee;
        public static final int enter=0x7f0b013f;
        public static final int et_desc=0x7f0b0060;
        public static final int et_email=0x7f0b0073;
        public static final int et_feedback=0x7f0b0062;
        public static final int et_introduction=0x7f0b0065;
        public static final int et_location=0x7f0b0058;
        public static final int et_name=0x7f0b005f;
        public static final int et_nickname=0x7f0b007e;
        public static final int et_password=0x7f0b0074;
        public static final int et_share_content=0x7f0b009a;
        public static final int et_trip_name=0x7f0b00a0;
        public static final int follow=0x7f0b0140;
        public static final int footer=0x7f0b0114;
        public static final int fragment=0x7f0b0055;
        public static final int func=0x7f0b013d;
        public static final int hands_off_id=0x7f0b0134;
        public static final int head_arrowImageView=0x7f0b0119;
        public static final int head_lastUpdatedTextView=0x7f0b011c;
        public static final int head_progressBar=0x7f0b011a;
        public static final int head_tipsTextView=0x7f0b011b;
        public static final int header_image=0x7f0b0118;
        public static final int horizontalScrollView=0x7f0b0085;
        public static final int imageView=0x7f0b010f;
        public static final int introduction=0x7f0b0148;
        public static final int item_content=0x7f0b00e6;
        public static final int item_name=0x7f0b0113;
        public static final int iv_arrow_right=0x7f0b0084;
        public static final int iv_avatar=0x7f0b007a;
        public static final int iv_background=0x7f0b005c;
        public static final int iv_bike=0x7f0b007b;
        public static final int iv_bike_status=0x7f0b00fa;
        public static final int iv_countdown=0x7f0b009d;
        public static final int iv_gender_icon=0x7f0b00cc;
        public static final int iv_gps_status=0x7f0b00f9;
        public static final int iv_guid=0x7f0b00b7;
        public static final int iv_login_logo=0x7f0b006b;
        public static final int iv_logo=0x7f0b0041;
        public static final int iv_mask=0x7f0b005d;
        public static final int iv_message=0x7f0b00fd;
        public static final int iv_owner=0x7f0b00e8;
        public static final int iv_record=0x7f0b0103;
        public static final int iv_request_loc=0x7f0b010c;
        public static final int iv_riderbike_value=0x7f0b00d3;
        public static final int iv_welvedex_arrow=0x7f0b00d0;
        public static final int iv_slogon=0x7f0b0042;
        public static final int iv_speed=0x7f0b0100;
        public static final int iv_startup=0x7f0b0069;
        public static final int iv_tab=0x7f0b008f;
        public static final int iv_time=0x7f0b0106;
        public static final int iv_toast=0x7f0b0162;
        public static final int linearLayout=0x7f0b0149;
        public static final int list=0x7f0b00e0;
        public static final int list_footer_loading=0x7f0b0116;
        public static final int list_footer_noloading=0x7f0b0115;
        public static final int ll_background=0x7f0b0117;
        public static final int ll_bottom=0x7f0b00d8;
        public static final int ll_buttons=0x7f0b00e1;
        public static final int ll_content=0x7f0b00dc;
        public static final int ll_login_third=0x7f0b006d;
        public static final int ll_members=0x7f0b010e;
        public static final int ll_members_list=0x7f0b0086;
        public static final int ll_mileage=0x7f0b0081;
        public static final int ll_opt=0x7f0b015f;
        public static final int ll_record=0x7f0b00be;
        public static final int ll_record_title=0x7f0b0102;
        public static final int ll_speed_title=0x7f0b00f4;
        public static final int ll_start=0x7f0b00fe;
        public static final int ll_tab_left=0x7f0b008d;
        public static final int ll_tab_right=0x7f0b008e;
        public static final int ll_time_title=0x7f0b0105;
        public static final int ll_trip_status=0x7f0b00f8;
        public static final int ll_user_info=0x7f0b00c8;
        public static final int ll_value=0x7f0b00a1;
        public static final int lv_conversations=0x7f0b0057;
        public static final int lv_group=0x7f0b0091;
        public static final int lv_members=0x7f0b0094;
        public static final int lv_record=0x7f0b00bb;
        public static final int lv_rider=0x7f0b0090;
        public static final int mainbackground=0x7f0b0121;
        public static final int map=0x7f0b0067;
        public static final int mask_layout=0x7f0b0135;
        public static final int message=0x7f0b00df;
        public static final int name=0x7f0b013a;
        public static final int negativeButton=0x7f0b00e4;
        public static final int portrait=0x7f0b0139;
        public static final int positiveButton=0x7f0b00e2;
        public static final int preference_bottomline=0x7f0b0120;
        public static final int preference_topline=0x7f0b011f;
        public static final int progressBar=0x7f0b0123;
        public static final int rc_actionbar=0x7f0b000a;
        public static final int rc_back=0x7f0b0009;
        public static final int rc_btn_cancel=0x7f0b002a;
        public static final int rc_btn_ok=0x7f0b002b;
        public static final int rc_chebox_pictrue=0x7f0b0127;
        public static final int rc_checkbox=0x7f0b0029;
        public static final int rc_content=0x7f0b0005;
        public static final int rc_conversation_content=0x7f0b001f;
        public static final int rc_conversation_msg_block=0x7f0b0021;
        public static final int rc_conversation_time=0x7f0b0020;
        public static final int rc_conversation_title=0x7f0b001e;
        public static final int rc_ext=0x7f0b0154;
        public static final int rc_flow=0x7f0b014b;
        public static final int rc_fragment=0x7f0b002e;
        public static final int rc_frame=0x7f0b002f;
        public static final int rc_icon=0x7f0b0000;
        public static final int rc_img=0x7f0b0004;
        public static final int rc_indicator=0x7f0b014c;
        public static final int rc_input=0x7f0b0138;
        public static final int rc_input_custom_menu=0x7f0b0152;
        public static final int rc_input_extension=0x7f0b0028;
        public static final int rc_input_main=0x7f0b0027;
        public static final int rc_input_menu=0x7f0b0150;
        public static final int rc_input_switch=0x7f0b0026;
        public static final int rc_item0=0x7f0b000f;
        public static final int rc_item1=0x7f0b0010;
        public static final int rc_item2=0x7f0b0011;
        public static final int rc_item3=0x7f0b0012;
        public static final int rc_item4=0x7f0b0013;
        public static final int rc_item5=0x7f0b0014;
        public static final int rc_item6=0x7f0b0015;
        public static final int rc_item7=0x7f0b0016;
        public static final int rc_item8=0x7f0b0017;
        public static final int rc_item9=0x7f0b0018;
        public static final int rc_item_conversation=0x7f0b0024;
        public static final int rc_layout=0x7f0b0006;
        public static final int rc_left=0x7f0b0019;
        public static final int rc_list=0x7f0b0001;
        public static final int rc_logo=0x7f0b000b;
        public static final int rc_menu_item_text=0x7f0b0146;
        public static final int rc_menu_line=0x7f0b0147;
        public static final int rc_menu_switch=0x7f0b014e;
        public static final int rc_message_send_failed=0x7f0b0025;
        public static final int rc_msg=0x7f0b0003;
        public static final int rc_new=0x7f0b000d;
        public static final int rc_pager=0x7f0b002c;
        public static final int rc_plugins=0x7f0b0153;
        public static final int rc_portrait=0x7f0b001c;
        public static final int rc_portrait_right=0x7f0b001d;
        public static final int rc_progress=0x7f0b0007;
        public static final int rc_right=0x7f0b001a;
        public static final int rc_search_btn=0x7f0b0143;
        public static final int rc_search_ed=0x7f0b0142;
        public static final int rc_search_list=0x7f0b0144;
        public static final int rc_send=0x7f0b002d;
        public static final int rc_setting_item=0x7f0b0145;
        public static final int rc_switcher=0x7f0b014d;
        public static final int rc_switcher1=0x7f0b014f;
        public static final int rc_switcher2=0x7f0b0151;
        public static final int rc_time=0x7f0b001b;
        public static final int rc_title=0x7f0b000c;
        public static final int rc_title_layout=0x7f0b000e;
        public static final int rc_txt=0x7f0b0002;
        public static final int rc_unread_message=0x7f0b0022;
        public static final int rc_unread_message_right=0x7f0b0023;
        public static final int rc_voice_unread=0x7f0b014a;
        public static final int rc_voip_called_layout=0x7f0b012a;
        public static final int rc_warning=0x7f0b0008;
        public static final int rc_webview=0x7f0b0128;
        public static final int record_icon=0x7f0b0095;
        public static final int refuse_id=0x7f0b012b;
        public static final int register_topRL=0x7f0b004d;
        public static final int registerreturnButton=0x7f0b004e;
        public static final int rel_group_intro=0x7f0b013c;
        public static final int returnButton=0x7f0b003e;
        public static final int rl_age=0x7f0b00c9;
        public static final int rl_count_down=0x7f0b009c;
        public static final int rl_dim=0x7f0b00b9;
        public static final int rl_gender=0x7f0b00cb;
        public static final int rl_group_location=0x7f0b0087;
        public static final int rl_guid=0x7f0b00b5;
        public static final int rl_introduction=0x7f0b00d4;
        public static final int rl_location=0x7f0b00cd;
        public static final int rl_login=0x7f0b006a;
        public static final int rl_main=0x7f0b009b;
        public static final int rl_qq=0x7f0b0049;
        public static final int rl_riderbike=0x7f0b00d2;
        public static final int rl_welvedex=0x7f0b00cf;
        public static final int rl_root=0x7f0b00bc;
        public static final int rl_submit_trip=0x7f0b009f;
        public static final int rl_user_menu=0x7f0b00ad;
        public static final int rl_user_menu_background=0x7f0b00ac;
        public static final int rl_value=0x7f0b00f3;
        public static final int rl_weibo=0x7f0b0045;
        public static final int scrollView=0x7f0b0040;
        public static final int separator=0x7f0b00e5;
        public static final int show_pictrue=0x7f0b0124;
        public static final int shownumber=0x7f0b0126;
        public static final int sound_off_container_id=0x7f0b0137;
        public static final int sound_off_id=0x7f0b0133;
        public static final int split=0x7f0b0056;
        public static final int square=0x7f0b0031;
        public static final int sv_content=0x7f0b0080;
        public static final int sv_members=0x7f0b010d;
        public static final int textView2=0x7f0b0043;
        public static final int title=0x7f0b00dd;
        public static final int topRL=0x7f0b003d;
        public static final int topTV=0x7f0b003f;
        public static final int topregisterTV=0x7f0b004f;
        public static final int tv=0x7f0b00ef;
        public static final int tv_address=0x7f0b0068;
        public static final int tv_age_value=0x7f0b00ca;
        public static final int tv_agreement=0x7f0b0050;
        public static final int tv_avg_speed=0x7f0b00a7;
        public static final int tv_avg_speed_unit=0x7f0b00c7;
        public static final int tv_avg_speed_value=0x7f0b00c6;
        public static final int tv_countdown_tip=0x7f0b009e;
        public static final int tv_distance=0x7f0b00a3;
        public static final int tv_distance_unit=0x7f0b00a4;
        public static final int tv_ext_info=0x7f0b0112;
        public static final int tv_from=0x7f0b0098;
        public static final int tv_group_count_value=0x7f0b00d1;
        public static final int tv_group_introduct=0x7f0b0089;
        public static final int tv_group_name=0x7f0b00e7;
        public static final int tv_instant_speed=0x7f0b00f6;
        public static final int tv_introduct=0x7f0b0097;
        public static final int tv_introduction=0x7f0b00d5;
        public static final int tv_introduction_value=0x7f0b00d6;
        public static final int tv_location=0x7f0b0088;
        public static final int tv_location_value=0x7f0b00ce;
        public static final int tv_max_desc=0x7f0b0061;
        public static final int tv_member_count=0x7f0b00e9;
        public static final int tv_member_max_count=0x7f0b00ea;
        public static final int tv_message_count=0x7f0b00b3;
        public static final int tv_mileage=0x7f0b0158;
        public static final int tv_mileage_unit=0x7f0b0083;
        public static final int tv_mileage_value=0x7f0b0082;
        public static final int tv_msg_count=0x7f0b0110;
        public static final int tv_name=0x7f0b007f;
        public static final int tv_nickname=0x7f0b00af;
        public static final int tv_pace_speed=0x7f0b0101;
        public static final int tv_pace_speed_unit=0x7f0b015e;
        public static final int tv_pace_speed_value=0x7f0b015d;
        public static final int tv_password_hint=0x7f0b0077;
        public static final int tv_point=0x7f0b0161;
        public static final int tv_qq=0x7f0b004a;
        public static final int tv_qq_status=0x7f0b004c;
        public static final int tv_rest_time=0x7f0b0107;
        public static final int tv_rest_time_unit=0x7f0b015c;
        public static final int tv_rest_time_value=0x7f0b015b;
        public static final int tv_rider_time_unit=0x7f0b015a;
        public static final int tv_rider_time_value=0x7f0b0159;
        public static final int tv_single_mileage=0x7f0b00f5;
        public static final int tv_single_mileage_value=0x7f0b010a;
        public static final int tv_slogon=0x7f0b0096;
        public static final int tv_speed_unit=0x7f0b00a8;
        public static final int tv_time=0x7f0b00a2;
        public static final int tv_time_unit=0x7f0b00a6;
        public static final int tv_tip=0x7f0b005e;
        public static final int tv_title=0x7f0b0155;
        public static final int tv_toast_tip=0x7f0b0163;
        public static final int tv_total_mileage=0x7f0b00bf;
        public static final int tv_total_mileage_unit=0x7f0b00eb;
        public static final int tv_total_mileage_value=0x7f0b00c0;
        public static final int tv_trip_count=0x7f0b00c1;
        public static final int tv_trip_count_value=0x7f0b00c2;
        public static final int tv_trip_date=0x7f0b0156;
        public static final int tv_trip_time=0x7f0b00a5;
        public static final int tv_trip_time_value=0x7f0b010b;
        public static final int tv_trip_total_time=0x7f0b00c3;
        public static final int tv_trip_total_time_unit=0x7f0b00c5;
        public static final int tv_trip_total_time_value=0x7f0b00c4;
        public static final int tv_version=0x7f0b0044;
        public static final int tv_weibo=0x7f0b0046;
        public static final int tv_weibo_status=0x7f0b0048;
        public static final int unfollow=0x7f0b0141;
        public static final int user_name=0x7f0b0130;
        public static final int user_photo=0x7f0b012f;
        public static final int user_photo_container=0x7f0b012e;
        public static final int v_split=0x7f0b00e3;
        public static final int vioce_control_container=0x7f0b0132;
        public static final int volume_animation=0x7f0b0164;
        public static final int vp_bike=0x7f0b0052;
        public static final int vp_guide=0x7f0b0072;
        public static final int vp_record_value=0x7f0b0104;
        public static final int vp_speed_value=0x7f0b00f7;
        public static final int vp_time_value=0x7f0b0108;
        public static final int webView=0x7f0b00db;
        public static final int wheel=0x7f0b011e;
        public static final int wheel_age=0x7f0b0078;
        public static final int ximage=0x7f0b00ed;
    }

    public static final class integer {
        public static final int rc_chatroom_first_pull_message_count=0x7f070000;
    }

    public static final class layout {
        public static final int activity_about = 0x7f030000;
        public static final int activity_account_bind = 0x7f030001;
        public static final int activity_agreement = 0x7f030002;
        public static final int activity_bike_album = 0x7f030003;
        public static final int activity_conversation = 0x7f030004;
        public static final int activity_conversation_list = 0x7f030005;
        public static final int activity_conversations = 0x7f030006;
        public static final int activity_create_group_location = 0x7f030007;
        public static final int activity_create_group_logo = 0x7f030008;
        public static final int activity_create_group_name = 0x7f030009;
        public static final int activity_feed_back = 0x7f03000A;
        public static final int activity_introduction = 0x7f03000B;
        public static final int activity_location_map = 0x7f03000C;
        public static final int activity_login = 0x7f03000D;
        public static final int activity_login_email = 0x7f03000E;
        public static final int activity_register = 0x7f03000F;
        public static final int activity_register_age = 0x7f030010;
        public static final int activity_register_avatar = 0x7f030011;
        public static final int activity_register_bike = 0x7f030012;
        public static final int activity_register_gender = 0x7f030013;
        public static final int activity_register_nickname = 0x7f030014;
        public static final int activity_rider_group_center = 0x7f030015;
        public static final int activity_rider_group_member = 0x7f030016;
        public static final int activity_rider_group_member_map = 0x7f030017;
        public static final int activity_rider_group_members = 0x7f030018;
        public static final int activity_rider_groups = 0x7f030019;
        public static final int activity_setting = 0x7f03001A;
        public static final int activity_share = 0x7f03001B;
        public static final int activity_stopwatch = 0x7f03001C;
        public static final int activity_trip_record_list = 0x7f03001D;
        public static final int activity_trip_record_map = 0x7f03001E;
        public static final int activity_user_center = 0x7f03001F;
        public static final int activity_wbauth = 0x7f030020;
        public static final int alert_dialog = 0x7f030021;
        public static final int alert_dialog_item = 0x7f030022;
        public static final int around_group_item = 0x7f030023;
        public static final int around_rider_item = 0x7f030024;
        public static final int auto_email = 0x7f030025;
        public static final int auto_email_item = 0x7f030026;
        public static final int fragment_stopwatch_landscape_main = 0x7f030027;
        public static final int fragment_stopwatch_portrait_main = 0x7f030028;
        public static final int fragment_stopwatch_portrait_map = 0x7f030029;
        public static final int item_bike_album = 0x7f03002A;
        public static final int item_conversation_list = 0x7f03002B;
        public static final int item_guide = 0x7f03002C;
        public static final int item_wheel_text = 0x7f03002D;
        public static final int list_footer = 0x7f03002E;
        public static final int list_header = 0x7f03002F;
        public static final int pop_select_age = 0x7f030030;
        public static final int preference = 0x7f030031;
        public static final int preference_category = 0x7f030032;
        public static final int preference_item_checkbox = 0x7f030033;
        public static final int preference_item_text = 0x7f030034;
        public static final int preference_top_category = 0x7f030035;
        public static final int preference_widget_checkbox = 0x7f030036;
        public static final int progressbar = 0x7f030037;
        public static final int rc_ac_albums=0x7f030038;
        public static final int rc_ac_camera=0x7f030039;
        public static final int rc_ac_preview=0x7f03003a;
        public static final int rc_ac_selected_pictrue=0x7f03003b;
        public static final int rc_ac_webview=0x7f03003c;
        public static final int rc_activity=0x7f03003d;
        public static final int rc_calledside_layout=0x7f03003e;
        public static final int rc_callside_layout=0x7f03003f;
        public static final int rc_fr_conversation=0x7f030040;
        public static final int rc_fr_conversation_member_list=0x7f030041;
        public static final int rc_fr_conversationlist=0x7f030042;
        public static final int rc_fr_dialog_alter = 0x7f030043;
        public static final int rc_fr_messageinput=0x7f030044;
        public static final int rc_fr_messagelist=0x7f030045;
        public static final int rc_fr_photo=0x7f030046;
        public static final int rc_fr_photo2=0x7f030047;
        public static final int rc_fr_public_service_inf=0x7f030048;
        public static final int rc_fr_public_service_search=0x7f030049;
        public static final int rc_fr_public_service_sub_list=0x7f03004a;
        public static final int rc_fr_test = 0x7f03004b;
        public static final int rc_fragment_base_setting = 0x7f03004c;
        public static final int rc_item_albums=0x7f03004d;
        public static final int rc_item_app_service_conversation=0x7f03004e;
        public static final int rc_item_base_conversation=0x7f03004f;
        public static final int rc_item_conversation=0x7f030050;
        public static final int rc_item_conversation_member=0x7f030051;
        public static final int rc_item_discussion_conversation=0x7f030052;
        public static final int rc_item_discussion_notification_message = 0x7f030053;
        public static final int rc_item_group_conversation=0x7f030054;
        public static final int rc_item_image_message=0x7f030055;
        public static final int rc_item_information_notification_message = 0x7f030056;
        public static final int rc_item_location_message=0x7f030057;
        public static final int rc_item_message=0x7f030058;
        public static final int rc_item_preview_fragment=0x7f030059;
        public static final int rc_item_progress=0x7f03005a;
        public static final int rc_item_public_service_conversation=0x7f03005b;
        public static final int rc_item_public_service_input_menu=0x7f03005c;
        public static final int rc_item_public_service_input_menu_item=0x7f03005d;
        public static final int rc_item_public_service_input_menus=0x7f03005e;
        public static final int rc_item_public_service_list=0x7f03005f;
        public static final int rc_item_public_service_message=0x7f030060;
        public static final int rc_item_public_service_multi_rich_content_message=0x7f030061;
        public static final int rc_item_public_service_rich_content_message=0x7f030062;
        public static final int rc_item_public_service_search=0x7f030063;
        public static final int rc_item_rich_content_message=0x7f030064;
        public static final int rc_item_system_conversation=0x7f030065;
        public static final int rc_item_text_message=0x7f030066;
        public static final int rc_item_voice_message=0x7f030067;
        public static final int rc_ui_voice_cover=0x7f030068;
        public static final int rc_wi_block=0x7f030069;
        public static final int rc_wi_block_popup=0x7f03006A;
        public static final int rc_wi_emoji_grid=0x7f03006B;
        public static final int rc_wi_emoji_txt=0x7f03006C;
        public static final int rc_wi_ext_pager=0x7f03006D;
        public static final int rc_wi_input=0x7f03006E;
        public static final int rc_wi_notice=0x7f03006F;
        public static final int rc_wi_notification_loading = 0x7f030070;
        public static final int rc_wi_plugins=0x7f030071;
        public static final int rc_wi_text_btn=0x7f030072;
        public static final int rc_wi_txt_provider=0x7f030073;
        public static final int rc_wi_vo_popup=0x7f030074;
        public static final int rc_wi_vo_provider=0x7f030075;
        public static final int record_item = 0x7f030076;
        public static final int recordtiptoast = 0x7f030077;
        public static final int rg_around_list_footer = 0x7f030078;
        public static final int rg_around_list_header = 0x7f030079;
        public static final int rg_list_footer = 0x7f03007A;
        public static final int rg_list_header = 0x7f03007B;
    }

    public static final class raw {
        public static final int stopwatch_click_sound = 0x7f050000;
    }

    public static final class string {
        public static final int aboutridergroup = 0x7f0c00d8;
        public static final int accountbind = 0x7f0c00d5;
        public static final int add = 0x7f0c00f9;
        public static final int add_group_logo = 0x7f0c00fb;
        public static final int add_photo = 0x7f0c00cc;
        public static final int age = 0x7f0c00bd;
        public static final int app_name = 0x7f0c0062;
        public static final int around_location_error_tip = 0x7f0c00d0;
        public static final int avg_speed = 0x7f0c0098;
        public static final int btn_current_location = 0x7f0c00f5;
        public static final int btn_select_location = 0x7f0c00f6;
        public static final int cancel = 0x7f0c0063;
        public static final int close_location = 0x7f0c00d2;
        public static final int cofirmunbind = 0x7f0c00ec;
        public static final int confirm_dismiss_group = 0x7f0c00ff;
        public static final int confirm_kick = 0x7f0c0105;
        public static final int confirm_quit_group = 0x7f0c0100;
        public static final int confirmclosehide = 0x7f0c00ed;

        public static final int continue_str = 0x7f0c00b1;
        public static final int create_group_success = 0x7f0c00f8;
        public static final int current_location = 0x7f0c00b4;
        public static final int delete = 0x7f0c00b2;
        public static final int email = 0x7f0c008a;
        public static final int enter_nickname = 0x7f0c00b5;
        public static final int error = 0x7f0c0066;
        public static final int feedback = 0x7f0c00d7;
        public static final int female = 0x7f0c00c7;
        public static final int finish = 0x7f0c00fa;
        public static final int finish_app = 0x7f0c0109;
        public static final int finish_trip = 0x7f0c00a8;
        public static final int finish_trip_tip = 0x7f0c00a9;
        public static final int gender = 0x7f0c00be;
        public static final int group = 0x7f0c0102;
        public static final int group_introduct = 0x7f0c00fe;
        public static final int group_introduction_max_tip = 0x7f0c00ca;
        public static final int group_members_list = 0x7f0c00fd;
        public static final int h = 0x7f0c009e;
        public static final int hello_world = 0x7f0c0092;
        public static final int hideriding = 0x7f0c00d4;
        public static final int hint_cannot_delete_urself = 0x7f0c0104;
        public static final int hint_create_gruop_desc = 0x7f0c00f2;
        public static final int hint_create_gruop_desc_max_length = 0x7f0c00f3;
        public static final int hint_create_gruop_location = 0x7f0c00f4;
        public static final int hint_create_gruop_name = 0x7f0c00f1;
        public static final int hkm = 0x7f0c009c;
        public static final int im_failure = 0x7f0c00ef;
        public static final int instant_speed = 0x7f0c0097;
        public static final int introduction = 0x7f0c00c2;
        public static final int introduction_max_tip = 0x7f0c00c9;
        public static final int km = 0x7f0c009d;
        public static final int kmh = 0x7f0c009a;
        public static final int localphoto = 0x7f0c008d;
        public static final int location = 0x7f0c00bf;
        public static final int location_failure = 0x7f0c00f7;
        public static final int login_agree_agreement = 0x7f0c0094;
        public static final int logout = 0x7f0c00c3;
        public static final int m = 0x7f0c00a4;
        public static final int male = 0x7f0c00c6;
        public static final int map = 0x7f0c00b3;
        public static final int message = 0x7f0c00b9;
        public static final int mkm = 0x7f0c009b;
        public static final int ms = 0x7f0c00a5;
        public static final int networkUnavailable = 0x7f0c0068;
        public static final int no_camera = 0x7f0c0065;
        public static final int nomore_record = 0x7f0c00ee;
        public static final int none = 0x7f0c0103;
        public static final int nosdcard = 0x7f0c0064;
        public static final int notbind = 0x7f0c00e9;
        public static final int notlogin = 0x7f0c00ea;
        public static final int pace_speed = 0x7f0c0099;
        public static final int password = 0x7f0c008b;
        public static final int password_hint = 0x7f0c008c;
        public static final int photoPickerNotFound = 0x7f0c0067;
        public static final int please_login = 0x7f0c00b6;
        public static final int powersavingmodel = 0x7f0c00d3;
        public static final int qq = 0x7f0c00da;
        public static final int qqgroupnumber = 0x7f0c00e5;
        public static final int qqzone = 0x7f0c00d9;
        public static final int rc_called_accept = 0x7f0c005c;
        public static final int rc_called_is_calling = 0x7f0c0058;
        public static final int rc_called_not_accept = 0x7f0c005b;
        public static final int rc_called_on_hook = 0x7f0c0057;
        public static final int rc_dialog_cancel = 0x7f0c0030;
        public static final int rc_dialog_item_message_copy = 0x7f0c0023;
        public static final int rc_dialog_item_message_delete = 0x7f0c0022;
        public static final int rc_dialog_ok = 0x7f0c0031;
        public static final int rc_discussion_nt_msg_for_add=0x7f0c0006;
        public static final int rc_discussion_nt_msg_for_added=0x7f0c0005;
        public static final int rc_discussion_nt_msg_for_exit=0x7f0c0007;
        public static final int rc_discussion_nt_msg_for_is_open_invite_close=0x7f0c000c;
        public static final int rc_discussion_nt_msg_for_is_open_invite_open=0x7f0c000b;
        public static final int rc_discussion_nt_msg_for_removed=0x7f0c0008;
        public static final int rc_discussion_nt_msg_for_rename=0x7f0c0004;
        public static final int rc_discussion_nt_msg_for_who_removed=0x7f0c0009;
        public static final int rc_discussion_nt_msg_for_you=0x7f0c000a;
        public static final int rc_exit_calling = 0x7f0c0059;
        public static final int rc_file_not_exist = 0x7f0c0053;
        public static final int rc_group_List_operation_failure = 0x7f0c001a;
        public static final int rc_group_list_app_public_service=0x7f0c0013;
        public static final int rc_group_list_default_discussion_name=0x7f0c001b;
        public static final int rc_group_list_dialog_cancel_top=0x7f0c0016;
        public static final int rc_group_list_dialog_remove=0x7f0c0017;
        public static final int rc_group_list_dialog_set_top=0x7f0c0015;
        public static final int rc_group_list_empty_prompt=0x7f0c001c;
        public static final int rc_group_list_my_chatroom=0x7f0c0010;
        public static final int rc_group_list_my_customer_service=0x7f0c0011;
        public static final int rc_group_list_my_discussion=0x7f0c000f;
        public static final int rc_group_list_my_group=0x7f0c000e;
        public static final int rc_group_list_my_private_conversation=0x7f0c000d;
        public static final int rc_group_list_popup_cancel_top=0x7f0c0019;
        public static final int rc_group_list_popup_set_top=0x7f0c0018;
        public static final int rc_group_list_public_service=0x7f0c0014;
        public static final int rc_group_list_system_conversation=0x7f0c0012;
        public static final int rc_info_not_in_chatroom=0x7f0c004e;
        public static final int rc_info_not_in_discussion=0x7f0c004c;
        public static final int rc_info_not_in_group=0x7f0c004d;
        public static final int rc_input_send = 0x7f0c0032;
        public static final int rc_input_voice = 0x7f0c0025;
        public static final int rc_message_content_draft=0x7f0c0021;
        public static final int rc_message_content_image=0x7f0c001d;
        public static final int rc_message_content_location=0x7f0c0020;
        public static final int rc_message_content_rich_text=0x7f0c001f;
        public static final int rc_message_content_voice=0x7f0c001e;
        public static final int rc_message_unknown = 0x7f0c004b;
        public static final int rc_message_unread_count = 0x7f0c0024;
        public static final int rc_name=0x7f0c0000;
        public static final int rc_network_error = 0x7f0c0055;
        public static final int rc_network_exception = 0x7f0c0056;
        public static final int rc_network_is_busy = 0x7f0c0054;
        public static final int rc_notice_connecting=0x7f0c0042;
        public static final int rc_notice_create_discussion=0x7f0c0043;
        public static final int rc_notice_create_discussion_fail=0x7f0c0044;
        public static final int rc_notice_data_is_loading=0x7f0c0047;
        public static final int rc_notice_disconnect=0x7f0c0040;
        public static final int rc_notice_download_fail=0x7f0c0049;
        public static final int rc_notice_enter_chatroom=0x7f0c0045;
        public static final int rc_notice_input_conversation_error=0x7f0c0046;
        public static final int rc_notice_load_data_fail=0x7f0c0048;
        public static final int rc_notice_network_unavailable=0x7f0c003f;
        public static final int rc_notice_select_one_picture_at_last=0x7f0c004a;
        public static final int rc_notice_tick=0x7f0c0041;
        public static final int rc_notification_contact = 0x7f0c0060;
        public static final int rc_notification_msg = 0x7f0c005f;
        public static final int rc_notification_send = 0x7f0c005e;
        public static final int rc_notification_ticker_text = 0x7f0c0061;
        public static final int rc_plugins_camera = 0x7f0c0035;
        public static final int rc_plugins_image = 0x7f0c0034;
        public static final int rc_plugins_location = 0x7f0c0033;
        public static final int rc_plugins_voip = 0x7f0c005d;
        public static final int rc_pub_service_info_account = 0x7f0c003e;
        public static final int rc_pub_service_info_description = 0x7f0c003a;
        public static final int rc_pub_service_info_enter = 0x7f0c003b;
        public static final int rc_pub_service_info_follow = 0x7f0c003c;
        public static final int rc_pub_service_info_unfollow = 0x7f0c003d;
        public static final int rc_rejected_by_blacklist_prompt=0x7f0c004f;
        public static final int rc_send_format = 0x7f0c0050;
        public static final int rc_setting_clear_msg_fail=0x7f0c0029;
        public static final int rc_setting_clear_msg_name=0x7f0c0028;
        public static final int rc_setting_clear_msg_prompt=0x7f0c0027;
        public static final int rc_setting_clear_msg_success=0x7f0c002a;
        public static final int rc_setting_conversation_notify=0x7f0c002d;
        public static final int rc_setting_conversation_notify_fail=0x7f0c002e;
        public static final int rc_setting_get_conversation_notify_fail=0x7f0c002f;
        public static final int rc_setting_name=0x7f0c0026;
        public static final int rc_setting_set_top=0x7f0c002b;
        public static final int rc_setting_set_top_fail=0x7f0c002c;
        public static final int rc_voice_cancel = 0x7f0c0037;
        public static final int rc_voice_dialog_cancel_send=0x7f0c0002;
        public static final int rc_voice_dialog_swipe=0x7f0c0001;
        public static final int rc_voice_dialog_time_short=0x7f0c0003;
        public static final int rc_voice_failure = 0x7f0c0039;
        public static final int rc_voice_rec = 0x7f0c0036;
        public static final int rc_voice_short = 0x7f0c0038;
        public static final int rc_waiting = 0x7f0c0052;
        public static final int rc_yes = 0x7f0c005a;
        public static final int rc_yesterday_format = 0x7f0c0051;
        public static final int recommendtofriend = 0x7f0c00d6;
        public static final int register_finish = 0x7f0c0093;
        public static final int register_skip = 0x7f0c0090;
        public static final int request_add_group = 0x7f0c0106;
        public static final int request_sent = 0x7f0c0101;
        public static final int requestunbind = 0x7f0c00eb;
        public static final int rest_time = 0x7f0c00a3;
        public static final int rider_friends = 0x7f0c00b8;
        public static final int rider_introduct = 0x7f0c00d1;
        public static final int rider_time = 0x7f0c00a2;
        public static final int riderbike = 0x7f0c00c1;
        public static final int welvedex = 0x7f0c00c0;
        public static final int ridergroupqqgroup = 0x7f0c00e4;
        public static final int ridergroupweibo = 0x7f0c00e6;
        public static final int run_back = 0x7f0c010a;
        public static final int s = 0x7f0c00a6;
        public static final int save = 0x7f0c00ad;
        public static final int select_gender = 0x7f0c00c8;
        public static final int send = 0x7f0c00e1;
        public static final int sendfailure = 0x7f0c00e2;
        public static final int sendsuccess = 0x7f0c00e3;
        public static final int setting = 0x7f0c00c5;
        public static final int share = 0x7f0c00ae;
        public static final int share_from = 0x7f0c00e0;
        public static final int share_introduct = 0x7f0c00df;
        public static final int share_slogon = 0x7f0c00de;
        public static final int single_mileage = 0x7f0c009f;
        public static final int skip_complete_user_info = 0x7f0c0091;
        public static final int submit = 0x7f0c00cb;
        public static final int submit_score_name_empty_tip = 0x7f0c00af;
        public static final int symbol_greater = 0x7f0c00cd;
        public static final int symbol_less = 0x7f0c00ce;
        public static final int takepic = 0x7f0c008e;
        public static final int tip_agreement = 0x7f0c0095;
        public static final int tip_cannot_create_group = 0x7f0c010b;
        public static final int tip_change_avatar = 0x7f0c010c;
        public static final int tip_countdown = 0x7f0c00a7;
        public static final int tip_finish_trip = 0x7f0c0107;
        public static final int tip_password_error = 0x7f0c0096;
        public static final int tip_run_back = 0x7f0c0108;
        public static final int title_activity_about = 0x7f0c007f;
        public static final int title_activity_account_bind = 0x7f0c0080;
        public static final int title_activity_agreement = 0x7f0c0073;
        public static final int title_activity_bike_album = 0x7f0c0076;
        public static final int title_activity_conversation = 0x7f0c007a;
        public static final int title_activity_conversation_list = 0x7f0c007b;
        public static final int title_activity_conversations = 0x7f0c0082;
        public static final int title_activity_create_group_location = 0x7f0c0084;
        public static final int title_activity_create_group_logo = 0x7f0c0086;
        public static final int title_activity_create_group_name = 0x7f0c0083;
        public static final int title_activity_feed_back = 0x7f0c007e;
        public static final int title_activity_introduction = 0x7f0c0075;
        public static final int title_activity_location_map = 0x7f0c0085;
        public static final int title_activity_login = 0x7f0c0069;
        public static final int title_activity_login_email = 0x7f0c0072;
        public static final int title_activity_register = 0x7f0c006b;
        public static final int title_activity_register_age = 0x7f0c0070;
        public static final int title_activity_register_avatar = 0x7f0c006d;
        public static final int title_activity_register_bike = 0x7f0c006e;
        public static final int title_activity_register_gender = 0x7f0c006f;
        public static final int title_activity_register_nickname = 0x7f0c006c;
        public static final int title_activity_rider_group_center = 0x7f0c0087;
        public static final int title_activity_rider_group_member = 0x7f0c0078;
        public static final int title_activity_rider_group_member_map = 0x7f0c0079;
        public static final int title_activity_rider_group_members = 0x7f0c0088;
        public static final int title_activity_rider_groups = 0x7f0c0089;
        public static final int title_activity_setting = 0x7f0c007c;
        public static final int title_activity_share = 0x7f0c007d;
        public static final int title_activity_stopwatch = 0x7f0c0071;
        public static final int title_activity_trip_record_list = 0x7f0c0077;
        public static final int title_activity_trip_record_map = 0x7f0c0081;
        public static final int title_activity_user_center = 0x7f0c0074;
        public static final int title_activity_wbauth = 0x7f0c006a;
        public static final int tokeninvalidate = 0x7f0c00cf;
        public static final int total_mileage = 0x7f0c00a0;
        public static final int total_trip_mileage = 0x7f0c00c4;
        public static final int trip_count = 0x7f0c00bb;
        public static final int trip_distance = 0x7f0c00ac;
        public static final int trip_invalidate_tip = 0x7f0c00ba;
        public static final int trip_name = 0x7f0c00ab;
        public static final int trip_restore_tip = 0x7f0c00b0;
        public static final int trip_score = 0x7f0c00aa;
        public static final int trip_time = 0x7f0c00a1;
        public static final int trip_total_time = 0x7f0c00bc;
        public static final int upload_pic_failure = 0x7f0c00fc;
        public static final int user_agreement = 0x7f0c010d;
        public static final int user_center = 0x7f0c00b7;
        public static final int user_privacy = 0x7f0c010e;
        public static final int useravator = 0x7f0c008f;
        public static final int versioninfo = 0x7f0c00e8;
        public static final int view = 0x7f0c00f0;
        public static final int weibo = 0x7f0c00dd;
        public static final int weiboname = 0x7f0c00e7;
        public static final int wxfriend = 0x7f0c00dc;
        public static final int wxzone = 0x7f0c00db;
    }

    public static final class style {
        public static final int ActivityAnimation = 0x7f0d001a;
        public static final int AppBaseTheme = 0x7f0d000f;
        public static final int AppTheme = 0x7f0d0010;
        public static final int AutoCompleteStyle = 0x7f0d0012;
        public static final int CheckBox = 0x7f0d001b;
        public static final int Dialog = 0x7f0d0011;
        public static final int RCTheme = 0x7f0d0002;
        public static final int RCTheme_Conversation_Time=0x7f0d000a;
        public static final int RCTheme_Message_RichContent_TextView = 0x7f0d000e;
        public static final int RCTheme_Message_TextView=0x7f0d000c;
        public static final int RCTheme_Message_Username_TextView=0x7f0d000d;
        public static final int RCTheme_Notification=0x7f0d000b;
        public static final int RCTheme_TextView=0x7f0d0003;
        public static final int RCTheme_TextView_Large=0x7f0d0005;
        public static final int RCTheme_TextView_Large_Inverse=0x7f0d0007;
        public static final int RCTheme_TextView_Medium=0x7f0d0006;
        public static final int RCTheme_TextView_New=0x7f0d0008;
        public static final int RCTheme_TextView_Small=0x7f0d0004;
        public static final int RcDialog=0x7f0d0009;
        public static final int RegisterFinish = 0x7f0d0018;
        public static final int RegisterNext = 0x7f0d0017;
        public static final int RegisterSkip = 0x7f0d0019;
        public static final int ShareDialog = 0x7f0d0013;
        public static final int SwitchBox = 0x7f0d001c;
        public static final int TitleButtonBack = 0x7f0d0015;
        public static final int TitleStyle = 0x7f0d0014;
        public static final int TitleText = 0x7f0d0016;
        public static final int custom_checkbox=0x7f0d0000;
        public static final int preview_checkbox=0x7f0d0001;
    }

    public static final class styleable {

        public static final int[] RoundedImageView={
            0x0101011d, 0x7f01001a, 0x7f01001b, 0x7f01001c,
            0x7f01001d, 0x7f01001e
        };

        public static final int RoundedImageView_android_scaleType = 0;

        public static final int RoundedImageView_ri_corner_radius = 1;

        public static final int RoundedImageView_ri_border_width = 2;

        public static final int RoundedImageView_ri_border_color = 3;

        public static final int RoundedImageView_ri_round_background = 4;

        public static final int RoundedImageView_ri_is_oval = 5;

        public static final int[] AutoEmail={
            0x7f01000d
        };

        public static final int AutoEmail_hint=0;

        public static final int[] InputView={
            0x7f010002
        };

        public static final int InputView_style=0;

        public static final int[] AsyncImageView={
            0x7f010000, 0x7f010001
        };

        public static final int AsyncImageView_shape=0;

        public static final int AsyncImageView_defDrawable=1;

        public static final int[] CircularImageView={
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015
        };

        public static final int CircularImageView_border=0;

        public static final int CircularImageView_border_color=1;

        public static final int CircularImageView_border_width=2;

        public static final int CircularImageView_selector=3;

        public static final int CircularImageView_selector_color=4;

        public static final int CircularImageView_selector_stroke_color=5;

        public static final int CircularImageView_selector_stroke_width=6;

        public static final int CircularImageView_shadow=7;

        public static final int[] RCViewFlow={
            0x7f010003
        };

        public static final int RCViewFlow_RCSideBuffer=0;

        public static final int[] CustomCircularImageViewTheme={
            0x7f010016
        };

        public static final int CustomCircularImageViewTheme_circularImageViewStyle=0;

        public static final int[] JwPreference={
            0x7f010017, 0x7f010018, 0x7f010019
        };

        public static final int JwPreference_background=0;

        public static final int JwPreference_topline=1;

        public static final int JwPreference_bottomline=2;

        public static final int[] RCCircleFlowIndicator={
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c
        };

        public static final int RCCircleFlowIndicator_RCActiveColor=0;

        public static final int RCCircleFlowIndicator_RCInactiveColor=1;

        public static final int RCCircleFlowIndicator_RCRadius=2;

        public static final int RCCircleFlowIndicator_RCSpacing=3;

        public static final int RCCircleFlowIndicator_RCCentered=4;

        public static final int RCCircleFlowIndicator_RCFadeOut=5;

        public static final int RCCircleFlowIndicator_RCInactiveType=6;

        public static final int RCCircleFlowIndicator_RCActiveType=7;

        public static final int RCCircleFlowIndicator_RCSnap=8;
    }
}
