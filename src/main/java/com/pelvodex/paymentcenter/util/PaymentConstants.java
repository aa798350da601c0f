package com.pelvodex.paymentcenter.util;

import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Pelvodex Game Platform control variable In this class define some variable used
 * to control the runtime parameter
 */
public class PaymentConstants {
    // 在多玩商店内部测试或者在商店外部测试
    public static boolean MMY_TESTMODE = true;
    // 是否正在进行支付
    public static boolean MMY_ISPAY = false;
    /**
     * Every non-final field here is a process-wide static that any class can change, and nothing
     * in this class resets it. A flag left true stays true until other code sets it back.
     * MMY_PAY_TYPE starts at "-1", which matches none of the pay type codes below.
     */
    public static boolean MMY_IS_UCENTER_PAY = false;
    // 是否正在进行用户中心操作（）
    public static boolean MMY_IS_FLOAT_OPREATE = false;
    // 用户类型 是多玩网登录用户还是分包用户
    public static String USER_TYPE = "";
    // 调用Mumayi SDK版本名称
    public static String SDK_VERSIONNAME = "3.0";
    // 调用Mumayi SDK版本编号
    public static String SDK_VERSIONCODE = "15";
    // appkey 开发者申请到的游戏密钥
    public static String MMY_APPKEY = "";
    // appid 开发者申请到的游戏ID
    public static String MMY_APPID = "";
    // 开发者游戏名称
    public static String MMY_APP_NAME = "";
    // 多玩支付-用户区域信息
    public static String MMY_USER_AREA = "";
    // 多玩支付-用户名(游戏)
    public static String MMY_USER_NAME="";
    // 多玩币支付汇率
    public static double PELVODEX_PAY_EXCHANGE_RATE = 100;
    // 多玩用户系统--[找回密码]是否可用
    public static boolean MMY_FIND_PASSWORD_IS_CAN_USE = true;
    // 多玩用户系统--[密保手机&账号注销&支付原因]是否可用
    public static boolean MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE = false;
    // 多玩用户系统--[论坛]是否可用
    public static boolean MMY_FORUM_IS_CAN_USE = false;
    /**
     * Non-final strings such as this one, the app key and the app id start empty and hold values
     * only after other code assigns them. The pay type codes are strings, so compare them with
     * equals, not ==.
     */
    public static String MMY_FORUM_URL=""; 
    // 多玩币支付密码是否存在
    public static String PELVODEX_PAY_IS_SET_PAY_PASS = "0";
    // 支付宝帐号
    public static String alixPartner = "";
    // 支付宝秘钥
    public static String alixSeller = "";
    // 支付宝私钥
    public static String RSAPrivate = "";
    // 支付宝公钥
    public static String RSAPublic = "";
    // 是否展示多玩登录界面 1为展示开发者登录界面
    public static final int SHOW_LOGIN_BY_DEVELOPER = 1;
    // 是否展示多玩登录界面 0为展示多玩登录界面
    public static final int SHOW_LOGIN_BY_PELVODEX = 0;
    // 支付宝版本文件名
    public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";
    // 启用渠道ID
    public static List<String> ENABLE_CHANNEL_ID = new ArrayList<String>();
    // 登录状态
    public static final String LOGIN_STATE = "login_state";
    // 足额支付失败
    public static final String STATE_FAILED = "failed";
    // 足额支付成功
    public static final String STATE_SUCCESS = "success";
    // 用户登入
    public static final String USER_LOGIN = "loginin";
    // 用户退出
    public static final String USER_LOGINOUT = "loginout";
    // 注销成功
    public static final String LOGINOUT_SUCCESS = "success";
    // 注销失败
    public static final String LOGINOUT_FAILED = "failed";
    //保存当前登录用户
    public static UserBean NOW_LOGIN_USER = new UserBean();
    //多玩支付支付渠道:支付宝
    public static final String MMY_PAY_NAME_ALIX="支付宝";
  //多玩支付支付渠道:充值卡19
    public static final String MMY_PAY_NAME_19PAY="充值卡";
    //多玩支付支付渠道:payeoc
    public static final String MMY_PAY_NAME_PAYEOC="银联支付";
    //多玩支付支付渠道:蚂蚁币支付
    public static final String MMY_PAY_NAME_MAYICOIN="蚂蚁币支付";
  //多玩支付支付渠道:支付宝
    public static final String MMY_PAY_TYPE_ALIX="0";
    //多玩支付支付渠道:充值卡19
    public static final String MMY_PAY_TYPE_19PAY="4";
    //多玩支付支付渠道:摩九
    public static final String MMY_PAY_TYPE_MO9="3";
    //多玩支付支付渠道:EPay
    public static final String MMY_PAY_TYPE_EPAY="1";
    //多玩支付支付渠道:wPay
    public static final String MMY_PAY_TYPE_WPAY="2";
    //多玩支付支付渠道:payeoc
    public static final String MMY_PAY_TYPE_PAYEOC="5";
    //多玩支付支付渠道:多玩币支付
    public static final String MMY_PAY_TYPE_MAYICOIN="6";
    //多玩支付支付渠道:新山东银联支付
    public static final String MMY_PAY_TYPE_NEW_UNION = "8";
    //多玩支付支付渠道：微信
    public static final String MMY_PAY_TYPE_WECHAT = "10";
    //记录用户使用哪个币支付
    public static String MMY_PAY_TYPE="-1";

}
