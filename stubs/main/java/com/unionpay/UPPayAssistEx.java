// Stand-in for the UnionPay payment plug-in's entry point (UPPayAssistEx of the plug-in JAR):
// starts the plug-in's pay screen for the order (tn); the screen answers pay_result to onActivityResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static final int PLUGIN_REQUEST_CODE = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, PLUGIN_REQUEST_CODE);
		return 0;
	}
}
