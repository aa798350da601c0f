/*
 * Shows a form where the signed-in user fills in or changes account name, password and phone
 * number, then submits it to the account service. On start the layout is loaded by resource name,
 * the activity is registered with PaymentActivityManager, and the fields are filled from
 * PaymentUserInfoUtil. The submit button, or the Done key on the phone field, copies the fields
 * into oldPass, newPass and userPhone, then runs checkData. If the checks pass, it shows a
 * progress dialog and calls complete(). Every outcome (a validation message, a server success or a
 * server error) goes through sendMessage to MyHandler, which dismisses the dialog and shows a
 * toast; success also closes the screen.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.dao.IAccountDao;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.util.view.MyProgressDialog;
import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentStringFilter;
import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;

import org.json.JSONObject;

/**
 * 完善用户信息
 */
public class PaymentCenterCompleteInfo extends Activity {
	/**
	 * userPhone, oldPass and newPass are overwritten from the fields on every submit, before
	 * checkData and complete read them; userName keeps the name loaded at start so edits can be
	 * compared against it.
	 */
	private String userName, userPhone, oldPass, newPass;
	private EditText et_name, et_oldpass, et_newpass, et_phone = null;
	private Button btn_save_submit;
	private Button btn_save_exit = null;
	/**
	 * Phone number loaded at start; complete() sends it alongside the newly entered phone.
	 */
	private String oldPhone = "";
	private MyHandler myHandler = null;
	/**
	 * Values of Message.what that select how MyHandler reacts: validation failures use
	 * USERNAME_CHECK_CANTUSE, and server results use the two COMPLETE codes.
	 */
	private static final int USERNAME_CHECK_CANUSE = 100;
	private static final int USERNAME_CHECK_CANTUSE = 101;
	private static final int COMPLETE_CODE_ERROR = 102;
	private static final int COMPLETE_CODE_SUCCESS = 103;
	private PaymentUserInfoUtil user = null;
	/**
	 * Progress dialog shown while a request runs; MyHandler dismisses it and sets it back to null
	 * in every handled case.
	 */
	private MyProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout id is looked up by name through PaymentResourceFileUtil rather than a
		// generated R constant.
		setContentView(PaymentResourceFileUtil.GetXML(this, "layout", "paycenter_activity_pay_center_complete_info"));
		// Paired with popActivity on the back key, the exit button and a successful save.
		PaymentActivityManager.getActivityManager().pushActivity(this);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// sendMessage posts through this handler, so it depends on onResume having run; a new
		// handler is made on each resume.
		myHandler = new MyHandler();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		et_name = (EditText) findViewById(PaymentResourceFileUtil.GetXML(this, "id", "et_completeinfo_user_name"));
		et_oldpass = (EditText) findViewById(PaymentResourceFileUtil.GetXML(this, "id", "et_completeinfo_old_password"));
		et_newpass = (EditText) findViewById(PaymentResourceFileUtil.GetXML(this, "id", "et_completeinfo_new_password"));
		et_phone = (EditText) findViewById(PaymentResourceFileUtil.GetXML(this, "id", "et_completeinfo_phone"));

