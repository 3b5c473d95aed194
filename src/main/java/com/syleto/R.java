package com.syleto;

public final class R {
    private R() {
    }

    public static final class color {

        private color() {
        }

        public static final int back_color = 0x7f05001d;

        public static final int back_color_ = 0x7f05001e;

        public static final int background = 0x7f05001f;

        public static final int black = 0x7f050024;

        public static final int dark_wave = 0x7f05003d;

        public static final int gray = 0x7f05006d;

        public static final int light_wave = 0x7f050070;

        public static final int orange = 0x7f050246;

        public static final int orange_ = 0x7f050247;

        public static final int purple_200 = 0x7f050250;

        public static final int purple_500 = 0x7f050251;

        public static final int purple_700 = 0x7f050252;

        public static final int teal_200 = 0x7f050260;

        public static final int teal_700 = 0x7f050261;

        public static final int white = 0x7f050267;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int app_icon = 0x7f07005b;

        public static final int back = 0x7f07005e;

        public static final int back_ = 0x7f07005f;

        public static final int back_color_back = 0x7f070060;

        public static final int background = 0x7f070061;

        public static final int blac_background = 0x7f070062;

        public static final int black_back = 0x7f070063;

        public static final int black_background = 0x7f070064;

        public static final int circle_shape = 0x7f07006d;

        public static final int circular_progress_bar = 0x7f07006e;

        public static final int coin_level1 = 0x7f07006f;

        public static final int coin_singal = 0x7f070070;

        public static final int crazy = 0x7f070084;

        public static final int edit_back = 0x7f07008a;

        public static final int history = 0x7f07008f;

        public static final int home_active = 0x7f070090;

        public static final int home_drawable = 0x7f070091;

        public static final int home_inactive = 0x7f070092;

        public static final int ic_action_back = 0x7f070093;

        public static final int ic_action_cross = 0x7f070094;

        public static final int ic_launcher_background = 0x7f070097;

        public static final int ic_launcher_foreground = 0x7f070098;

        public static final int ic_next = 0x7f0700a0;

        public static final int joke = 0x7f0700a2;

        public static final int level2 = 0x7f0700a3;

        public static final int level3 = 0x7f0700a4;

        public static final int level4 = 0x7f0700a5;

        public static final int level5 = 0x7f0700a6;

        public static final int movie = 0x7f0700b9;

        public static final int office = 0x7f0700d1;

        public static final int orange_back = 0x7f0700d2;

        public static final int orange_background = 0x7f0700d3;

        public static final int pause = 0x7f0700d4;

        public static final int play = 0x7f0700d5;

        public static final int pop_culture = 0x7f0700d6;

        public static final int profession = 0x7f0700d7;

        public static final int random = 0x7f0700d8;

        public static final int rude = 0x7f0700d9;

        public static final int search = 0x7f0700da;

        public static final int select_back = 0x7f0700db;

        public static final int setting_active = 0x7f0700dc;

        public static final int setting_inactive = 0x7f0700dd;

        public static final int settings_drawable = 0x7f0700de;

        public static final int spam = 0x7f0700df;

        public static final int splash = 0x7f0700e0;

        public static final int sport = 0x7f0700e1;

        public static final int wave = 0x7f0700e6;

        public static final int wave_dark = 0x7f0700e7;

        public static final int wave_light = 0x7f0700e8;

        public static final int white_logo = 0x7f0700e9;
    }

    public static final class font {

        private font() {
        }

        public static final int poppins_bold = 0x7f080000;

        public static final int poppins_light = 0x7f080001;

        public static final int poppins_medium = 0x7f080002;
    }

    public static final class id {
        public static final int btnApply;
        public static final int btnApprove;
        public static final int btnBack;
        public static final int btnDownload;

        public static final int btnLogin = 0x7f090069;

        public static final int btnNext = 0x7f09006a;

        public static final int btnRegister = 0x7f09006b;

        public static final int btnSubmit = 0x7f09006c;

        public static final int cvMessageView = 0x7f090097;

        public static final int etConfirmPassword;

        public static final int etEmail = 0x7f0900c2;

        public static final int etEnterName = 0x7f0900c3;

        public static final int etMessage = 0x7f0900c4;

        public static final int etNAme = 0x7f0900c5;

        public static final int etNewPassword;

        public static final int etOldPassword;

