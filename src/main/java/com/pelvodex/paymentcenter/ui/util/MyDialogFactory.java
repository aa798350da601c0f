/*
 * Builds a Dialog with a style resolved by name and sets the given view as its content, filling
 * the width and taking only the height the content needs.
 */
package com.pelvodex.paymentcenter.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

public class MyDialogFactory {
	
	public static Dialog createMyAlertDialog(Context context,View view) {
		Dialog myDialog = new Dialog(context, PaymentResourceFileUtil.GetXML(context, "style", "paycenter_dialogstyle"));// 创建自定义样式dialog
		int width = ViewGroup.LayoutParams.MATCH_PARENT; 
		int height = ViewGroup.LayoutParams.WRAP_CONTENT; 
		myDialog.setContentView(view, new ViewGroup.LayoutParams(width,height));// 设置布局
		return myDialog;
	}

}
