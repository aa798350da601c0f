/*
 * Wraps Android's Base64 with the DEFAULT flag, which breaks the output into lines and ends it
 * with a newline; strings are converted with the platform default charset.
 */
package com.pelvodex.paymentcenter.util.payutil.unionpay.encryption;

import android.util.Base64;

public class Base64Coder {

	public static String encodeString(String key) {
		return new String(Base64
				.encode(key.getBytes(), Base64.DEFAULT));
	}

	public static String encodeLines(byte[] key) {
		return new String(Base64.encode(key,
				Base64.DEFAULT));
	}

	public static byte[] decodeLines(String key) {
		return Base64.decode(key,
				Base64.DEFAULT);
	}

	public static String decodeString(String key) {
		return new String(Base64.decode(key,
				Base64.DEFAULT));
	}
}
