/*
 * Shows a title-less dialog whose layout and cancel button are looked up by resource name at
 * runtime. Cancelling closes it, then opens a fresh instance of the same dialog and shows a long
 * toast, so pressing cancel brings the dialog straight back.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentToast;

/**
 * 绑定手机 Dialog
 */

public class BindPhoneDialog extends Dialog {
	/** 上下文 Context */
	Context context;
	/** 取消按钮 */
	private Button btn_cancel;

	public BindPhoneDialog(Context context) {
		super(context);
		this.context = context;
	}

	public BindPhoneDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, because Android only applies window features requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(this.getViewId("layout", "paycenter_dialog_bind_phone"));
		btn_cancel = (Button) findViewById(this.getViewId("id", "btn_phone_cancel"));
		
		// 取消时重新弹出对话框，强制用户绑定手机
		btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				BindPhoneDialog.this.cancel();
				// Built with the one-argument constructor, so a theme given to the current dialog
				// is not carried over to the new one.
				BindPhoneDialog bindPhone = new BindPhoneDialog(context);
				bindPhone.show();
				PaymentToast.ToastLong(context, "为确保账号安全,请一定要绑定手机号~");
			}
		});
	}

	private int getViewId(String viewName, String viewID) {
		return PaymentResourceFileUtil.GetXML(context, viewName, viewID);
	}
}
