// Stand-in for a UnionPay plug-in internal: the plug-in's drawable resources by id;
// 1000 is the close image. Unknown ids give null.
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class c {
	private static c instance = null;
	private final Context context;

	private c(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized c a(Context context) {
		if (instance == null) {
			instance = new c(context);
		}
		return instance;
	}

	public Drawable a(int id) {
		if (id == 1000) {
			return context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		return null;
	}
}
