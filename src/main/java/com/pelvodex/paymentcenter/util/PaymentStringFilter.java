package com.pelvodex.paymentcenter.util;

/**
 * Input format checks.
 */
public class PaymentStringFilter {

	/** A password must contain a lowercase letter and a digit, and no Chinese characters. */
	public static boolean checkPassWord(String pass) {
		return pass != null && pass.matches("(?s).*[a-z].*")
				&& pass.matches("(?s).*[0-9].*")
				&& !pass.matches("(?s).*[\\u4e00-\\u9fa5].*");
	}

	/** A mayi card password holds letters and digits only. */
	public static boolean checkMayiCoinCard(String card) {
		return card != null && card.matches("[A-Za-z0-9]+");
	}
}
