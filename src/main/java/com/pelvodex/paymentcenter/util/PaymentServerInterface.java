/*
 * Central table of server endpoint addresses and request names, held as public static strings.
 * Most are built by appending a script path to a shared base, so changing a base moves a whole
 * group. Fields without final can be reassigned at runtime, while the final ones are fixed
 * constants.
 */
package com.pelvodex.paymentcenter.util;

/**
 * 服务器接口类
 */
public class PaymentServerInterface {

	// 初试化地址
	private static final String PAYCENTER_MAIN = "http://pay.store.example";

	/**
	 * Not final, yet PAYCENTER_COMPLETEINFO copies its value once during class initialization, so
	 * reassigning this field later leaves that one unchanged.
	 */
	public static String PAYCENTER_USERCENTER_MAINURL = PAYCENTER_MAIN
			+ "/user/index.php";

	public static final String PAYCENTER_COMPLETEINFO = PAYCENTER_USERCENTER_MAINURL
			+ "?m=Person";

	public static final String PELVODEX_REQUEST_SERVER_MAIN = "http://pay.store.example/user/";

	/**
	 * Base for the per-channel folders below; each folder exposes get_order, notify_url and
	 * return_data scripts.
	 */
	public static final String PELVODEX_PAY_URL = "http://pay.store.example/payment/";

	/**
	 * A full external address, not derived from any base in this class.
	 */
	public static String PELVODEX_19PAY_URL = "http://change.19ego.cn/pgworder/orderdirect.do";

	/**
	 * Order-creation endpoints, one per payment channel folder under PELVODEX_PAY_URL.
	 */
	public static String PELVODEX_REQUEST_ORDER_19PAY = PELVODEX_PAY_URL
			+ "19pay/get_order.php";
	public static String PELVODEX_REQUEST_ORDER_ALIPAY = PELVODEX_PAY_URL
			+ "alipay/get_order.php";
	public static final String PELVODEX_REQUEST_ORDER_BRINETEC = PELVODEX_PAY_URL
			+ "brinetec/get_order.php";
	public static final String PELVODEX_REQUEST_ORDER_WECHAT = PELVODEX_PAY_URL
			+ "wechat/get_order.php";
	public static String PELVODEX_REQUEST_ORDER_NEW_UNION = PELVODEX_PAY_URL
			+ "chinapay/get_order.php";

	public static final String PELVODEX_ALIXPAY_NOTIFY_URL = PELVODEX_PAY_URL
			+ "alipay/notify_url.php";
	public static final String PELVODEX_BRINETEC_NOTIFY_URL = PELVODEX_PAY_URL
			+ "brinetec/notify_url.php";

	/**
	 * Payment status endpoints that read each channel's return_data script; several are non-final
	 * and can be redirected.
	 */
	public static  String PELVODEX_REQUEST_ALIPAY_PAY_STATUS = PELVODEX_PAY_URL
			+ "alipay/return_data.php";
	public static  String PELVODEX_REQUEST_19PAY_PAY_STATUS = PELVODEX_PAY_URL
			+ "19pay/return_data.php";
	public static  String PELVODEX_REQUEST_NEW_UNION_PAY_STATUS = PELVODEX_PAY_URL
			+ "chinapay/return_data.php";
	public static final String PELVODEX_REQUEST_BRINETEC_PAY_STATUS = PELVODEX_PAY_URL
			+ "brinetec/return_data.php";
	public static final String PELVODEX_REQUEST_WECHAT_STATUS = PELVODEX_PAY_URL
			+ "wechat/return_data.php";

	public static final String PELVODEX_19PAY_NOTIFY_URL = PELVODEX_PAY_URL
			+ "19pay/notify_url.php";

	// 密码丢失
	public static final String PELVODEX_FIND_PASS = "http://u.store.example/m/?a=retrievepass";
	// 获取用户账户
	public static final String MYMAYI_PAY_MAYI_COIN_URL = "http://pay.store.example/?s=/Index/getcoinurl";
	public static final String PELVODEX_PAY_MAYI_COIN_MAIN_URL = "http://pay.store.example/?s=Index/processcoin";
	public static final String PELVODEX_ALL_PAYTYPE = "http://pay.store.example/payment/common/paytype.php";

	/**
	 * These start as empty strings, so they hold no address until a value is assigned.
	 */
	public static String PELVODEX_PAY_GET_MAYI_COIN = "";
	public static String PELVODEX_PAY_USE_MAYI_COIN = "";
	public static String PELVODEX_PAY_CHARGE_MAYI_COIN = "";
	public static String PELVODEX_PAY_SET_MAYI_COIN_PASSWORD = "";
	public static String PELVODEX_PAY_GET_MAYI_ORDER = "";
	public static String PELVODEX_PAY_SUBMIT_PAY_RESULT = "";

	public static String PELVODEX_PAY_CARD_CHARGE = "";

	public static String PELVODEX_MAYI_COINT_HASH_KEY = "";

	/**
	 * Holds a bare name rather than a full address, as do the FAQ, about-us and record fields
	 * below.
	 */
	public static String PELVODEX_PAY_USER_FINE_GAME_URL = "recommendgame";
	public static String PELVODEX_PAY_USER_CHARGE_RECORD_URL = "";

	public static String PELVODEX_PAY_USER_UPDATE_PWD_URL = "";
	public static String PELVODEX_PAY_USER_BIND_PHONE = "";

	public static String PELVODEX_PAY_USER_CHARGE_RECORD = "getchargelist"; // 充值记录
	public static String PELVODEX_PAY_USER_PAY_RECORD = "getpaylist";

	/**
	 * A full query-string address, unlike the bare names beside it.
	 */
	public static String PELVODEX_PAY_USER_BASE_API_URL = "http://pay.store.example/index.php?m=index&a=processcoin";
	public static String PELVODEX_PAY_USER_FAQS_URL = "question";
	public static String PELVODEX_PAY_USER_ABOUT_US_URL = "aboutus";

	/**
	 * Holds the same address as PELVODEX_PAY_GET_INFO_FROM_MAYI_CARD.
	 */
	public static String PELVODEX_PAY_ = "http://pay.store.example/payment/mycard/pay.php";

	public static String PELVODEX_PAY_SEND_FQS_TO_SERVER = "http://pay.store.example/index.php?a=processcoin";

	public static String PELVODEX_PAY_PERSON_MANAGE = "http://pay.store.example/user/index.php?m=Person&a=manage";

	public static String PELVODEX_PAY_GET_INFO_FROM_MAYI_CARD = "http://pay.store.example/payment/mycard/pay.php";

	/**
	 * Also written out in full rather than built from PAYCENTER_MAIN.
	 */
	public static String PELVODEX_PAY_INCREMENT_UPDATE = "http://pay.store.example/user/index.php?s=/Index/increment";
}
