/*
 * Shows a title-less dialog built from the phone-binding password layout, looking up the layout
 * and cancel button by resource name at runtime; the cancel button only closes the dialog.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

/**
 * 绑定手机 
 */
public class BindPhoneValidPWDDialog extends Dialog {
	/** 上下文 Context */
	Context context;
	/** 取消按钮 */
	private Button btn_cancel;

	public BindPhoneValidPWDDialog(Context context) {
		super(context);
		this.context = context;
	}

	public BindPhoneValidPWDDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android applies window features only when requested
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(this
				.getViewId("layout", "paycenter_dialog_bind_phone_validpassword"));
		// The id is searched within the layout set just above, so it must exist there or
		// findViewById returns null and the listener call fails.
		btn_cancel = (Button) findViewById(this.getViewId("id",
				"btn_phone_cancel"));
		btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				BindPhoneValidPWDDialog.this.cancel();
			}
		});

	}

	private int getViewId(String viewName, String viewID) {
		return PaymentResourceFileUtil.GetXML(context, viewName, viewID);
	}
}