        public static final int etPassword = 0x7f0900c8;

        public static final int etPromo = 0x7f0900c9;

        public static final int frameMAin = 0x7f0900d8;

        public static final int image;

        public static final int ivBack;

        public static final int ivGo;

        public static final int ivIcon;

        public static final int ivLogo = 0x7f0900fb;

        public static final int ivPlay;

        public static final int ll100Coins;

        public static final int ll1200Coins;

        public static final int ll2500Coins;

        public static final int ll550Coins;

        public static final int llInfo;

        public static final int llNameList;

        public static final int progressBar;

        public static final int recyclerView;

        public static final int rlContainer = 0x7f09017b;

        public static final int rlName;

        public static final int rlProgress;

        public static final int rlTab;

        public static final int rlToolbar = 0x7f09017f;

        public static final int swipeRefresh;

        public static final int tvAudioNAme;

        public static final int tvChangePassword;

        public static final int tvEmail;

        public static final int tvForgotPassword;

        public static final int tvGreetingFolder;

        public static final int tvGreetingName;

        public static final int tvLogin;

        public static final int tvLogout;

        public static final int tvMessage;

        public static final int tvMsg = 0x7f0901fc;

        public static final int tvName;

        public static final int tvNameText = 0x7f0901fe;

        public static final int tvNoName = 0x7f0901ff;

        public static final int tvPrivacy;

        public static final int tvPrivacyPolicy;

        public static final int tvPromo;

        public static final int tvPurchasedGreetings;

        public static final int tvStatus;

        public static final int tvSupport;

        public static final int tvText;

        public static final int tvTitle = 0x7f090207;

        public static final int tvTotal;

        public static final int tvWallet;

        public static final int viewPager;

        public static final int waveformSeekBar;

        public static final int webView;

        private id() {
        }

        static {
            btnApply = 0x7f090065;
            btnApprove = 0x7f090066;
            btnBack = 0x7f090067;
            btnDownload = 0x7f090068;
            etConfirmPassword = 0x7f0900c1;
            etNewPassword = 0x7f0900c6;
            etOldPassword = 0x7f0900c7;
            image = 0x7f0900f0;
            ivBack = 0x7f0900f8;
            ivGo = 0x7f0900f9;
            ivIcon = 0x7f0900fa;
            ivPlay = 0x7f0900fc;
            ll100Coins = 0x7f09010a;
            ll1200Coins = 0x7f09010b;
            ll2500Coins = 0x7f09010c;
            ll550Coins = 0x7f09010d;
            llInfo = 0x7f09010e;
            llNameList = 0x7f09010f;
            progressBar = 0x7f09016f;
            recyclerView = 0x7f090175;
            rlName = 0x7f09017c;
            rlProgress = 0x7f09017d;
            rlTab = 0x7f09017e;
            swipeRefresh = 0x7f0901c0;
            tvAudioNAme = 0x7f0901f3;
            tvChangePassword = 0x7f0901f4;
            tvEmail = 0x7f0901f5;
            tvForgotPassword = 0x7f0901f6;
            tvGreetingFolder = 0x7f0901f7;
            tvGreetingName = 0x7f0901f8;
            tvLogin = 0x7f0901f9;
            tvLogout = 0x7f0901fa;
            tvMessage = 0x7f0901fb;
            tvName = 0x7f0901fd;
            tvPrivacy = 0x7f090200;
            tvPrivacyPolicy = 0x7f090201;
            tvPromo = 0x7f090202;
            tvPurchasedGreetings = 0x7f090203;
            tvStatus = 0x7f090204;
            tvSupport = 0x7f090205;
            tvText = 0x7f090206;
            tvTotal = 0x7f090208;
            tvWallet = 0x7f090209;
            viewPager = 0x7f090210;
            waveformSeekBar = 0x7f090218;
            webView = 0x7f090219;
        }
    }

    public static final class layout {

        private layout() {
        }

        public static final int activity_change_password = 0x7f0c001c;

        public static final int activity_forgot_password = 0x7f0c001d;

        public static final int activity_login = 0x7f0c001e;

        public static final int activity_main = 0x7f0c001f;

        public static final int activity_name_search = 0x7f0c0020;

        public static final int activity_purchased_greetings = 0x7f0c0021;

        public static final int activity_register = 0x7f0c0022;

        public static final int activity_splash = 0x7f0c0023;

