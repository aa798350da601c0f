/*
 * Holds process-wide mutable static state shared by the payment and download code: install maps
 * keyed by package name, the IDs of shown notifications, record and tab flags, session strings,
 * SDK update keys and the floating window. DevLoader adds a package to SOFT_INSTALLING when a
 * download starts and removes it on error, or some minutes after verification. The fields are
 * plain statics, not final, so any caller can replace them.
 */
package com.pelvodex.paymentcenter.util;

import com.pelvodex.paymentcenter.ui.usercenter.view.PaymentFloat;
import com.pelvodex.paymentcenter.vo.GameInfoVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants
 */
public class Constants {

	/** 正在下载 */
	public static Map<String, GameInfoVo> SOFT_INSTALLING = new HashMap<String, GameInfoVo>();
	/** 已经安装的软件 */
	public static Map<String, GameInfoVo> SOFT_INSTALLED_MAP = new HashMap<String, GameInfoVo>();
	/** 提示ID集合 */
	public static List<Integer> NOTIFY_ID_LIST = new ArrayList<Integer>();

	public static int CHARGE_RECORD_FLAG = 0;// 已充值的记录flag
	public static int CONSUME_RECORD_FLAG = 1;// 已消费的记录flag

	/**
	 * Initial value of TabLayout's static flag before any constructor sets it.
	 */
	public static int TAB_PAY_FLAG = 0;// 充值tab
	public static int TAB_NO_PAY_FLAG = 1;// 未充值tab

	public static String TOKEN = "";
	public static String SESSION = "";

	public static String DOWN_RECORD_FILE_NAME = "downloadrecord";
	public static String DOWN_SIZE = "downSize";// 用于记录上次已经下载多少文件，已继续上次的下载
	public static String FILE_SIZE = "fileSize";
	/* 存储位置 */
	public static String SDCARD_POSI = "sdcard";
	/* SOFTID标签 */
	public static String SOFT_ID = "softid";

	public static final String INI_SDK_MD5_CURR_STR = "sdkMd5";
	public static final String INI_SDK_VER_CURR_STR = "sdkVersionCode";
    public static final String INI_SDK_FILE_NAME = "system.ini";
    public static final String INI_SDK_SESSION_STR = "systemSet";

	public static String SDK_MD5_CURR = null;
	public static int SDK_VER_CURR = -1;// 查询当前版本错误

	public static String FILE_MD5=null;
	public static int IS_INCREMENT = 0;// 是否是增量更新

	/** 悬浮窗口 */
	public static PaymentFloat paymentFloat;
	/** 用户中心URL */
	public static String USER_CENTER_WEB_URL = null;
	/** 充值中心URL */
	public static String CHARGE_CENTER_WEB_URL = null;
}
