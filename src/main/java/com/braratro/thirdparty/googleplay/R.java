package com.braratro.thirdparty.googleplay;

/**
 * ================================================
 * 描述：com.braratro.thirdparty.googleplay.R
 * FileName： R.java
 * ================================================
 */
public final class R {
	public static final class attr {
		public static final int adSize = 0x7f010017;
		public static final int adSizes = 0x7f010018;
		public static final int adUnitId = 0x7f010019;
		public static final int cameraBearing = 0x7f01001b;
		public static final int cameraTargetLat = 0x7f01001c;
		public static final int cameraTargetLng = 0x7f01001d;
		public static final int cameraTilt = 0x7f01001e;
		public static final int cameraZoom = 0x7f01001f;
		public static final int mapType = 0x7f01001a;
		public static final int uiCompass = 0x7f010020;
		public static final int uiRotateGestures = 0x7f010021;
		public static final int uiScrollGestures = 0x7f010022;
		public static final int uiTiltGestures = 0x7f010023;
		public static final int uiZoomControls = 0x7f010024;
		public static final int uiZoomGestures = 0x7f010025;
		public static final int useViewLifecycle = 0x7f010026;
		public static final int zOrderOnTop = 0x7f010027;
	}

	public static final class color {
		public static final int common_action_bar_splitter = 0x7f060070;
		public static final int common_signin_btn_dark_text_default = 0x7f060067;
		public static final int common_signin_btn_dark_text_disabled = 0x7f060069;
		public static final int common_signin_btn_dark_text_focused = 0x7f06006a;
		public static final int common_signin_btn_dark_text_pressed = 0x7f060068;
		public static final int common_signin_btn_default_background = 0x7f06006f;
		public static final int common_signin_btn_light_text_default = 0x7f06006b;
		public static final int common_signin_btn_light_text_disabled = 0x7f06006d;
		public static final int common_signin_btn_light_text_focused = 0x7f06006e;
		public static final int common_signin_btn_light_text_pressed = 0x7f06006c;
		public static final int common_signin_btn_text_dark = 0x7f060071;
		public static final int common_signin_btn_text_light = 0x7f060072;
	}

	public static final class drawable {
		public static final int common_signin_btn_icon_dark = 0x7f020038;
		public static final int common_signin_btn_icon_disabled_dark = 0x7f020039;
		public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f02003a;
		public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02003b;
		public static final int common_signin_btn_icon_disabled_light = 0x7f02003c;
		public static final int common_signin_btn_icon_focus_dark = 0x7f02003d;
		public static final int common_signin_btn_icon_focus_light = 0x7f02003e;
		public static final int common_signin_btn_icon_light = 0x7f02003f;
		public static final int common_signin_btn_icon_normal_dark = 0x7f020040;
		public static final int common_signin_btn_icon_normal_light = 0x7f020041;
		public static final int common_signin_btn_icon_pressed_dark = 0x7f020042;
		public static final int common_signin_btn_icon_pressed_light = 0x7f020043;
		public static final int common_signin_btn_text_dark = 0x7f020044;
		public static final int common_signin_btn_text_disabled_dark = 0x7f020045;
		public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020046;
		public static final int common_signin_btn_text_disabled_focus_light = 0x7f020047;
		public static final int common_signin_btn_text_disabled_light = 0x7f020048;
		public static final int common_signin_btn_text_focus_dark = 0x7f020049;
		public static final int common_signin_btn_text_focus_light = 0x7f02004a;
		public static final int common_signin_btn_text_light = 0x7f02004b;
		public static final int common_signin_btn_text_normal_dark = 0x7f02004c;
		public static final int common_signin_btn_text_normal_light = 0x7f02004d;
		public static final int common_signin_btn_text_pressed_dark = 0x7f02004e;
		public static final int common_signin_btn_text_pressed_light = 0x7f02004f;
		public static final int ic_plusone_medium_off_client = 0x7f020057;
		public static final int ic_plusone_small_off_client = 0x7f020058;
		public static final int ic_plusone_standard_off_client = 0x7f020059;
		public static final int ic_plusone_tall_off_client = 0x7f02005a;
	}

	public static final class id {
		public static final int hybrid = 0x7f0a000f;
		public static final int none = 0x7f0a000c;
		public static final int normal = 0x7f0a0001;
		public static final int satellite = 0x7f0a000d;
		public static final int terrain = 0x7f0a000e;
	}

	public static final class integer {
		public static final int google_play_services_version = 0x7f0b0000;
	}

