package com.pelvodex.paymentcenter.business;

/**
 * Result of one HTTP request: onSuccess gets the response body as a String, onFail the error.
 */
public interface RequestCallBack {
	public void onSuccess(Object obj);

	public void onFail(Object obj);
}
