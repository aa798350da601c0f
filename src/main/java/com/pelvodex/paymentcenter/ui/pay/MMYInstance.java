/*
 * Starts a payment from the game's activity. The buyer's area, the buyer's name and a paying flag
 * go into static PaymentConstants fields, while the product details and payment types travel in
 * the intent.
 */
package com.pelvodex.paymentcenter.ui.pay;

import android.app.Activity;
import android.content.Intent;

import com.pelvodex.paymentcenter.util.PaymentConstants;

/**
 * 支付入口：记下用户区服、用户名和支付状态，打开支付中心 MMYPayMain（结果以请求码 100 返回）
 */
public class MMYInstance {
	/** MainActivity 与 PaymentCenter 按此请求码接收支付结果 */
	public static final int PAY_REQUEST_CODE = 100;
	/** 提供的支付方式：0 支付宝，4 充值卡，8 银行卡（蚂蚁币由用户中心支付另加） */
	private static final String PAY_TYPE = "048";

	private static MMYInstance instance = null;

	private MMYInstance() {
	}

	public static synchronized MMYInstance getMMYInstance() {
		if (instance == null) {
			instance = new MMYInstance();
		}
		return instance;
	}

	public void pay(Activity activity, String userArea, String userName, String productName,
			String productPrice, String productDesc) {
		// Static fields outlive this call, so a later pay overwrites the previous buyer's values.
		PaymentConstants.MMY_USER_AREA = userArea;
		PaymentConstants.MMY_USER_NAME = userName;
		PaymentConstants.MMY_ISPAY = true;

		Intent intent = new Intent(activity, MMYPayMain.class);
		intent.putExtra("productName", productName);
		intent.putExtra("productPrice", productPrice);
		intent.putExtra("productDesc", productDesc);
		intent.putExtra("payType", PAY_TYPE);
		// Android delivers the result to the calling activity's onActivityResult with request code
		// 100.
		activity.startActivityForResult(intent, PAY_REQUEST_CODE);
	}
}
