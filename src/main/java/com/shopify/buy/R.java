package com.shopify.buy;

public final class R {

    private R() {
        // to prevent accidental instantiation
    }

    public static final class attr {
        public static final int ambientEnabled = 2130968617;
        public static final int appTheme = 2130968619;
        public static final int buttonSize = 2130968651;
        public static final int buyButtonAppearance = 2130968657;
        public static final int buyButtonHeight = 2130968658;
        public static final int buyButtonText = 2130968659;
        public static final int buyButtonWidth = 2130968660;
        public static final int cameraBearing = 2130968661;
        public static final int cameraMaxZoomPreference = 2130968662;
        public static final int cameraMinZoomPreference = 2130968663;
        public static final int cameraTargetLat = 2130968664;
        public static final int cameraTargetLng = 2130968665;
        public static final int cameraTilt = 2130968666;
        public static final int cameraZoom = 2130968667;
        public static final int circleCrop = 2130968677;
        public static final int colorScheme = 2130968694;
        public static final int environment = 2130968747;
        public static final int fragmentMode = 2130968798;
        public static final int fragmentStyle = 2130968799;
        public static final int imageAspectRatio = 2130968814;
        public static final int imageAspectRatioAdjust = 2130968815;
        public static final int latLngBoundsNorthEastLatitude = 2130968827;
        public static final int latLngBoundsNorthEastLongitude = 2130968828;
        public static final int latLngBoundsSouthWestLatitude = 2130968829;
        public static final int latLngBoundsSouthWestLongitude = 2130968830;
        public static final int liteMode = 2130968897;
        public static final int mapType = 2130968900;
        /**
         *  WalletFragmentStyle style attributes
         */
        public static final int maskedWalletDetailsBackground = 2130968901;
        public static final int maskedWalletDetailsButtonBackground = 2130968902;
        public static final int maskedWalletDetailsButtonTextAppearance = 2130968903;
        public static final int maskedWalletDetailsHeaderTextAppearance = 2130968904;
        public static final int maskedWalletDetailsLogoImageType = 2130968905;
        public static final int maskedWalletDetailsLogoTextColor = 2130968906;
        public static final int maskedWalletDetailsTextAppearance = 2130968907;

        public static final int scopeUris = 2130968983;
        public static final int toolbarTextColorStyle = 2130969074;
        public static final int uiCompass = 2130969082;
        public static final int uiMapToolbar = 2130969083;
        public static final int uiRotateGestures = 2130969084;
        public static final int uiScrollGestures = 2130969085;
        public static final int uiTiltGestures = 2130969086;
        public static final int uiZoomControls = 2130969087;
        public static final int uiZoomGestures = 2130969088;
        public static final int useViewLifecycle = 2130969090;
        public static final int windowTransitionStyle = 2130969103;
        public static final int zOrderOnTop = 2130969104;

