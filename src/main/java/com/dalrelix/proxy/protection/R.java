package com.dalrelix.proxy.protection;

public final class R {

    private R() {
    }

    public static final class color {
        public static final int Blue10 = 2131099648;

        public static final int Blue100 = 2131099649;

        public static final int Blue50 = 2131099650;

        public static final int Dark10 = 2131099651;

        public static final int Dark100 = 2131099652;

        public static final int Dark30 = 2131099653;

        public static final int Dark50 = 2131099654;

        public static final int Green100 = 2131099655;

        public static final int Green50 = 2131099656;

        public static final int Green70 = 2131099657;

        public static final int Orange100 = 2131099658;

        public static final int Red100 = 2131099659;

        public static final int black = 2131099695;

        public static final int start_screen_background = 2131100442;

        public static final int white = 2131100455;

        private color() {
        }
    }

    public static final class dimen {
        public static final int login_height = 2131165346;

        public static final int subscription_activating = 2131165988;

        public static final int subscription_active = 2131165989;

        public static final int subscription_cancelled = 2131165990;

        public static final int subscription_in_trial = 2131165991;

        public static final int subscription_non_renewing = 2131165992;

        public static final int subscription_non_renewing_narrow = 2131165993;

        public static final int subscription_paused = 2131165994;

        public static final int subscription_processing = 2131165995;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int back_arrow = 2131230841;

        public static final int close_btn = 2131230850;

        public static final int copy = 2131230872;

        public static final int disable_2fa = 2131230878;

        public static final int download = 2131230879;

        public static final int empty_fl = 2131230880;

        public static final int enable_2fa = 2131230881;

        public static final int faq = 2131230882;

        public static final int google_icon = 2131230883;

        public static final int half_year = 2131230886;

        public static final int http = 2131230887;

        public static final int ikev2 = 2131230919;

        public static final int illustration1 = 2131230920;

        public static final int illustration2 = 2131230921;

        public static final int illustration3 = 2131230922;

        public static final int illustration4 = 2131230923;

        public static final int l2tp = 2131230924;

        public static final int location_point = 2131230925;

        public static final int log_out = 2131230926;

        public static final int logo_app_foreground = 2131230927;

        public static final int menu = 2131230949;

        public static final int onboarding_background = 2131231001;

        public static final int one_month = 2131231002;

        public static final int one_year = 2131231003;

        public static final int open_in_browser = 2131231004;

        public static final int openvpn = 2131231005;

        public static final int outline_visibility_24 = 2131231006;

        public static final int outline_visibility_off_24 = 2131231007;

        public static final int pattern = 2131231008;

        public static final int rightnextrow = 2131231009;

        public static final int rightnextrow_white = 2131231010;

        public static final int schedule = 2131231011;

        public static final int socks5 = 2131231012;

        public static final int start_logo = 2131231013;

        public static final int start_screen = 2131231014;

        public static final int start_screen_foreground = 2131231015;

        public static final int text_bubble = 2131231017;

        public static final int two_year = 2131231020;

        public static final int user = 2131231021;

        public static final int whitelist = 2131231023;

        public static final int wireguard = 2131231024;

        private drawable() {
        }
    }

    public static final class id {
        public static final int nav_graph = 2131296543;

        public static final int onBoardingActivity = 2131296560;

        private id() {
        }
    }

    public static final class mipmap {
        public static final int logo_app = 2131623938;

        public static final int logo_app_round = 2131623939;

        public static final int start_screen = 2131623940;

        public static final int start_screen_round = 2131623941;

        private mipmap() {
        }
    }

    public static final class navigation {
        public static final int nav_graph = 2131689472;

        private navigation() {
        }
    }

    public static final class plurals {
        public static final int durationDays = 2131755009;

        public static final int durationHours = 2131755010;

        public static final int durationMinutes = 2131755011;

        public static final int durationMonth = 2131755012;

        public static final int durationSeconds = 2131755013;

        public static final int durationWeek = 2131755014;

