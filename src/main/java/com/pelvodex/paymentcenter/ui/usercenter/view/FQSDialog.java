/*
 * Shows one of two title-less prompts chosen by the flag passed to the constructor: 0 offers
 * feedback, and any other value offers contact by email. onCreate inflates the layout, routes both
 * buttons to this class's onClick, and initValue fills the title and tip from the flag. Confirming
 * closes the dialog, then either opens the feedback activity or launches a chooser for a mail app.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterFeedBack;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

/**
 * 反馈建议
 */

public class FQSDialog extends Dialog implements android.view.View.OnClickListener {
	/** 上下文 Context */
	private Context context;
	/** 0 为问题反馈，其他为联系邮箱 */
	private int flag = -1;
	/** 取消按钮 */
	private Button btn_cancel;
	/** 确定按钮 */
	private Button btn_ok;
	/** 提示内容 */
	private TextView tv_tip;
	/** 标题 */
	private TextView tv_title;
	/** 电话号码 */
	private String tel = "01055501234";
	/** 邮箱号 */
	private String email = "support@vendor.example";

	public FQSDialog(Context context, int flag) {
		super(context);
		this.context = context;
		this.flag = flag;
	}

	public FQSDialog(Context context, int theme, int flag) {
		super(context, theme);
		this.context = context;
		this.flag = flag;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = this.getLayoutInflater();
		RelativeLayout view = (RelativeLayout) inflater.inflate(
				this.getViewId("layout", "paycenter_fqs_dialog"), null);
		setContentView(view);
		btn_cancel = (Button) findViewById(this.getViewId("id", "btn_fqs_cancel"));
		btn_cancel.setOnClickListener(this);
		btn_ok = (Button) findViewById(this.getViewId("id", "btn_fqs_ok"));
		btn_ok.setOnClickListener(this);
		tv_tip = (TextView) findViewById(this.getViewId("id", "tv_tip"));
		tv_title = (TextView) findViewById(this.getViewId("id", "tv_dialog_title"));
		// Runs after the views are looked up, since initValue writes into tv_title and tv_tip and
		// would fail on null fields.
		initValue();

	}

	private void initValue() {
		// For example, flag 0 selects the feedback texts, while -1 or 5 both select the email
		// texts.
		if (flag == 0) {
			tv_title.setText("问题反馈");
			tv_tip.setText("给示例公司反馈问题");
		} else {
			tv_title.setText("联系邮箱");
			tv_tip.setText("发送邮件到:" + email);
		}
	}

	private int getViewId(String viewName, String viewID) {
		return PaymentResourceFileUtil.GetXML(context, viewName, viewID);
	}

	public void onClick(View v) {
		// Two separate checks, but a given view can match at most one button, so only one branch
		// runs per click.
		if (v == btn_cancel) {
			this.cancel();
		}
		if (v == btn_ok) {
			// Cancelled first, so the dialog is closed before the feedback screen or chooser
			// appears, whichever branch follows.
			this.cancel();
			if (flag == 0) {
				Intent intentFQS = new Intent(context,
						PaymentCenterFeedBack.class);
				context.startActivity(intentFQS);
			} else{
				try {
					// ACTION_SENDTO with a mailto URI narrows matching apps to those that handle
					// email.
					Uri uri = Uri.parse("mailto:" + email);
					Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra(Intent.EXTRA_SUBJECT, "问题反馈"); // 标题
					intent.putExtra(Intent.EXTRA_TEXT, "这是内容"); // 内容
					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email }); // 邮件接受者
					intent.putExtra(Intent.EXTRA_CC, new String[] { email }); // 抄送人
					intent.putExtra(Intent.EXTRA_BCC, new String[] { email }); // 密送人
					context.startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
				} catch (ActivityNotFoundException e) {
					// A failure to start the chooser is only logged; the user gets no message and
					// the dialog stays closed.
					PaymentLog.getInstance().E("FQSDialog", e);
				}
			}
		}
	}

}