        private attr() {
            // to prevent accidental instantiation
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099748;
        public static final int common_google_signin_btn_text_dark_default = 2131099749;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099750;
        public static final int common_google_signin_btn_text_dark_focused = 2131099751;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099752;
        public static final int common_google_signin_btn_text_light = 2131099753;
        public static final int common_google_signin_btn_text_light_default = 2131099754;
        public static final int common_google_signin_btn_text_light_disabled = 2131099755;
        public static final int common_google_signin_btn_text_light_focused = 2131099756;
        public static final int common_google_signin_btn_text_light_pressed = 2131099757;
        public static final int wallet_bright_foreground_disabled_holo_light = 2131099933;
        public static final int wallet_bright_foreground_holo_dark = 2131099934;
        public static final int wallet_bright_foreground_holo_light = 2131099935;
        public static final int wallet_dim_foreground_disabled_holo_dark = 2131099936;
        public static final int wallet_dim_foreground_holo_dark = 2131099937;
        public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131099938;
        public static final int wallet_dim_foreground_inverse_holo_dark = 2131099939;
        public static final int wallet_highlighted_text_holo_dark = 2131099940;
        public static final int wallet_highlighted_text_holo_light = 2131099941;
        public static final int wallet_hint_foreground_holo_dark = 2131099942;
        public static final int wallet_hint_foreground_holo_light = 2131099943;
        public static final int wallet_holo_blue_light = 2131099944;
        public static final int wallet_link_text_light = 2131099945;
        public static final int wallet_primary_text_holo_light = 2131099946;
        public static final int wallet_secondary_text_holo_dark = 2131099947;

        private color() {
            // to prevent accidental instantiation
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230926;
        public static final int common_google_signin_btn_icon_dark = 2131230927;
        public static final int common_google_signin_btn_icon_dark_disabled = 2131230928;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230929;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230930;
        public static final int common_google_signin_btn_icon_dark_pressed = 2131230931;
        public static final int common_google_signin_btn_icon_light = 2131230932;
        public static final int common_google_signin_btn_icon_light_disabled = 2131230933;
        public static final int common_google_signin_btn_icon_light_focused = 2131230934;
        public static final int common_google_signin_btn_icon_light_normal = 2131230935;
        public static final int common_google_signin_btn_icon_light_pressed = 2131230936;
        public static final int common_google_signin_btn_text_dark = 2131230937;
        public static final int common_google_signin_btn_text_dark_disabled = 2131230938;
        public static final int common_google_signin_btn_text_dark_focused = 2131230939;
        public static final int common_google_signin_btn_text_dark_normal = 2131230940;
        public static final int common_google_signin_btn_text_dark_pressed = 2131230941;
        public static final int common_google_signin_btn_text_light = 2131230942;
        public static final int common_google_signin_btn_text_light_disabled = 2131230943;
        public static final int common_google_signin_btn_text_light_focused = 2131230944;
        public static final int common_google_signin_btn_text_light_normal = 2131230945;
        public static final int common_google_signin_btn_text_light_pressed = 2131230946;

        private drawable() {
            // to prevent accidental instantiation
        }
    }

    public static final class id {
        public static final int adjust_height = 2131296298;
        public static final int adjust_width = 2131296299;
        public static final int android_pay = 2131296305;
        public static final int android_pay_dark = 2131296306;
        public static final int android_pay_light = 2131296308;
        public static final int android_pay_light_with_border = 2131296309;
        public static final int auto = 2131296313;
        public static final int book_now = 2131296320;
        public static final int buyButton = 2131296392;
        public static final int buy_now = 2131296393;
        public static final int buy_with = 2131296395;
        public static final int buy_with_google = 2131296396;
        public static final int classic = 2131296415;
        public static final int dark = 2131296451;
        public static final int donate_with = 2131296479;
        public static final int donate_with_google = 2131296480;
        public static final int google_wallet_classic = 2131296566;
        public static final int google_wallet_grayscale = 2131296567;
        public static final int google_wallet_monochrome = 2131296568;
        public static final int grayscale = 2131296569;
        public static final int holo_dark = 2131296576;
        public static final int holo_light = 2131296577;
        public static final int hybrid = 2131296580;
        public static final int icon_only = 2131296586;
        public static final int light = 2131296692;
        public static final int logo_only = 2131296864;
        public static final int match_parent = 2131296914;
        public static final int monochrome = 2131296922;
        public static final int none = 2131296932;
        public static final int normal = 2131296934;
        public static final int production = 2131296983;
        public static final int sandbox = 2131297055;
        public static final int satellite = 2131297056;
        public static final int selectionDetails = 2131297081;
        public static final int slide = 2131297091;
        public static final int standard = 2131297123;
        public static final int strict_sandbox = 2131297127;
        public static final int terrain = 2131297158;
        public static final int test = 2131297159;
        public static final int wide = 2131297664;
        public static final int wrap_content = 2131297667;

        private id() {
            // to prevent accidental instantiation
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361800;

        private integer() {
            // to prevent accidental instantiation
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131689627;
        public static final int common_google_play_services_enable_text = 2131689628;
        public static final int common_google_play_services_enable_title = 2131689629;
        public static final int common_google_play_services_install_button = 2131689630;
        public static final int common_google_play_services_install_title = 2131689633;
        public static final int common_google_play_services_notification_ticker = 2131689634;
        public static final int common_google_play_services_unknown_issue = 2131689635;
        public static final int common_google_play_services_unsupported_text = 2131689636;
        public static final int common_google_play_services_update_button = 2131689638;
        public static final int common_google_play_services_update_text = 2131689639;
        public static final int common_google_play_services_update_title = 2131689640;
        public static final int common_google_play_services_updating_text = 2131689641;
        public static final int common_google_play_services_wear_update_text = 2131689643;
        public static final int common_open_on_phone = 2131689644;
        public static final int common_signin_button_text = 2131689645;
        public static final int common_signin_button_text_long = 2131689646;
        public static final int wallet_buy_button_place_holder = 2131690291;

        private string() {
            // to prevent accidental instantiation
        }
    }

    public static final class style {
        public static final int WalletFragmentDefaultButtonTextAppearance = 2131755356;
        public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131755357;
        public static final int WalletFragmentDefaultDetailsTextAppearance = 2131755358;
        public static final int WalletFragmentDefaultStyle = 2131755359;

        private style() {
            // to prevent accidental instantiation
        }
    }

    public static final class styleable {
        /**
         *  The following attribute declarations are used in declaring wallet styles.
         */
        public static final int[] CustomWalletTheme = new int[] { R.attr.toolbarTextColorStyle, R.attr.windowTransitionStyle };
        public static final int CustomWalletTheme_toolbarTextColorStyle = 0;
        public static final int CustomWalletTheme_windowTransitionStyle = 1;
        /**
         *  LoadingImageView styles
         */
        public static final int[] LoadingImageView = new int[] { R.attr.circleCrop, R.attr.imageAspectRatio, R.attr.imageAspectRatioAdjust };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        /**
         *  MapAttrs style attributes
         */
        public static final int[] MapAttrs = new int[] { R.attr.ambientEnabled, R.attr.cameraBearing, R.attr.cameraMaxZoomPreference, R.attr.cameraMinZoomPreference, R.attr.cameraTargetLat, R.attr.cameraTargetLng, R.attr.cameraTilt, R.attr.cameraZoom, R.attr.latLngBoundsNorthEastLatitude, R.attr.latLngBoundsNorthEastLongitude, R.attr.latLngBoundsSouthWestLatitude, R.attr.latLngBoundsSouthWestLongitude, R.attr.liteMode, R.attr.mapType, R.attr.uiCompass, R.attr.uiMapToolbar, R.attr.uiRotateGestures, R.attr.uiScrollGestures, R.attr.uiTiltGestures, R.attr.uiZoomControls, R.attr.uiZoomGestures, R.attr.useViewLifecycle, R.attr.zOrderOnTop };
        public static final int MapAttrs_ambientEnabled = 0;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraMaxZoomPreference = 2;
        public static final int MapAttrs_cameraMinZoomPreference = 3;
        public static final int MapAttrs_cameraTargetLat = 4;
        public static final int MapAttrs_cameraTargetLng = 5;
        public static final int MapAttrs_cameraTilt = 6;
        public static final int MapAttrs_cameraZoom = 7;
        public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;
        public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;
        public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;
        public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;
        public static final int MapAttrs_liteMode = 12;
        public static final int MapAttrs_mapType = 13;
        public static final int MapAttrs_uiCompass = 14;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 16;
        public static final int MapAttrs_uiScrollGestures = 17;
        public static final int MapAttrs_uiTiltGestures = 18;
        public static final int MapAttrs_uiZoomControls = 19;
        public static final int MapAttrs_uiZoomGestures = 20;
        public static final int MapAttrs_useViewLifecycle = 21;
        public static final int MapAttrs_zOrderOnTop = 22;
        /**
         *  Sign-in button styles
         */
        public static final int[] SignInButton = new int[] { R.attr.buttonSize, R.attr.colorScheme, R.attr.scopeUris };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        /**
         *  WalletFragment styles
         */
        public static final int[] WalletFragmentOptions = new int[] { R.attr.appTheme, R.attr.environment, R.attr.fragmentMode, R.attr.fragmentStyle };
        public static final int WalletFragmentOptions_appTheme = 0;
        public static final int WalletFragmentOptions_environment = 1;
        public static final int WalletFragmentOptions_fragmentMode = 2;
        public static final int WalletFragmentOptions_fragmentStyle = 3;
        public static final int[] WalletFragmentStyle = new int[] { R.attr.buyButtonAppearance, R.attr.buyButtonHeight, R.attr.buyButtonText, R.attr.buyButtonWidth, R.attr.maskedWalletDetailsBackground, R.attr.maskedWalletDetailsButtonBackground, R.attr.maskedWalletDetailsButtonTextAppearance, R.attr.maskedWalletDetailsHeaderTextAppearance, R.attr.maskedWalletDetailsLogoImageType, R.attr.maskedWalletDetailsLogoTextColor, R.attr.maskedWalletDetailsTextAppearance };
        public static final int WalletFragmentStyle_buyButtonAppearance = 0;
        public static final int WalletFragmentStyle_buyButtonHeight = 1;
        public static final int WalletFragmentStyle_buyButtonText = 2;
        public static final int WalletFragmentStyle_buyButtonWidth = 3;
        public static final int WalletFragmentStyle_maskedWalletDetailsBackground = 4;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonBackground = 5;
        public static final int WalletFragmentStyle_maskedWalletDetailsButtonTextAppearance = 6;
        public static final int WalletFragmentStyle_maskedWalletDetailsHeaderTextAppearance = 7;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoImageType = 8;
        public static final int WalletFragmentStyle_maskedWalletDetailsLogoTextColor = 9;
        public static final int WalletFragmentStyle_maskedWalletDetailsTextAppearance = 10;

        private styleable() {
            // to prevent accidental instantiation
        }
    }
}
