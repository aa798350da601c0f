/*
 * Loads a PKCS12 store whose store and key share one password, takes the first key entry it finds,
 * and signs the data with SHA1withRSA into one Base64 line. The stream is closed in every case.
 */
package com.pelvodex.paymentcenter.util.payutil.unionpay.encryption;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Enumeration;

/**
 * 用 PKCS12 证书中的私钥对数据做 SHA1withRSA 签名，结果 Base64
 */
public class PluginAlgorithm {

	public static String signBase64(byte[] data, InputStream pkcs12, String password) throws IOException {
		try {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(pkcs12, password.toCharArray());
			PrivateKey key = null;
			Enumeration<String> aliases = keyStore.aliases();
			// Aliases are tried in enumeration order and the loop stops at the first key entry;
			// entries that hold only a certificate are skipped.
			while (key == null && aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (keyStore.isKeyEntry(alias)) {
					key = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
				}
			}
			if (key == null) {
				throw new IOException("no private key in the PKCS12 store");
			}
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(key);
			signature.update(data);
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Security errors are wrapped, so callers handle only IOException, for a wrong
			// password or a store without a private key alike.
			throw new IOException(e);
		} finally {
			pkcs12.close();
		}
	}
}