        public static final int durationYear = 2131755015;

        private plurals() {
        }
    }

    public static final class string {
        public static final int OnBoardingNext = 2131886080;

        public static final int OnBoardintInfo1 = 2131886081;

        public static final int OnBoardintInfo2 = 2131886082;

        public static final int OnBoardintInfo3 = 2131886083;

        public static final int OnBoardintTitle1 = 2131886084;

        public static final int OnBoardintTitle2 = 2131886085;

        public static final int OnBoardintTitle3 = 2131886086;

        public static final int OnboardingTopBar = 2131886087;

        public static final int accountTopBarTitle = 2131886138;

        public static final int address1 = 2131886145;

        public static final int address2 = 2131886146;

        public static final int app_name = 2131886155;

        public static final int base_url = 2131886177;

        public static final int billingAddressTitle = 2131886181;

        public static final int billingInfoTitle = 2131886182;

        public static final int buttonConnect = 2131886199;

        public static final int buttonConnected = 2131886200;

        public static final int buttonConnecting = 2131886201;

        public static final int buttonDisconnect = 2131886202;

        public static final int buttonLocation = 2131886203;

        public static final int buttonOk = 2131886204;

        public static final int buttonProtocol = 2131886205;

        public static final int buttonSelect = 2131886206;

        public static final int buttonSelected = 2131886207;

        public static final int changeConnectionText = 2131886222;

        public static final int changeConnectionTitle = 2131886223;

        public static final int changeConnetionTitle = 2131886224;

        public static final int changeConnetionTxt = 2131886225;

        public static final int changeLocation = 2131886226;

        public static final int city = 2131886241;

        public static final int companyInfoTitle = 2131886273;

        public static final int companyName = 2131886274;

        public static final int configTextApp = 2131886276;

        public static final int configTextLink = 2131886277;

        public static final int configTextStart = 2131886278;

        public static final int connectionError = 2131886284;

        public static final int continueSingIn = 2131886290;

        public static final int country = 2131886303;

        public static final int credential_password = 2131886306;

        public static final int credential_user = 2131886307;

        public static final int customerInfoTitle = 2131886322;

        public static final int default_web_client_id = 2131886330;

        public static final int dev_base_url = 2131886337;

        public static final int durationCanceled = 2131886352;

        public static final int emptyLogin = 2131886355;

        public static final int emptyPassword = 2131886356;

        public static final int errorBadRequestMessage = 2131886364;

        public static final int errorBadRequestTitle = 2131886365;

        public static final int errorConflictMessage = 2131886366;

        public static final int errorConflictTitle = 2131886367;

        public static final int errorGoneMessage = 2131886368;

        public static final int errorGoneTitle = 2131886369;

        public static final int errorTooManyMessage = 2131886370;

        public static final int errorTooManyTitle = 2131886371;

        public static final int errorUnauthorizedMessage = 2131886372;

        public static final int errorUnauthorizedTitle = 2131886373;

        public static final int errorUnexpectedMessage = 2131886374;

        public static final int errorUnexpectedTitle = 2131886375;

        public static final int expiredWord = 2131886383;

        public static final int firstName = 2131886424;

        public static final int gcm_defaultSenderId = 2131886429;

        public static final int google_api_key = 2131886434;

        public static final int google_app_id = 2131886435;

        public static final int google_back_id = 2131886436;

        public static final int google_crash_reporting_api_key = 2131886437;

        public static final int google_debug_id = 2131886438;

        public static final int google_storage_bucket = 2131886439;

        public static final int half_year = 2131886441;

        public static final int hintCodes = 2131886444;

        public static final int incorrect = 2131886467;

        public static final int incorrectLogin = 2131886468;

        public static final int incorrectPasswordLength = 2131886469;

        public static final int incorrectPasswordSymbols = 2131886470;

        public static final int lastName = 2131886496;

        public static final int location = 2131886501;

        public static final int locations = 2131886502;

        public static final int loginError = 2131886506;