		btn_save_submit = (Button) findViewById(PaymentResourceFileUtil.GetXML(this, "id", "btn_completeinfo_submit"));
		btn_save_exit = (Button) findViewById(PaymentResourceFileUtil.GetXML(this, "id", "btn_completeinfo_exit"));
		btn_save_exit.setOnClickListener(new MyOnclick());
		btn_save_submit.setOnClickListener(new MyOnclick());
		// Pressing Done on the phone keyboard submits exactly as the submit button does.
		et_phone.setOnEditorActionListener(new MyEditActionListener());
		initViewValue();
	}

	/**
	 * 给界面的项目赋值
	 */
	private void initViewValue() {
		user = PaymentUserInfoUtil.getInstance(this);
		this.userName = user.getUserName();
		this.oldPhone = user.getUserPhone();
		this.oldPass = user.getPass();
		et_name.setText(this.userName);
		et_phone.setText(this.oldPhone);
		// For "auto" accounts the stored password is known, so it is filled in and locked. For
		// other types the name field is locked instead.
		if (user.getUserType().equals("auto")) {
			et_oldpass.setText(this.oldPass);
			et_oldpass.setEnabled(false);
		} else {
			et_name.setEnabled(false);
		}
	}

	/**
	 * 开始完善用户信息
	 */
	private void complete() {
		// The name is read untrimmed from the field here, while checkData validated a trimmed
		// copy.
		final String Name = et_name.getText().toString();
		IAccountDao accountDao = AccountFactory.createFactory(this);
		// The callback never touches views directly; it reports through sendMessage, so the toast
		// and dialog work happen on the handler's thread.
		accountDao.completeInfo(Name, oldPass, newPass, oldPhone, userPhone, new ResponseCallBack() {
			@Override
			public void onSuccess(Object obj) {
				try {
					JSONObject json = (JSONObject) obj;
					// A "completeCode" of "success" ends the flow. Any other value shows the
					// server's "message". A missing key throws, is caught below, and is reported
					// as an error with the exception text.
					if (json.getString("completeCode").equals("success")) {
						sendMessage(COMPLETE_CODE_SUCCESS, "完善资料成功");

					} else {
						String error = json.getString("message");
						sendMessage(COMPLETE_CODE_ERROR, error);
					}

				} catch (Exception e) {
					PaymentLog.getInstance().E("PaymentCenterCompeleteInfo", e);
					sendMessage(COMPLETE_CODE_ERROR, e.getMessage());
				}

			}

			@Override
			public void onFail(Object obj) {
				// The failure payload is cast to String and shown as the error text.
				String error = (String) obj;
				sendMessage(COMPLETE_CODE_ERROR, error);

			}
		});

	}

	/**
	 * 检查数据
	 * 
	 * @return
	 * @throws Exception
	 */
	private boolean checkData() throws Exception {
		// Each rejection posts a toast through sendMessage and returns false; the first failing
		// rule wins. The outer branch depends on whether the phone field is empty.
		boolean result = false;
		String oldPass = et_oldpass.getText().toString().trim();
		String newPass = et_newpass.getText().toString().trim();
		String xname = et_name.getText().toString().trim();
		String xphone = et_phone.getText().toString().trim();
		// 判断名字长度是否符合标准，3-15
		byte[] bs = null;
		// Length is counted in GBK bytes: an ASCII character counts 1 and a Chinese character
		// counts 2. So "abc" (3 bytes) passes, but a single Chinese character (2 bytes) fails the
		// 3–15 limit.
		bs = xname.getBytes("GBK");
		// With no phone given, the name and both passwords are all required.
		if (xphone.length() == 0 || xphone.trim().equals("")) {
			if (bs.length == 0) {
				sendMessage(USERNAME_CHECK_CANTUSE, "用户名不能为空");
				return result;
			} else if (bs.length >= 3 && bs.length <= 15) {

				// A name starting with the reserved prefix is rejected here if it differs from the
				// name loaded at start.
				if (xname.indexOf("小蚂蚁") == 0 && !xname.equals(userName)) {
					sendMessage(USERNAME_CHECK_CANTUSE, "亲爱的小蚂蚁,你的账号是试玩账号,所以完善信息时需要把账号也修改一下哦~");
					return result;
				}
			} else {
				sendMessage(USERNAME_CHECK_CANTUSE, "用户名长度应为3-15个字节");
				return result;
			}
			// Password rules are tried in order: old password present and at least 6 characters,
			// then the reserved-prefix cases, then the new password's presence, length, difference
			// from the old one and format.
			if (oldPass.length() == 0) {
				sendMessage(USERNAME_CHECK_CANTUSE, "你没有填写旧密码");
				return result;
			} else if (oldPass.length() < 6) {
				sendMessage(USERNAME_CHECK_CANTUSE, "密码长度至少六位");
				return result;
			} else if (xname.indexOf("小蚂蚁") == 0 && !xname.equals(userName) && newPass.equals(oldPass)) {
				sendMessage(USERNAME_CHECK_CANTUSE, "您还没有修改密码。");
				return result;
			} else if (xname.indexOf("小蚂蚁") == 0 && !newPass.equals(oldPass)) {
				sendMessage(USERNAME_CHECK_CANTUSE, "含有小蚂蚁的帐号已被系统保留，请换个帐号。");
				return result;
			} else if (newPass.length() == 0) {
				sendMessage(USERNAME_CHECK_CANTUSE, "你没有填写新密码");
				return result;
			} else if (newPass.length() < 6) {
				sendMessage(USERNAME_CHECK_CANTUSE, "密码长度至少六位");
				return result;
			} else if (oldPass.equals(newPass)) {
				sendMessage(USERNAME_CHECK_CANTUSE, "新密码和旧密码一样，请重新输入");
				return result;
			} else if (newPass != null && !newPass.trim().equals("")) {
				// PaymentStringFilter.checkPassWord decides whether the new password's format is
				// accepted.
				if (!PaymentStringFilter.checkPassWord(newPass)) {
					sendMessage(USERNAME_CHECK_CANTUSE, "新的密码密码格式不对，必须包含小写字母和数字,不能包含中文");
					return result;
				}
			}

		} else {
			// When a phone is given, only its length is checked here: exactly 11 characters.
			if (xphone.length() != 11) {
				sendMessage(USERNAME_CHECK_CANTUSE, "手机号码好像不对哦，请重新输入");
				return result;
			}
			if (xname.indexOf("小蚂蚁") == 0) {
				// A reserved-prefix name with an empty new password passes at once, so the phone
				// can be bound without changing the password.
				if (newPass.trim().equals("")) {
					return true;
				} else if (!newPass.equals("") && !newPass.equals(oldPass)) {
					sendMessage(USERNAME_CHECK_CANTUSE, "以小蚂蚁开头的帐号已被系统保留，请换个帐号");
					return result;
				} else if (bs.length == 0) {
					sendMessage(USERNAME_CHECK_CANTUSE, "用户名不能为空");
					return result;
				} else if (bs.length < 3 || bs.length > 15) {
					sendMessage(USERNAME_CHECK_CANTUSE, "用户名长度应为3-15个字节");
					return result;
				} else if (oldPass.length() == 0) {
					sendMessage(USERNAME_CHECK_CANTUSE, "你没有填写旧密码");
					return result;
				} else if (oldPass.length() < 6) {
					sendMessage(USERNAME_CHECK_CANTUSE, "密码长度至少六位");
					return result;
				} else if (!xname.equals(userName) && newPass.equals(oldPass)) {
					sendMessage(USERNAME_CHECK_CANTUSE, "您还没有修改密码。");
					return result;
				} else if (!newPass.equals(oldPass)) {
					sendMessage(USERNAME_CHECK_CANTUSE, "含有小蚂蚁的帐号已被系统保留，请换个帐号。");
					return result;
				} else if (newPass.length() == 0) {
					sendMessage(USERNAME_CHECK_CANTUSE, "你没有填写新密码");
					return result;
				} else if (newPass.length() < 6) {
					sendMessage(USERNAME_CHECK_CANTUSE, "密码长度至少六位");
					return result;
				} else if (oldPass.equals(newPass)) {
					sendMessage(USERNAME_CHECK_CANTUSE, "新密码和旧密码一样，请重新输入");
					return result;
				} else if (newPass != null && !newPass.trim().equals("")) {
					if (!PaymentStringFilter.checkPassWord(newPass)) {
						sendMessage(USERNAME_CHECK_CANTUSE, "新的密码密码格式不对，必须包含小写字母和数字,不能包含中文");
						return result;
					}
				}
			} else if (!oldPass.trim().equals("") || !newPass.trim().equals("")) {
				// 填写了密码时才检查用户名和密码
				if (bs.length == 0) {
					sendMessage(USERNAME_CHECK_CANTUSE, "用户名不能为空");
					return result;
				} else if (bs.length < 3 || bs.length > 15) {
					sendMessage(USERNAME_CHECK_CANTUSE, "用户名长度应为3-15个字节");
					return result;
				} else if (newPass.equals("") || newPass.length() < 6) {
					sendMessage(USERNAME_CHECK_CANTUSE, "新的密码长度至少六位");
					return result;
				} else if (oldPass.equals("") || oldPass.length() < 6) {
					sendMessage(USERNAME_CHECK_CANTUSE, "旧的密码长度至少六位");
					return result;
				} else if (newPass.length() != 0 && oldPass.length() != 0 && oldPass.equals(newPass)) {
					sendMessage(USERNAME_CHECK_CANTUSE, "新密码和旧密码一样，请重新输入");
					return result;
				} else if (newPass != null && !newPass.trim().equals("") && !PaymentStringFilter.checkPassWord(newPass)) {
					sendMessage(USERNAME_CHECK_CANTUSE, "新的密码格式不对，必须包含小写字母和数字,不能包含中文");
					return result;
				} else if (userName.indexOf("小蚂蚁") != 0 && oldPass != null && !oldPass.trim().equals("")
						&& !PaymentStringFilter.checkPassWord(oldPass)) {
					sendMessage(USERNAME_CHECK_CANTUSE, "旧的密码格式不对，必须包含小写字母和数字,不能包含中文");
					return result;
				}
			}

		}
		// Reached when no rule rejected the input.
		return true;
	}

	/**
	 * 传递消息至主线程更新界面
	 * 
	 * @param type
	 * @param mess
	 */
	private void sendMessage(int type, String mess) {
		Bundle data = new Bundle();
		// The text travels under the key "toast", which MyHandler reads back.
		data.putString("toast", mess);
		Message msg = Message.obtain();
		msg.what = type;
		msg.setData(data);
		myHandler.sendMessage(msg);

	}

	/**
	 * 各种提示,判断
	 * 
	 * @param v
	 * @param hasFocus
	 */

	public void onFocusChange(View v, boolean hasFocus) {
		// Reacts only to the name field losing focus, posting an early hint with the same
		// byte-length and prefix rules as checkData.
		if (v == et_name) {
			if (!hasFocus) {
				String xname = et_name.getText().toString().trim();
				// 判断名字长度是否符合标准，3-15
				byte[] bs = null;
				try {
					bs = xname.getBytes("GBK");
				} catch (Exception e) {
					PaymentLog.getInstance().E("PaymentCenterCompleteInfo", e);
				}
				if (bs.length == 0) {
					sendMessage(USERNAME_CHECK_CANTUSE, "用户名不能为空");
				} else if (bs.length >= 3 && bs.length <= 15) {
					if (xname.indexOf("小蚂蚁") == 0) {
						sendMessage(USERNAME_CHECK_CANTUSE, "以小蚂蚁开头的用户名已被系统保留,请选用其它用户名");
					}
				} else {
					sendMessage(USERNAME_CHECK_CANTUSE, "用户名长度应为3-15个字节");
				}
			}
		}
	}

	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Removes this activity from the manager, then lets the default handling run.
			PaymentActivityManager.getActivityManager().popActivity(this);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 处理软件盘点确定事件
	 */
	class MyEditActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only IME_ACTION_DONE submits, yet returning true consumes every editor action on the
			// phone field.
			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				oldPass = et_oldpass.getText().toString().trim();
				newPass = et_newpass.getText().toString().trim();
				userPhone = et_phone.getText().toString().trim();
				try {
					if (checkData()) {
						// 显示一个圈圈旋转
						dialog = new MyProgressDialog(PaymentCenterCompleteInfo.this);
						dialog.setMessage("正在完善资料。。");
						dialog.show();
						// 开始修改
						complete();
					}

				} catch (Exception e) {
					PaymentLog.getInstance().E("PaymentCenterCompeleteInfo", e);
				}
				break;
			}
			return true;
		}
	}

	/**
	 * 按钮点中效果A
	 */
	class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The exit button closes the screen without saving.
			if (v == btn_save_exit) {
				PaymentActivityManager.getActivityManager().popActivity(PaymentCenterCompleteInfo.this);
			} else if (v == btn_save_submit) {
				oldPass = et_oldpass.getText().toString().trim();
				newPass = et_newpass.getText().toString().trim();
				userPhone = et_phone.getText().toString().trim();
				try {
					if (checkData()) {
						// 显示一个圈圈旋转
						dialog = new MyProgressDialog(PaymentCenterCompleteInfo.this);
						dialog.setMessage("正在完善资料。。");
						dialog.show();
						// 开始修改
						complete();
					}

				} catch (Exception e) {
					PaymentLog.getInstance().E("PaymentCenterCompeleteInfo", e);
				}

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 数据通信Hander
	 */
	class MyHandler extends Handler {
		public MyHandler() {
			// The no-argument Handler constructor binds to the creating thread's looper. That is
			// the main thread, because onResume creates the handler.
			getMainLooper();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every case reads its text from the "toast" entry of the message data.
			String message = msg.getData().getString("toast");
			switch (msg.what) {

			case USERNAME_CHECK_CANTUSE:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(PaymentCenterCompleteInfo.this, message, Toast.LENGTH_SHORT).show();

				break;
			case USERNAME_CHECK_CANUSE:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				Toast.makeText(PaymentCenterCompleteInfo.this, message, Toast.LENGTH_SHORT).show();

				break;
			case COMPLETE_CODE_ERROR:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// An empty or missing server message falls back to a generic "try again later"
				// text.
				if (message != null && message.trim().length() > 0) {
					Toast.makeText(PaymentCenterCompleteInfo.this, "完善资料失败，" + message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PaymentCenterCompleteInfo.this, "完善资料失败，请稍后重试。", Toast.LENGTH_SHORT).show();
				}
				PaymentLog.getInstance().d("PaymentCenterCompleteInfo complete error : " + message);
				break;
			case COMPLETE_CODE_SUCCESS:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				Toast.makeText(PaymentCenterCompleteInfo.this, message, Toast.LENGTH_SHORT).show();
				// Only a successful save closes the screen automatically.
				PaymentActivityManager.getActivityManager().popActivity(PaymentCenterCompleteInfo.this);

				break;

			// Unknown codes are ignored.
			default:
				break;
			}
		}
	}

}
