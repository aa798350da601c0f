/*
 * Thin wrappers over android.util.Log. e logs the throwable with its message, or "null" if it has
 * none.
 */
package com.pelvodex.down.util;

import android.util.Log;

/**
 * 下载模块日志
 */
public class MMYLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}
}
