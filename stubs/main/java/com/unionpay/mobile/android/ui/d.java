// Stand-in for a UnionPay plug-in internal: a popup window whose content comes from a provider;
// only the members TipPopup and ContentViewProvider use.
package com.unionpay.mobile.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class d {
	public interface a {
		View a();
	}

	private final PopupWindow window;

	public d(int width, a provider) {
		window = new PopupWindow(provider.a(), width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public PopupWindow a() {
		return window;
	}

	/** Shows the popup below the anchor. */
	public void a(View anchor) {
		window.showAsDropDown(anchor);
	}
}
