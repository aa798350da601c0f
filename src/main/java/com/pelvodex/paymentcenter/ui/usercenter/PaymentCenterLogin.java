/*
 * Lets a user sign in, register in one tap, or open the registration, password-recovery and help
 * screens. Taps and the keyboard's done action read the two fields into name and pass and check
 * them with checkData(). The account calls then run through AccountFactory, and each network
 * callback reports back only by posting a coded Message to the static myHandler. The handler
 * dismisses the progress dialog, shows a toast and, on success, closes every tracked activity. A
 * successful login also stores the token and session in Constants and fills many static URL fields
 * used elsewhere.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.business.dao.IAccountDao;
import com.pelvodex.paymentcenter.business.factory.RequestFactory;
import com.pelvodex.paymentcenter.ui.MiniBrowserActivity;
import com.pelvodex.paymentcenter.ui.util.LoginUserNameAdapter;
import com.pelvodex.paymentcenter.ui.util.view.MyProgressDialog;
import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentDevice;
import com.pelvodex.paymentcenter.util.PaymentListener;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentServerInterface;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;
import com.pelvodex.paymentcenter.util.PaymentToast;
import com.pelvodex.paymentcenter.util.payutil.PayDes;
import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class PaymentCenterLogin extends Activity {

	/**
	 * Message codes for MyHandler's switch; CHECK_USER_DATA_SUCCESS and CHANGE_INPUT_SHOWPASS are
	 * handled as no-ops, and every other code reads its toast text from the message data.
	 */
	public static final int CHECK_USER_DATA_SUCCESS = 0;
	public static final int CHECK_USER_DATA_ERROR = 1;
	public static final int USERNAME_CHECK_CANUSE = 2;
	public static final int USERNAME_CHECK_CANTUSE = 3;
	public static final int USER_LOGIN_SUCCESS = 4;
	public static final int USER_LOGIN_ERROR = 5;
	public static final int USER_AUTOREGIST_SUCCESS = 6;
	public static final int USER_AUTOREGIST_ERROR = 7;
	public static final int CHANGE_INPUT_SHOWPASS = 8;
	public static final int CHANGE_PASS = 9;
	public static final int DELETE_USER = 10;
	public static final int CHOICE_USER = 11;

	/**
	 * Static, and replaced on every onCreate, so sendMessage() from any instance's callbacks goes
	 * to the handler of the instance created last.
	 */
	public static MyHandler myHandler = null;

	private Button btn_login = null;
	private LinearLayout btn_back = null;
	private TextView tv_autoRegist = null;
	private TextView tv_find_password = null;
	private EditText et_name = null;
	private EditText et_pass = null;
	private ImageView iv_show_user_popwindow = null;
	private WebView webview = null;
	private PopupWindow pop_window = null;
	private TextView tv_login_welcome = null;
	private LinearLayout ra_login_title = null;
	private LinearLayout la_login_divider_welcome = null;
	private LinearLayout la_login_divider_title = null;
	private LinearLayout la_login_divider_regist = null;
	/**
	 * Set only from a successful auto-registration reply and used for that success toast and the
	 * login bundle.
	 */
	private String rand_name = null;

	/**
	 * Snapshot of the two text fields taken at each click or editor action; checkData(), login()
	 * and the username check read these rather than the views.
	 */
	private String name = "";
	private String pass = "";
	private Context context;
	/**
	 * Last exception text or failure payload from a callback, shown when the title is
	 * long-pressed.
	 */
	private String login_error = null;

	/**
	 * Static list shared with LoginUserNameAdapter; the account drop-down opens only when it holds
	 * two or more entries.
	 */
	public static List<UserBean> ALL_LOGIN_ACCOUNT = new ArrayList<UserBean>();
	private LoginUserNameAdapter userListAdapter = null;
	private ListView listview = null;
	private MyProgressDialog dialog = null;

	private TextView tv_regist;
	private TextView tv_game_center;
	private TextView tv_title;
	/**
	 * Toggle flags flipped on each tap; isShowUserPop is also flipped back when a user is picked
	 * from the list, so the next tap opens the list again.
	 */
	private boolean isShowPass = false;
	private boolean isShowUserPop = false;
	/**
	 * Read from the launching intent; when true, every login or auto-register outcome sets
	 * PaymentConstants.MMY_IS_FLOAT_OPREATE and the registration screen is started with
	 * isFloatRegist.
	 */
	private boolean isFloatLogin = false;

	private TextView tv_fqs;
	private ImageView iv_show_pass;

	/**
	 * The handler is created before the layout, so sendMessage() works even if inflation fails;
	 * any exception from layout or view setup is only logged and the activity stays open.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PaymentLog.getInstance().d("Login");
		context = this;
		// Missing extra defaults to false, meaning a normal, non-floating login.
		isFloatLogin = getIntent().getBooleanExtra("isFloatLogin", false);
		initUtils();
		try {
			this.setContentView(getViewId("layout",
					"paycenter_activity_pay_center_login"));
			// Registering with the activity manager lets finishAll() close this screen after
			// success and popActivity() close it on back.
			PaymentActivityManager.getActivityManager().pushActivity(this);
			initView();
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentCenterLogin", e);
		}
	}

	/**
	 * intiData runs before super.onResume on every resume, so returning from another screen
	 * refills both fields from NOW_LOGIN_USER and overwrites anything typed.
	 */
	@Override
	protected void onResume() {
		intiData();
		super.onResume();
	}

	private void initUtils() {
		myHandler = new MyHandler();
	}

	/**
	 * Views are looked up by resource name through getViewId, not by generated R ids; every
	 * clickable view gets its own MyOnclickListener, which tells sources apart by comparing the
	 * view against the fields.
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		try {
			tv_autoRegist = (TextView) findViewById(getViewId("id",
					"tv_login_autoregist"));
			btn_login = (Button) findViewById(getViewId("id", "btn_login_login"));
			btn_back = (LinearLayout) findViewById(getViewId("id",
					"la_top_title"));
			tv_regist = (TextView) findViewById(getViewId("id",
					"tv_login_regist"));
			iv_show_pass = (ImageView) findViewById(getViewId("id",
					"iv_login_display_pass"));
			iv_show_user_popwindow = (ImageView) findViewById(getViewId("id",
					"iv_login_user_show_popwindow"));
			et_name = (EditText) findViewById(getViewId("id",
					"et_login_user_name"));
			et_pass = (EditText) findViewById(getViewId("id",
					"et_login_password"));
			tv_login_welcome = (TextView) findViewById(getViewId("id",
					"tv_login_welcome"));
			tv_title = (TextView) findViewById(getViewId("id", "tv_top_title"));
			tv_find_password = (TextView) findViewById(getViewId("id",
					"tv_login_find_password"));

			la_login_divider_regist = (LinearLayout) findViewById(getViewId(
					"id", "la_login_divider_regist"));
			la_login_divider_title = (LinearLayout) findViewById(getViewId(
					"id", "la_login_divider_title"));
			la_login_divider_welcome = (LinearLayout) findViewById(getViewId(
					"id", "la_login_divider_welcome"));
			ra_login_title = (LinearLayout) findViewById(getViewId("id",
					"la_usercenter_title"));
			webview = (WebView) findViewById(getViewId("id", "wv_findpass"));
			tv_fqs = (TextView) findViewById(getViewId("id", "tv_questions"));
			tv_fqs.setOnClickListener(new MyOnclickListener());
			tv_game_center = (TextView) findViewById(getViewId("id",
					"tv_gamecenter"));
			// The find-password link is hidden or shown according to a static switch read once
			// here.
			if (!PaymentConstants.MMY_FIND_PASSWORD_IS_CAN_USE) {
				tv_find_password.setVisibility(View.GONE);
			} else {
				tv_find_password.setVisibility(View.VISIBLE);
			}
			iv_show_pass.setOnClickListener(new MyOnclickListener());
			iv_show_user_popwindow.setOnClickListener(new MyOnclickListener());
			btn_login.setOnClickListener(new MyOnclickListener());
			btn_back.setOnClickListener(new MyOnclickListener());
			tv_regist.setOnClickListener(new MyOnclickListener());
			tv_autoRegist.setOnClickListener(new MyOnclickListener());
			tv_find_password.setOnClickListener(new MyOnclickListener());

			// Only the password field's editor action can start a login from the keyboard.
			et_pass.setOnEditorActionListener(new MyEditActionListener());

			// Returning false leaves the long press unconsumed; nothing is shown if no error has
			// been recorded yet.
			tv_title.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (login_error != null) {
						PaymentToast.ToastLong(context, login_error);
					}
					return false;
				}
			});

			// The version and channel lookups run as a task on the shared thread pool, not inline
			// in the long-press handler.
			tv_game_center.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Runnable runnable = new Runnable() {

						@Override
						public void run() {
							String channel = PaymentDevice
									.getChanelFromXml(context);
							String adsChannel = PaymentDevice
									.getAdChannel(context);
							String mmyChannel = PaymentDevice
									.getMarketChannel(context);
							String version = PaymentConstants.SDK_VERSIONNAME;
							String versioncode = PaymentConstants.SDK_VERSIONCODE;
							// Empty or null channel values are left out; for example, with only a
							// market channel the text becomes version-code followed by ",my:" and
							// that channel.
							String mess = "版本:" + version + "-" + versioncode;
							if (channel != null && !channel.equals("")) {
								mess = mess + ",channel:" + channel;
							}
							if (mmyChannel != null && !mmyChannel.equals("")) {
								mess = mess + ",my:" + mmyChannel;
							}
							if (adsChannel != null && !adsChannel.equals("")) {
								mess = mess + ",ad:" + adsChannel;
							}
							PaymentToast.ToastLong(context, mess);
						}
					};
					// The task is only queued here; the toast appears whenever the pool runs it.
					PaymentThreadPoolManager.getInstance().addTask(runnable);
					return false;
				}
			});

		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentCenterLogin", e);
		}
	}

	/**
	 * The title gets the app name only when it is non-blank after trimming; otherwise the layout's
	 * title text is kept.
	 */
	private void intiData() {
		if (PaymentConstants.MMY_APP_NAME!=null&&PaymentConstants.MMY_APP_NAME.trim().length()>0) {
			tv_title.setText("登录\t" + PaymentConstants.MMY_APP_NAME);
		}
		// With no current user the fields keep whatever they already contain.
		if (PaymentConstants.NOW_LOGIN_USER != null) {
			name = PaymentConstants.NOW_LOGIN_USER.getName();
			pass = PaymentConstants.NOW_LOGIN_USER.getPass();
			et_name.setText(name);
			et_pass.setText(pass);
			PaymentLog.getInstance().d("帐号: " + name);
		}
	}

	/**
	 * Resolves a resource id from its type name (layout, id, drawable) and entry name at run time.
	 */
	private int getViewId(String viewName, String viewID) {
		return PaymentResourceFileUtil.GetXML(this, viewName, viewID);
	}

	/**
	 * Validates the snapshot in name and pass, posting a USERNAME_CHECK_CANTUSE toast for the
	 * first rule that fails and returning true only when all pass. Length is counted in GBK bytes:
	 * "ab" is 2 bytes and passes, two Chinese characters are 4 bytes, and nine are 18 bytes and
	 * fail. Callers catch the encoding exception and show a generic invalid-input toast.
	 */
	private boolean checkData() throws Exception {
		byte[] nameBytes = name.getBytes("GBK");
		boolean valid = false;
		if (nameBytes.length == 0) {
			sendMessage(USERNAME_CHECK_CANTUSE, "用户名不能为空");
		} else if (nameBytes.length >= 2 && nameBytes.length <= 16) {
			if (pass.length() == 0) {
				sendMessage(USERNAME_CHECK_CANTUSE, "你忘了填写密码");
			} else {
				valid = true;
			}
		} else {
			sendMessage(USERNAME_CHECK_CANTUSE, "用户名长度应为3-15个字节");
		}
		return valid;
	}

	/**
	 * Builds a hash from the current time plus "/pay", for example 1000 becomes "1000/pay",
	 * encrypts it with PayDes, and requests the coin URL set. If encryption throws, enHash stays
	 * null and the request is still sent.
	 */
	private void getMayiCoint() {
		long nowTime = System.currentTimeMillis();
		String enHash = null;
		try {
			String hash = String.valueOf(nowTime) + "/pay";
			PayDes des = new PayDes(
					PaymentServerInterface.PELVODEX_MAYI_COINT_HASH_KEY);
			enHash = des.encrypt(hash);
			PaymentLog.getInstance().d("enHash:" + enHash);

		} catch (Exception e1) {
			PaymentLog.getInstance().E("PaymentCenterInstance", e1);
		}
		// Parallel arrays: each key pairs with the value at the same index, giving a=getcoinurl
		// and hash=encrypted text.
		String[] key = { "a", "hash" };
		String[] value = { "getcoinurl", enHash };

		RequestFactory.createRequestFactory().request(
				context,
				"http://pay.example/?s=Index/processcoin", key, value,
				new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						if (obj != null) {
							try {
								String result = ((String) obj);
								JSONObject json = new JSONObject(result);
								String status = json.getString("status");
								PaymentLog.getInstance().d("getCoinUrl"+json.toString());
								// Only status "1" updates the static fields; any other status is
								// just logged.
								if (status != null && status.equals("1")) {
									PaymentServerInterface.PELVODEX_PAY_GET_MAYI_COIN = json
											.getString("get_coin");
									PaymentServerInterface.PELVODEX_PAY_USE_MAYI_COIN = json
											.getString("use_coin");
									PaymentServerInterface.PELVODEX_PAY_CHARGE_MAYI_COIN = json
											.getString("add_coin");
									PaymentServerInterface.PELVODEX_PAY_SET_MAYI_COIN_PASSWORD = json
											.getString("set_coin_pass");
									PaymentServerInterface.PELVODEX_PAY_GET_MAYI_ORDER = json
											.getString("get_order");
									PaymentServerInterface.PELVODEX_PAY_SUBMIT_PAY_RESULT = json
											.getString("confirm_pay_result");
									// mayi_card is the one optional key; every other getString or
									// getDouble throws if its key is missing, and fields assigned
									// before that key stay updated.
									if (json.has("mayi_card")) {
										PaymentServerInterface.PELVODEX_PAY_CARD_CHARGE = json
												.getString("mayi_card");
									}
									// Exchange rate is parsed as a double; a non-numeric value
									// throws and is caught below.
									PaymentConstants.PELVODEX_PAY_EXCHANGE_RATE = json
											.getDouble("coin_rate");
									PaymentConstants.PELVODEX_PAY_IS_SET_PAY_PASS = json
											.getString("pay_pass_is_set");
									PaymentServerInterface.PELVODEX_PAY_USER_FINE_GAME_URL=json.getString("recommend_game");
									PaymentServerInterface.PELVODEX_PAY_USER_CHARGE_RECORD_URL=json.getString("get_order");
									PaymentServerInterface.PELVODEX_PAY_USER_BIND_PHONE = json.getString( "bind_phone");
									
								} else {
									PaymentLog.getInstance().d("getCoinUrl"+json.toString());										
								}
							} catch (Exception e) {
								PaymentLog.getInstance().E("PaymentCenterInstance", e);
							}
						}

					}

					@Override
					public void onFail(Object obj) {
						PaymentLog.getInstance().d("mayi interface fail:" + obj.toString());
						return;
					}
				});
	}

	/**
	 * Sends name and pass to the account service. The reply is expected as a JSONObject whose
	 * loginCode decides between success and failure, and every outcome ends in exactly one
	 * USER_LOGIN_* message to the handler.
	 */
	private void login() {
		AccountFactory.createFactory(this).login(name, pass,
				new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						try {
							JSONObject json = (JSONObject) obj;
							String loginCode = json.getString("loginCode");
							// Surrounding whitespace is ignored; any code other than "success",
							// including an empty one, goes to the failure branch.
							if (loginCode.trim().equals("success")) {
								// Set on both branches and in onFail, so the floating flag is
								// raised whether or not login succeeds.
								if (isFloatLogin) {
									PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
								}
								String username = json.getString("uname");
								String uid = json.getString("uid");

								String token = json.getString("token");
								String session = json.getString("session");

								Bundle loginSuccessBundle = new Bundle();
								loginSuccessBundle.putString("login_state",
										"success");
								loginSuccessBundle.putString("uname", username);
								loginSuccessBundle.putString("uid", uid);

								loginSuccessBundle.putString("token", token);
								loginSuccessBundle
										.putString("session", session);

								Constants.TOKEN = token;
								Constants.SESSION = session;

								// The listener receives uname, uid, token and session under those
								// keys with login_state "success".
								if (PaymentListener.getListener() != null) {
									PaymentListener.getListener()
											.pushValueInLoginListener(
													loginSuccessBundle);
								}
								// Posted before the two follow-up requests start; the handler will
								// close all tracked activities, while those requests keep running
								// and write to static fields.
								sendMessage(USER_LOGIN_SUCCESS, "登陆成功，帐号："
										+ username);
								// These fetch web URLs and coin settings for later screens and
								// report nothing back to the handler.
								getUsercenterUrl();
								getMayiCoint();
							} else {
								if (isFloatLogin) {
									PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
								}
								String error = json.getString("message");
								Bundle loginFailed = new Bundle();
								loginFailed.putString("login_state", "failed");
								loginFailed.putString("error", error);
								PaymentListener.getListener()
										.pushValueInLoginListener(loginFailed);
								// The server's message picks the toast: if it mentions the
								// password the user is told to check account and password,
								// otherwise to check the network.
								if (error.contains("密码")) {
									sendMessage(USER_LOGIN_ERROR,
											"登录失败,请检查账号和密码后重试~");
								} else {
									sendMessage(USER_LOGIN_ERROR,
											"登录失败,请检查网络稍后再试~");
								}
							}
						} catch (Exception e) {
							// A missing key or a non-JSONObject reply lands here and is kept for
							// the long-press error toast.
							login_error = e.toString();
							PaymentLog.getInstance().E("PaymentCenterLogin", e);
							sendMessage(USER_LOGIN_ERROR, "登录失败,请检查网络稍后再试~");
						}
					}

					// Transport failure: the payload, when present, is saved for the title
					// long-press.
					@Override
					public void onFail(Object obj) {
						if (isFloatLogin) {
							PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
						}
						if (obj != null) {
							login_error = obj.toString();
						}
						sendMessage(USER_LOGIN_ERROR, "登录失败：请检查网络稍后重试~");
					}
				});

	}

	/**
	 * Asks the service to create an account with no input from the user; on success it reports to
	 * the listener like a login, stores token and session, and posts USER_AUTOREGIST_SUCCESS with
	 * the generated name.
	 */
	private void autoRegist() {
		AccountFactory.createFactory(this).autoRegist(new ResponseCallBack() {
			@Override
			public void onSuccess(Object obj) {
				try {
					JSONObject json = (JSONObject) obj;
					String registCode = json.getString("autoRegistCode");
					// Same success test as login(): trimmed code compared with "success".
					if (registCode.trim().equals("success")) {
						if (isFloatLogin) {
							PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
						}
						rand_name = json.getString("uname");
						String uid = json.getString("uid");
						String token = json.getString("token");
						String session = json.getString("session");
						Bundle loginSuccessBundle = new Bundle();
						loginSuccessBundle.putString("login_state", "success");
						loginSuccessBundle.putString("uname", rand_name);
						loginSuccessBundle.putString("uid", uid);
						loginSuccessBundle.putString("token", token);
						loginSuccessBundle.putString("session", session);
						Constants.TOKEN = token;
						Constants.SESSION = session;
						PaymentListener.getListener().pushValueInLoginListener(
								loginSuccessBundle);
						sendMessage(USER_AUTOREGIST_SUCCESS, "一键注册成功，帐号："
								+ rand_name);
					} else {
						if (isFloatLogin) {
							PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
						}
						Bundle autoRegistFailed = new Bundle();
						autoRegistFailed.putString("login_state", "failed");
						String error = json.getString("message");
						autoRegistFailed.putString("error", error);
						PaymentListener.getListener().pushValueInLoginListener(
								autoRegistFailed);
						// Unlike login(), the failure toast shows the server's own message text.
						sendMessage(USER_AUTOREGIST_ERROR, "注册失败：" + error);
					}
				} catch (Exception e) {
					login_error = e.toString();
					PaymentLog.getInstance().E("PaymentCenterLogin", e);
					sendMessage(USER_AUTOREGIST_ERROR, "注册失败,请检查网络稍后再试");
				}
			}

			@Override
			public void onFail(Object obj) {
				if (isFloatLogin) {
					PaymentConstants.MMY_IS_FLOAT_OPREATE = true;
				}
				if (obj != null) {
					login_error = obj.toString();
				}
				sendMessage(USER_AUTOREGIST_ERROR, "一键注册失败：" + login_error);
			}
		});
	}

	/**
	 * Checks whether the current name is free; "OK" exactly posts CANUSE, any other non-null reply
	 * posts CANTUSE with the reply appended, and a null reply posts nothing.
	 */
	private void checkUNameRunnable() {
		AccountFactory.createFactory(this).checkUserName(name,
				new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						String result = ((String) obj);
						if (result != null) {
							if (result.equals("OK")) {
								sendMessage(USERNAME_CHECK_CANUSE, "用户名>"
										+ name + "可用>" + result);
								PaymentLog.getInstance().d("次用户名可用>>" + result);
							} else {
								sendMessage(USERNAME_CHECK_CANTUSE, "用户名>"
										+ name + "不可用>" + result);
								PaymentLog.getInstance().d("检测用户名是否可用>>" + result);
							}
						}
					}

					@Override
					public void onFail(Object obj) {
						sendMessage(USERNAME_CHECK_CANTUSE, "用户名>" + name
								+ "不可用>" + obj);
					}
				});

	}

	/**
	 * Wraps the toast text in a Bundle under "toast" and posts it, so callbacks on any thread hand
	 * UI work to the handler's thread.
	 */
	private void sendMessage(int what, String toast) {
		Bundle bundle = new Bundle();
		bundle.putString("toast", toast);
		// Message.obtain reuses a pooled message instead of allocating one per call.
		final Message msg = Message.obtain();
		msg.what = what;
		msg.setData(bundle);
		myHandler.sendMessage(msg);
	}

	/**
	 * Handler created in onCreate, so it runs on the thread that created the activity. It owns all
	 * UI reactions to the coded messages: dismissing the progress dialog, toasts, closing
	 * activities, refilling the password and rebuilding or closing the account list.
	 */
	public class MyHandler extends Handler {

		public MyHandler() {
			getMainLooper();
		}

		/**
		 * Reads the toast text first; codes that carry no text get null here and simply do not use
		 * it.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String message = msg.getData().getString("toast");
			switch (msg.what) {
			case CHECK_USER_DATA_SUCCESS:
				break;
			// CHECK_USER_DATA_ERROR and USERNAME_CHECK_CANUSE fall through into the error
			// handling, so they too close the dialog and show their toast.
			case CHECK_USER_DATA_ERROR:
			case USERNAME_CHECK_CANUSE:

			case USERNAME_CHECK_CANTUSE:
			case USER_LOGIN_ERROR:
			case USER_AUTOREGIST_ERROR:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}
				Toast.makeText(PaymentCenterLogin.this, message,
						Toast.LENGTH_SHORT).show();
				break;
			// The dialog reference is cleared only when it was showing; a dialog already closed
			// keeps its reference until the next one replaces it.
			case USER_LOGIN_SUCCESS:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}
				Toast.makeText(PaymentCenterLogin.this, message,
						Toast.LENGTH_SHORT).show();
				// finishAll() closes every activity pushed to the manager, this one included,
				// ending the login flow.
				if (PaymentActivityManager.getActivityManager() != null) {
					PaymentActivityManager.getActivityManager().finishAll();
				}
				break;
			// Same steps as login success, but activities are closed before the toast is shown.
			case USER_AUTOREGIST_SUCCESS:
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}
				if (PaymentActivityManager.getActivityManager() != null) {
					PaymentActivityManager.getActivityManager().finishAll();
				}
				Toast.makeText(PaymentCenterLogin.this, message,
						Toast.LENGTH_SHORT).show();

				break;
			case CHANGE_INPUT_SHOWPASS:
				break;
			// Puts the current pass snapshot back into the password field.
			case CHANGE_PASS:
				et_pass.setText(pass);
				PaymentLog.getInstance().d("密码是:***");
				break;
			// Rebuilds the adapter from ALL_LOGIN_ACCOUNT on the existing list and pops the window
			// again below the name field; listview and pop_window must already exist from an
			// earlier drop-down tap.
			case DELETE_USER:

				userListAdapter = new LoginUserNameAdapter(
						PaymentCenterLogin.this, ALL_LOGIN_ACCOUNT);
				listview.setAdapter(userListAdapter);
				userListAdapter.notifyDataSetChanged();
				pop_window.showAsDropDown(et_name);
				break;
			// Picks a saved account: msg.obj must be a UserBean, whose name and password fill the
			// fields before the list closes.
			case CHOICE_USER:
				// Flipping the flag here matches the drop-down button, so the next tap opens the
				// list instead of trying to close it.
				isShowUserPop = (isShowUserPop) ? false : true;
				final UserBean user = (UserBean) msg.obj;
				et_name.setText(user.getName());
				et_pass.setText(user.getPass());
				pop_window.dismiss();
				iv_show_user_popwindow.setImageResource(getViewId("drawable",
						"pay_down_arrow_normal"));
				PaymentLog.getInstance().d("密码是:***");
				break;
			}
		}

	}

	/**
	 * One instance per view; each click first snapshots both fields and then branches on which
	 * view was tapped, so every branch sees the current text.
	 */
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			name = et_name.getText().toString();
			pass = et_pass.getText().toString();
			if (v == btn_login) {
				try {
					// The dialog is created only after validation passes; the handler dismisses it
					// when login() reports back.
					if (checkData()) {
						dialog = new MyProgressDialog(PaymentCenterLogin.this);
						dialog.setMessage("正在登录..");
						dialog.show();
						login();
					}
				} catch (Exception e) {
					sendMessage(USERNAME_CHECK_CANTUSE, "帐号或密码不合法，请重新输入");
				}
			} else if (v == tv_regist) {
				Intent registIntent = new Intent(PaymentCenterLogin.this,
						PaymentCenterRegist.class);
				// Passes the floating mode on to registration only when it is set; otherwise the
				// extra is absent.
				if (isFloatLogin) {
					registIntent.putExtra("isFloatRegist", true);
				}
				startActivity(registIntent);
			} else if (v == tv_autoRegist) {
				dialog = new MyProgressDialog(PaymentCenterLogin.this);
				dialog.setMessage("正在一键注册..");
				dialog.show();
				autoRegist();
			} else if (v == btn_back) {

				back();
			} else if (v == iv_show_pass) {
				// Switches the field between visible and masked password input and swaps the icon
				// to match.
				isShowPass = (isShowPass) ? false : true;
				if (isShowPass) {
					et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					iv_show_pass.setImageResource(getViewId("drawable",
							"pay_display_password"));
				} else {
					et_pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					iv_show_pass.setImageResource(getViewId("drawable",
							"pay_undisplay_password"));
				}
			} else if (v == iv_show_user_popwindow) {
				isShowUserPop = (isShowUserPop) ? false : true;
				if (isShowUserPop) {
					iv_show_user_popwindow.setImageResource(getViewId(
							"drawable", "pay_down_arrow_click"));
					// 显示
					if (ALL_LOGIN_ACCOUNT.size() > 1) {
						// The list is built anew on each opening. Its window is the name field's
						// width plus 20 and eight field heights tall, placed 20 pixels left of the
						// field and directly under it, with coordinates taken from its position on
						// screen.
						userListAdapter = new LoginUserNameAdapter(
								PaymentCenterLogin.this, ALL_LOGIN_ACCOUNT);
						listview = new ListView(PaymentCenterLogin.this);
						listview.setBackgroundResource(getViewId("drawable",
								"pay_login_user_select"));
						listview.setDivider(null);
						listview.setAdapter(userListAdapter);
						pop_window = new PopupWindow(listview,
								et_name.getWidth() + 20,
								et_name.getHeight() * 8);
						int[] location = new int[2];
						et_name.getLocationOnScreen(location);
						pop_window.showAtLocation(et_name, Gravity.NO_GRAVITY,
								location[0] - 20, location[1]
										+ et_name.getHeight());
					}
				} else {
					// 隐藏
					iv_show_user_popwindow.setImageResource(getViewId(
							"drawable", "pay_down_arrow_normal"));
					// pop_window is null until the list has been opened once, so closing before
					// that does nothing.
					if (pop_window != null) {
						pop_window.dismiss();
					}

				}
			} else if (v == tv_find_password) {

				// Opens the recovery page in the in-app browser, with the page address and screen
				// title passed as extras.
				Intent intent = new Intent(context, MiniBrowserActivity.class);
				intent.putExtra("url", "http://user.example/m/?a=retrievepass");
				intent.putExtra("title", "找回密码");
				context.startActivity(intent);

			} else if (v == tv_fqs) {
				Intent questionIntent = new Intent(PaymentCenterLogin.this,
						PaymentCenterQuestion.class);
				startActivity(questionIntent);
			}
		}
	}

	/**
	 * Handles the keyboard action on the password field: IME_ACTION_DONE runs the same snapshot,
	 * validation and login as the login button.
	 */
	class MyEditActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				name = et_name.getText().toString();
				pass = et_pass.getText().toString();

				try {
					if (checkData()) {
						dialog = new MyProgressDialog(PaymentCenterLogin.this);
						dialog.setMessage("正在登录..");
						dialog.show();
						login();
					}
				} catch (Exception e) {
					sendMessage(USERNAME_CHECK_CANTUSE, "帐号或密码不合法，请重新输入");

				}
				break;
			}
			// Returns true for every action id, so the editor action is always marked handled, not
			// just DONE.
			return true;
		}

	}

	/**
	 * Requests the charge and user-center web URLs for NOW_LOGIN_USER, sending its uid and phone
	 * with the typed password, and stores the "pay" and "wapUserCenter" values in Constants. A
	 * missing key is logged, and any value stored before it stays. Failure is ignored.
	 */
	private void getUsercenterUrl() {
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		System.out.println("geturls");
		IAccountDao factory = AccountFactory.createFactory(context);
		factory.getUserCenterUrl(user.getUid(), pass, user.getPhone(),
				new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						JSONObject json = (JSONObject) obj;
						try {
							Constants.CHARGE_CENTER_WEB_URL = json
									.getString("pay");
							Constants.USER_CENTER_WEB_URL = json
									.getString("wapUserCenter");
						} catch (JSONException e) {
							PaymentLog.getInstance().E("PaymentCenterLogin", e);
						}
					}

					@Override
					public void onFail(Object obj) {

					}
				});
	}

	/**
	 * Applies the same 2 to 16 GBK byte rule as checkData() to the trimmed name when the name
	 * field loses focus, posting a toast if the name is empty or out of range.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == et_name) {
			if (!hasFocus) {
				String xname = et_name.getText().toString().trim();
				byte[] nameBytes = null;
				try {
					nameBytes = xname.getBytes("GBK");
				} catch (Exception e) {
					PaymentLog.getInstance().E("PaymentCenterLogin", e);
				}
				if (nameBytes.length == 0) {
					sendMessage(USERNAME_CHECK_CANTUSE, "用户名不能为空");
				} else if (nameBytes.length < 2 || nameBytes.length > 16) {
					sendMessage(USERNAME_CHECK_CANTUSE, "用户名长度应为2-8个字符");
				}
			}
		}
	}

	/**
	 * Back key reports a cancelled login through back(), then falls through to the default key
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Marks the current user's login type, sends login_state "failed" with error "cancel_login" to
	 * the listener if one is registered, and removes this screen from the activity manager.
	 */
	private void back() {
		if (PaymentConstants.NOW_LOGIN_USER != null) {
			PaymentConstants.NOW_LOGIN_USER.setLoginType("loginin");
		}
		Bundle exit_login_intent = new Bundle();
		exit_login_intent.putString("login_state", "failed");
		exit_login_intent.putString("error", "cancel_login");
		if (PaymentListener.getListener() != null) {
			PaymentListener.getListener().pushValueInLoginListener(
					exit_login_intent);
		}
		PaymentActivityManager.getActivityManager().popActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
