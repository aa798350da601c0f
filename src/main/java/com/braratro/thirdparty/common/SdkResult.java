/*
 * Callback base for SDK operations: implementers receive either success data or a failure code
 * with its raw text, and loginFail turns a failure into a short Toast.
 */
package com.braratro.thirdparty.common;

import android.content.Context;
import android.widget.Toast;

public abstract class SdkResult {
	public abstract void resultSuccess(SdkSuccessResultInfo result);
	public abstract void resultFail(SdkFailResultInfo result);
	
	public void loginFail(Context context, SdkFailResultInfo result ) {
		// Any exception from showFailInfo, including the RuntimeException for an unexpected code,
		// is caught here and only printed.
		try{
		showFailInfo(context, result);
	}catch(Exception e) {
		e.printStackTrace();
	}
	}
	
	private void showFailInfo(Context context, SdkFailResultInfo result ){
		 switch (result.result) {
         case FAILED:
         	Toast.makeText(context, "操作失败: " + result.orginResult, Toast.LENGTH_SHORT).show();
         	break;
         case CANCEL:
         	Toast.makeText(context, "用户取消", Toast.LENGTH_SHORT).show();
         	break;
         // CLICK_TOO_OFTEN shows no Toast, while NONE and SUCCESS fall to the default branch and
         // throw.
         case CLICK_TOO_OFTEN:
         	break;
         default:
         	throw new RuntimeException("错误的结果状态码：" + result.result);
		 }
	}
	

	public static class SdkFailResultInfo {
		public Result result;
		public String orginResult;
	}
	
	public static class SdkSuccessResultInfo {
		public String accessToken;
		public String signature;
		
		public String itemId;
		public String orderId;
		public String uid;
		public String signedData;
		public String openId;
	}

	public enum Result {
		NONE,
		FAILED,
		SUCCESS,
		CANCEL,
		CLICK_TOO_OFTEN
	}
}
