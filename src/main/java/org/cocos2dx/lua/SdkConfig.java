package org.cocos2dx.lua;

import com.braratro.thirdparty.common.SdkFactory;

/**
 * SDK配置
 */
public class SdkConfig {

	/**
	 * 登陆
	 */
	public static SdkFactory.SdkType LOGIN_SDK;
	/**
	 * 购买
	 */
	public static SdkFactory.SdkType PURCHASE_SDK;
	/**
	 * 分享
	 */
	public static SdkFactory.SdkType SHARE_SDK;
}