        public static final int activity_support = 0x7f0c0024;

        public static final int activity_web = 0x7f0c0025;

        public static final int cat_item_view = 0x7f0c0026;

        public static final int dialog_progress_bar = 0x7f0c0037;

        public static final int fragment_audio_review = 0x7f0c0038;

        public static final int fragment_category_list = 0x7f0c0039;

        public static final int fragment_export = 0x7f0c003a;

        public static final int fragment_greeting_choice = 0x7f0c003b;

        public static final int fragment_message_choice = 0x7f0c003c;

        public static final int fragment_name_search = 0x7f0c003d;

        public static final int fragment_settings = 0x7f0c003e;

        public static final int fragment_wallet = 0x7f0c003f;

        public static final int message_item_view = 0x7f0c0051;

        public static final int name_item_view = 0x7f0c006f;

        public static final int promo_layout = 0x7f0c007f;

        public static final int purchased_item_view = 0x7f0c0080;

        public static final int request_sent_dialog_layout = 0x7f0c0081;

        public static final int tab = 0x7f0c0086;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static final int ic_launcher = 0x7f0d0000;

        public static final int ic_launcher_round = 0x7f0d0001;
    }

    public static final class raw {

        private raw() {
        }

        public static final int watermark = 0x7f0f0001;
    }

    public static final class string {
        public static final int _100_epic_coins;
        public static final int _1_200_epic_coins;
        public static final int _2_500_epic_coins;
        public static final int _500_epic_coins;

        public static final int _5_200_epic_coins = 0x7f100004;

        public static final int addedSoon = 0x7f100020;

        public static final int app_name = 0x7f100022;

        public static final int apply = 0x7f100024;

        public static final int approve = 0x7f100025;

        public static final int changePassword = 0x7f100028;

        public static final int coin_wallet = 0x7f10002e;

        public static final int confimr_Password = 0x7f100041;

        public static final int default_web_client_id = 0x7f100042;

        public static final int didntSeeName = 0x7f100043;

        public static final int download = 0x7f100044;

        public static final int email = 0x7f100045;

        public static final int exName = 0x7f100047;

        public static final int export = 0x7f100048;

        public static final int forgot_password = 0x7f10004f;

        public static final int gcm_defaultSenderId = 0x7f100050;

        public static final int go_back = 0x7f100051;

        public static final int google_api_key = 0x7f100052;

        public static final int google_app_id = 0x7f100053;

        public static final int google_crash_reporting_api_key = 0x7f100054;

        public static final int google_storage_bucket = 0x7f100055;

        public static final int greeting_choice = 0x7f100056;

        public static final int hello_blank_fragment = 0x7f100057;

        public static final int login = 0x7f10005b;

        public static final int logout = 0x7f10005c;

        public static final int message = 0x7f10008a;

        public static final int message_choices = 0x7f10008b;

        public static final int new_Password = 0x7f1000b0;

        public static final int next = 0x7f1000b1;

        public static final int office = 0x7f1000b2;

        public static final int old_Password = 0x7f1000b3;

        public static final int password = 0x7f1000b4;

        public static final int privacy_policy = 0x7f1000ba;

        public static final int project_id = 0x7f1000bb;

        public static final int promo = 0x7f1000bc;

        public static final int purchased_greetings = 0x7f1000bd;

        public static final int register = 0x7f1000be;

        public static final int requestSent = 0x7f1000bf;

        public static final int review_audio = 0x7f1000c0;

        public static final int select_message = 0x7f1000c2;

        public static final int settings = 0x7f1000c3;

        public static final int submit = 0x7f1000c5;

        public static final int support = 0x7f1000c6;

        public static final int terms_of_use = 0x7f1000c7;

        public static final int what_is_your_name = 0x7f1000c8;

        public static final int why_can_t_you_answer = 0x7f1000c9;

        private string() {
        }

        static {
            _100_epic_coins = 0x7f100000;
            _1_200_epic_coins = 0x7f100001;
            _2_500_epic_coins = 0x7f100002;
            _500_epic_coins = 0x7f100003;
        }
    }

    public static final class style {

        private style() {
        }

        public static final int Button = 0x7f110111;

        public static final int EditText = 0x7f110115;

        public static final int TextView_regular = 0x7f1101df;

        public static final int Theme_SyleTo = 0x7f1101fc;
    }
}
