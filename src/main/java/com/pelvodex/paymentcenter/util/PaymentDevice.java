package com.pelvodex.paymentcenter.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.pelvodex.paymentcenter.vo.UserBean;

import org.json.JSONObject;

/**
 * App and device facts sent with requests. The channels come from the application's manifest
 * meta-data (PELVODEX_CHANNEL, PELVODEX_AD_CHANNEL); the market channel is the package that
 * installed the app. A missing value is "".
 */
public class PaymentDevice {

	public static String getChanelFromXml(Context context) {
		return metaData(context, "PELVODEX_CHANNEL");
	}

	public static String getAdChannel(Context context) {
		return metaData(context, "PELVODEX_AD_CHANNEL");
	}

	public static String getMarketChannel(Context context) {
		try {
			String installer = context.getPackageManager()
					.getInstallerPackageName(context.getPackageName());
			return installer == null ? "" : installer;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The mobileinfo form field: a JSON object with the order (orderId, payType, productName,
	 * productPrice, money = productPrice, productDesc, extra), the game (appKey, appId, appName,
	 * packageName, versionName, sdkVersion, channel, adChannel, marketChannel), the logged-in
	 * account (uid, uname) and the device (model, os, deviceId). Null values are sent as "".
	 */
	public static String getMMYDeviceInfo(Context context, String orderId,
			String payType, String productName, String productPrice,
			String productDesc, String extra) {
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		String[] pairs = { "orderId", orderId, "payType", payType,
				"productName", productName, "productPrice", productPrice,
				"money", productPrice, "productDesc", productDesc, "extra", extra,
				"appKey", PaymentConstants.MMY_APPKEY,
				"appId", PaymentConstants.MMY_APPID,
				"appName", PaymentConstants.MMY_APP_NAME,
				"packageName", context.getPackageName(),
				"versionName", getVersionName(context),
				"sdkVersion", PaymentConstants.SDK_VERSIONCODE,
				"channel", getChanelFromXml(context),
				"adChannel", getAdChannel(context),
				"marketChannel", getMarketChannel(context),
				"uid", user == null ? null : user.getUid(),
				"uname", user == null ? null : user.getName(),
				"model", Build.MODEL, "os", Build.VERSION.RELEASE,
				"deviceId", Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID) };
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				json.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentDevice", e);
		}
		return json.toString();
	}

	private static String metaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			Object value = data == null ? null : data.get(key);
			return value == null ? "" : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
