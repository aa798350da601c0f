/*
 * Encrypts the UTF-8 data with triple DES in ECB mode under a 24-byte key built from the key
 * string, and returns one Base64 line.
 */
package com.pelvodex.paymentcenter.util.payutil.pay19;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 19pay 充值卡卡号/密码加密：3DES(DESede/ECB/PKCS5Padding)，密钥为 merchant_key 的 UTF-8 字节
 * （取前 24 字节，不足补 0），结果 Base64
 */
public class CipherUtil {

	public static String encryptData(String data, String key) throws Exception {
		byte[] keyBytes = new byte[24];
		byte[] raw = key.getBytes("UTF-8");
		// Keys longer than 24 bytes are cut and shorter ones leave trailing zero bytes; a null key
		// or null data throws.
		System.arraycopy(raw, 0, keyBytes, 0, Math.min(raw.length, keyBytes.length));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DESede"));
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
