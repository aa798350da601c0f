/*
 * Binds a list of titles to up to seven TextView tabs, found by resource name inside a given view,
 * and styles one tab as selected and the rest as unselected. Either constructor fills the colour
 * and background fields and then runs init. Init looks up the tabs, shows them, sets their text
 * and resets them to the unselected look. A click on a tab goes through the inner listener to
 * setSeletc, then to the optional outer OnClickListener with the tab index.
 */
package com.pelvodex.paymentcenter.ui.util.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

import java.util.List;

/**
 * 公共布局,Tab切换
 * 包含选中状态时，各种Tab的背景(txt,icon)
 * 与未被选中时的各种Tab的背景
 */
public class TabLayout {

	/**
	 * Static, so every constructor overwrites it and all instances share the last flag passed in.
	 */
	private static int flag = Constants.TAB_PAY_FLAG;
	private TextView[] btnArray = null;
	private OnClickListener onClickListener = null;
	/** 上下文View */
	private View contextView = null;
	/** 需要显示的按钮数量 */
	private List<String> title_list = null;

	/**
	 * Stays -1 until a constructor sets it; both constructors set all three style fields before
	 * init runs.
	 */
	private int selectedTextColor = -1;
	private int selectedBackground = -1;

	private int defaultTextColor = -1;
	private Context context = null;

	/**
	 * 
	 * @param context
	 *            上下文实例
	 * @param view
	 *            Layout文件中需要显示的View
	 * @param list
	 *            各个按钮显示的文字
	 * @param flag 每页显示不同Tab用标志
	 * 
	 */
	public TabLayout(Context context, View view, List<String> list, int flag) {
		this.context = context;
		TabLayout.flag = flag;
		contextView = view;
		title_list = list;
		selectedTextColor = context.getResources().getColor(
				PaymentResourceFileUtil.GetXML(context, "color",
						"paycenter_green"));

		// Drawable id looked up by name and used as the background resource of the selected tab.
		selectedBackground = PaymentResourceFileUtil.getIdentifier(context,
				"drawable", "pay_tab_pressed");

		defaultTextColor = context.getResources().getColor(
				PaymentResourceFileUtil.GetXML(context, "color",
						"paycenter_big_black"));

		init(context);
	}

	/**
	 * 
	 * @param context
	 *            上下文实例
	 * @param view
	 *            Layout文件中需要显示的View
	 * @param list
	 *            各个按钮显示的文字
	 * @param defaultText_color
	 *            未选中的Tab文字颜色
	 * @param selectedText_color
	 *            选中的Tab文字颜色
	 * @param selectedbackground
	 *            选中的Tab按钮背景
	 * @param flag 每页显示不同Tab用标志
	 * 
	 */
	public TabLayout(Context context, View view, List<String> list,
			int defaultText_color, int selectedText_color,
			int selectedbackground, int flag) {

		this.context = context;
		TabLayout.flag = flag;
		contextView = view;
		title_list = list;
		this.selectedTextColor = selectedText_color;
		this.selectedBackground = selectedbackground;
		this.defaultTextColor = defaultText_color;

		init(context);
	}

	private View findViewById(int id) {
		return contextView.findViewById(id);
	}

	private void init(Context context) {
		// Resource names of the tab views, indexed by tab position. The title list may hold at
		// most seven entries, or rbArray[i] overruns.
		String[] rbArray = new String[] { "rb_1", "rb_2", "rb_3", "rb_4",
				"rb_5", "rb6", "rb7" };
		btnArray = new TextView[title_list.size()];
		for (int i = 0; i < title_list.size(); i++) {
			btnArray[i] = (TextView) findViewById(PaymentResourceFileUtil
					.GetXML(context, "id", rbArray[i]));
			// Tabs beyond the title count are not touched here, so they keep whatever visibility
			// the layout gives them.
			btnArray[i].setVisibility(View.VISIBLE);
		}

		setTitle(title_list);

		// No tab is highlighted after construction; a click or a call to setSeletc is needed for
		// that.
		restTabView();
	}

	private void restTabView() {
		// Puts every tab back to the default text colour and unpressed background, and attaches a
		// fresh listener that carries its index.
		for (int i = 0; i < btnArray.length; i++) {
			btnArray[i].setTextColor(defaultTextColor);
			int defaultBackgound = PaymentResourceFileUtil.getIdentifier(
					context, "drawable", "pay_tab_unpress");
			btnArray[i].setBackgroundResource(defaultBackgound);

			btnArray[i].setOnClickListener(new MyOnClickListener(i));
		}
	}

	/**
	 * 选中Tab
	 * 
	 * @param position
	 *            选择Tab的下标
	 */
	public void setSeletc(int position) {
		// Resetting first means only one tab shows the selected style. Position must be in 0 to
		// title count minus 1.
		restTabView();
		btnArray[position].setTextColor(selectedTextColor);
		btnArray[position].setBackgroundResource(selectedBackground);

	}

	/**
	 * 标题
	 * 
	 * @param title
	 *            标题列表
	 */
	private void setTitle(List<String> title) {
		for (int i = 0; i < title.size(); i++) {
			btnArray[i].setText(title.get(i));
		}
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int position = 0;

		private MyOnClickListener(int position) {
			this.position = position;
		}

		public void onClick(View v) {
			// Restyles the tabs before the outer listener runs, so the new selection is already
			// drawn when it is called.
			setSeletc(this.position);
			if (TabLayout.this.onClickListener != null) {
				TabLayout.this.onClickListener.onClick(this.position, v);
			}
		}
	}

	public static interface OnClickListener {
		public void onClick(int pos, View view);
	}

}
