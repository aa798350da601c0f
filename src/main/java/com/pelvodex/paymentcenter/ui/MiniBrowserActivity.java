/*
 * Full-screen in-app browser that loads the URL from the intent's url extra, or from start_key
 * when url is absent, into a MyWebView added to the content layout. Layouts, ids and animations
 * are looked up by name through PaymentResourceFileUtil. A top bar with back button and title
 * slides in on the web view's menu switch. It slides out on the web view's close button, on any
 * touch in the page, or on Back. Back first hides the bar, then steps back in page history, and
 * only at the start of history passes a second press within 20 seconds on to default handling.
 */
package com.pelvodex.paymentcenter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.paymentcenter.ui.usercenter.view.MyWebView;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

public class MiniBrowserActivity extends BaseActivity{
	//顶部层
	private LinearLayout top_layout=null;
	private Button back=null;
	private TextView title=null;
	private String title_str=null;
	
	private MyWebView webview=null;
	private final String MINI="http://mini.appstore.example/#fast_market";
	private RelativeLayout content=null;
	private boolean isShowBar=true;
	private ProgressBar progressBar=null;
	private long exitTime=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getViewId("layout", "paycenter_activity_mini_browser_main"));
		Intent intent = getIntent();
		String url=intent.getStringExtra("url");
		title_str=intent.getStringExtra("title");
		// The url extra wins; start_key is read only when url is null.
		if(url==null)
		{
			url=intent.getStringExtra("start_key");
		}
		init(url);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MiniBrowserActivity.this.finish();
			}
		});
	}
	
	private int getViewId(String type,String name)
	{
		return PaymentResourceFileUtil.GetXML(this, type, name);
	}
	
	private void init(String url)
	{
		content=(RelativeLayout)findViewById(getViewId("id", "content_webview"));
		top_layout=(LinearLayout)findViewById(getViewId("id", "mini_brower_title"));
		back=(Button)findViewById(getViewId("id", "mini_back"));
		title=(TextView)findViewById(getViewId("id", "mini_title"));
		title.setText(title_str);
		int proId = getViewId("layout", "paycenter_progressbar");
		progressBar = (ProgressBar)LayoutInflater.from(this).inflate(proId, null);
		webview = new MyWebView(this,url);
		int pbId = getViewId("id", "pb");
		progressBar = (ProgressBar)findViewById(pbId);
		content.addView(webview);
		webview.hiddenBottomMenu();
		//顶部菜单出去
		muenOut();
		//监听Webview加载进程
		webview.setonProgressChangedListener(new MyWebView.BarProgressListener() {
			@Override
			public void onStart(int process) {
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onFinish(int process) {
				progressBar.setVisibility(View.GONE);
				isShowBar = false;
			}
			@Override
			public void onChanged(int process) {
				progressBar.setProgress(process);
				progressBar.setVisibility(View.VISIBLE);
			}
		});
		webview.setOnMyClickListener(new MyWebView.OnMyClickListener(){
			@Override
			public void onMyClick(View v) {
				// Each button works in one direction only: the switch shows the bar only while it
				// is hidden, and close hides it only while it is shown.
				if(v==webview.muen_switch&&top_layout.getVisibility()==View.GONE)
				{
					muenIn();
				}
				else if(webview.muen_close==v&&top_layout.getVisibility()==View.VISIBLE)
				{
					muenOut();
				}
			}
		});
		webview.setOnMyTouchListener(new MyWebView.OnMyTouchListener(){
			@Override
			public void onMyTouch(View v) {
				if(top_layout.getVisibility()==View.VISIBLE)
				{
					muenOut();
				}
			}
		});
	}

	@Override
	public void clear() {
		
	}
	
	/**
	 * 顶部层动画动态停靠方式
	 */
	private void muenIn()
	{
		int topInId=getViewId("anim", "pay_mini_push_top_in");
		Animation top=AnimationUtils.loadAnimation(this, topInId);
		top_layout.startAnimation(top);
		top_layout.setVisibility(View.VISIBLE);
	}
	//顶层出去
	private void muenOut()
	{
		int topOutId=getViewId("anim", "pay_mini_push_top_out");
		Animation top=AnimationUtils.loadAnimation(this, topOutId);
		top_layout.startAnimation(top);
		top_layout.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(null!=top_layout)
			{
				//头部是可见的
				if(top_layout.getVisibility()==View.VISIBLE)
				{
					webview.hiddenBottomMenu();
					muenOut();
					// A press that hides the bar neither moves page history nor starts the exit
					// window.
					return false;
				}
			}
			
			if(!webview.canGoBack())
			{
				// exitTime starts at 0, so the first Back at history start only records the time.
				// A second press within 20000 ms reaches super.onKeyDown. For example, presses at
				// t and t+5 s pass through, while presses at t and t+25 s just restart the window.
				if(System.currentTimeMillis()-exitTime>20000)
				{
					exitTime=System.currentTimeMillis();	
				}
				else
				{
					super.onKeyDown(keyCode, event);
				}
				return true;
			}
			// When page history exists, Back steps the web view back and the method returns false.
			webview.backward();
		}
		return false;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
