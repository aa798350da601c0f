/*
 * Parses one X.509 certificate from the stream and returns its encoded form as single-line Base64,
 * closing the stream whether or not parsing succeeds.
 */
package com.pelvodex.paymentcenter.util.payutil.unionpay.encryption;

import android.util.Base64;

import java.io.InputStream;
import java.security.cert.CertificateFactory;

/**
 * 证书工具：把 X.509 证书（公钥）打包成 Base64 字符串
 */
public class CertificateCoder {

	public static String getCertificate(InputStream certStream) throws Exception {
		try {
			return Base64.encodeToString(CertificateFactory.getInstance("X.509")
					.generateCertificate(certStream).getEncoded(), Base64.NO_WRAP);
		} finally {
			certStream.close();
		}
	}
}
