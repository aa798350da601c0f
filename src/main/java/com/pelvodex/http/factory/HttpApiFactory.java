/*
 * Builds form-POST clients over HttpURLConnection. Both known types get the same client with a 10
 * s connect and 30 s read time-out, and any other type throws IllegalArgumentException. A call
 * encodes the parallel arrays as a form body, posts it with a fixed length, checks for a 2xx
 * status and reads the whole body into memory. Socket time-outs are rethrown as TimeoutException.
 */
package com.pelvodex.http.factory;

import com.pelvodex.http.dao.HttpApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeoutException;

/**
 * HTTP clients by type: 2 is the SDK's own servers (JSON APIs), 4 the payment gateway post. Both
 * are form POSTs through HttpURLConnection, so the JVM's proxy settings apply.
 */
public class HttpApiFactory {
	public static final int TYPE_API = 2;
	public static final int TYPE_GATEWAY = 4;

	public static HttpApi getHttpApi(int type) {
		switch (type) {
		case TYPE_API:
		case TYPE_GATEWAY:
			// Returns a new client on each call, holding only the two time-outs in milliseconds.
			return new FormPostHttpApi(10000, 30000);
		default:
			throw new IllegalArgumentException("unknown http api type " + type);
		}
	}

	private static class FormPostHttpApi implements HttpApi {
		private final int connectTimeout;
		private final int readTimeout;

		FormPostHttpApi(int connectTimeout, int readTimeout) {
			this.connectTimeout = connectTimeout;
			this.readTimeout = readTimeout;
		}

		@Override
		public String getUrlContentString(String url, String[] keys, String[] values)
				throws TimeoutException, IOException {
			return new String(getUrlContentByte(url, keys, values), "UTF-8");
		}

		@Override
		public byte[] getUrlContentByte(String url, String[] keys, String[] values)
				throws TimeoutException, IOException {
			StringBuilder form = new StringBuilder();
			if (keys != null) {
				for (int i = 0; i < keys.length; i++) {
					// Values pair with keys by index, and a missing or null value is sent empty.
					// For example, keys {a,b} with values {x} give a=x&b=.
					String value = values != null && i < values.length ? values[i] : null;
					if (form.length() > 0) {
						form.append('&');
					}
					form.append(URLEncoder.encode(keys[i], "UTF-8")).append('=')
							.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
				}
			}
			// The body is built before connecting so its exact byte length can be declared.
			byte[] body = form.toString().getBytes("UTF-8");
			HttpURLConnection con = (HttpURLConnection) new URL(url.trim()).openConnection();
			try {
				con.setConnectTimeout(connectTimeout);
				con.setReadTimeout(readTimeout);
				con.setUseCaches(false);
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				// Fixed-length mode streams the body without buffering it and sets Content-Length
				// to body.length.
				con.setFixedLengthStreamingMode(body.length);
				OutputStream out = con.getOutputStream();
				out.write(body);
				out.close();
				int code = con.getResponseCode();
				// Non-2xx statuses throw before the body is read.
				if (code < 200 || code >= 300) {
					throw new IOException("HTTP " + code + " from " + url);
				}
				InputStream in = con.getInputStream();
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					result.write(buffer, 0, n);
				}
				in.close();
				return result.toByteArray();
			} catch (SocketTimeoutException e) {
				TimeoutException timeout = new TimeoutException("request to " + url + " timed out");
				timeout.initCause(e);
				throw timeout;
			} finally {
				// Runs on every path, including thrown errors.
				con.disconnect();
			}
		}
	}
}
