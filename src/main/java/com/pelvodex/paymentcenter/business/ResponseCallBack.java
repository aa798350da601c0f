package com.pelvodex.paymentcenter.business;

/**
 * Result of a business request. Called on a worker thread; what obj holds depends on the call.
 */
public interface ResponseCallBack {
	public void onSuccess(Object obj);

	public void onFail(Object obj);
}
