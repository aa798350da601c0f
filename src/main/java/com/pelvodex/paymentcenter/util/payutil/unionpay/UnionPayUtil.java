/*
 * Gathers helpers for a UnionPay order. The certificate in the app's assets is read and turned
 * into a string by CertificateCoder. The order fields are joined into a query string and signed
 * with the key file in assets by PluginAlgorithm. The order time is stamped from the device clock.
 * Both asset reads need a Context, and any failure is printed and yields null.
 */
package com.pelvodex.paymentcenter.util.payutil.unionpay;

import android.content.Context;

import com.pelvodex.paymentcenter.util.payutil.unionpay.encryption.CertificateCoder;
import com.pelvodex.paymentcenter.util.payutil.unionpay.encryption.PluginAlgorithm;
import com.pelvodex.paymentcenter.util.payutil.unionpay.objects.SubmitOrder;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

/**
 * 
 * 银联设置一些工具类
 * 
 * 
 */
public class UnionPayUtil {
	private static UnionPayUtil instance = null;

	private UnionPayUtil() {

	}

	/**
	 * The instance is created lazily on the first call, and later calls return the same object;
	 * the class keeps no per-call state.
	 */
	public static UnionPayUtil getInstance() {
		if (instance == null) {
			instance = new UnionPayUtil();
		}
		return instance;
	}

	/**
	 * 将公钥打包成字符串
	 * 
	 * @return
	 */
	public String getPublicKey(Context c) {
		String result = null;
		try {
			// The exception handlers print the stack trace, so a missing asset or a certificate
			// that can't be read makes the method return null.
			InputStream is = c.getAssets().open(
					"312000100902003-Signature.cer");
			result = CertificateCoder.getCertificate(is);
		} catch (IOException e) {
			// 获得银联公钥失败
			e.printStackTrace();
		} catch (Exception e) {
			// 获得银联公钥失败
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 将订单信息拼接 用数字证书生成签名
	 * 
	 * @return
	 */
	public String getCheckOrderSign(SubmitOrder order, Context c) {
		// The fields are joined in a fixed order without URL encoding, giving
		// merchantName=A&merchantId=B&…&transTimeout=T; a null field is appended as the text
		// "null".
		StringBuilder builder = new StringBuilder();
		builder.append("merchantName").append("=")
				.append(order.getMerchantName());
		builder.append("&");
		builder.append("merchantId").append("=").append(order.getMerchantId());
		builder.append("&");
		builder.append("merchantOrderId").append("=")
				.append(order.getMerchantOrderId());
		builder.append("&");
		builder.append("merchantOrderTime").append("=")
				.append(order.getMerchantOrderTime());
		builder.append("&");
		builder.append("merchantOrderAmt").append("=")
				.append(order.getMerchantOrderAmt());
		builder.append("&");
		builder.append("merchantOrderDesc").append("=")
				.append(order.getMerchantOrderDesc());
		builder.append("&");
		builder.append("transTimeout").append("=")
				.append(order.getTransTimeout());
		String builderStr = builder.toString();
		String sign = null;
		try {
			InputStream keyStoreStream = c.getAssets().open(
					"312000100902003-Signature.pfx");
			// The bytes come from the platform default charset, and an IOException leaves sign
			// null.
			sign = PluginAlgorithm.signBase64(builderStr.getBytes(),
					keyStoreStream, "PFX_PASSWORD");
		} catch (IOException e) {
			// 数字证书生成失败
			e.printStackTrace();
		}
		return sign;
	}

	/**
	 * 获得当前时间
	 * 
	 * @return 年【2】月【2】日【2】时【2】分【2】秒【2】
	 */
	public String createOrderTime() {
		// Each field except the year is padded to two digits; for example, Calendar.MONTH 2
		// becomes "3" and then "03". The year keeps all its digits, so the result is 14 characters
		// long.
		Calendar CD = Calendar.getInstance();
		String YY = String.valueOf(CD.get(Calendar.YEAR));
		String MM = String.valueOf(CD.get(Calendar.MONTH) + 1);
		if (MM.length() < 2) {
			MM = "0" + MM;
		}
		String DD = String.valueOf(CD.get(Calendar.DAY_OF_MONTH));
		if (DD.length() < 2) {
			DD = "0" + DD;
		}

		String HH = String.valueOf(CD.get(Calendar.HOUR_OF_DAY));
		if (HH.length() < 2) {
			HH = "0" + HH;
		}

		String NN = String.valueOf(CD.get(Calendar.MINUTE));
		if (NN.length() < 2) {
			NN = "0" + NN;
		}

		String SS = String.valueOf(CD.get(Calendar.SECOND));
		if (SS.length() < 2) {
			SS = "0" + SS;
		}

		return YY + MM + DD + HH + NN + SS;
	}
}
