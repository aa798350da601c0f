/*
 * A ListView that draws a pinned section header over its rows and adds a load-more footer. The
 * SectionListAdapter reports the header's visibility and the next section's top through
 * updatePinnedHeader, which sizes the header and works out the push-up offset that dispatchDraw
 * applies. setAdapter(adapter, flag) adds the footer once. After that, a pull past
 * PULL_LOAD_DISTANCE at the end of the list, or a tap on the footer, calls startLoadMore, which
 * marks loading and calls the listener; stopLoadMore clears that state and refreshes the adapter.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.paymentcenter.ui.usercenter.adapter.SectionListAdapter;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

/**
 * 带固定分组头和上拉加载更多的ListView。
 * 分组头由SectionListAdapter在滚动时更新；列表滚到底部后继续上拉(或点击底部)时回调ListViewListener.onLoadMore，
 * 数据回来后调用stopLoadMore刷新列表。
 */
public class PinnedHeaderListView extends ListView {

	public interface ListViewListener {
		void onLoadMore();
	}

	/** 底部可见后再上拉这么多像素，松手即加载 */
	private static final int PULL_LOAD_DISTANCE = 50;

	private View headerView;
	private boolean headerVisible;
	/**
	 * This is the vertical shift applied when drawing the header: 0, or negative while the next
	 * section pushes it up.
	 */
	private int headerOffset;

	private SectionListAdapter sectionAdapter;
	private ListViewListener listener;

	private View footerView;
	private View footerContent;
	private View footerProgress;
	private TextView footerHint;
	private boolean footerAdded;
	private boolean pullLoadEnable;
	private boolean loading;
	/**
	 * Raw Y where the pull began at the bottom; -1 means no pull is being tracked.
	 */
	private float pullStartY = -1;
	private boolean readyToLoad;

	public PinnedHeaderListView(Context context) {
		super(context);
		initFooter(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}

	private void initFooter(Context context) {
		footerView = LayoutInflater.from(context).inflate(
				getViewId("layout", "paycenter_list_footer"), this, false);
		footerContent = footerView.findViewById(getViewId("id", "la_footer_content"));
		footerProgress = footerView.findViewById(getViewId("id", "pb_footer"));
		footerHint = (TextView) footerView.findViewById(getViewId("id", "tv_footer_hint"));
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts idle with its content hidden until setPullLoadEnable(true).
		setFooterState(false);
		footerContent.setVisibility(View.GONE);
	}

	/**
	 * @param pullLoadFlag 1：开启上拉加载更多
	 */
	public void setAdapter(SectionListAdapter adapter, int pullLoadFlag) {
		this.sectionAdapter = adapter;
		// footerAdded stops repeated setAdapter calls from adding the footer twice; it is added
		// before setAdapter, as older ListView versions require.
		if (!footerAdded) {
			addFooterView(footerView);
			footerAdded = true;
		}
		setAdapter(adapter);
		// Only the value 1 enables pull loading; any other value disables it.
		setPullLoadEnable(pullLoadFlag == 1);
	}

	public void setPinnedHeaderView(View view) {
		this.headerView = view;
		if (headerView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	public View getPinnedHeaderView() {
		return headerView;
	}

	/**
	 * 由SectionListAdapter在滚动时调用(分组文字已设好)。
	 * @param nextSectionTop 下一分组行的顶部位置，没有时为Integer.MAX_VALUE
	 */
	public void updatePinnedHeader(boolean visible, int nextSectionTop) {
		if (headerView == null) {
			return;
		}
		headerVisible = visible;
		if (visible) {
			// The header is drawn by hand in dispatchDraw rather than as a child, so it is
			// measured at the list's exact width with free height and laid out here.
			headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = headerView.getMeasuredHeight();
			headerView.layout(0, 0, headerView.getMeasuredWidth(), height);
			// With a header 40 high and the next section's top at 25, the offset is -15, sliding
			// the header up 15px; a top of 40 or more, or MAX_VALUE, gives 0.
			headerOffset = nextSectionTop < height ? nextSectionTop - height : 0;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The header is drawn after the children so it sits over the rows; save and restore keep
		// the translate from affecting later drawing.
		super.dispatchDraw(canvas);
		if (headerView != null && headerVisible) {
			int save = canvas.save();
			canvas.translate(0, headerOffset);
			headerView.draw(canvas);
			canvas.restoreToCount(save);
		}
	}

	public void setListViewListener(ListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (enable) {
			footerContent.setVisibility(View.VISIBLE);
			setFooterState(loading);
		} else {
			// Disabling clears loading, so a later enable starts idle.
			loading = false;
			footerContent.setVisibility(View.GONE);
		}
	}

	/**
	 * 结束加载更多，并按适配器当前数据刷新列表
	 */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooterState(false);
		}
		// The adapter is refreshed even when no load was running.
		if (sectionAdapter != null) {
			sectionAdapter.notifyDataSetChanged();
		}
	}

	private void startLoadMore() {
		// This stops a second load while one is running, or while pull loading is disabled.
		if (!pullLoadEnable || loading) {
			return;
		}
		loading = true;
		setFooterState(true);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setFooterState(boolean isLoading) {
		footerProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		footerHint.setText(isLoading ? "正在加载..." : "上拉加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// getCount includes the footer, so a last visible position of getCount() - 1 means the
			// footer is on screen.
			if (pullLoadEnable && !loading && footerAdded
					&& getLastVisiblePosition() == getCount() - 1) {
				// 从底部出现时开始计算上拉距离
				if (pullStartY < 0) {
					pullStartY = ev.getRawY();
				}
				// Dragging up lowers raw Y; from a start of 800, a current Y of 740 gives 60 > 50,
				// so the list is ready to load.
				readyToLoad = pullStartY - ev.getRawY() > PULL_LOAD_DISTANCE;
				footerHint.setText(readyToLoad ? "松开载入更多" : "上拉加载更多");
			} else {
				pullStartY = -1;
				readyToLoad = false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release or cancel after crossing the threshold starts the load; tracking resets
			// either way.
			if (readyToLoad) {
				startLoadMore();
			}
			pullStartY = -1;
			readyToLoad = false;
			break;
		default:
			break;
		}
		// super always gets the event, so normal scrolling continues during a pull.
		return super.onTouchEvent(ev);
	}

	private int getViewId(String type, String name) {
		return PaymentResourceFileUtil.GetXML(getContext(), type, name);
	}
}
