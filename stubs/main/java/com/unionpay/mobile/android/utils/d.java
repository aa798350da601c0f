// Stand-in for a UnionPay plug-in internal: drawable helpers for list rows (rounded backgrounds,
// pressed state); only the members ItemListView uses.
package com.unionpay.mobile.android.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class d {
	private static final float RADIUS = 10f;

	/** Background of a lone row, rounded on all corners: normal (true) or pressed (false). */
	public static Drawable a(boolean normal) {
		return b(normal ? 0xFFF3F9FD : 0xFF3F9FDF, 15);
	}

	/** A filled background; corners: 1 top-left, 2 top-right, 4 bottom-left, 8 bottom-right. */
	public static Drawable b(int color, int corners) {
		float tl = (corners & 1) != 0 ? RADIUS : 0;
		float tr = (corners & 2) != 0 ? RADIUS : 0;
		float bl = (corners & 4) != 0 ? RADIUS : 0;
		float br = (corners & 8) != 0 ? RADIUS : 0;
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadii(new float[] { tl, tl, tr, tr, br, br, bl, bl });
		return drawable;
	}

	/** Shows pressed while the view is pressed, else normal. */
	public static Drawable a(Drawable normal, Drawable pressed) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, pressed);
		states.addState(new int[0], normal);
		return states;
	}
}
