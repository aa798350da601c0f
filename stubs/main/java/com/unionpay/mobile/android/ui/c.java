// Stand-in for a UnionPay plug-in internal: the tip's close button listener (dismisses the tip).
package com.unionpay.mobile.android.ui;

import android.view.View;

public class c implements View.OnClickListener {
	private final TipPopup tip;

	public c(TipPopup tip) {
		this.tip = tip;
	}

	@Override
	public void onClick(View v) {
		tip.dismiss();
	}
}
