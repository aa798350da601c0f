/*
 * Holds one process-wide purchase backend, built by an SdkFactory, and routes purchase and exit
 * requests to it. createSingleton must run before getSingleton. It throws away any earlier
 * instance, asks the factory for a new subclass and keeps the factory for exit. purchase stores
 * the order details in a fresh PuchaseInfo, then starts the subclass's doPurchase, which reports
 * back through the SdkResult handler.
 */
package com.braratro.thirdparty.purchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.braratro.thirdparty.common.SdkFactory;
import com.braratro.thirdparty.common.SdkResult;

public abstract class AbsPurchase {
	protected final static String TAG = "Purchase";
	
	public interface PurchaseExitCallBack {
		public void onExit();
	}
	
	protected Activity mActivity;
	protected PuchaseInfo mPuchaseInfo;
	
	private static AbsPurchase mInstance;
	private static SdkFactory mFactory;
	private boolean mIsPurchasing;
    
    protected AbsPurchase(Activity act) {
		mActivity = act;
	}
	
	/**
	 * destroy clears mInstance, so when an old instance existed the null check below still passes
	 * and a new instance is built.
	 */
	public static void createSingleton(Activity act, SdkFactory factory) {
		if(mInstance != null) {
			mInstance.destroy();
		}
		
		if(mInstance == null) {
			make(act, factory);
			// Assigned after make because destroy has just cleared it. exit depends on it.
			mFactory = factory;
		}
	}
	
	public static AbsPurchase getSingleton() {
		if(mInstance == null) {
    		throw new RuntimeException("should call Purchase.createSingleton() first!");
    	}
		
    	return mInstance;
	}
	
	private static void make(Activity act, SdkFactory factory) {
		mInstance = factory.buildPurchase(act);
		if(mInstance == null) {
			throw new RuntimeException("无法创建Purchase实例！");
		}
	}
	
	private void destroy() {
		mActivity=null;
		mPuchaseInfo=null;
    	mInstance = null;
    	mFactory = null;
    }
	
	/**
	 * Delegates to the factory saved by createSingleton and passes this object's activity.
	 */
	public final void exit(PurchaseExitCallBack exitCallBack) {
		mFactory.exit(mActivity, exitCallBack);
	}
	
	/**
	 * If a purchase is already marked in progress, this only logs an error. The new order still
	 * replaces mPuchaseInfo and proceeds.
	 */
	public final void purchase(String id, String name, String desc, int price, int num,String openId, SdkResult handler) {
		if(mIsPurchasing) {
			Log.e(TAG, "错误：尝试支付，但是已经有一个支付流程在进行中！");
		}
		
		mIsPurchasing = true;
		if(mPuchaseInfo != null) {
			mPuchaseInfo = null;
		}
		
		mPuchaseInfo = new PuchaseInfo();
		mPuchaseInfo.id = id;
		mPuchaseInfo.name = name;
		mPuchaseInfo.desc = desc;
		mPuchaseInfo.price = price;
		mPuchaseInfo.num = num;
		mPuchaseInfo.openId = openId;
		mInstance.doPurchase(handler);
	}
	
	public String getPlatform() {
		return SdkFactory.getPlatForm(mInstance.getType());
	}
	
	protected abstract void doPurchase(SdkResult handler);
	public abstract SdkFactory.SdkType getType();
    
	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
	
	/**
	 * A non-static inner class, so each instance belongs to an AbsPurchase. purchase never sets
	 * orderId.
	 */
	public class PuchaseInfo {
		public String id;
		public String name;
		public String desc;
		public int price;
		public int num;
		public String openId;
		public String orderId;
	}
}
