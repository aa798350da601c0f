/*
 * Click listener that the adapter hands to each row. It reads the Integer tag of the clicked view
 * and passes it to onItemLongClick when a listener is set.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

final class RowActionClickListener implements View.OnClickListener
{
	private final ItemListView.ItemAdapter adapter;

	RowActionClickListener(ItemListView.ItemAdapter adap)
	{
		adapter = adap;
	}

	public final void onClick(View view)
	{
		if (adapter.outer.listener != null)
		{
			adapter.outer.listener.onItemLongClick(((Integer) view.getTag()).intValue());
		}
	}
}
