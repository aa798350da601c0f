/*
 * A form for changing the logged-in user's password. onCreate inflates the layout and registers
 * the activity with PaymentActivityManager, then calls initView, initValue and initListener in
 * that order, each using fields the previous one set. Save runs a chain of checks against the
 * fields and PaymentConstants.NOW_LOGIN_USER, then calls AccountFactory's updatePassword. The
 * callback posts to MyHandler, which on success closes the managed activities and passes login
 * details to the registered login listener, and on failure shows the server's message or a
 * default. Two eye icons switch plain-text display: one for the old-password field, one for both
 * new fields together.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.util.view.MyProgressDialog;
import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentListener;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentToast;
import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;
import com.pelvodex.paymentcenter.vo.UserBean;

/**
 * 
 * @description 修改密码页面
 * 
 */
public class PaymentCenterModifyPwd extends Activity implements View.OnClickListener{
	
	// 定义旧密码编辑框、新密码编辑框、新确认密码编辑框
	private EditText etOldPwd, etNewPwd, etConfirmPwd;
	// 定义保存按钮
	private Button btnOK;
	// 用于显示明码的imageView
	private ImageView iv_modify_display_pass,iv_modify_display_confirmedpass;
	// 用于显示密码为隐藏还是为显示
	private boolean isShowOldPass,isShowNewPass;
	/**
	 * Assigned in onCreate and used for toasts, the dialog and the AccountFactory call.
	 */
	private Context context;
	/**
	 * What codes that MyHandler switches on; the two values must differ.
	 */
	private static final int MODIFY_PWD_SUCCESS = 0,MODIFY_PWD_FAIL = 1;
	// 自定义handler
	private MyHandler handler;
	// 自定义对话框
	private MyProgressDialog dialog = null;
	//定义返回按钮
	LinearLayout btnBack;
	// 定义标题TextView
	TextView tv_pay_title;
	// 定义封装用户信息的对象
	private PaymentUserInfoUtil user;
	
