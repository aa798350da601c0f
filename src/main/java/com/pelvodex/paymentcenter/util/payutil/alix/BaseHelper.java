/*
 * Shows a modal alert with the given icon, title and message, plus a single confirm button that
 * only dismisses it.
 */
package com.pelvodex.paymentcenter.util.payutil.alix;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 支付宝支付辅助：提示对话框
 */
public class BaseHelper {

	public static void showDialog(Context context, String title, String message, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title)
				.setMessage(message).setPositiveButton("确定", null).show();
	}
}
