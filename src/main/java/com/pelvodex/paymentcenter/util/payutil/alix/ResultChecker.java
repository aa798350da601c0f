/*
 * Parses a secure pay result string, cuts out its status and its result section, and verifies the
 * RSA signature over that section with PaymentConstants.RSAPublic, answering with one of the three
 * codes below.
 */
package com.pelvodex.paymentcenter.util.payutil.alix;

import com.pelvodex.paymentcenter.util.PaymentConstants;

/**
 * 对支付宝安全支付服务返回的结果验签（PaymentConstants.RSAPublic）。
 * 结果形如 resultStatus={9000};memo={...};result={内容&sign_type="RSA"&sign="..."}
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	private String content;

	public ResultChecker(String content) {
		this.content = content;
	}

	/**
	 * 已签名的结果验签；成功（9000）的结果没有签名也算验签失败
	 */
	public int checkSign() {
		try {
			// 14 is the length of "resultStatus={", so the status is the text between it and
			// "};memo="; for example "resultStatus={9000};memo={}" gives 9000. A missing marker
			// makes substring throw, and the catch reports that as a failed check.
			String status = content.substring(content.indexOf("resultStatus={") + 14,
					content.indexOf("};memo="));
			int start = content.indexOf(";result={");
			// 9 skips ";result={" and the last "}" ends the section; without a result section the
			// result is empty and is treated as unsigned.
			String result = start < 0 ? "" : content.substring(start + 9, content.lastIndexOf("}"));
			int signTypeAt = result.indexOf("&sign_type=");
			if (signTypeAt < 0) {
				// With no signature, a success status fails the check, and any other status is
				// reported as invalid parameters rather than as a bad signature.
				return "9000".equals(status) ? RESULT_CHECK_SIGN_FAILED : RESULT_INVALID_PARAM;
			}
			String signed = result.substring(0, signTypeAt);
			int signAt = result.indexOf("&sign=\"", signTypeAt);
			if (signAt < 0) {
				return RESULT_CHECK_SIGN_FAILED;
			}
			// 7 is the length of &sign=" and the signature runs up to the next quote.
			signAt += 7;
			String sign = result.substring(signAt, result.indexOf("\"", signAt));
			return Rsa.doCheck(signed, sign, PaymentConstants.RSAPublic)
					? RESULT_CHECK_SIGN_SUCCEED : RESULT_CHECK_SIGN_FAILED;
		} catch (Exception e) {
			// Any parsing or verification exception counts as a failed signature and never as
			// success.
			return RESULT_CHECK_SIGN_FAILED;
		}
	}
}
