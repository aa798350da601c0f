package com.pelvodex.paymentcenter.util.payutil;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) with the server's coin key; the key's UTF-8 bytes are cut or
 * zero-padded to 8 bytes, so an empty key works too. Output is Base64 without line breaks.
 */
public class PayDes {
	private final byte[] key = new byte[8];

	public PayDes(String key) {
		byte[] bytes;
		try {
			bytes = key == null ? new byte[0] : key.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		System.arraycopy(bytes, 0, this.key, 0, Math.min(bytes.length, 8));
	}

	public String encrypt(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")),
				Base64.NO_WRAP);
	}
}
