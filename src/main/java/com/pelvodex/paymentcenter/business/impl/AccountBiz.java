package com.pelvodex.paymentcenter.business.impl;

import android.content.Context;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.dao.IAccountDao;
import com.pelvodex.paymentcenter.business.factory.RequestFactory;
import com.pelvodex.paymentcenter.business.factory.UserDataFactory;
import com.pelvodex.paymentcenter.dao.factory.UserDataManageFactory;
import com.pelvodex.paymentcenter.dao.util.AccountEncryUtil;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentServerInterface;
import com.pelvodex.paymentcenter.vo.ChargeInfoVo;
import com.pelvodex.paymentcenter.vo.FAQuestionVo;
import com.pelvodex.paymentcenter.vo.FineGameVo;
import com.pelvodex.paymentcenter.vo.PayInfoVo;
import com.pelvodex.paymentcenter.vo.UserBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Account, record, FAQ and coin requests to the pay-center server, through IRequest.
 *
 * Wire format. Every call is a form POST with the action in field "a" (the transport adds
 * mobileinfo, mychannel, adchannel, user_area, user_name). The server answers one JSON object.
 * Null field values are sent empty.
 *
 * User endpoint PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL
 * (http://pay.store.example/user/index.php unless the geturls reply moves it):
 *   a=login          username, password            {loginCode, uid, uname, token, session, message}
 *   a=autoregist     -                             {autoRegistCode, uid, uname, password, token, session, message}
 *   a=regist         username, password, email     {registCode, uid, uname, token, session, message}
 *     The three above: code "success" logs the account in. Optional in the reply: userType
 *     ("auto"/"normal"; default "auto" for autoregist, else "normal"), phone, avator, coin.
 *   a=loginout       username, uid, session        {loginOutCode, uid, uname, message}
 *   a=usercenterurl  uid, password, phone          {pay, wapUserCenter}
 *   a=completeinfo   uid, username, oldpass, newpass, oldphone, phone   {completeCode, message}
 *   a=validlogin     username, password            any object (passed on)
 *   a=finduser       username, email               any object (passed on)
 *   a=statistics     filemd5, sdkversioncode, sdkversionname, channelId   any object (passed on)
 *   a=PELVODEX_PAY_USER_FINE_GAME_URL (recommendgame)  status, page   any object (passed on)
 *   Acknowledged actions, {status:"1"} or {status:"0", message}:
 *   a=checkusername  username
 *   a=updatepass     uid, oldpass, newpass
 *   a=getvalidcode   uid, phone
 *   a=bindphone      uid, phone, validcode
 *   a=releasephone   uid, phone, validcode
 *   a=setphone       uid, password, username
 *   a=feedback       uid, content, contacttype (0 QQ, 1 mail, 2 phone), contact
 *   a=testinfo       uid, username, info
 *   Lists, {status:"1", result:[{questionTip, questionTitle, questionMsg}]}:
 *   a=PELVODEX_PAY_USER_FAQS_URL (question), a=PELVODEX_PAY_USER_ABOUT_US_URL (aboutus)
 *   Records, {status:"1", result:[...]} (rows as the record screens read them; empty = no data):
 *   a=PELVODEX_PAY_USER_CHARGE_RECORD (getchargelist), a=PELVODEX_PAY_USER_PAY_RECORD (getpaylist)
 *                    uid, range ("1" this week, "2" this month), start, size
 * Bootstrap PaymentServerInterface.PELVODEX_REQUEST_SERVER_MAIN (http://pay.store.example/user/):
 *   a=geturls        appid                         {userApi, baseApi, manage, alipayOrder, ...}
 * Coin endpoint PaymentServerInterface.PELVODEX_PAY_MAYI_COIN_MAIN_URL
 * (http://pay.store.example/?s=Index/processcoin); "a" is the action the getcoinurl reply named
 * (get_coin, add_coin, use_coin, mayi_card), or getcoin, addcoin, usecoin, mayicard before that:
 *   get_coin   uid                                            {status:"1", coin} or {status:"0", message}
 *   add_coin   uid, money, orderid                            same
 *   use_coin   uid, coin, paypass, price, productname, productdesc, orderid   same
 *   mayi_card  uid, cardpass                                  same
 *
 * Callbacks: onSuccess gets a JSONObject, except checkUserName (String "OK" or the reason), the
 * FAQ and about-us lists (List of FAQuestionVo), the records (JSONObject, or null for no rows)
 * and the coin calls (Double balance). onFail always gets a String message.
 */
public class AccountBiz implements IAccountDao {
	private static final String BAD_REPLY = "服务器返回数据异常";
	private static final String NET_FAIL = "网络请求失败";

	private static AccountBiz instance;
	private static Context context;

	private AccountBiz() {
	}

	public static synchronized AccountBiz getInstance(Context ctx) {
		Context app = ctx.getApplicationContext();
		context = app != null ? app : ctx;
		if (instance == null) {
			instance = new AccountBiz();
		}
		return instance;
	}

	/** Turns a server reply into the callback's result; a Refusal becomes onFail. */
	private interface Reply {
		Object handle(JSONObject json) throws Exception;
	}

	private static class Refusal extends Exception {
		Refusal(String message) {
			super(message);
		}
	}

	private static final Reply PASS_ON = new Reply() {
		@Override
		public Object handle(JSONObject json) {
			return json;
		}
	};

	private static final Reply ACKNOWLEDGED = new Reply() {
		@Override
		public Object handle(JSONObject json) throws Exception {
			return checked(json);
		}
	};

	private static final Reply QUESTIONS = new Reply() {
		@Override
		public Object handle(JSONObject json) throws Exception {
			JSONArray array = checked(json).optJSONArray("result");
			List<FAQuestionVo> list = new ArrayList<FAQuestionVo>();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				FAQuestionVo vo = new FAQuestionVo();
				vo.setQuestionTip(item.optString("questionTip"));
				vo.setQuestionTitle(item.optString("questionTitle"));
				vo.setQuestionMsg(item.optString("questionMsg"));
				list.add(vo);
			}
			return list;
		}
	};

	private static final Reply RECORDS = new Reply() {
		@Override
		public Object handle(JSONObject json) throws Exception {
			JSONArray array = checked(json).optJSONArray("result");
			return array == null || array.length() == 0 ? null : json;
		}
	};

	private static final Reply COINS = new Reply() {
		@Override
		public Object handle(JSONObject json) throws Exception {
			return Double.valueOf(checked(json).getDouble("coin"));
		}
	};

	private static JSONObject checked(JSONObject json) throws Refusal {
		if (!"1".equals(json.optString("status"))) {
			throw new Refusal(json.optString("message", BAD_REPLY));
		}
		return json;
	}

	private static String userUrl() {
		return PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL;
	}

	private static String coinUrl() {
		return PaymentServerInterface.PELVODEX_PAY_MAYI_COIN_MAIN_URL;
	}

	private static String action(String configured, String fallback) {
		return configured == null || configured.trim().length() == 0 ? fallback : configured;
	}

	/** Posts a=action plus the named fields and hands the reply, as reply makes it, to callBack. */
	private void send(String url, String action, String[] keys, String[] values,
			final ResponseCallBack callBack, final Reply reply) {
		String[] k = new String[keys.length + 1];
		String[] v = new String[values.length + 1];
		k[0] = "a";
		v[0] = action;
		System.arraycopy(keys, 0, k, 1, keys.length);
		System.arraycopy(values, 0, v, 1, values.length);
		RequestFactory.createRequestFactory().request(context, url, k, v,
				new ResponseCallBack() {
					@Override
					public void onSuccess(Object obj) {
						Object result;
						try {
							result = reply.handle(new JSONObject(String.valueOf(obj).trim()));
						} catch (Refusal e) {
							callBack.onFail(e.getMessage());
							return;
						} catch (Exception e) {
							PaymentLog.getInstance().E("AccountBiz", e);
							callBack.onFail(BAD_REPLY);
							return;
						}
						callBack.onSuccess(result);
					}

					@Override
					public void onFail(Object obj) {
						String message = obj instanceof Throwable ? ((Throwable) obj)
								.getMessage() : (obj == null ? null : obj.toString());
						callBack.onFail(message == null ? NET_FAIL : message);
					}
				});
	}

	private static String[] keys(String... keys) {
		return keys;
	}

	private static String[] values(String... values) {
		return values;
	}

	/** Makes the account of a successful login/register reply the logged-in one and saves it. */
	private Reply loggingIn(final String codeKey, final String password,
			final String defaultUserType) {
		return new Reply() {
			@Override
			public Object handle(JSONObject json) throws Exception {
				if ("success".equals(json.optString(codeKey).trim())) {
					UserBean user = new UserBean();
					user.setUid(json.getString("uid"));
					user.setName(json.getString("uname"));
					user.setPass(password != null ? password : json.getString("password"));
					user.setUserType(json.optString("userType", defaultUserType));
					user.setLoginType(PaymentConstants.USER_LOGIN);
					user.setLoginTime(String.valueOf(System.currentTimeMillis()));
					user.setPhone(optional(json, "phone"));
					user.setAvator(optional(json, "avator"));
					user.setSessionId(json.getString("session"));
					user.setSession(json.getString("session"));
					user.setToken(json.getString("token"));
					if (json.has("coin")) {
						user.setMaYiCoin(String.valueOf(json.getDouble("coin")));
					}
					PaymentConstants.NOW_LOGIN_USER = user;
					save(user);
				}
				return json;
			}
		};
	}

	private static String optional(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key, null);
	}

	/** Inserts or updates the account in both stores (database and SD card). */
	private void save(UserBean user) {
		try {
			String uid = AccountEncryUtil.getStringUtil().encrypt(user.getUid());
			UserBean stored = UserDataManageFactory.createDataManagerFactory(0, context)
					.queryUser("uid=?", new String[] { uid });
			if (stored != null) {
				UserDataFactory.createDataControllerFactory(context).updateUser(user, 6);
			} else {
				List<UserBean> users = new ArrayList<UserBean>();
				users.add(user);
				UserDataFactory.createDataControllerFactory(context).insertUser(users, 6);
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("AccountBiz", e);
		}
	}

	/** The logged-in account if it is the one with this uid, else null. */
	private static UserBean current(String uid) {
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		return user != null && uid != null && uid.equals(user.getUid()) ? user : null;
	}

	@Override
	public void login(String username, String password, ResponseCallBack callBack) {
		send(userUrl(), "login", keys("username", "password"),
				values(username, password), callBack,
				loggingIn("loginCode", password, UserBean.USER_TYPE_NORMAL));
	}

	@Override
	public void autoRegist(ResponseCallBack callBack) {
		send(userUrl(), "autoregist", keys(), values(), callBack,
				loggingIn("autoRegistCode", null, UserBean.USER_TYPE_AUTO));
	}

	@Override
	public void regist(String username, String password, String email,
			ResponseCallBack callBack) {
		send(userUrl(), "regist", keys("username", "password", "email"),
				values(username, password, email), callBack,
				loggingIn("registCode", password, UserBean.USER_TYPE_NORMAL));
	}

	@Override
	public void validLogin(String username, String password, ResponseCallBack callBack) {
		send(userUrl(), "validlogin", keys("username", "password"),
				values(username, password), callBack, PASS_ON);
	}

	@Override
	public void updatePassword(final String userId, String oldPassword,
			final String newPassword, ResponseCallBack callBack) {
		send(userUrl(), "updatepass", keys("uid", "oldpass", "newpass"),
				values(userId, oldPassword, newPassword), callBack, new Reply() {
					@Override
					public Object handle(JSONObject json) throws Exception {
						checked(json);
						UserBean user = current(userId);
						if (user != null) {
							user.setPass(newPassword);
							user.setModify_password(true);
							save(user);
						}
						return json;
					}
				});
	}

	@Override
	public void findUser(String username, String email, ResponseCallBack callBack) {
		send(userUrl(), "finduser", keys("username", "email"),
				values(username, email), callBack, PASS_ON);
	}

	/** Called with the logged-in account's name. */
	@Override
	public void loginOut(final String userName, ResponseCallBack callBack) {
		final UserBean user = PaymentConstants.NOW_LOGIN_USER;
		final String uid = user == null ? null : user.getUid();
		send(userUrl(), "loginout", keys("username", "uid", "session"),
				values(userName, uid, user == null ? null : user.getSessionId()),
				callBack, new Reply() {
					@Override
					public Object handle(JSONObject json) throws Exception {
						if (!json.has("uid")) {
							json.put("uid", uid == null ? "" : uid);
						}
						if (!json.has("uname")) {
							json.put("uname", userName == null ? "" : userName);
						}
						if (PaymentConstants.LOGINOUT_SUCCESS.equals(json.optString("loginOutCode"))) {
							if (user != null && uid != null) {
								user.setLoginType(PaymentConstants.USER_LOGINOUT);
								save(user);
							}
							PaymentConstants.NOW_LOGIN_USER = new UserBean();
						}
						return json;
					}
				});
	}

	@Override
	public void getMayiCoint(String userId, ResponseCallBack callBack) {
		final String uid = userId;
		send(coinUrl(), action(PaymentServerInterface.PELVODEX_PAY_GET_MAYI_COIN, "getcoin"),
				keys("uid"), values(userId), callBack, new Reply() {
					@Override
					public Object handle(JSONObject json) throws Exception {
						Double coin = (Double) COINS.handle(json);
						UserBean user = current(uid);
						if (user != null) {
							user.setMaYiCoin(String.valueOf(coin));
						}
						return coin;
					}
				});
	}

	/** Called with (uid, amount, order id). */
	@Override
	public void addMayiCoint(String userId, String money, String orderId,
			ResponseCallBack callBack) {
		send(coinUrl(), action(PaymentServerInterface.PELVODEX_PAY_CHARGE_MAYI_COIN, "addcoin"),
				keys("uid", "money", "orderid"), values(userId, money, orderId),
				callBack, COINS);
	}

	/** Called with (uid, coins, pay password, price, product name, product description, order id). */
	@Override
	public void payMayiCoint(String userId, String coin, String payPass,
			String price, String productName, String productDesc, String orderId,
			ResponseCallBack callBack) {
		send(coinUrl(), action(PaymentServerInterface.PELVODEX_PAY_USE_MAYI_COIN, "usecoin"),
				keys("uid", "coin", "paypass", "price", "productname", "productdesc", "orderid"),
				values(userId, coin, payPass, price, productName, productDesc, orderId),
				callBack, COINS);
	}

	/** Called with (uid, range "1" week / "2" month, start index, page size). */
	@Override
	public List<PayInfoVo> getPayRecord(String userId, String range,
			String start, String size, ResponseCallBack callBack) {
		send(userUrl(), PaymentServerInterface.PELVODEX_PAY_USER_PAY_RECORD,
				keys("uid", "range", "start", "size"),
				values(userId, range, start, size), callBack, RECORDS);
		return null;
	}

	/** Called with (uid, range "1" week / "2" month, start index, page size). */
	@Override
	public List<ChargeInfoVo> getChargeRecord(String userId, String range,
			String start, String size, ResponseCallBack callBack) {
		send(userUrl(), PaymentServerInterface.PELVODEX_PAY_USER_CHARGE_RECORD,
				keys("uid", "range", "start", "size"),
				values(userId, range, start, size), callBack, RECORDS);
		return null;
	}

	/** Called with (uid, card password). */
	@Override
	public void mayiCardCharge(String userId, String cardPass, ResponseCallBack callBack) {
		send(coinUrl(), action(PaymentServerInterface.PELVODEX_PAY_CARD_CHARGE, "mayicard"),
				keys("uid", "cardpass"), values(userId, cardPass), callBack, COINS);
	}

	/** Called with (APK md5, SDK version code, SDK version name, channel). */
	@Override
	public void updateStatistics(String fileMd5, String versionCode,
			String versionName, String channel, ResponseCallBack callBack) {
		send(userUrl(), "statistics",
				keys("filemd5", "sdkversioncode", "sdkversionname", "channelId"),
				values(fileMd5, versionCode, versionName, channel), callBack, PASS_ON);
	}

	/** Called with (uid, phone). */
	@Override
	public void requestValidCode(String userId, String phone, ResponseCallBack callBack) {
		send(userUrl(), "getvalidcode", keys("uid", "phone"), values(userId, phone),
				callBack, ACKNOWLEDGED);
	}

	/** Called with (uid, content, contact type 0 QQ / 1 mail / 2 phone, contact). */
	@Override
	public void sendFQSToServer(String userId, String content, int contactType,
			String contact, ResponseCallBack callBack) {
		send(userUrl(), "feedback", keys("uid", "content", "contacttype", "contact"),
				values(userId, content, String.valueOf(contactType), contact),
				callBack, ACKNOWLEDGED);
	}

	/** Called with (uid, name, text). */
	@Override
	public void sendInfoToServer(String userId, String userName, String info,
			ResponseCallBack callBack) {
		send(userUrl(), "testinfo", keys("uid", "username", "info"),
				values(userId, userName, info), callBack, ACKNOWLEDGED);
	}

	@Override
	public void setPhoneNumber(String userId, String pass, String username,
			ResponseCallBack callBack) {
		send(userUrl(), "setphone", keys("uid", "password", "username"),
				values(userId, pass, username), callBack, ACKNOWLEDGED);
	}

	/** Called with (uid, password, phone). */
	@Override
	public void getUserCenterUrl(String userId, String pass, String phone,
			ResponseCallBack callBack) {
		send(userUrl(), "usercenterurl", keys("uid", "password", "phone"),
				values(userId, pass, phone), callBack, PASS_ON);
	}

	/** On an acknowledged reply, the logged-in account with this uid gets the phone and is saved. */
	private Reply phoneSaved(final String userId, final String phone) {
		return new Reply() {
			@Override
			public Object handle(JSONObject json) throws Exception {
				checked(json);
				UserBean user = current(userId);
				if (user != null) {
					user.setPhone(phone);
					save(user);
				}
				return json;
			}
		};
	}

	/** Called with (uid, phone, valid code). */
	@Override
	public void bindPhoneWithValidCode(String userId, String phone,
			String validCode, ResponseCallBack callBack) {
		send(userUrl(), "bindphone", keys("uid", "phone", "validcode"),
				values(userId, phone, validCode), callBack, phoneSaved(userId, phone));
	}

	/** Called with (uid, phone, valid code). */
	@Override
	public void releasePhoneWithValidCode(String userId, String phone,
			String validCode, ResponseCallBack callBack) {
		send(userUrl(), "releasephone", keys("uid", "phone", "validcode"),
				values(userId, phone, validCode), callBack, phoneSaved(userId, null));
	}

	@Override
	public void getFAQuestions(ResponseCallBack callBack) {
		send(userUrl(), PaymentServerInterface.PELVODEX_PAY_USER_FAQS_URL, keys(),
				values(), callBack, QUESTIONS);
	}

	@Override
	public void getInfoAboutUs(ResponseCallBack callBack) {
		send(userUrl(), PaymentServerInterface.PELVODEX_PAY_USER_ABOUT_US_URL, keys(),
				values(), callBack, QUESTIONS);
	}

	/** url is the action name; empty means PELVODEX_PAY_USER_FINE_GAME_URL. */
	@Override
	public List<FineGameVo> getFineGame(String url, String status, String curPage,
			ResponseCallBack callBack) {
		send(userUrl(), action(url, PaymentServerInterface.PELVODEX_PAY_USER_FINE_GAME_URL),
				keys("status", "page"), values(status, curPage), callBack, PASS_ON);
		return null;
	}

	@Override
	public void getAllUrls(String appId, ResponseCallBack responseCallBack) {
		send(PaymentServerInterface.PELVODEX_REQUEST_SERVER_MAIN, "geturls",
				keys("appid"), values(appId), responseCallBack, PASS_ON);
	}

	/**
	 * Called with (name, old password, new password, old phone, new phone); any may be null. The
	 * logged-in account's uid is sent with them, and on success its name, password and phone
	 * take the given new values.
	 */
	@Override
	public void completeInfo(final String userName, String oldPass,
			final String newPass, String oldPhone, final String phone,
			ResponseCallBack callBack) {
		final UserBean user = PaymentConstants.NOW_LOGIN_USER;
		send(userUrl(), "completeinfo",
				keys("uid", "username", "oldpass", "newpass", "oldphone", "phone"),
				values(user == null ? null : user.getUid(), userName, oldPass, newPass,
						oldPhone, phone), callBack, new Reply() {
					@Override
					public Object handle(JSONObject json) throws Exception {
						if ("success".equals(json.optString("completeCode"))
								&& user != null && user.getUid() != null) {
							if (userName != null && userName.trim().length() > 0) {
								user.setName(userName);
							}
							if (newPass != null && newPass.trim().length() > 0) {
								user.setPass(newPass);
								user.setModify_password(true);
							}
							if (phone != null && phone.trim().length() > 0) {
								user.setPhone(phone);
							}
							save(user);
						}
						return json;
					}
				});
	}

	@Override
	public void checkUserName(String userName, ResponseCallBack callBack) {
		send(userUrl(), "checkusername", keys("username"), values(userName),
				callBack, new Reply() {
					@Override
					public Object handle(JSONObject json) {
						return "1".equals(json.optString("status")) ? "OK"
								: json.optString("message", BAD_REPLY);
					}
				});
	}
}
