/*
 * Passes a URL and parallel key and value arrays to the shared IHttpRequest. It adapts the
 * RequestCallBack that the client reports to into the caller's ResponseCallBack, so success and
 * failure reach the caller unchanged apart from a cast to String.
 */
package com.pelvodex.paymentcenter.business.impl;

import android.content.Context;

import com.pelvodex.paymentcenter.business.RequestCallBack;
import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.dao.IRequest;
import com.pelvodex.paymentcenter.dao.dao.IHttpRequest;
import com.pelvodex.paymentcenter.dao.factory.HttpRequestFactory;

public class RequestBiz implements IRequest{

	private static RequestBiz instance;
	private static IHttpRequest httpRequest;
	/**
	 * The HTTP client is fetched on the first call and kept in a static field, so request must
	 * only run after getInstance has been called.
	 */
	public static RequestBiz getInstance(){
		if(instance==null){
			instance=new RequestBiz();
		}
		if(httpRequest==null){
			httpRequest=HttpRequestFactory.getHttpReqest();
		}
		return instance;
	}
	
	@Override
	public void request(Context context, String url, String[] key,
			String[] value, final ResponseCallBack callBack) {
		httpRequest.request(context, url, key, value, new RequestCallBack() {
			
			@Override
			public void onSuccess(Object obj) {
				// The success object must be a String, because any other type makes this cast
				// throw inside the callback.
				String result = (String) obj;
				callBack.onSuccess(result);
			}
			
			@Override
			public void onFail(Object err) {
				callBack.onFail(err);
			}
		});
	}

}
