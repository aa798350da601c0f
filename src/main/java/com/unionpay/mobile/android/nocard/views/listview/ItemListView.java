/*
 * Builds a vertical list of rows from a List of c. Each row comes from the inner adapter and is
 * added as a direct child, not recycled. populate creates the adapter once and then calls
 * refreshItems, which rebuilds every row with a fixed height and a background chosen by the row's
 * position. Each row is tagged with its index. A RowClickListener on the row reports onItemClick.
 * A RowActionClickListener that the adapter hands to the row reports onItemLongClick.
 */
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.unionpay.mobile.android.model.c;

import java.util.List;

public final class ItemListView extends LinearLayout
{

	public ItemListView(Context context, List<c> items, ItemListener listener)
	{
		super(context);

		this.context = context;
		this.items = items;
		this.listener = listener;

		setOrientation(VERTICAL);
	}

	/**
	 * Needs populate to have created the adapter first. Removes all children and builds a fresh
	 * view for each item, because getView is given no view to reuse.
	 */
	public final void refreshItems()
	{
		removeAllViews();

		int count = adapter.getCount();
		int itemHeight = defaultHeight;

		if (this.itemHeight != -1)
			itemHeight = this.itemHeight;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, itemHeight);

		for (int i = 0; i < count; i++)
		{
			View item = adapter.getView(i, null, null);

			item.setOnClickListener(new RowClickListener(this));

			addView(item, params);

			// 设置彩色背景
			Drawable bg1 = null;
			Drawable bg2 = null;

			// A lone row gets its own pair of drawables. Otherwise the first, last and middle rows
			// differ only in the second argument passed to b: 3, 12 and 0.
			if (count == 1)
			{
				bg1 = com.unionpay.mobile.android.utils.d.a(true);
				bg2 = com.unionpay.mobile.android.utils.d.a(false);
			}
			else
			{
				if (i == 0)
				{
					bg1 = com.unionpay.mobile.android.utils.d.b(0xFFF3F9FD, 3);
					bg2 = com.unionpay.mobile.android.utils.d.b(0xFF3F9FDF, 3);
				}
				else if (i == count - 1)
				{
					bg1 = com.unionpay.mobile.android.utils.d.b(0xFFF3F9FD, 12);
					bg2 = com.unionpay.mobile.android.utils.d.b(0xFF3F9FDF, 12);
				}
				else
				{
					bg1 = com.unionpay.mobile.android.utils.d.b(0xFFF3F9FD, 0);
					bg2 = com.unionpay.mobile.android.utils.d.b(0xFF3F9FDF, 0);
				}
			}

			Drawable bg = com.unionpay.mobile.android.utils.d.a(bg1, bg2);
			item.setBackgroundDrawable(bg);

		}
	}

	/**
	 * Only images.get(0) is used, for rows whose item returns 0 from d(). Rows read it when they
	 * are created, so call this before populate.
	 */
	public final void setBackgrounds(List<Drawable> images)
	{
		normalBackground = null;
		drawables = images;
		checkedBackground = null;
	}

	public final void populate()
	{
		if (adapter == null)
		{
			adapter = new ItemAdapter();
		}
		refreshItems();
	}

	private ItemAdapter adapter = null;

	final class ItemAdapter extends BaseAdapter
	{
		final ItemListView outer = ItemListView.this;

		@Override
		public final int getCount()
		{
			// A null or empty list gives a count of 0, so no rows are built.
			return items != null && items.size() > 0 ? items.size() : 0;
		}

		@Override
		public final Object getItem(int index)
		{
			return null;
		}

		@Override
		public final long getItemId(int id)
		{
			return 0;
		}

		@Override
		public final View getView(int index, View view, ViewGroup viewGroup)
		{
			if (viewGroup != null)
			{
				viewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}

			View itemView = view;
			d itemRow = null;

			// refreshItems always passes null, so it always gets a new row. Only a caller passing
			// an existing view takes the cast path.
			if (view == null)
			{
				Drawable right = null;
				if (items.get(index).d() == 0 && drawables != null)
					right = drawables.get(0);

				itemRow = new d(context, normalBackground, right, checkedBackground);
				itemView = itemRow;
				itemRow.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			else
			{
				itemRow = (d) view;
			}

			// Both click listeners read the row index back from this tag.
			itemView.setTag(Integer.valueOf(index));

			itemRow.a(items.get(index).c());

			itemRow.a(new RowActionClickListener(this));
			itemRow.a(index);

			return itemView;
		}
	}

	public interface ItemListener
	{
		public void onItemClick(int index);

		public void onItemLongClick(int index);
	}

	private static final int defaultHeight = com.unionpay.mobile.android.global.a.y;

	private Context context;

	private List<c> items = null;

	/**
	 * Package-private so the click listener classes can read it. It may be null, and they check
	 * for that.
	 */
	ItemListener listener = null;

	private int itemHeight = -1; // -1 为无效

	private List<Drawable> drawables = null;

	private Drawable normalBackground = null;

	private Drawable checkedBackground = null;
}
