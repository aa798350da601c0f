/*
 * Signs content with a Base64 PKCS8 RSA private key and checks signatures with a Base64 X509
 * public key, both using SHA1withRSA over the UTF-8 bytes. Errors are logged and become null or
 * false instead of being thrown.
 */
package com.pelvodex.paymentcenter.util.payutil.alix;

import android.util.Base64;

import com.pelvodex.paymentcenter.util.PaymentLog;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 支付宝订单 RSA(SHA1) 签名与验签，密钥为 Base64 编码的 PKCS8 私钥 / X509 公钥
 */
public class Rsa {
	private static final String ALGORITHM = "SHA1WithRSA";

	/**
	 * Returns the signature as one Base64 line; callers must treat null as failure, whether from a
	 * bad key, an encoding error or the provider.
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			PaymentLog.getInstance().E("Rsa", e);
			return null;
		}
	}

	/**
	 * False covers both a signature mismatch and any error decoding the key or the signature, so a
	 * malformed input looks the same as a wrong signature.
	 */
	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
			Signature signature = Signature.getInstance(ALGORITHM);
			signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(spec));
			signature.update(content.getBytes("UTF-8"));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			PaymentLog.getInstance().E("Rsa", e);
			return false;
		}
	}
}
