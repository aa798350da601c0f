package com.pelvodex.http.dao;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

/**
 * Posts parallel key/value arrays as an application/x-www-form-urlencoded form and returns the
 * response body. Null arrays send an empty form, null values an empty value. A time-out throws
 * TimeoutException, any other failure (including a status other than 2xx) an IOException; a
 * body is never null.
 */
public interface HttpApi {
	public String getUrlContentString(String url, String[] keys, String[] values)
			throws TimeoutException, IOException;

	public byte[] getUrlContentByte(String url, String[] keys, String[] values)
			throws TimeoutException, IOException;
}