        public static final int loginErrorConfirm = 2131886507;

        public static final int loginErrorMessage = 2131886508;

        public static final int logoutCancel = 2131886509;

        public static final int logoutConfirm = 2131886510;

        public static final int logoutText = 2131886511;

        public static final int logoutTitle = 2131886512;

        public static final int mainTopBarTitle = 2131886588;

        public static final int manualConnection = 2131886591;

        public static final int manualHttp = 2131886592;

        public static final int manualIkev2 = 2131886593;

        public static final int manualL2TP = 2131886594;

        public static final int manualLink = 2131886595;

        public static final int manualOpenVPN = 2131886596;

        public static final int manualSocks5 = 2131886597;

        public static final int manualWireguard = 2131886598;

        public static final int menu = 2131886622;

        public static final int menuAccount = 2131886623;

        public static final int menuContactUs = 2131886624;

        public static final int menuFAQ = 2131886625;

        public static final int menuLegalDocs = 2131886626;

        public static final int menuLogout = 2131886627;

        public static final int menuTopBar = 2131886628;

        public static final int needMoreProtocols = 2131886707;

        public static final int onBoardingNext = 2131886735;

        public static final int one_month = 2131886738;

        public static final int one_year = 2131886739;

        public static final int openInBrowser = 2131886740;

        public static final int openVPN = 2131886741;

        public static final int orSymbol = 2131886754;

        public static final int passwordPattern = 2131886761;

        public static final int phone = 2131886774;

        public static final int privatePolicy = 2131886778;

        public static final int project_id = 2131886781;

        public static final int prolongationFormat = 2131886782;

        public static final int protocols = 2131886785;

        public static final int referenceContact = 2131886807;

        public static final int referenceFAQ = 2131886808;

        public static final int referencePrivacy = 2131886809;

        public static final int referenceSLA = 2131886810;

        public static final int referenceTerm = 2131886811;

        public static final int regNumber = 2131886812;

        public static final int restorePass = 2131886827;

        public static final int restore_url = 2131886828;

        public static final int selectLocatiion = 2131886852;

        public static final int selectLocation = 2131886853;

        public static final int selectProtocol = 2131886854;

        public static final int settingConfig = 2131886866;

        public static final int settingHost = 2131886867;

        public static final int settingPassword = 2131886868;

        public static final int settingPsk = 2131886869;

        public static final int settingUser = 2131886870;

        public static final int singGoogle = 2131886881;

        public static final int singIn = 2131886882;

        public static final int sla = 2131886883;

        public static final int state = 2131886890;

        public static final int stateTitle = 2131886891;

        public static final int subscriptionReloadButton = 2131886919;

        public static final int subscriptionReloadText = 2131886920;

        public static final int subscriptionReloadTitle = 2131886921;

        public static final int subscriptionText = 2131886922;

        public static final int subscriptionTitle = 2131886923;

        public static final int subscription_activating = 2131886924;

        public static final int subscription_active = 2131886925;

        public static final int subscription_cancelled = 2131886926;

        public static final int subscription_in_trial = 2131886927;

        public static final int subscription_non_renewing = 2131886928;

        public static final int subscription_paused = 2131886929;

        public static final int subscription_processing = 2131886930;

        public static final int termOfUse = 2131886938;

        public static final int titleCodes = 2131886945;

        public static final int titleLogin = 2131886946;

        public static final int twoFAPinError = 2131886964;

        public static final int twoFATry = 2131886965;

        public static final int two_year = 2131886966;

        public static final int userLoginHint = 2131886978;

        public static final int userPasswordHint = 2131886979;

        public static final int vat = 2131886982;

        public static final int vpnConnectionError = 2131886990;

        public static final int website = 2131887007;

        public static final int zip = 2131887008;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_OnBoarding = 2131952251;

        public static final int Theme_StartScreen = 2131952255;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132082689;

        public static final int data_extraction_rules = 2132082690;

        private xml() {
        }
    }

}
