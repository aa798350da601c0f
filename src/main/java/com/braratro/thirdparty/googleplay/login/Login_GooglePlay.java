/*
 * Ties the Google Play SDK type to the shared AbsLogin flow; getType reports that type, and
 * doLogin does nothing with its handler.
 */
package com.braratro.thirdparty.googleplay.login;

import android.app.Activity;

import com.braratro.thirdparty.common.SdkFactory;
import com.braratro.thirdparty.common.SdkResult;
import com.braratro.thirdparty.login.AbsLogin;

public class Login_GooglePlay extends AbsLogin {

	public Login_GooglePlay(Activity activity) {
		super(activity);
	}

	@Override
	public SdkFactory.SdkType getType() {
		return SdkFactory.SdkType.Googleplay;
	}

	@Override
	protected void doLogin(SdkResult handler) {
		
	}
	
}
