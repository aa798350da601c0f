/*
 * Hands out the request service as an IRequest taken from RequestBiz.getInstance.
 */
package com.pelvodex.paymentcenter.business.factory;

import com.pelvodex.paymentcenter.business.dao.IRequest;
import com.pelvodex.paymentcenter.business.impl.RequestBiz;

public class RequestFactory {
	public static IRequest createRequestFactory(){
		return RequestBiz.getInstance();
	}
}
