/*
 * Lets the logged-in user bind a phone number to the account, or unbind one already bound, by
 * confirming an SMS verification code. initValue picks the bind or release panel from
 * PaymentConstants.NOW_LOGIN_USER, and onClick sends each button to a request method that calls
 * AccountFactory with a ResponseCallBack. Those callbacks and the countdown thread only post
 * messages to MyHandler, so every toast, progress dialog and view change happens in handleMessage.
 * The phone field carries the number from the code request to the bind or release request, and
 * dialog holds the progress dialog until that request's result message arrives.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.usercenter.view.BindPhoneValidPWDDialog;
import com.pelvodex.paymentcenter.ui.util.view.MyProgressDialog;
import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;
import com.pelvodex.paymentcenter.util.PaymentToast;
import com.pelvodex.paymentcenter.vo.UserBean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentCenterBindPhone extends Activity implements
		View.OnClickListener {

	/**
	 * Progress dialog shown while a bind or release request is pending; each result case in
	 * MyHandler dismisses it and sets it back to null.
	 */
	private MyProgressDialog dialog = null;
	/**
	 * Values for Message.what: the UPDATE_BTN pair drive the countdown label, the GET_VALID pair
	 * report the code request, and the rest report bind and release results.
	 */
	private static final int BIND_PHONE_SUCCESS = 0;
	private static final int BIND_PHONE_FAIL = 1;
	private static final int BIND_PHONE_UPDATE_BTN = 2;
	private static final int BIND_PHONE_UPDATE_BTN_OK = 3;
	private static final int BIND_PHONE_GET_VALID_SUC = 4;
	private static final int BIND_PHONE_GET_VALID_FAIL = 5;
	private static final int RELEASE_PHONE_SUCCESS = 6;
	private static final int RELEASE_PHONE_FAIL = 7;

	private TextView tv_bindphone_text;
	private EditText et_bind_phone_phonenum;
	private Button btn_bindphone_bind;
	private BindPhoneValidPWDDialog validDialog;
	private Button btnGetValidCode;
	private EditText edtValidCode;
	private RelativeLayout rl_bind_phone;
	private RelativeLayout rl_release_phone;
	private Button btn_phone_release_valid;
	private EditText et_bind_phone_validcode;
	private Button btn_bindphone_release;
	private TextView btn_release_tip;
	private Button btn_bindphone_cancel;
	private EditText edit_dilog_phone;

	/**
	 * Seconds left on the code-request countdown; getValidCode sets it to 60, and the pool thread
	 * reads it, sends it as arg1 and decrements it.
	 */
	private int counter;
	/**
	 * Number that code, bind and release requests are sent for: the bound number from initValue,
	 * or the typed number once a bind code is requested.
	 */
	private String phone = "";
	private MyHandler handler;
	private String validCode;
	Context context;
	LinearLayout btnBindPhoneBack;
	TextView tv_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			context = this;
			// Layout and view ids are resolved by name at run time, and initView must follow this
			// call because findViewById needs the layout to be set.
			setContentView(getViewId("layout",
					"paycenter_activity_pay_center_bindphone"));
			PaymentActivityManager.getActivityManager().pushActivity(this);
			initView();
			initValue();
			initListener();
		} catch (Exception e) {
			PaymentLog.getInstance()
					.E("PaymentCenterModifyPwd", e);
		}

	}

	private void initView() {
		// Created on the thread running onCreate, so posted messages are handled there; it must
		// exist before initListener lets a click start a request.
		handler = new MyHandler();
		et_bind_phone_phonenum = (EditText) findViewById(getViewId("id",
				"et_bind_phone_phonenum"));
		btn_bindphone_bind = (Button) findViewById(getViewId("id",
				"btn_bindphone_bind"));
		btnBindPhoneBack = (LinearLayout) findViewById(getViewId("id",
				"la_top_title"));
		tv_title = (TextView) findViewById(getViewId("id","tv_top_title"));
		tv_bindphone_text = (TextView) findViewById(getViewId("id",
				"tv_bindphone_text"));
		btnGetValidCode = (Button) findViewById(getViewId("id",
				"btn_phone_getvalid"));
		edtValidCode = (EditText) findViewById(getViewId("id",
				"et_phone_validcode"));

		rl_bind_phone = (RelativeLayout) findViewById(getViewId("id",
				"rl_bind_phone"));
		rl_release_phone = (RelativeLayout) findViewById(getViewId("id",
				"rl_release_phone"));
		btn_release_tip = (TextView) findViewById(getViewId("id",
				"btn_release_tip"));
		btn_bindphone_release = (Button) findViewById(getViewId("id",
				"btn_phone_release"));
		btn_phone_release_valid = (Button) findViewById(getViewId("id",
				"btn_phone_release_valid"));
		et_bind_phone_validcode = (EditText) findViewById(getViewId("id",
				"et_bind_phone_validcode"));
		btn_bindphone_cancel = (Button) findViewById(getViewId("id",
				"btn_bindphone_cancel"));

	}

	private void initValue() {
		tv_title.setText("绑定手机");
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		// A phone that is null, empty or only spaces counts as not bound and shows the bind panel
		// instead.
		if (user != null && user.getPhone() != null
				&& !user.getPhone().trim().equals("")) {
			rl_bind_phone.setVisibility(View.INVISIBLE);
			tv_bindphone_text.setText("已绑定的号码:" + user.getPhone());
			btn_release_tip.setVisibility(View.GONE);
			rl_release_phone.setVisibility(View.VISIBLE);
			// Kept so that a release code and the release request go out for the bound number
			// without the user typing it.
			phone = user.getPhone();
			tv_title.setText("解绑手机");
		} else {
			tv_bindphone_text.setText("暂时没有绑定手机号!");
			rl_bind_phone.setVisibility(View.VISIBLE);
			rl_release_phone.setVisibility(View.INVISIBLE);
			btn_release_tip.setVisibility(View.GONE);
		}
	}

	private void getValidCode(final Button btn, int flag) {
		// Flag 1 is the bind path and reads and checks the typed number; flag 0 is the release
		// path and reuses the phone already stored.
		if (flag == 1) {
			phone = et_bind_phone_phonenum.getText().toString();
			// 判断合法性
			if (!checkIsValid()) {
				PaymentToast.ToastLong(context, "请输入合法的手机号~");
				return;
			}
		}
		// The button stays disabled until the countdown ends or the code request fails.
		btn.setEnabled(false);
		counter = 60;
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// From 60 this sends labels 60 down to 1, one per second, so the OK message
					// re-enables the button about 60 seconds later.
					while (counter >= 1) {
						Message msg = Message.obtain();
						msg.arg1 = counter;
						msg.what = BIND_PHONE_UPDATE_BTN;
						msg.obj = btn;
						handler.sendMessage(msg);
						Thread.sleep(1000L);
						counter--;
					}
					Message msgok = Message.obtain();
					msgok.obj = btn;
					msgok.what = BIND_PHONE_UPDATE_BTN_OK;
					handler.sendMessage(msgok);
				} catch (InterruptedException e) {
				}
			}
		};
		// 添加任务执行
		PaymentThreadPoolManager.getInstance().addTask(runnable);
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		// The code request runs alongside the countdown; with no logged-in user a null uid is
		// passed.
		AccountFactory.createFactory(context).requestValidCode(user == null ? null : user.getUid(),
				phone, new ResponseCallBack() {
					@Override
					public void onSuccess(Object obj) {
						Message msg = Message.obtain();
						msg.obj = btn;
						msg.what = BIND_PHONE_GET_VALID_SUC;
						handler.sendMessage(msg);
					}

					@Override
					public void onFail(Object obj) {
						Message msg = Message.obtain();
						msg.obj = btn;
						msg.what = BIND_PHONE_GET_VALID_FAIL;
						handler.sendMessage(msg);
					}
				});
	}

	private void bindPhoneWithValidCode(int flag) {
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		Editable valid;
		// Flag 1 reads the bind panel's code box, any other value reads the release panel's box;
		// onClick only passes 1.
		if (flag == 1) {
			valid = edtValidCode.getText();
		} else
			valid = et_bind_phone_validcode.getText();
		// An empty code stops here with a toast, so no progress dialog is shown.
		if (valid == null || valid.toString().equals("")) {
			PaymentToast.ToastLong(this, "请填入接收到的短信验证码~");
			return;
		} else {
			String validCode = valid.toString();
			// 验证码合法性的判断
			if (!isValidCode(validCode)) {
				PaymentToast.ToastLong(this, "验证码只能是4位数字或字母~");
				return;
			} else {
				// 请求网络,绑定手机号
				dialog = new MyProgressDialog(context);
				dialog.setMessage("正在绑定手机...");
				dialog.show();
				AccountFactory.createFactory(context).bindPhoneWithValidCode(
						user == null ? null : user.getUid(), phone, validCode,
						new ResponseCallBack() {
							@Override
							public void onSuccess(Object obj) {
								handler.sendEmptyMessage(BIND_PHONE_SUCCESS);
							}

							@Override
							public void onFail(Object obj) {
								// The failure object's text becomes the toast shown in
								// BIND_PHONE_FAIL.
								String message = obj.toString();
								Message msg = Message.obtain();
								msg.obj = message;
								msg.what = BIND_PHONE_FAIL;
								handler.sendMessage(msg);
							}
						});
			}
		}

	}

	private boolean isValidCode(String matcherStr) {
		String pipeiStr = matcherStr; // 要进行合法性判断的字符串
		String regxStr; // 正则表达式

		regxStr = "^[a-zA-Z0-9]{4}$";
		Pattern pattern;
		pattern = Pattern.compile(regxStr);
		Matcher mat = pattern.matcher(pipeiStr);
		// With both anchors find() succeeds only when the whole string is exactly four ASCII
		// letters or digits.
		return mat.find();
	}

	private void releasePhoneWithValidCode() {
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		Editable valid = et_bind_phone_validcode.getText();
		String validCode;
		// Only emptiness is checked here; unlike binding, the code's format is not checked before
		// the request.
		if (valid == null || valid.toString().equals("")) {
			PaymentToast.ToastLong(this, "请填入接收到的短信验证码~");
			return;
		} else {
			validCode = valid.toString();
			// 请求网络,解绑手机号
			dialog = new MyProgressDialog(context);
			dialog.setMessage("正在解绑手机...");
			dialog.show();
			// Sent for the phone stored by initValue; on success MyHandler switches the screen
			// back to the bind panel.
			AccountFactory.createFactory(context).releasePhoneWithValidCode(
					user.getUid(), phone, validCode, new ResponseCallBack() {
						@Override
						public void onSuccess(Object obj) {
							handler.sendEmptyMessage(RELEASE_PHONE_SUCCESS);
						}

						@Override
						public void onFail(Object obj) {
							handler.sendEmptyMessage(RELEASE_PHONE_FAIL);
						}
					});
		}

	}

	private void initListener() {
		btn_bindphone_bind.setOnClickListener(this);
		btnBindPhoneBack.setOnClickListener(this);
		btnGetValidCode.setOnClickListener(this);
		btn_release_tip.setOnClickListener(this);
		btn_bindphone_release.setOnClickListener(this);
		btn_phone_release_valid.setOnClickListener(this);
		btn_bindphone_cancel.setOnClickListener(this);
	}

	/**
	 * Passes the resource type, "layout" or "id", and the entry name to
	 * PaymentResourceFileUtil.GetXML to get the numeric id.
	 */
	private int getViewId(String viewName, String viewID) {
		return PaymentResourceFileUtil.GetXML(this, viewName, viewID);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in initView, so a view missing from
		// this chain does nothing when clicked.
		if (v == btn_bindphone_bind) {
			bindPhoneWithValidCode(1);
		} else if (v == btnBindPhoneBack) {
			back();
		} else if (v == btnGetValidCode) {
			getValidCode(btnGetValidCode, 1);
		} else if (v == btn_release_tip) {
			// Shows the release panel over the bind panel without any request.
			rl_release_phone.setVisibility(View.VISIBLE);
			rl_bind_phone.setVisibility(View.INVISIBLE);
		} else if (v == btn_bindphone_release) {
			// 解绑手机号
			releasePhoneWithValidCode();
		} else if (v == btn_phone_release_valid) {
			getValidCode(btn_phone_release_valid, 0);
		} else if (v == btn_bindphone_cancel) {
			back();
		}
	}

	/**
	 * Removes this activity through the same manager it was pushed onto in onCreate.
	 */
	private void back() {
		PaymentActivityManager.getActivityManager().popActivity(this);
	}

	private boolean checkIsValid() {
		String phoneNum = et_bind_phone_phonenum.getText().toString(); // 要进行合法性判断的字符串
		String regxStr; // 正则表达式

		// Optional "(010)" or "010-" prefix, then 1, a digit 3-9 and nine more digits, e.g.
		// "13812345678"; or 15 plus 8 or 9 and eight digits. Nothing may follow the number.
		regxStr = "^((\\(\\d{3}\\))|(\\d{3}\\-))?(1[3-9]\\d{9}|15[89]\\d{8})$";
		Pattern pattern;
		pattern = Pattern.compile(regxStr);
		Matcher mat = pattern.matcher(phoneNum);
		// The anchors make find() match the whole input, so "13812345678x" fails.
		return mat.find();
	}

	private boolean checkDialogIsValid() {
		String phoneNum = edit_dilog_phone.getText().toString(); // 要进行合法性判断的字符串
		String regxStr; // 正则表达式

		regxStr = "^((\\(\\d{3}\\))|(\\d{3}\\-))?(1[3-9]\\d{9}|15[89]\\d{8})$";
		Pattern pattern;
		pattern = Pattern.compile(regxStr);
		Matcher mat = pattern.matcher(phoneNum);
		return mat.find();
	}

	/**
	 * Turns the posted messages into UI changes; the countdown sends the button itself in obj so
	 * one handler serves both code buttons.
	 */
	class MyHandler extends Handler {
		public MyHandler() {
			PaymentCenterBindPhone.this.getMainLooper();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case BIND_PHONE_SUCCESS:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(PaymentCenterBindPhone.this, "手机绑定成功！",
						Toast.LENGTH_LONG).show();
				back();
				break;
			case BIND_PHONE_FAIL:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// obj holds the String built in the bind request's onFail.
				String message = (String) msg.obj;
				Toast.makeText(PaymentCenterBindPhone.this, message,
						Toast.LENGTH_LONG).show();
				break;
			case BIND_PHONE_UPDATE_BTN:
				Button btn1 = (Button) msg.obj;
				String tmpCounter = String.valueOf(msg.arg1);
				btn1.setText("重新获取(" + tmpCounter + ")");
				break;
			case BIND_PHONE_UPDATE_BTN_OK:
				Button btn = (Button) msg.obj;
				btn.setEnabled(true);
				btn.setText("获取验证码");
				// The release panel's button gets its own label back; any other button gets the
				// generic one.
				if (btn == btn_phone_release_valid) {
					btn.setText("获取解绑验证码");
				}
				break;
			case BIND_PHONE_GET_VALID_SUC:
				PaymentToast.ToastLong(context, "验证码发送中~");
				break;
			// The button is re-enabled at once so the user can ask for another code.
			case BIND_PHONE_GET_VALID_FAIL:
				PaymentToast.ToastLong(context, "验证码发送失败,请重新获取~");
				Button btn_fail = (Button) msg.obj;
				btn_fail.setEnabled(true);
				btn_fail.setText("获取验证码");
				if (btn_fail == btn_phone_release_valid) {
					btn_fail.setText("获取解绑验证码");
				}
				break;
			case RELEASE_PHONE_SUCCESS:
				PaymentToast.ToastLong(context, "手机解绑成功~");
				// Resets the screen to the unbound state shown by initValue when no phone is
				// bound.
				tv_bindphone_text.setText("暂时没有绑定手机号!");
				rl_bind_phone.setVisibility(View.VISIBLE);
				rl_release_phone.setVisibility(View.INVISIBLE);
				tv_title.setText("绑定手机");
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			case RELEASE_PHONE_FAIL:
				PaymentToast.ToastLong(context, "手机解绑失败~");
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			}

		}

	}

}
