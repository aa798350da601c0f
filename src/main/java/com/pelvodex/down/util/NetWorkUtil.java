/*
 * Checks for an active connection and opens GET connections for downloads. The returned connection
 * is already connected, so callers go straight to the status code, final URL and headers.
 */
package com.pelvodex.down.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载用的网络检测与连接
 */
public class NetWorkUtil {

	/**
	 * Ten seconds, used both for connecting and for each read.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/** 当前是否有可用网络 */
	public static boolean checkDownloadNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated as no network.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 打开下载地址的 GET 连接（跟随跳转），调用方读取状态码、跳转后地址与响应头 */
	public static HttpURLConnection getNetWorkConnect(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are followed within one protocol. HttpURLConnection does not follow a redirect
		// from http to https.
		conn.setInstanceFollowRedirects(true);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Accept", "*/*");
		conn.setRequestProperty("Charset", "UTF-8");
		// Sends the request now, so connection failures and time-outs are thrown here before the
		// caller reads anything.
		conn.connect();
		return conn;
	}
}
