/*
 * Gives the download module one shared entry point for form POSTs. Each call is delegated to a new
 * API-type client from HttpApiFactory.
 */
package com.pelvodex.down.util;

import com.pelvodex.http.factory.HttpApiFactory;

/**
 * 下载模块的 HTTP 请求：表单 POST，返回响应内容
 */
public class HTTPTools {

	private static final HTTPTools INSTANCE = new HTTPTools();

	public static HTTPTools getInstance() {
		return INSTANCE;
	}

	/**
	 * POST keys/values（application/x-www-form-urlencoded, UTF-8），返回 UTF-8 响应内容；失败抛出异常
	 */
	public String sendPostRegData(String url, String[] keys, String[] values) throws Exception {
		// Time-outs and non-2xx statuses reach the caller as exceptions from the client.
		return HttpApiFactory.getHttpApi(HttpApiFactory.TYPE_API).getUrlContentString(url, keys, values);
	}
}
