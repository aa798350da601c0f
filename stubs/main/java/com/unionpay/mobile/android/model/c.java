// Stand-in for a UnionPay plug-in internal: one item of the plug-in's item list (label and kind);
// only the members ItemListView uses.
package com.unionpay.mobile.android.model;

public class c {
	private final String label;
	private final int kind;

	public c(String label, int kind) {
		this.label = label;
		this.kind = kind;
	}

	/** The row label. */
	public String c() {
		return label;
	}

	/** 0: the row gets the list's right-hand drawable. */
	public int d() {
		return kind;
	}
}
