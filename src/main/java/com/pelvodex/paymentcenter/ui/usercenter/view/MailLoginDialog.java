/*
 * A login dialog that back cannot close, so it ends only through its two buttons. Submit trims the
 * account name and keeps the password as typed. If either field is empty it shows a toast naming
 * that field; otherwise it writes both values to the "mailinfo" preferences and closes. Cancel
 * closes the dialog and, when the context is an Activity, pops that activity through
 * PaymentActivityManager.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentSharedPerferenceUtil;

/**
 * 邮箱登录对话框：填写邮箱帐号与密码，存入"mailinfo"(mailUserName/mailUserPwd)后邮件页面即可使用；
 * 取消则关闭邮件页面
 */
public class MailLoginDialog extends Dialog {

	/**
	 * context is final because the listeners capture it for toasts, preferences and popping the
	 * activity.
	 */
	public MailLoginDialog(final Context context) {
		super(context, PaymentResourceFileUtil.GetXML(context, "style", "paycenter_dialogstyle"));
		setContentView(getViewId(context, "layout", "paycenter_dialog_mail_login"));
		setCancelable(false);

		final EditText et_name = (EditText) findViewById(getViewId(context, "id", "et_mail_user_name"));
		final EditText et_pwd = (EditText) findViewById(getViewId(context, "id", "et_mail_user_pwd"));
		Button btn_submit = (Button) findViewById(getViewId(context, "id", "btn_mail_login_submit"));
		Button btn_cancel = (Button) findViewById(getViewId(context, "id", "btn_mail_login_cancel"));

		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes a name of only spaces count as empty; the password is not
				// trimmed, so any spaces in it are saved.
				String name = et_name.getText().toString().trim();
				String pwd = et_pwd.getText().toString();
				if (name.length() == 0) {
					Toast.makeText(context, "请填写邮箱帐号~", Toast.LENGTH_SHORT).show();
				} else if (pwd.length() == 0) {
					Toast.makeText(context, "请填写邮箱密码~", Toast.LENGTH_SHORT).show();
				} else {
					PaymentSharedPerferenceUtil sharedUtil = new PaymentSharedPerferenceUtil(
							context, "mailinfo");
					sharedUtil.putString("mailUserName", name);
					sharedUtil.putString("mailUserPwd", pwd);
					dismiss();
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// A context that is not an Activity just closes the dialog, leaving the page open.
				if (context instanceof Activity) {
					PaymentActivityManager.getActivityManager().popActivity((Activity) context);
				}
			}
		});
	}

	private static int getViewId(Context context, String type, String name) {
		return PaymentResourceFileUtil.GetXML(context, type, name);
	}
}
