// Stand-in for a UnionPay plug-in internal: layout sizes (px) used by ItemListView and ContentViewProvider.
package com.unionpay.mobile.android.global;

public class a {
	/** Default height of a list row. */
	public static int y = 60;
	/** Left margin of the tip text. */
	public static int c_3 = 10;
}
