package com.elveza.android.fundhqb;

public final class R {
    public static final class menu {
        public static final int main=0x7f0d0000;
    }
    public static final class raw {
        public static final int apptype=0x7f060000;
        public static final int fund382=0x7f060001;
        public static final int fund_db375=0x7f060002;
    }
    public static final class string {
        public static final int account=0x7f0b000e;
        public static final int account_email_phone=0x7f0b000d;
        public static final int account_manager=0x7f0b001a;
        public static final int action_settings=0x7f0b006a;
        public static final int app_cancel=0x7f0b001c;
        public static final int app_name=0x7f0b0001;
        public static final int app_ok=0x7f0b001b;
        public static final int cashtrasurecontent=0x7f0b001e;
        public static final int cashtrasuretitle=0x7f0b001d;
        public static final int close=0x7f0b0012;
        public static final int cp_back2shanghu=0x7f0b003b;
        public static final int cp_btn_nextstep=0x7f0b0061;
        public static final int cp_btn_submit=0x7f0b0053;
        public static final int cp_cancel=0x7f0b003a;
        public static final int cp_card_info=0x7f0b0036;
        public static final int cp_card_number=0x7f0b0037;
        public static final int cp_card_type_0=0x7f0b0051;
        public static final int cp_card_type_1=0x7f0b0052;
        public static final int cp_company_info=0x7f0b0044;
        public static final int cp_cvn2_hint=0x7f0b0056;
        public static final int cp_dingdan_money=0x7f0b002c;
        public static final int cp_dingdan_number=0x7f0b0042;
        public static final int cp_dingdan_time=0x7f0b0043;
        public static final int cp_email=0x7f0b0035;
        public static final int cp_email_hint=0x7f0b0034;
        public static final int cp_et_idNo_hint=0x7f0b0059;
        public static final int cp_et_idtype_hint=0x7f0b0058;
        public static final int cp_et_name_hint=0x7f0b0057;
        public static final int cp_et_pan_hint=0x7f0b005a;
        public static final int cp_faile_reason=0x7f0b003c;
        public static final int cp_hint_bankcard=0x7f0b005f;
        public static final int cp_loading=0x7f0b0041;
        public static final int cp_money_unit=0x7f0b002d;
        public static final int cp_name=0x7f0b002e;
        public static final int cp_oauth_failed=0x7f0b003d;
        public static final int cp_oauth_sucess=0x7f0b003e;
        public static final int cp_ok=0x7f0b0039;
        public static final int cp_password_hint=0x7f0b0038;
        public static final int cp_pay_failed=0x7f0b003f;
        public static final int cp_pay_sucess=0x7f0b0040;
        public static final int cp_phone=0x7f0b0033;
        public static final int cp_phone_hint=0x7f0b0032;
        public static final int cp_reason_unknow=0x7f0b0054;
        public static final int cp_shanghu_name=0x7f0b002a;
        public static final int cp_shangpin_name=0x7f0b002b;
        public static final int cp_shenfen_info=0x7f0b0030;
        public static final int cp_shenfen_type=0x7f0b002f;
        public static final int cp_sujestion=0x7f0b0046;
        public static final int cp_sujestion_hint=0x7f0b004e;
        public static final int cp_sujestion_hint_phone=0x7f0b0050;
        public static final int cp_sujestion_info_1=0x7f0b004c;
        public static final int cp_sujestion_info_2=0x7f0b004d;
        public static final int cp_support_bank=0x7f0b0045;
        public static final int cp_support_bank_info=0x7f0b004f;
        public static final int cp_tel_1=0x7f0b0048;
        public static final int cp_tel_2=0x7f0b0049;
        public static final int cp_tel_2_1=0x7f0b004a;
        public static final int cp_tel_3=0x7f0b004b;
        public static final int cp_txt_getSupportBank=0x7f0b0060;
        public static final int cp_version_2=0x7f0b0047;
        public static final int cp_youxiaoqi_hint=0x7f0b0055;
        public static final int cp_zhengjian_number=0x7f0b0031;
        public static final int cpay_keyboard_clear=0x7f0b005b;
        public static final int cpay_keyboard_letter=0x7f0b005d;
        public static final int cpay_keyboard_number=0x7f0b005c;
        public static final int cpay_keyboard_symbol=0x7f0b005e;
        public static final int details=0x7f0b0063;
        public static final int dial=0x7f0b0011;
        public static final int dialog_title=0x7f0b001f;
        public static final int eastmoney_pehaha=0x7f0b0029;
        public static final int enter_error_hint=0x7f0b0014;
        public static final int enter_password=0x7f0b000b;
        public static final int errcode_cancel=0x7f0b0026;
        public static final int errcode_deny=0x7f0b0027;
        public static final int errcode_success=0x7f0b0025;
        public static final int errcode_unknown=0x7f0b0028;
        public static final int forget_password=0x7f0b000f;
        public static final int forget_password_hint=0x7f0b0013;
        public static final int hello=0x7f0b0000;
        public static final int hello_world=0x7f0b006b;
        public static final int hint=0x7f0b0010;
        public static final int lockscreen_access_pattern_cell_added=0x7f0b0023;
        public static final int lockscreen_access_pattern_cleared=0x7f0b0022;
        public static final int lockscreen_access_pattern_detected=0x7f0b0024;
        public static final int lockscreen_access_pattern_start=0x7f0b0021;
        public static final int login=0x7f0b000a;
        public static final int logout=0x7f0b0019;
        public static final int password=0x7f0b000c;
        public static final int positive=0x7f0b0015;
        public static final int pull_to_refresh_pull_label=0x7f0b0002;
        public static final int pull_to_refresh_refreshing_label=0x7f0b0004;
        public static final int pull_to_refresh_release_label=0x7f0b0003;
        public static final int pull_to_refresh_tap_label=0x7f0b0005;
        public static final int rectify_password=0x7f0b0018;
        public static final int redemp_weight_left=0x7f0b0006;
        public static final int redemp_weight_right=0x7f0b0007;
        public static final int register=0x7f0b0009;
        public static final int roaming_login_hint=0x7f0b0017;
        public static final int rule_password=0x7f0b0020;
        public static final int sell_fee=0x7f0b0062;
        public static final int service_number=0x7f0b0016;
        public static final int showsafe=0x7f0b0065;
        public static final int synchronize_text=0x7f0b0008;
        public static final int thirdpartreleasetext=0x7f0b0068;
        public static final int title_showsafe=0x7f0b0066;
        public static final int trademain_detail=0x7f0b0064;
        public static final int url_showsafe=0x7f0b0067;
        public static final int waphint=0x7f0b0069;
    }
    public static final class style {
        public static final int AnimTop=0x7f0c000d;
        public static final int Animation_Activity_UpShow=0x7f0c0019;
        public static final int DataSheetAnimation=0x7f0c0007;
        public static final int Dialog_Fullscreen=0x7f0c0001;
        public static final int FullHeightDialog=0x7f0c0002;
        public static final int MMButton=0x7f0c0008;
        public static final int MMLineActionButton=0x7f0c000a;
        public static final int MMLineButton=0x7f0c0009;
        public static final int MMTheme_DataSheet=0x7f0c0017;
        public static final int MyDialogStyleTop=0x7f0c000e;
        public static final int PopupAnimation=0x7f0c000c;
        public static final int Theme_DialogDetail=0x7f0c0016;
        public static final int Theme_NoBackground=0x7f0c0012;
        public static final int Theme_NoBackground2=0x7f0c0013;
        public static final int Theme_Splash=0x7f0c0015;
        public static final int Theme_UpShow=0x7f0c0018;
        public static final int Theme_special=0x7f0c0014;
        public static final int Transparent=0x7f0c0000;
        public static final int bottomDialog=0x7f0c000b;
        public static final int checkBoxProtocol=0x7f0c0004;
        public static final int checkBoxStyle=0x7f0c0003;
        public static final int cp_Animation=0x7f0c000f;
        public static final int cp_AnimationActivity=0x7f0c0010;
        public static final int cpay_MyDialog=0x7f0c0011;
        public static final int radioButtonStyle=0x7f0c0005;
        public static final int radioButtonStyleH=0x7f0c0006;
    }
    public static final class styleable {
        public static final int ColorSquare_color=0;
        public static final int ColorSquare_length=1;
        public static final int[] ColorSquare={
            0x7f010003, 0x7f010004
        };
        public static final int DashLine_linecolor=1;
        public static final int DashLine_linesize=2;
        public static final int DashLine_orientation=0;
        public static final int[] DashLine={
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int LockPatternThumb_active_thumb=0;
        public static final int LockPatternThumb_gap_length=2;
        public static final int LockPatternThumb_inactive_thumb=1;
        public static final int[] LockPatternThumb={
            0x7f010013, 0x7f010014, 0x7f010015
        };
        public static final int LockPatternView_aspect=0;
        public static final int[] LockPatternView={
            0x7f010012
        };
        public static final int MoreListItemView_android_src=0;
        public static final int MoreListItemView_android_text=1;
        public static final int MoreListItemView_text2=2;
        public static final int[] MoreListItemView={
            0x01010119, 0x0101014f, 0x7f010007
        };
        public static final int NavigateBar_defaultbg=0;
        public static final int NavigateBar_pressedbg=1;
        public static final int NavigateBar_selecttextColor=3;
        public static final int NavigateBar_textColor=2;
        public static final int[] NavigateBar={
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        public static final int PointView_count=0;
        public static final int PointView_point_normal_color=4;
        public static final int PointView_point_radius=5;
        public static final int PointView_point_seleted_color=3;
        public static final int PointView_point_size=2;
        public static final int PointView_space=1;
        public static final int[] PointView={
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011
        };
        public static final int TableView_leftpart_width=1;
        public static final int TableView_rowheight=0;
        public static final int[] TableView={
            0x7f010005, 0x7f010006
        };
    }
    public static final class xml {
        public static final int left_symbos=0x7f050000;
        public static final int left_symbos_land=0x7f050001;
        public static final int stock=0x7f050002;
        public static final int stock_land=0x7f050003;
        public static final int symbols=0x7f050004;
        public static final int symbols_land=0x7f050005;
    }
}
