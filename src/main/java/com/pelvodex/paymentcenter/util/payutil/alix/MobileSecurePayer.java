/*
 * Binds the secure pay service on the caller's thread and returns false at once if that fails;
 * otherwise it starts a thread that makes the pay call and posts the raw result string to the
 * handler.
 */
package com.pelvodex.paymentcenter.util.payutil.alix;

import android.app.Activity;
import android.os.Handler;

import com.alipay.securepay.SecurePayService;

/**
 * 把签名后的订单交给支付宝安全支付服务，结果字符串以 what 消息发给 callback
 */
public class MobileSecurePayer {

	public boolean pay(final String orderInfo, final Handler callback, final int what, Activity activity) {
		final SecurePayService service = SecurePayService.bind(activity);
		if (service == null) {
			return false;
		}
		// The pay call returns only once it has a result, so it runs off the caller's thread; the
		// result arrives as Message.obj under the caller's what code.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = service.pay(orderInfo);
				callback.sendMessage(callback.obtainMessage(what, result));
			}
		}).start();
		return true;
	}
}
