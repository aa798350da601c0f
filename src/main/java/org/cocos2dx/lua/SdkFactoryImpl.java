/*
 * Builds SDK objects from the types in SdkConfig, chosen by AppActivity.m_method. chooseType takes
 * the configured login, purchase or share type for the current method and maps it to the type
 * actually built. buildLogin and buildPurchase then pass that type to makeLogin or makePurchase.
 * The config entry is picked by m_method, not by the builder called, so buildLogin while m_method
 * is PURCHASE uses PURCHASE_SDK. m_method must be LOGIN, PURCHASE or SHARE, or chooseType throws.
 * buildTaldelor ignores the config, and exit calls onExit directly.
 */
package org.cocos2dx.lua;

import android.app.Activity;

import com.braratro.thirdparty.TaldelorAPI.TaldelorWrapper;
import com.braratro.thirdparty.common.SdkFactory;
import com.braratro.thirdparty.facebook.login.Login_Facebook;
import com.braratro.thirdparty.googleplay.purchase.Purchase_GooglePlay;
import com.braratro.thirdparty.taldelor.AbsTaldelor;
import com.braratro.thirdparty.login.AbsLogin;
import com.braratro.thirdparty.pelvodex.purchase.Login_Pelvodex;
import com.braratro.thirdparty.pelvodex.purchase.Purchase_Pelvodex;
import com.braratro.thirdparty.purchase.AbsPurchase;
import com.braratro.thirdparty.share.AbsShare;

public class SdkFactoryImpl  extends SdkFactory{
	
	private static SdkType chooseType(Activity activity) {
		// This starting value is always replaced by the first switch, or the method throws.
		SdkType type = SdkConfig.LOGIN_SDK;

		/**
		 * 通过不同的方法决定使用什么SDK。
		 */
		switch (AppActivity.m_method) {
		case LOGIN:
			type = SdkConfig.LOGIN_SDK;
			break;
		case PURCHASE:
			type = SdkConfig.PURCHASE_SDK;
			break;
		case SHARE:
			type = SdkConfig.SHARE_SDK;
			break;
		default:
			throw new RuntimeException("错误的第三方请求: " + AppActivity.m_method);
		}
		
		/**
		 * 将配置的类型映射为实际使用的SDK（Gash使用Googleplay）。
		 */
		switch (type) {
		// Types not listed here, and PelvodexLogin, fall to default and keep their configured
		// value; only Gash changes.
		case NONE:
			type = SdkType.NONE;
			break;
		case Qihoo:
			type = SdkType.Qihoo;
			break;
		case Baidu91:
			type = SdkType.Baidu91;
			break;
		case Facebook:
			type = SdkType.Facebook;
			break;
		case Googleplay:
			type = SdkType.Googleplay;
			break;
		case MyCard:
			type = SdkType.MyCard;
			break;
		case Gash:
			type = SdkType.Googleplay;
			break;
		case Taldelor:
			type = SdkType.Taldelor;
			break;
		case Pelvodex:
			type = SdkType.Pelvodex;
			break;
		case PelvodexLogin:
			type = SdkType.PelvodexLogin;
		default:
			break;
		}
		return type;
	}
	
	
	/**
	 * NONE yields null. Only Facebook and PelvodexLogin build a login. Any other type throws.
	 */
	private static AbsLogin makeLogin(Activity activity, SdkType sdk) {
		AbsLogin ret = null;

		switch (sdk) {
		case NONE:
			break;
		case Facebook:
			ret = new Login_Facebook(activity);
			break;
		case PelvodexLogin:
			ret = new Login_Pelvodex(activity);
			break;
		default:
			throw new RuntimeException("错误的sdk类型: " + sdk);
		}
		return ret;
	}

	@Override
	public AbsLogin buildLogin(Activity activity) {
		SdkType sdk = chooseType(activity);
		// Whatever type was chosen, anything other than NONE, Facebook or PelvodexLogin makes
		// makeLogin throw, for example a Googleplay PURCHASE_SDK when m_method is PURCHASE.
		return makeLogin(activity, sdk);
	}

	/**
	 * NONE yields null. A Gash configuration arrives here as Googleplay and gets
	 * Purchase_GooglePlay. Types other than Googleplay and Pelvodex throw.
	 */
	private static AbsPurchase makePurchase(Activity activity, SdkType sdk) {
		AbsPurchase ret = null;

		switch (sdk) {
		case NONE:
			break;
		case Googleplay:
			ret = new Purchase_GooglePlay(activity);
			break;
		case Pelvodex:
			ret = new Purchase_Pelvodex(activity);
			break;
		default:
			throw new RuntimeException("错误的sdk类型: " + sdk);
		}
		return ret;
	}

	@Override
	public AbsPurchase buildPurchase(Activity activity) {
		SdkType sdk = chooseType(activity);
		return makePurchase(activity, sdk);
	}

	@Override
	public AbsShare buildShare(Activity activity) {
		return null;
	}

	@Override
	public AbsTaldelor buildTaldelor(Activity activity) {
		// A new wrapper is built on every call, regardless of SdkConfig and m_method.
		return new TaldelorWrapper(activity);
	}
	
	@Override
	public void exit(Activity activity, AbsLogin.LoginExitCallBack callback) {
		int loginSdkOrdinal = SdkConfig.LOGIN_SDK.ordinal();
		
		// The callback runs synchronously with no SDK-specific exit step; SdkConfig.LOGIN_SDK must
		// be non-null because ordinal() is called on it first, and callback must be non-null.
		callback.onExit();
	}
}
