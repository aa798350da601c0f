/*
 * An in-app mini browser: a RelativeLayout that stacks a WebView, a bottom menu bar and a thin
 * progress bar, with their layouts, IDs and images looked up by resource name at runtime, and
 * loads a starting page when built. Page loads go through loadUrl, which remembers the last real
 * address for refresh and turns the refresh button into a stop button; the chrome client turns it
 * back when progress reaches 100 and hides the bar. The menu slides in and out with animations and
 * closes when the page is touched. Host code can listen for clicks, touches and load progress
 * through the small callback interfaces.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelvodex.paymentcenter.ui.R;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

public class MyWebView extends RelativeLayout implements View.OnClickListener {
	private final String MINI = "http://m.appstore.example/index.php?f=appmarket";
	/**
	 * Never stored in cacheUrl, so refresh never reloads this page.
	 */
	private final String ERROR = "file:///android_asset/error.html";
	private WebView webView = null;
	private WebSettings webSetting = null;
	private ProgressBar progressBar = null;
	private MyHandler handler = null;
	private BarProgressListener listener = null;
	private RelativeLayout rl_meun=null;
	public LinearLayout bottom_layout=null;
	public ImageView muen_switch=null,muen_backward,muen_forward,muen_refresh,muen_close;
	private String url = null;
	private Context context=null;
	/**
	 * Last address passed to loadUrl other than ERROR and the javascript:nextpage() call; refresh
	 * reloads it.
	 */
	private String cacheUrl=null;
	private boolean isMpk=false;
	
	
	public MyWebView(Context context,String url,String title) {
		super(context);
		this.url = url;
		this.context=context;
		initView();
	}
	
	public MyWebView(Context context,String url) {
		super(context);
		this.url = url;
		this.context=context;
		initView();
	}
	
	public MyWebView(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView();
	}
	
	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView();
	}
	
	public MyWebView(Context context, boolean isMpk) {
		super(context);
		this.isMpk=isMpk;
		this.context=context;
		initView();
	}
	/**
	 * Order matters: findViewById in initBottonView and setWebView only finds views once the
	 * inflated layouts are added, setListener needs those views, and loadUrl touches muen_refresh,
	 * so it must come last.
	 */
	private void initView() {
		initWebView();
		initMenuView();
		initProgressbar();
		initBottonView();
		setWebView();
		setListener();
		handler = new MyHandler();
		if (url == null) {
			url = "http://m.appstore.example/index.php?f=appmarket";
		}
		loadUrl(url);
	}
	
	/**
	 * 获得资源ID
	 * @param viewName 资源类型
	 * @param viewID 资源名称
	 */
	private int getViewId(String viewName ,String viewID){
		return PaymentResourceFileUtil.GetXML(context, viewName, viewID);
	}

	private void initWebView() {
		int webId = getViewId("layout", "paycenter_webview");
		// Inflated with no parent, so the layout params come from addView; added first, it is
		// drawn below the menu and progress bar.
		webView = (WebView) LayoutInflater.from(getContext()).inflate(webId, null);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		this.addView(webView, lp);
	}
	
	private void initMenuView(){
		int menuId = getViewId("layout", "paycenter_mini_browser_menu");
		rl_meun=(RelativeLayout)LayoutInflater.from(getContext()).inflate(menuId, null);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		this.addView(rl_meun,lp);
	}
	
	private void initProgressbar(){ 
		int pbId = getViewId("layout", "progressbar");
		progressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(pbId, null);
		// Fixed 10 px tall with no placement rule, so it sits at the top edge; the menu animations
		// move it by multiples of this height.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,10);
		this.addView(progressBar, lp);
	}

	private void initBottonView(){
		// The tag set on muen_refresh here is always "refresh" or "stop" from now on, so the cast
		// and equals in onClick never see null.
		bottom_layout=(LinearLayout)findViewById(getViewId("id", "mini_bottom_layout"));
		muen_switch=(ImageView)findViewById(getViewId("id", "mini_muen_switch"));
		muen_backward=(ImageView)findViewById(getViewId("id", "mini_muen_backward"));
		muen_forward=(ImageView)findViewById(getViewId("id", "mini_muen_forward"));
		muen_refresh=(ImageView)findViewById(getViewId("id", "mini_muen_refresh"));
		muen_close=(ImageView)findViewById(getViewId("id", "mini_muen_close"));
		
		muen_backward.setImageResource(getViewId("drawable", "pay_mini_browser_disabled_left"));
		muen_forward.setImageResource(getViewId("drawable", "pay_mini_browser_disabled_right"));
		muen_refresh.setTag("refresh");
		muen_close.setImageResource(getViewId("drawable", "pay_mini_browser_close_muen_sign"));
		// INVISIBLE rather than GONE, because MyOnClickListener only slides the menu in when it
		// finds exactly INVISIBLE.
		bottom_layout.setVisibility(View.INVISIBLE);
	}
	
	@SuppressWarnings("deprecation")
	private void setWebView() {
		// Reassigns webView to the view with id mini_webview in this layout; every later call uses
		// this reference.
		webView = (WebView)findViewById(getViewId("id", "mini_webview"));;
		webSetting = webView.getSettings();
		webSetting.setBuiltInZoomControls(false); // 不使用内置的缩放功能
		webSetting.setJavaScriptEnabled(true);
		webView.requestFocusFromTouch();
		webSetting.setSupportMultipleWindows(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webSetting.setBlockNetworkImage(false);   //加载网络图片
		// A cached copy is shown whenever one exists, even if stale; the network is used only when
		// nothing is cached.
		webSetting.setCacheMode(android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSetting.setNeedInitialFocus(false);
	}
	
	@SuppressWarnings("deprecation")
	private void setListener() {
		webView.setWebViewClient(webview_client);
		webView.setDownloadListener(download_listener);
		webView.setWebChromeClient(web_chrome_client);
		webView.setOnTouchListener(new MyOnTouchListener());
		muen_switch.setOnClickListener(this);
		muen_backward.setOnClickListener(this);
		muen_forward.setOnClickListener(this);
		muen_refresh.setOnClickListener(this);
		muen_close.setOnClickListener(new MyOnClickListener());
		// A View holds one click listener, so this replaces the earlier one: switch clicks reach
		// MyOnClickListener and never this class's onClick.
		muen_switch.setOnClickListener(new MyOnClickListener());
	}
	
	@Override
	public void onClick(View v) {
		// Back and forward refresh the button states before moving; onPageStarted and
		// onPageFinished refresh them again after the move.
		if(muen_backward==v){
			updateState();
			backward();
		}else if(muen_forward==v){
			updateState();
			forward();
		}else if(muen_refresh==v){
			// While a page loads the tag is "stop", so the same button cancels the load; otherwise
			// it reloads cacheUrl.
			if(((String)muen_refresh.getTag()).equals("stop")){
				webView.stopLoading();
			}else{
				refresh();
			}
			
			muenOut();
		}
	}
	
	
	/**
	 * url must not be null: ERROR.equals(null) is false, so url.equals would then throw.
	 */
	public void loadUrl(String url){
		if(!ERROR.equals(url)&&!url.equals("javascript:nextpage()")){
			cacheUrl=url;
		}
		webView.loadUrl(url);
		
		// Shows the stop icon until web_chrome_client sees progress 100 and restores the refresh
		// icon and tag.
		muen_refresh.setImageResource(getViewId("drawable", "pay_mini_browser_stop"));
		muen_refresh.setTag("stop");
	}

	private void refresh() {
		webView.refreshDrawableState();
		loadUrl(cacheUrl);
	}

	public void backward() {
		String begin=webView.getUrl();
		webView.goBack();
		String after=webView.getUrl();
		
		System.out.println("返回前的url  "+begin);
		System.out.println("返回后 的url "+after);
	}

	public void forward() {
		webView.goForward();
	}
	
	public boolean canGoBack(){
		return webView.canGoBack();
	}

	private void showError() {
	}

	/**
	 * Each callback casts the context to Activity, so this view must be created with an Activity
	 * context.
	 */
	private WebViewClient webview_client = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			((Activity)getContext()).setProgressBarIndeterminateVisibility(true);
			// Network images stay blocked until onPageFinished unblocks them.
			webSetting.setBlockNetworkImage(true);
			
			// Sends every link through loadUrl so cacheUrl and the refresh button stay current;
			// true tells the WebView not to load it again itself.
			loadUrl(url);
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			((Activity)getContext()).setProgressBarIndeterminateVisibility(true);
			updateState();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			updateState();
			webSetting.setBlockNetworkImage(false);
			((Activity)getContext()).setProgressBarIndeterminateVisibility(false);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			showError();
		}
	};

	private WebChromeClient web_chrome_client = new WebChromeClient() {
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress also goes to the host listener, if set, through addProgress.
			addProgress(newProgress);
			if (newProgress == 100) {
				progressBar.setProgress(newProgress);
				// Hiding 100 ms later leaves the full bar visible for a moment before it
				// disappears.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				}, 100);
				muen_refresh.setImageResource(getViewId("drawable", "pay_mini_browser_refresh"));
				muen_refresh.setTag("refresh");
				
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}
	};
	
	private DownloadListener download_listener = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The address is handed to any activity that handles ACTION_VIEW; a failure such as no
			// matching activity is logged instead of crashing the view.
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				getContext().startActivity(intent);
			} catch (Exception e) {
				PaymentLog.getInstance().E("MyWebView", e);
			}
		}
	};

	public interface OnMyTouchListener{
		public void onMyTouch(View v);
	}
	public interface OnMyClickListener{
		public void onMyClick(View v);
	}
	
	/**
	 * Animates only when the menu is showing, so a hidden menu is not slid out again.
	 */
	public void hiddenBottomMenu(){
		if(bottom_layout.getVisibility()==View.VISIBLE){
			muenOut();
		}
	}
	
	
	private void muenOut(){
		int mini_anim_push_out= getViewId("anim", "pay_mini_push_bottom_out");
		Animation bottom = AnimationUtils.loadAnimation(getContext(), mini_anim_push_out);
		// The animation keeps playing after the bar is set INVISIBLE below.
		bottom_layout.startAnimation(bottom);
		if(progressBar.getVisibility()==View.VISIBLE){
			// Moves the progress bar up by 9 of its own heights over 300 ms, 9 × 10 px = 90 px;
			// without fill-after it returns to place when done.
			TranslateAnimation translate = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -9.0f);
			translate.setDuration(300);
			progressBar.startAnimation(translate);
		}
		bottom_layout.setVisibility(View.INVISIBLE);
	}
	
	 
	private void muenIn(){
		int mini_anim_push_in = getViewId("anim", "pay_mini_push_bottom_in");
		Animation bottom = AnimationUtils.loadAnimation(getContext(), mini_anim_push_in);
		bottom_layout.startAnimation(bottom);
		bottom_layout.setVisibility(View.VISIBLE);
		if(progressBar.getVisibility()==View.VISIBLE){
			// Starts the progress bar 10 of its own heights above its place, 10 × 10 px = 100 px,
			// and slides it down over 300 ms.
			TranslateAnimation translate = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -10.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			translate.setDuration(300);
			progressBar.startAnimation(translate);
		}	
		
	}
	private class MyOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// The switch only opens the menu; when the menu is already visible it does nothing
			// here.
			if(v==muen_switch){
				if(bottom_layout.getVisibility()==View.INVISIBLE){
					muenIn();
				}
			}else if(muen_close==v){
				muenOut();
			}
			// Every click on the switch or close button is also passed to the host listener,
			// whether or not the menu moved.
			if(onMyClickListener!=null){
				onMyClickListener.onMyClick(v);
			}
		}
	}

	private class MyOnTouchListener implements OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on the page, including a scroll, closes an open menu.
			if(webView==v&&bottom_layout.getVisibility()==View.VISIBLE){
				muenOut();
			}
			if(onMyTouchListener!=null){
				onMyTouchListener.onMyTouch(v);
			}
			// Returning false leaves the event to the WebView, so scrolling and links still work.
			return false;
		}
	}
	
	private OnMyTouchListener onMyTouchListener=null;
	private OnMyClickListener onMyClickListener=null;
	public void setOnMyClickListener(OnMyClickListener onMyClickListener){
		this.onMyClickListener=onMyClickListener;
	}
	public void setOnMyTouchListener(OnMyTouchListener onMyTouchListener){
		this.onMyTouchListener=onMyTouchListener;
	}
	
	public interface BarProgressListener {
		public void onStart(int progress);
		public void onChanged(int progress);
		public void onFinish(int progress);
	}

	public void setonProgressChangedListener(BarProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * Maps progress onto the three callbacks: 0 or less to onStart, 100 or more to onFinish,
	 * anything between to onChanged, so 45 gives onChanged(45); nothing happens when no listener
	 * is set.
	 */
	private void addProgress(int pro) {
		if (listener != null) {
			if (pro <= 0) {
				listener.onStart(pro);
			} else if (pro >= 100) {
				listener.onFinish(pro);
			} else {
				listener.onChanged(pro);
			}
		}
	}

	/**
	 * Bound to the looper of the thread that built this view, where the delayed hide of the
	 * progress bar runs.
	 */
	private class MyHandler extends Handler {
	}
	
	/**
	 * Enables each arrow and picks its enabled or disabled image from the WebView's history, so a
	 * disabled arrow ignores taps.
	 */
	public void updateState(){
		if (webView.canGoBack()) {
			muen_backward.setEnabled(true);
			muen_backward.setImageResource(getViewId("drawable", "pay_mini_browser_enabled_left"));
		} else {
			muen_backward.setEnabled(false);
			muen_backward.setImageResource(R.drawable.pay_mini_browser_disabled_left);
		}
		if (webView.canGoForward()) {
			muen_forward.setEnabled(true);
			muen_forward.setImageResource(getViewId("drawable", "pay_mini_browser_enabled_right"));
		} else {
			muen_forward.setEnabled(false);
			muen_forward.setImageResource(getViewId("drawable", "pay_mini_browser_disabled_right"));
		}
	}

	/**
	 * Gives host code direct access to the WebView, bypassing loadUrl and its cacheUrl and button
	 * updates.
	 */
	public WebView getWebView() {
		return webView;
	}
	public WebSettings getWebSetting() {
		return webSetting;
	}

	public int getMyContentHeight(){

		return webView.getContentHeight();
	}

	public int getMyScrollY(){

		return webView.getScrollY();
	}

	public float getMyScale(){

		return webView.getScale();
	}

	/**
	 * The WebView's pixel height, an int widened to float.
	 */
	public float getMyHeight(){
		
		return webView.getHeight();
	}
	
	public ImageView getRefreshButton(){
		return muen_refresh;
	}
	
}