	/**
	 * 以下函数属于重写方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context=this;
		// All setup sits in one try; any exception is logged and not rethrown, leaving the screen
		// partly set up.
		try {
			setContentView(getViewId("layout", "paycenter_activity_pay_center_modify_pwd"));
			// Registration lets popActivity and finishAll close this screen later.
			PaymentActivityManager.getActivityManager().pushActivity(this);
			initView();
			initValue();
			initListener();
		} catch (Exception e) {
			PaymentLog.getInstance().E(
					"PaymentCenterModifyPwd", e);		}
	}	
	// 初始化控件方法
	private void initView() {
		// Created before any listener exists, so every click that sends a message finds a handler.
		handler = new MyHandler();
		etOldPwd = (EditText) findViewById(getViewId("id", "et_modify_old_pwd"));
		etNewPwd = (EditText) findViewById(getViewId("id", "et_modify_new_pwd"));
		etConfirmPwd = (EditText) findViewById(getViewId("id", "et_modify_confirm_pwd"));
		btnOK = (Button) findViewById(getViewId("id", "btn_modify_save"));
		iv_modify_display_pass = (ImageView) findViewById(getViewId("id", "iv_modify_display_pass"));
		iv_modify_display_confirmedpass = (ImageView) findViewById(getViewId("id", "iv_modify_display_confirmedpass"));
		btnBack=(LinearLayout)findViewById(getViewId("id", "la_top_title"));
		tv_pay_title=(TextView)findViewById(getViewId("id", "tv_top_title"));
	}
	//初始化数据方法
	private void initValue() {
		user = PaymentUserInfoUtil.getInstance(this);
		// The old-password field starts filled with the password stored by PaymentUserInfoUtil and
		// is left disabled for non-normal users. Only "normal" users, an exact case-sensitive
		// match, get an empty editable field.
		etOldPwd.setText(user.getPass());
		tv_pay_title.setText("修改密码");
		// NOW_LOGIN_USER must be non-null here; a null user type falls through to the disabled
		// branch.
		UserBean userBean  = PaymentConstants.NOW_LOGIN_USER;
		if(userBean.getUserType() != null && userBean.getUserType().equals("normal")){
			// 普通用户需自行填写旧密码
			etOldPwd.setEnabled(true);
			etOldPwd.setText("");
		}else{
			etOldPwd.setEnabled(false);
		}
		
	}
	// 初始化监听器
	private void initListener() {
		btnOK.setOnClickListener(this);
		iv_modify_display_pass.setOnClickListener(this);
		iv_modify_display_confirmedpass.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	/**
	 * 配置ID与R的映射关系
	 */
	private int getViewId(String type, String name) {
		return PaymentResourceFileUtil.GetXML(this, type, name);
	}
	// 设置监听事件处理方法
	@Override
	public void onClick(View v) {
		//判断是否为确定按钮
		if (v == btnOK) {
			UserBean userBean  = PaymentConstants.NOW_LOGIN_USER;
			Editable editPass = etOldPwd.getText();
			// Blank or whitespace-only old-password text stops the save here.
			if(editPass ==null || editPass.toString().trim().equals("")){
				PaymentToast.ToastLong(this.context, "请填写旧密码~");
			}else {
				// Compares the trimmed input with the logged-in user's stored password, and is
				// skipped when that password is null. Example: stored "abc123", typed " abc123 "
				// trims to a match and passes.
				if(editPass != null && userBean.getPass()!=null && !editPass.toString().trim().equals(userBean.getPass())){
					PaymentToast.ToastLong(this.context, "旧密码填写错误,请检查后重新填写~");
				}else if (checkIsNull()) {
					PaymentToast.ToastLong(this.context, "请补充完成新密码~");
				} else if (!checkIsSame()) {
					PaymentToast.ToastLong(this.context, "前后两次密码不一致,请检查后重新填写~");
				} else {
					// checkData shows its own toast when it fails, so no else branch is needed
					// here.
					if (checkData()) {
						dialog = new MyProgressDialog(this);
						dialog.setMessage("正在提交新密码...");
						dialog.show();
						// Runs only after every check passes: old password, both new fields
						// filled, fields equal, then checkData. The trimmed text, as checked, is
						// sent. Both results go through handler so dialog and toasts are handled
						// on the main thread.
						AccountFactory.createFactory(context).updatePassword(userBean.getUid(), etOldPwd.getText().toString().trim(), etNewPwd.getText().toString().trim(), new ResponseCallBack() {
							@Override
							public void onSuccess(Object response) {
								handler.sendEmptyMessage(MODIFY_PWD_SUCCESS);
							}
							@Override
							public void onFail(Object response) {
								// Message.obtain takes a message from the pool; the response rides
								// in obj so the handler can show it.
								Message msg = Message.obtain();
								msg.obj = response;
								msg.what = MODIFY_PWD_FAIL;
								handler.sendMessage(msg);
							}
						});
					}
				}
			}
		} // 判断是否为显示密码按钮点击事件（处理显示与隐藏密码）
		else if (v == iv_modify_display_pass) {
			// Each tap flips the flag, and the input type and icon follow its new value.
			isShowOldPass = !isShowOldPass;
			if (isShowOldPass) {// 显示密码
				etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				iv_modify_display_pass.setImageResource(getViewId("drawable", "pay_display_password"));
			} else {// 否则就是隐藏密码
				etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				iv_modify_display_pass.setImageResource(getViewId("drawable", "pay_undisplay_password"));
			}
		}// 判断是否为显示密码按钮点击事件（处理新密码与确认密码，同时显示与隐藏）
		else if (v == iv_modify_display_confirmedpass) {
			// One flag drives both the new-password and confirm fields, so they always show the
			// same mode.
			isShowNewPass = !isShowNewPass;
			if (isShowNewPass) {// 显示密码
				etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				etConfirmPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				iv_modify_display_confirmedpass.setImageResource(getViewId("drawable", "pay_display_password"));
			} else {// 否则就是隐藏密码
				etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				etConfirmPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				iv_modify_display_confirmedpass.setImageResource(getViewId("drawable", "pay_undisplay_password"));
			}
		} else if(v==btnBack){
			// Back pops this activity through PaymentActivityManager.
			PaymentActivityManager.getActivityManager().popActivity(this);
		}
	}
	/**
	 * 判断所有内容是否填写正确
	 */
	private boolean checkData() {
		// Compares the new password with the stored password of NOW_LOGIN_USER, not the typed old
		// text, and requires at least six characters after trimming. Example: "abc12" has length 5
		// and fails on length; "abc123" against a stored "abc123" fails as unchanged.
		boolean result = false;
		UserBean userBean  = PaymentConstants.NOW_LOGIN_USER;
		String strNewPass = this.etNewPwd.getText().toString().trim();
		if(strNewPass.equals(userBean.getPass())){
			PaymentToast.ToastLong(this.context, "新密码与旧密码一样,请重新设置新密码~");
		}else if(strNewPass.length() < 6){
			PaymentToast.ToastLong(this.context, "密码长度不得小于6位~");
		}else{
			result = true;
		}
		return result;
	}
	/**
	 * 判断新密码或确认密码是否为空
	 */
	private boolean checkIsNull() {
		// Returns true, meaning something is missing, unless both new fields hold non-blank text.
		boolean result = true;
		if (etNewPwd.getText() != null && !etNewPwd.getText().toString().trim().equals("")) {
			if (etConfirmPwd.getText() != null && !etConfirmPwd.getText().toString().trim().equals("")) {
				result = false;
			}
		} 
		return result;
	}
	/**
	 * 判断新密码和确认密码是否一致
	 */
	private boolean checkIsSame() {
		boolean result = false;
		// Compares trimmed text, so "abc123 " and "abc123" count as the same.
		if (etNewPwd.getText().toString().trim().equals(etConfirmPwd.getText().toString().trim())) {
			result = true;
		}
		return result;
	}
	/**
	 * 将登录信息传递给登录监听器
	 */
	private void reload(){
		UserBean userBean  = PaymentConstants.NOW_LOGIN_USER;
		String uid = userBean.getUid();
		String username = userBean.getName();
		String token = Constants.TOKEN;
		String session = Constants.SESSION;
		Bundle b= new Bundle();
		// The bundle reports a successful login with name and uid from NOW_LOGIN_USER plus the
		// static token and session.
		b.putString("login_state", "success");
		b.putString("uname", username);
		b.putString("uid", uid);
		b.putString("token", token);
		b.putString("session", session);
		// Nothing is sent when no listener is registered.
		if(PaymentListener.getListener()!=null){
			PaymentListener.getListener().pushValueInLoginListener(b);
		}
	}
	/**
	 * 该Handler主要用于接受异步处理结果，然后根据不同的what值进行相应的ui操作
	 */
	class MyHandler extends Handler {
		
		/**
		 * The no-argument Handler constructor binds to the looper of the creating thread; initView
		 * creates this handler in onCreate on the main thread.
		 */
		public MyHandler() {
			getMainLooper();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MODIFY_PWD_SUCCESS:
				// The dialog is dismissed and nulled first, so neither result path leaves it
				// showing or tries to dismiss it twice.
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				// finishAll closes the managed activities, this one included, before reload
				// notifies the listener and the toast is shown.
				PaymentActivityManager.getActivityManager().finishAll();
				reload();
				PaymentToast.ToastLong(context, "密码修改成功！");
				break;
			case MODIFY_PWD_FAIL:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Object obj = msg.obj;
				String msgTmp = "密码修改失败,请检查网络后重新提交~";
				if(obj!=null){
					// Any non-null failure response is shown by its toString; otherwise the
					// network hint is used.
					msgTmp = obj.toString();
				}
				PaymentToast.ToastLong(context, msgTmp);// 提示修改密码不成功
				break;
			}
		}
	}
}
