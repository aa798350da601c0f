/*
 * Lazily created singleton wrapping android.util.Log: each method writes under its own fixed tag
 * only while PaymentConstants.MMY_TESTMODE is true, and otherwise does nothing.
 */
package com.pelvodex.paymentcenter.util;

import android.util.Log;

public class PaymentLog {

	private static PaymentLog instance = null;

	private PaymentLog() {
	}

	public static PaymentLog getInstance() {
		if (instance == null) {
			instance = new PaymentLog();
		}
		return instance;
	}

	public void d(String debug) {
		if (PaymentConstants.MMY_TESTMODE) {
			Log.d("MMYPAY_DEBUG", debug);
		}
	}

	public void i(String info) {
		if (PaymentConstants.MMY_TESTMODE) {
			Log.i("MMYPAY_INFO", info);
		}
	}

	public void w(String warn) {
		if (PaymentConstants.MMY_TESTMODE) {
			Log.w("MMYPAY_WARN", warn);
		}
	}

	public void v(String verbose) {
		if (PaymentConstants.MMY_TESTMODE) {
			Log.v("MMYPAY_VERBOSE", verbose);
		}
	}

	/**
	 * Prefixes the message with the given class name and attaches the stack trace; a null message
	 * appears as the text null.
	 */
	public void E(String clzName, Throwable throwable) {
		if (PaymentConstants.MMY_TESTMODE) {
			Log.e("MMYPAY_THROWABLE", clzName + " / "
					+ throwable.getMessage(), throwable);
		}
	}
}
