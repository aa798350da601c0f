/*
 * Opens a PKCS#12 keystore from a file path and walks its aliases, then reads the key under the
 * last alias and prints that key's algorithm; main runs it with the class constants.
 */
package com.pelvodex.paymentcenter.util.payutil.unionpay.encryption;

import android.text.TextUtils;

import java.io.FileInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.util.Enumeration;

public class LoadKeyFromPKCS12 {
	public static final String PFX_KEYSTORE_FILE = "/898000000000001.pfx";

	public static final String KEYSTORE_PASSWORD = "KEYSTORE_PASSWORD";
	public static final String PKCS12 = "PKCS12";

	public static void readPfx(String pfxkeyfile, String keypwd) {
		try {
			// An empty path or password returns without output.
			if (TextUtils.isEmpty(pfxkeyfile) || TextUtils.isEmpty(keypwd))
				return;
			KeyStore inputKeyStore = KeyStore.getInstance(PKCS12);
			FileInputStream fis = new FileInputStream(pfxkeyfile);
			inputKeyStore.load(fis, keypwd.toCharArray());
			fis.close();
			// Loop all the aliases; the last one is used to read the key below.
			Enumeration<String> enumas = inputKeyStore.aliases();
			String lastAlias = null;
			while (enumas.hasMoreElements()) {
				String keyAlias = enumas.nextElement();
				lastAlias = keyAlias;
				if (inputKeyStore.isKeyEntry(keyAlias)) {
					// The key and certificate chain are fetched only to test that each key entry
					// can be read; the results are discarded.
					inputKeyStore.getKey(keyAlias, keypwd.toCharArray());
					inputKeyStore.getCertificateChain(keyAlias);
				}
			}
			// This key is recovered with the KEYSTORE_PASSWORD constant rather than keypwd. If
			// there are no aliases, lastAlias stays null, and any exception raised here is caught
			// and printed below.
			Key key = inputKeyStore.getKey(lastAlias, KEYSTORE_PASSWORD.toCharArray());
			System.out.println("key==" + (key == null ? null : key.getAlgorithm()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		readPfx(PFX_KEYSTORE_FILE, KEYSTORE_PASSWORD);
	}
}
