/*
 * A ProgressDialog that ignores outside taps; back still follows its default cancelable setting.
 */
package com.pelvodex.paymentcenter.ui.util.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求进行中的等待对话框，点外面不会关掉
 */
public class MyProgressDialog extends ProgressDialog {

	public MyProgressDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}
}
