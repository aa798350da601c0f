/*
 * Static access point that returns the shared IHttpRequestImpl instance typed as IHttpRequest.
 */
package com.pelvodex.paymentcenter.dao.factory;

import com.pelvodex.paymentcenter.dao.dao.IHttpRequest;
import com.pelvodex.paymentcenter.dao.impl.IHttpRequestImpl;

public class HttpRequestFactory {
	
	public static IHttpRequest getHttpReqest(){
		
		return IHttpRequestImpl.getInstance();
	}
}
