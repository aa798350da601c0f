/*
 * Keeps a single share backend, built by an SdkFactory, and forwards share and exit requests to
 * it. createSingleton must be called before getSingleton. It discards any previous instance, asks
 * the factory for a new subclass and keeps the factory for exit. share passes the SdkResult
 * handler to the subclass's doShare.
 */
package com.braratro.thirdparty.share;

import android.app.Activity;
import android.util.Log;

import com.braratro.thirdparty.common.SdkFactory;
import com.braratro.thirdparty.common.SdkResult;

public abstract class AbsShare {
	protected final static String TAG = "Share";
	
	public interface ShareExitCallBack {
		public void onExit();
	}
	
	protected String mOpenId = null;
	protected String mAccessToken = null;
	protected Activity mActivity;
	
	
	
	private static AbsShare mInstance;
	private static SdkFactory mFactory;
	private boolean mIsSharinging;
    
    protected AbsShare(Activity act) {
		mActivity = act;
	}

	/**
	 * destroy clears mInstance, so the check below also passes when a previous instance existed.
	 */
	public static void createSingleton(Activity act, SdkFactory factory) {
		if(mInstance != null) {
			mInstance.destroy();
		}
		
		if(mInstance == null) {
			make(act, factory);
			mFactory = factory;
		}
	}
	
	public static AbsShare getSingleton() {
		if(mInstance == null) {
    		throw new RuntimeException("should call Share.createSingleton() first!");
    	}
		
    	return mInstance;
	}
	
	private static void make(Activity act, SdkFactory factory) {
		mInstance = factory.buildShare(act);
		if(mInstance == null) {
			throw new RuntimeException("无法创建Share实例！");
		}
	}
	
	private void destroy() {
		mActivity=null;
		mInstance = null;
    	mFactory = null;
    }
	

	public final void exit(ShareExitCallBack exitCallBack) {
		mFactory.exit(mActivity, exitCallBack);
	}
	
	/**
	 * A share already in progress is only logged. The request still goes to the singleton's
	 * doShare.
	 */
	public final void share(SdkResult handler) {
		if(mIsSharinging) {
			Log.e(TAG, "错误：尝试分享，但是已经有一个分享流程在进行中！");
		}
		
		mIsSharinging = true;
		mInstance.doShare(handler);
	}
	
	public String getPlatform() {
		return SdkFactory.getPlatForm(mInstance.getType());
	}
	
	
	public abstract SdkFactory.SdkType getType();
	protected abstract void doShare(SdkResult handler);
}
