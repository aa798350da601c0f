package com.taldelor.api;

import android.content.Context;

import java.util.Properties;

/**
 * Stand-in for the Taldelor chat and voice SDK's entry point: keeps the app key and makes one
 * TaldelorAPI per user, all talking to the process's in-process server (TaldelorServer).
 */
public class Taldelor {
	private static Taldelor sInstance;
	private String mAppKey;

	public static synchronized Taldelor getInstance() {
		if (sInstance == null) {
			sInstance = new Taldelor();
		}
		return sInstance;
	}

	public boolean init(Context context, Properties config) {
		mAppKey = config.getProperty("taldelor.app.appkey");
		return mAppKey != null;
	}

	public TaldelorAPI makeTaldelorAPIForUser(String username) {
		return new TaldelorAPI(mAppKey, username, TaldelorServer.get());
	}
}
