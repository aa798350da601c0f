/*
 * Reports whether the secure pay service can be bound from the stored context; a null binding
 * means the service is unavailable.
 */
package com.pelvodex.paymentcenter.util.payutil.alix;

import android.content.Context;

import com.alipay.securepay.SecurePayService;

/**
 * 检测支付宝安全支付服务是否可用
 */
public class MobileSecurePayHelper {
	private Context context = null;

	public MobileSecurePayHelper(Context context) {
		this.context = context;
	}

	public boolean detectMobile_sp() {
		return SecurePayService.bind(context) != null;
	}
}
