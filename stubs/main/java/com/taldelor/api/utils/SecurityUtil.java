package com.taldelor.api.utils;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Taldelor chat SDK's command encryption: AES-128/CBC/PKCS5Padding under the first 16
 * bytes of SHA-256(key), with a random 16-byte IV put before the cipher text.
 */
public class SecurityUtil {
	private static final SecureRandom RANDOM = new SecureRandom();

	public static byte[] encrypt(byte[] key, byte[] content) throws GeneralSecurityException {
		byte[] aesKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(key), 16);
		byte[] iv = new byte[16];
		RANDOM.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(content);
		byte[] out = Arrays.copyOf(iv, iv.length + body.length);
		System.arraycopy(body, 0, out, iv.length, body.length);
		return out;
	}
}
