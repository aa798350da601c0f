package com.pelvodex.paymentcenter.business.dao;

import android.content.Context;

import com.pelvodex.paymentcenter.business.ResponseCallBack;

/**
 * Posts the parallel key/value arrays to url; the callback gets the response body as a String.
 */
public interface IRequest {
	public void request(Context context, String url, String[] key,
			String[] value, ResponseCallBack callBack);
}