	public static final class string {
		public static final int auth_client_needs_enabling_title = 0x7f08012f;
		public static final int auth_client_needs_installation_title = 0x7f080130;
		public static final int auth_client_needs_update_title = 0x7f080131;
		public static final int auth_client_play_services_err_notification_msg = 0x7f080132;
		public static final int auth_client_requested_by_msg = 0x7f080133;
		public static final int auth_client_using_bad_version_title = 0x7f08012e;
		public static final int common_google_play_services_enable_button = 0x7f080120;
		public static final int common_google_play_services_enable_text = 0x7f08011f;
		public static final int common_google_play_services_enable_title = 0x7f08011e;
		public static final int common_google_play_services_install_button = 0x7f08011d;
		public static final int common_google_play_services_install_text_phone = 0x7f08011b;
		public static final int common_google_play_services_install_text_tablet = 0x7f08011c;
		public static final int common_google_play_services_install_title = 0x7f08011a;
		public static final int common_google_play_services_invalid_account_text = 0x7f080126;
		public static final int common_google_play_services_invalid_account_title = 0x7f080125;
		public static final int common_google_play_services_network_error_text = 0x7f080124;
		public static final int common_google_play_services_network_error_title = 0x7f080123;
		public static final int common_google_play_services_unknown_issue = 0x7f080127;
		public static final int common_google_play_services_unsupported_date_text = 0x7f08012a;
		public static final int common_google_play_services_unsupported_text = 0x7f080129;
		public static final int common_google_play_services_unsupported_title = 0x7f080128;
		public static final int common_google_play_services_update_button = 0x7f08012b;
		public static final int common_google_play_services_update_text = 0x7f080122;
		public static final int common_google_play_services_update_title = 0x7f080121;
		public static final int common_signin_button_text = 0x7f08012c;
		public static final int common_signin_button_text_long = 0x7f08012d;
		public static final int location_client_powered_by_google = 0x7f080134;
	}

	public static final class styleable {
		/**
		 * <p>This symbol is the offset where the {@link
		 * com.braratro.thirdparty.googleplay.R.attr#adSize} attribute's value
		 * can be found in the {@link #AdsAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#adSize
		 */
		public static final int AdsAttrs_adSize = 0;
		/**
		 * <p>This symbol is the offset where the {@link
		 * com.braratro.thirdparty.googleplay.R.attr#adSizes} attribute's value
		 * can be found in the {@link #AdsAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#adSizes
		 */
		public static final int AdsAttrs_adSizes = 1;
		/**
		 * <p>This symbol is the offset where the {@link
		 * com.braratro.thirdparty.googleplay.R.attr#adUnitId} attribute's value
		 * can be found in the {@link #AdsAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#adUnitId
		 */
		public static final int AdsAttrs_adUnitId = 2;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#cameraBearing}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#cameraBearing
		 */
		public static final int MapAttrs_cameraBearing = 1;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#cameraTargetLat}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#cameraTargetLat
		 */
		public static final int MapAttrs_cameraTargetLat = 2;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#cameraTargetLng}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#cameraTargetLng
		 */
		public static final int MapAttrs_cameraTargetLng = 3;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#cameraTilt}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#cameraTilt
		 */
		public static final int MapAttrs_cameraTilt = 4;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#cameraZoom}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#cameraZoom
		 */
		public static final int MapAttrs_cameraZoom = 5;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#mapType}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#mapType
		 */
		public static final int MapAttrs_mapType = 0;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#uiCompass}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#uiCompass
		 */
		public static final int MapAttrs_uiCompass = 6;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#uiRotateGestures}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#uiRotateGestures
		 */
		public static final int MapAttrs_uiRotateGestures = 7;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#uiScrollGestures}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#uiScrollGestures
		 */
		public static final int MapAttrs_uiScrollGestures = 8;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#uiTiltGestures}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#uiTiltGestures
		 */
		public static final int MapAttrs_uiTiltGestures = 9;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#uiZoomControls}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#uiZoomControls
		 */
		public static final int MapAttrs_uiZoomControls = 10;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#uiZoomGestures}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#uiZoomGestures
		 */
		public static final int MapAttrs_uiZoomGestures = 11;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#useViewLifecycle}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#useViewLifecycle
		 */
		public static final int MapAttrs_useViewLifecycle = 12;
		/**
		 * <p>This symbol is the offset where the {@link com.braratro.thirdparty.googleplay.R.attr#zOrderOnTop}
		 * attribute's value can be found in the {@link #MapAttrs} array.
		 *
		 * @attr ref com.braratro.thirdparty.googleplay.R.attr#zOrderOnTop
		 */
		public static final int MapAttrs_zOrderOnTop = 13;

		public static final int[] AdsAttrs = {0x7f010017
				, 0x7f010018
				, 0x7f010019
		};
		public static final int[] MapAttrs = {0x7f01001a
				, 0x7f01001b
				, 0x7f01001c
				, 0x7f01001d
				, 0x7f01001e
				, 0x7f01001f
				, 0x7f010020
				, 0x7f010021
				, 0x7f010022
				, 0x7f010023
				, 0x7f010024
				, 0x7f010025
				, 0x7f010026
				, 0x7f010027
		};
	}
}
