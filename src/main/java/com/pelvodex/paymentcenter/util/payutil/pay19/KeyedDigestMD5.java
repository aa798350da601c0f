/*
 * Computes the MD5 of the source bytes followed directly by the key bytes, with no separator, and
 * returns it as 32 lowercase hex characters.
 */
package com.pelvodex.paymentcenter.util.payutil.pay19;

import java.security.MessageDigest;

/**
 * 19pay 验证串：MD5(src 的 UTF-8 字节 + key 的 UTF-8 字节)，小写十六进制
 */
public class KeyedDigestMD5 {

	public static String getKeyedDigest(String src, String key) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(src.getBytes("UTF-8"));
			byte[] digest = md5.digest(key.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The 0xff mask keeps negative bytes from sign-extending; %02x pads, so 0x0a
				// becomes 0a.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
