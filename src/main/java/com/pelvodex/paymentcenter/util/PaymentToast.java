package com.pelvodex.paymentcenter.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be requested from any thread: they are posted to the main looper.
 */
public class PaymentToast {

	public static void ToastLong(Context context, String message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	public static void ToastShort(Context context, String message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	private static void show(final Context context, final String message,
			final int duration) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, duration).show();
			}
		});
	}
}
