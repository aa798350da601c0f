/*
 * Wraps a RecordAdapter and maps each list position to either a section row or a record row.
 * buildRows fills two parallel lists, one entry per row, which getCount, getItem, getView and
 * isEnabled all read. Section rows are drawn here, and record rows are passed through to the
 * linked adapter. A change in the linked adapter reaches notifyDataSetChanged through the
 * registered observer, which rebuilds the rows before telling the list. onScroll has to be set as
 * the list's scroll listener for the pinned header to follow.
 */
package com.pelvodex.paymentcenter.ui.usercenter.adapter;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvodex.paymentcenter.ui.usercenter.view.PinnedHeaderListView;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.vo.SectionListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 在记录行上方插入分组(年份)行，并在滚动时更新PinnedHeaderListView顶部固定的分组头。
 * 行表在构造和notifyDataSetChanged时按RecordAdapter的当前内容重建，所以列表数量只在通知后才变。
 */
public class SectionListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

	private static final int TYPE_SECTION = 0;
	private static final int TYPE_ITEM = 1;

	private LayoutInflater inflater;
	private RecordAdapter linkedAdapter;
	/** 每一行在linkedAdapter中的位置，分组行为-1 */
	private final List<Integer> rowItems = new ArrayList<Integer>();
	/** 每一行所属的分组 */
	private final List<String> rowSections = new ArrayList<String>();

	public SectionListAdapter(LayoutInflater inflater, RecordAdapter linkedAdapter, int flag) {
		this.inflater = inflater;
		this.linkedAdapter = linkedAdapter;
		linkedAdapter.setRecordFlag(flag);
		// Without this observer, a change in the record list would leave rowItems stale, and
		// getView could read out of range.
		linkedAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
		buildRows();
	}

	/**
	 * Consecutive records with an equal section share one header row: sections A, A, B give the
	 * rows header A, 0, 1, header B, 2, so getCount returns 5. A section that appears again later,
	 * after a different one, gets a header of its own.
	 */
	private void buildRows() {
		rowItems.clear();
		rowSections.clear();
		String lastSection = null;
		int count = linkedAdapter.getCount();
		for (int i = 0; i < count; i++) {
			String section = ((SectionListItem) linkedAdapter.getItem(i)).section;
			if (i == 0 || !section.equals(lastSection)) {
				rowItems.add(-1);
				rowSections.add(section);
				lastSection = section;
			}
			rowItems.add(i);
			rowSections.add(section);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Rows are rebuilt before super so that the list's observers see the new count.
		buildRows();
		super.notifyDataSetChanged();
	}

	private boolean isSection(int position) {
		return rowItems.get(position) < 0;
	}

	@Override
	public int getCount() {
		return rowItems.size();
	}

	@Override
	public Object getItem(int position) {
		if (isSection(position)) {
			return rowSections.get(position);
		}
		return linkedAdapter.getItem(rowItems.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// With two view types, Android passes getView only a recycled view of the same type, so
		// convertView can be reused without checking its layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSection(position) ? TYPE_SECTION : TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Section rows cannot be clicked or selected.
		return !isSection(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isSection(position)) {
			return linkedAdapter.getView(rowItems.get(position), convertView, parent);
		}
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(PaymentResourceFileUtil.GetXML(parent.getContext(),
					"layout", "paycenter_list_section"), parent, false);
		}
		bindSection(view, rowSections.get(position));
		return view;
	}

	private void bindSection(View view, String section) {
		TextView tv_section = (TextView) view.findViewById(PaymentResourceFileUtil.GetXML(
				view.getContext(), "id", "tv_section_title"));
		tv_section.setText(section);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 固定头显示第一可见行的分组；下一行是新分组时，固定头随它被顶上去。
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (!(view instanceof PinnedHeaderListView)) {
			return;
		}
		PinnedHeaderListView listView = (PinnedHeaderListView) view;
		View header = listView.getPinnedHeaderView();
		if (header == null) {
			return;
		}
		// 没有记录，或只剩下列表底部的加载更多
		if (firstVisibleItem < 0 || firstVisibleItem >= rowItems.size()) {
			listView.updatePinnedHeader(false, 0);
			return;
		}
		bindSection(header, rowSections.get(firstVisibleItem));
		// MAX_VALUE is passed when the next row is not a section row, so no real top position is
		// given.
		int nextSectionTop = Integer.MAX_VALUE;
		int next = firstVisibleItem + 1;
		// Child 1 is the row just below the first visible one; its top is taken only when that row
		// is a section row and is actually laid out.
		if (next < rowItems.size() && isSection(next) && view.getChildCount() > 1) {
			nextSectionTop = view.getChildAt(1).getTop();
		}
		listView.updatePinnedHeader(true, nextSectionTop);
	}
}
