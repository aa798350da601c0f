// Stand-in for a UnionPay plug-in internal: one row of ItemListView: a label and, when given,
// a right-hand action image that reports clicks with the row index as its tag.
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class d extends LinearLayout {
	private final TextView label;
	private final ImageView action;

	public d(Context context, Drawable normal, Drawable right, Drawable checked) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		if (normal != null) {
			setBackgroundDrawable(checked != null ? com.unionpay.mobile.android.utils.d.a(normal, checked) : normal);
		}
		label = new TextView(context);
		addView(label, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		action = new ImageView(context);
		if (right != null) {
			action.setImageDrawable(right);
		} else {
			action.setVisibility(GONE);
		}
		addView(action, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void a(String text) {
		label.setText(text);
	}

	/** Listener of the right-hand action image. */
	public void a(View.OnClickListener listener) {
		action.setOnClickListener(listener);
	}

	/** The row index, carried as the action image's tag. */
	public void a(int index) {
		action.setTag(Integer.valueOf(index));
	}
}
