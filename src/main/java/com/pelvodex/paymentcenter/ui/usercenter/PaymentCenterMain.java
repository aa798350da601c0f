/*
 * Builds a title-less two-page screen: a tab strip over a ScrollLayout pager holding a
 * UsercenterLayout page and a FineGameView page. Tab clicks and pager screen changes both end in
 * select(), which highlights the tab and snaps the pager only when the index differs from the
 * pager's current screen. onCreate must fill list_tab before initview builds the TabLayout from
 * it, and listeners are attached last, once both widgets exist. On destroy it clears the shared
 * install-flag collections and cancels and drops the shared download service.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.ui.usercenter.view.FineGameView;
import com.pelvodex.paymentcenter.ui.usercenter.view.UsercenterLayout;
import com.pelvodex.paymentcenter.ui.util.view.ScrollLayout;
import com.pelvodex.paymentcenter.ui.util.view.TabLayout;
import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 本页面作为用户中心页面
 * 包括设置与游戏
 * 
 */
public  class PaymentCenterMain extends Activity implements View.OnTouchListener, ScrollLayout.ZDYOnScreenChangeListener {
	/**
	 * Holds this activity once onCreate sets it; getViewId and the page views read it, so it must
	 * be set before initview runs.
	 */
	private Context context=null;
	private LinearLayout la_top=null;
	private TextView tv_ucenter_top=null;
	private ScrollLayout scrollLayout=null;
	private TabLayout tb_ucenter=null;
	/**
	 * Tab labels in page order: index 0 is the account-settings page and index 1 the game page,
	 * matching the order the pages are added to scrollLayout.
	 */
	private List<String> list_tab=null;
	private LinearLayout ll_top_back=null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this line
		// must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置View的主要视图
		setContentView(PaymentResourceFileUtil.GetXML(this, "layout", "paycenter_activity_usercenter"));
		// Assigned before initUtil and initview because both reach context through getViewId or
		// the view constructors.
		context=this;
		// 初始化所需数据
		initUtil();
		// 初始化控件
		initview();
	}

	protected void onResume() {
		super.onResume();
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		// 清空正在安装的标识
		if (Constants.SOFT_INSTALLING != null) {
			Constants.SOFT_INSTALLING.clear();
		}
		// 清空已安装游戏的标识
		if (Constants.SOFT_INSTALLED_MAP != null) {
			Constants.SOFT_INSTALLED_MAP.clear();
		}
		// 判断是否有下载服务
		if (PaymentCenterInstance.downService != null) {
			// 取消全部下载
			PaymentCenterInstance.downService.cancelDownAll();
			// Cleared after cancelling so that any later null check of downService finds no
			// service.
			PaymentCenterInstance.downService = null;
		}
		super.onDestroy();
	}
	/**
	 * 初始化所需要数据方法
	 */
	private void initUtil() {
		// Must run before initTabView, which hands this list to the TabLayout constructor.
		list_tab=new ArrayList<String>();
		list_tab.add("账户设置");
		list_tab.add("精品游戏"); 
	}
	/**
	 * 初始化控件
	 */
	private void initview() {
		initTopView();
		initTabView();
		// The back bar asks PaymentActivityManager to pop this activity rather than calling finish
		// directly.
		ll_top_back=(LinearLayout)findViewById(getViewId("id", "la_top_title"));
		ll_top_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PaymentActivityManager.getActivityManager().popActivity(PaymentCenterMain.this);
			}
		});
		scrollLayout=(ScrollLayout)findViewById(getViewId("id", "sl_usercenter"));
		UsercenterLayout v_ucenter=new UsercenterLayout(context);
		// Pages are added in the same order as list_tab, so a tab index and a pager screen index
		// name the same page.
		scrollLayout.addView(v_ucenter);
		FineGameView v_fineGame=new FineGameView(context);
		scrollLayout.addView(v_fineGame);
		// Runs after both tb_ucenter and scrollLayout are assigned, since it attaches listeners to
		// each.
		setListener();
	}
	/**
	 * 初始化顶部列表控件
	 */
	private void initTopView() {
		la_top=(LinearLayout)findViewById(getViewId("id", "la_usercenter_title"));
		// The title text is looked up inside la_top, not the whole window.
		tv_ucenter_top=(TextView)la_top.findViewById(getViewId("id", "tv_top_title"));
		tv_ucenter_top.setText("个人中心");
	}
	/**
	 * 初始化Tab控件
	 */
	private void initTabView() {
		View view=findViewById(getViewId("id", "la_usercenter_tab"));
		int textNormalColor = PaymentResourceFileUtil.GetXML(context, "color", "paycenter_big_black");
		int textSelectColor = PaymentResourceFileUtil .GetXML(context, "color","paycenter_dark_gray_text");
		int imgeId = PaymentResourceFileUtil.getIdentifier(context,"drawable", "pay_tab_pressed");
		tb_ucenter=new TabLayout(context, view, list_tab,textSelectColor ,textNormalColor,imgeId ,Constants.TAB_NO_PAY_FLAG);
		// The first tab is highlighted at start-up, before any listener is attached.
		tb_ucenter.setSeletc(0);
	}
	/**
	 * 设置监听事件
	 */
	private void setListener() {
		// 设置Tab控件的Click监听器
		tb_ucenter.setOnClickListener(new MyTabOnClickListener());
		// 设置ScrollView的监听器
		scrollLayout.setOnScreenChangeListener(this);
		// 设置ScrollView的Touch监听器
		scrollLayout.setOnTouchListener(this);
	}
	/**
	 * 用于点击选择tab时，即前端界面展示。
	 */
	public void select(int postion) {
		// 设置Tab高亮
		tb_ucenter.setSeletc(postion);
		// Example: the user taps tab 1 while the pager shows screen 0, so tab 1 is highlighted,
		// the pager snaps to 1 and the position is logged. If the pager already reports screen 1,
		// only the highlight changes.
		if (postion!=scrollLayout.getCurScreen()) {
			// 设置页面展示
			scrollLayout.snapToScreen(postion);
			PaymentLog.getInstance().d("position : "+ postion);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so ScrollLayout's own touch handling, such
		// as swiping, still runs.
		return false;
	}

	@Override
	public void OnScreenChange(int currentIndex, int direction, Boolean fullScreen,
			int lastIndex) {
		// Only the new index is used; direction, fullScreen and lastIndex are ignored.
		select(currentIndex);
	}

	private final class MyTabOnClickListener implements TabLayout.OnClickListener {
		@Override
		public void onClick(int postion, View v) {
			select(postion);
		}

	}
	/**
	 * Resolves an id by resource type and name at runtime through context, so it works only after
	 * onCreate has set context.
	 */
	private int getViewId(String type, String name) {
		return PaymentResourceFileUtil.GetXML(context, type, name);
	}
	/**
	 * 以下函数属于重写方法
	 */
	@Override
	public void finish() {
		super.finish();
	}
}
