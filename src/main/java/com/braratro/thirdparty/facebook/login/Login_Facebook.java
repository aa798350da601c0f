/*
 * Signs a user in through Facebook by starting the sign-in activity for a result and turning that
 * result into one success or fail callback. doLogin stores the callback and launches the activity.
 * onActivityResult takes the stored callback and clears it, so it is used at most once.
 */
package com.braratro.thirdparty.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.braratro.thirdparty.common.SdkFactory;
import com.braratro.thirdparty.common.SdkResult;
import com.braratro.thirdparty.login.AbsLogin;
import com.facebook.stub.FacebookLoginActivity;

/**
 * Facebook sign-in. doLogin opens the Facebook sign-in screen; its answer comes back through
 * onActivityResult: openId is the Facebook user id, accessToken its token, uid the user name.
 */
public class Login_Facebook extends AbsLogin {
	/**
	 * Request code given to startActivityForResult. Results that carry any other code are ignored.
	 */
	private static final int FACEBOOK_REQUEST = 64206;

	/**
	 * Callback of the sign-in in progress. It is null when none is pending, so late or repeated
	 * results are dropped.
	 */
	private SdkResult mCallback;

	public Login_Facebook(Activity activity) {
		super(activity);
	}

	@Override
	public SdkFactory.SdkType getType() {
		return SdkFactory.SdkType.Facebook;
	}

	@Override
	protected void doLogin(SdkResult callback) {
		mCallback = callback;
		mActivity.startActivityForResult(new Intent(mActivity, FacebookLoginActivity.class), FACEBOOK_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != FACEBOOK_REQUEST || mCallback == null) {
			return;
		}
		// The callback is taken and cleared before reporting, so it runs at most once per doLogin
		// even if a result arrives again.
		SdkResult callback = mCallback;
		mCallback = null;
		// A missing Intent counts as no token. data is read further only after the token is known
		// to be non-null, which also means data is non-null.
		String token = data == null ? null : data.getStringExtra(FacebookLoginActivity.EXTRA_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null) {
			mOpenId = data.getStringExtra(FacebookLoginActivity.EXTRA_ID);
			mAccessToken = token;
			SdkResult.SdkSuccessResultInfo info = new SdkResult.SdkSuccessResultInfo();
			info.openId = mOpenId;
			info.accessToken = mAccessToken;
			info.uid = data.getStringExtra(FacebookLoginActivity.EXTRA_NAME);
			callback.resultSuccess(info);
		} else {
			SdkResult.SdkFailResultInfo info = new SdkResult.SdkFailResultInfo();
			// A cancel maps to CANCEL even without data. Any other code, or RESULT_OK without a
			// token, becomes FAILED with a message.
			if (resultCode == Activity.RESULT_CANCELED) {
				info.result = SdkResult.Result.CANCEL;
			} else {
				info.result = SdkResult.Result.FAILED;
				info.orginResult = "Facebook sign-in gave no token";
			}
			callback.resultFail(info);
		}
	}
}
