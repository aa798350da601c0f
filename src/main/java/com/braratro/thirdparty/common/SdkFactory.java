/*
 * Abstract factory that a subclass fills in to build the login, purchase, share and Taldelor
 * handlers for an Activity. The exit hooks do nothing unless overridden. Static helpers convert
 * between SdkType and channel ID strings by position.
 */
package com.braratro.thirdparty.common;

import android.app.Activity;

import java.util.Arrays;

import com.braratro.thirdparty.taldelor.AbsTaldelor;
import com.braratro.thirdparty.login.AbsLogin;
import com.braratro.thirdparty.purchase.AbsPurchase;
import com.braratro.thirdparty.share.AbsShare;

public abstract class SdkFactory {
	public abstract AbsLogin buildLogin(Activity ac);
	public abstract AbsPurchase buildPurchase(Activity ac);
	public abstract AbsShare buildShare(Activity ac);
	public abstract AbsTaldelor buildTaldelor(Activity ac);
	
	/**
	 * Each exit overload has an empty body. Which overload is called is fixed at compile time by
	 * the callback's declared type.
	 */
	public void exit(Activity ac , AbsLogin.LoginExitCallBack back){};
	
	public void exit(Activity ac , AbsShare.ShareExitCallBack back){};
	
	public void exit(Activity ac , AbsPurchase.PurchaseExitCallBack back){};

	/**
	 * Strings are matched to SdkType constants by index, so both lists must keep the same order
	 * and length. For example, Googleplay has ordinal 4 and maps to "google".
	 */
	public static String [] PlatformArray = new String[]{
		"none",
		"360",
		"91",
		"fb",
		"google",
		"mycard",
		"gash",
		"Taldelor",
		"Pelvodex",
		"PelvodexLogin"
		};

	/**
	 * SDK类型
	 */
	public enum SdkType {
		NONE,
		Qihoo,
		Baidu91,
		Facebook,
		Googleplay,
		MyCard,
		Gash,
		Taldelor,
		Pelvodex,
		PelvodexLogin
	}

   	/**
   	 * 获取渠道字符串ID
   	 */
   	public static String getPlatForm(SdkType type) {
   		return PlatformArray[type.ordinal()];
   	}

   	/**
   	 * Takes a channel ID from PlatformArray, such as "google" (the inverse of getPlatForm); an
   	 * unknown ID throws ArrayIndexOutOfBoundsException.
   	 */
   	public static SdkType getPlatFormByString(String platform) {
   		return SdkType.values()[Arrays.asList(PlatformArray).indexOf(platform)];
   	}
	
}
