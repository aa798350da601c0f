package com.pelvodex.paymentcenter.dao.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of stored account values: AES (ECB, PKCS5 padding) with a fixed key,
 * Base64 without line breaks. The same input always gives the same output, so encrypted values
 * can be looked up. null stays null; text that does not decrypt gives null.
 */
public class AccountEncryUtil {
	private static final String KEY = "pelvodex.account";
	private static AccountEncryUtil instance;

	private AccountEncryUtil() {
	}

	public static synchronized AccountEncryUtil getStringUtil() {
		if (instance == null) {
			instance = new AccountEncryUtil();
		}
		return instance;
	}

	public String encrypt(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			return Base64.encodeToString(
					cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes("UTF-8")),
					Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String decrypt(String encrypted) {
		if (encrypted == null) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(
					Base64.decode(encrypted, Base64.NO_WRAP)), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		return cipher;
	}
}
