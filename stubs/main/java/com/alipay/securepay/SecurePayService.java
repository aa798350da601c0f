// Stand-in for the Alipay secure-pay service (the separate plug-in the app binds to pay an order).
// In process: bind() hands out the service, pay() answers a result string
// resultStatus={NNNN};memo={...};result={...}. Unpaid (6001, user cancel) unless a test calls setPaid.
package com.alipay.securepay;

import android.content.Context;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SecurePayService {
	// Base64 PKCS8 RSA key the service signs paid results with; null = the user cancels.
	private static String signKey = null;

	/** Test only: pay every order from now on, signing the result with this key (null: unpaid again). */
	public static void setPaid(String privateKey) {
		signKey = privateKey;
	}

	public static SecurePayService bind(Context context) {
		return new SecurePayService();
	}

	public String pay(String orderInfo) {
		int signAt = orderInfo == null ? -1 : orderInfo.indexOf("&sign=\"");
		if (signAt < 0 || !orderInfo.contains("sign_type=\"RSA\"")) {
			return result("4001", "订单信息格式不正确", "");
		}
		String key = signKey;
		if (key == null) {
			return result("6001", "用户中途取消支付", "");
		}
		String content = orderInfo.substring(0, signAt) + "&success=\"true\"";
		try {
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
			signature.update(content.getBytes("UTF-8"));
			String sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
			return result("9000", "支付成功", content + "&sign_type=\"RSA\"&sign=\"" + sign + "\"");
		} catch (Exception e) {
			return result("4000", "系统异常", "");
		}
	}

	private static String result(String status, String memo, String result) {
		return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
	}
}
