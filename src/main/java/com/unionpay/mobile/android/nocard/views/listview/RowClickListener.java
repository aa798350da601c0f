/*
 * Listener that refreshItems sets on each row. It reads the row's Integer tag and passes it to
 * onItemClick when a listener is set.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

final class RowClickListener implements View.OnClickListener
{
	private final ItemListView owner;

	RowClickListener(ItemListView listview)
	{
		owner = listview;
	}

	@Override
	public final void onClick(View view)
	{
		if (owner.listener != null)
		{
			owner.listener.onItemClick(((Integer) view.getTag()).intValue());
		}
	}
}
