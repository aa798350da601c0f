package com.pelvodex.paymentcenter.dao.dao;

import android.content.Context;

import com.pelvodex.paymentcenter.business.RequestCallBack;

/**
 * HTTP transport: posts the form fields in the background and reports through the callback.
 */
public interface IHttpRequest {
	public void request(Context context, String url, String[] key,
			String[] value, RequestCallBack callBack);
}
