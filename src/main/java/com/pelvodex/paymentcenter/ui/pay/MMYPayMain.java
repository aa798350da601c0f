/*
 * Runs the checkout screen for a single order. The launching intent supplies the product name,
 * price and description plus a string of channel codes. initScorllLayout turns each supported
 * code, and in user-center mode the coin page, into a page of the ScrollLayout, and its titles
 * drive the radio tabs built by initTabView. Results arrive as broadcasts caught by
 * PayResultReceiver, or through onActivityResult for channel "8"; each sets
 * PaymentConstants.MMY_PAY_TYPE and the static payResult, then payResult() posts the success
 * dialog or reports failure and finishes. onCreate must run its init steps in order, because later
 * steps read fields that earlier ones fill.
 */
package com.pelvodex.paymentcenter.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.RequestFactory;
import com.pelvodex.paymentcenter.ui.pay.view.AlipayLayout;
import com.pelvodex.paymentcenter.ui.pay.view.MayiCoinLayout;
import com.pelvodex.paymentcenter.ui.pay.view.NewUnionPayLayout;
import com.pelvodex.paymentcenter.ui.pay.view.PrepaidCardLayout;
import com.pelvodex.paymentcenter.ui.pay.view.ScrollTabView;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterQuestion;
import com.pelvodex.paymentcenter.ui.util.MyDialogFactory;
import com.pelvodex.paymentcenter.ui.util.PrePaidCradAdapter;
import com.pelvodex.paymentcenter.ui.util.view.MyDialogContentView;
import com.pelvodex.paymentcenter.ui.util.view.MyProgressDialog;
import com.pelvodex.paymentcenter.ui.util.view.ScrollLayout;
import com.pelvodex.paymentcenter.ui.util.view.ScrollLayout.ZDYOnScreenChangeListener;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentDevice;
import com.pelvodex.paymentcenter.util.PaymentListener;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentScreenUtil;
import com.pelvodex.paymentcenter.util.PaymentServerInterface;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;
import com.pelvodex.paymentcenter.util.PaymentToast;
import com.pelvodex.paymentcenter.util.payutil.unionpay.XmlTool;
import com.pelvodex.paymentcenter.util.payutil.unionpay.objects.UpPay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, long clicks, touches, tab changes and page changes,
 * so setListener passes this one instance to every widget, and the callbacks below tell the
 * sources apart by comparing the view or id.
 */
public class MMYPayMain extends Activity implements OnClickListener,OnLongClickListener,OnTouchListener,
		OnCheckedChangeListener,ZDYOnScreenChangeListener{
	
	/**
	 * Broadcast actions that channel pages send when a payment ends. initReciver registers
	 * PayResultReceiver for all four, and onReceive branches on the action string, so senders must
	 * use these exact values.
	 */
	public static final String PAY_ALIPAY_ACTION  			= 	"com.pelvodex.payment.pay.alipay";
	public static final String PAY_UNION_ACTION   			= 	"com.pelvodex.peyment.payunion";
	public static final String PAY_PREPAID_CARD_ACTION   	= 	"com.pelvodex.payment.pay.prepaid";
	public static final String PAY_MAYI_COIN             	= 	"com.pelvodex.payment.pay.mayicoin";
	
	
	//支付结果
	public static boolean payResult = false;
	
	//数字代表提前退出支付的原因
	private static final int CANCEL_PAY_REASON_ONE   = 0;
	/**
	 * Reason codes sent to the server as xleavestate. Code 3 (FOUR) means free text typed in the
	 * edit box, which must be 5 to 50 characters long. Codes 0 to 2 carry fixed phrases.
	 */
	private static final int CANCEL_PAY_REASON_TWO   = 1;
	private static final int CANCEL_PAY_REASON_THREE = 2;
	private static final int CANCEL_PAY_REASON_FOUR  = 3;
	
	/**
	 * Static, so it outlives the dialog. -1 means no reason picked and blocks submission.
	 * createAccountCancelReasonDialog resets it to -1 each time, and refreshReasonOption sets it
	 * to 0 before a new choice is applied.
	 */
	private static int CANCEL_PAY_REASON_TYPE = -1;//提前退出支付的原因  数字    如：0||1||2||3
	/**
	 * Index into type_List, so 0 is email, 1 is QQ and 2 is phone. Myhandler sets it from the
	 * contact dialog's message arg1, and it is sent as xcontactstate.
	 */
	private static int CANCEL_CONTACT_TYPE    = 0;//联系方式选择
	
	/**
	 * True when the channel reported a user cancellation: UnionPay code "0002", the isCancelPay
	 * extra, or "cancel" from onActivityResult. The failure dialog's OK button only offers the
	 * reason survey when this is true.
	 */
	private boolean isCancelPaying            = false;
	//优先处理蚂蚁币支付
	private boolean isUseMayiCoinFirst        = false;
	
	/**
	 * Static and shared with every other use of this class. Each result broadcast overwrites it
	 * from its orderId extra, and it is copied into every result intent and server query.
	 */
	public static String ORDER_ID             = null;//订单号
	public static String PRODUCT_NAME         = null;
	
	/**
	 * Kept as the raw string from the intent. Double.valueOf parses it again wherever a number is
	 * needed, and it is shown with a "元" suffix.
	 */
	public static String PRODUCT_PRICE        = "0.0";
	public static String PRODUCT_DESC         = null;
	
	private String cancel_pay_reason          = null;//提前退出支付的原因  内容
	private String cancel_contact             = null;//联系方式
	
	private Context context                   = null;
	
	/**
	 * Kept so onDestroy can unregister the same instance that initReciver registered.
	 */
	private PayResultReceiver payResultReceiver = null;
	
	/**
	 * Holds one page per entry of list_pay_title, in the same order, so page index i pairs with
	 * radioList index i.
	 */
	private ScrollLayout scrollLayout         = null;
	
	private RadioGroup mRadioGroup            = null;
	/**
	 * All five tab buttons, in on-screen order. initTabView only shows the first
	 * list_pay_title.size() of them.
	 */
	private List<RadioButton> radioList       = null;
	private RadioButton mRadioButton1         = null;
	private RadioButton mRadioButton2         = null;
	private RadioButton mRadioButton3         = null;
	private RadioButton mRadioButton4         = null;
	private RadioButton mRadioButton5         = null;
	private ImageView mImageView              = null;
	//记录当前选中的 RadioButton 离左边的距离
	private float mCurrentCheckedRadioLeft    = 0;
	
	/**
	 * Tab strip container. It is made non-scrollable by touch and is only moved by smoothScrollTo
	 * in onCheckedChanged.
	 */
	private ScrollTabView mHorizontalScrollView = null;
	
	//选项卡
	private View view_alipay                  = null;//支付宝
	/**
	 * view_alipay, view_new_union_pay, view_prepaid_card and view_mayicoin are only created in
	 * initScorllLayout, and only when their channel is enabled, so any of them may stay null.
	 */
	private View view_union_pay               = null;//银联支付
	private View view_prepaid_card            = null;//充值卡
	private View view_mayicoin                = null;//蚂蚁币
	private View view_new_union_pay           = null;//新银联支付
	private View view_wx_pay                  = null;//微信支付
	
	//控件
	private TextView tv_ucenter_top           = null;
	private TextView tv_game_name             = null;
	private TextView tv_account_name          = null;
	private TextView tv_product_name          = null;
	private TextView tv_product_price         = null;
	private Button   iv_pay_ret               = null;
	private ImageView iv_top_help               = null;
	private ImageView iv_top_logo               = null;
	
	//账户取消支付
	private RelativeLayout ra_reason_1          = null;
	private RelativeLayout ra_reason_2          = null;
	private RelativeLayout ra_reason_3          = null;
	private RelativeLayout ra_reason_4          = null;
	private RelativeLayout ra_contact_type      = null;
	private RadioButton    rb_reason_1          = null;
	private RadioButton    rb_reason_2          = null;
	private RadioButton    rb_reason_3          = null;
	private RadioButton    rb_reason_4          = null;
	private TextView       tv_cancel_reason_1    = null;
	private TextView       tv_cancel_reason_2    = null;
	private TextView       tv_cancel_reason_3    = null;
	private TextView       tv_cancel_reason_4    = null;
	private TextView       tv_contact           = null;
	private EditText       et_cancel_pay_other_reason   = null;
	private EditText       et_cancel_pay_contact        = null;
	private Dialog         dialog_cancel_pay    = null;
	private Dialog         dialog_pay_failed    = null;
	private Dialog         dialog_choose_contact_type   = null;
	private Dialog         dialog_pay_success   = null;
	
	//支付方式
	/**所支持的支付方式编号  如 ："0124"***/
	private String all_pay_channel   = null;
	/**
	 * Tab titles in page order. indexOf("蚂蚁币") finds the coin page, and gives -1 when the coin tab
	 * was not added.
	 */
	private List<String > list_pay_title 		= null;
	
	//账户取消支付原因控件
	private List<RelativeLayout> ra_list  		= null;
	/**
	 * rb_list, ra_list and tv_list are rebuilt each time the reason dialog is made. Index i in
	 * each list belongs to the same reason row.
	 */
	private List<RadioButton> rb_list     		= null;
	private List<TextView> tv_list 				= null;
	private List<String> type_List        		= null;
	
	/**
	 * Bound to the main looper, so work posted here from pool threads or network callbacks runs on
	 * the UI thread.
	 */
	private Handler myHandler                   = null;
	/**
	 * Attempt counter for resolveResult. It is reset to 0 before the first query, and each failed
	 * attempt adds 1, up to 5.
	 */
	private int index                           = 0;
	
	//充值卡支付时  是否同时把余额转换为蚂蚁币
	private boolean isChargeMayiCoin            = false;
	//用来判断  快捷支付过程中 余额兑换成蚂蚁币 是否成功
	private boolean isChargeSuccess             = false;
	
	/**
	 * Long-pressing this icon shows a progress dialog for a random 1 to 2 seconds and then a
	 * toast. No check is made.
	 */
	private ImageView iv_official               = null;
	
	private ProgressDialog progress = null;
	
	//蚂蚁币余额是否足够支付
	private boolean isMayiCoinEnough            = false;
	
	/*************************************生命周期********************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The init calls run in this order for a reason. initialPayData fills PRODUCT_PRICE and
		// all_pay_channel, which initScorllLayout (inside initView) reads. initScorllLayout sets
		// isUseMayiCoinFirst, which initViewValue reads.
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or the window feature cannot be requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		// The layout id is looked up by resource name through PaymentResourceFileUtil, as are all
		// view ids in this class.
		setContentView(getViewId("layout","paycenter_activity_pay_main_two"));
		initUtil();
		initialPayData();
		initView();
		initViewValue();//初始化顶部要用到的数据
		// Registered after the views exist, because result handling builds dialogs against this
		// activity's context.
		initReciver();
		// Runs last. initTabView has already checked the first tab, so onCheckedChanged is not
		// called for that default selection.
		setListener();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		//取消注册广播接收器
		super.onDestroy();
		// The null check and the reset to null ensure the receiver is unregistered at most once.
		if(payResultReceiver != null){
			unregisterReceiver(payResultReceiver);
			payResultReceiver = null;
		}
		// Clears the shared PaymentConstants.MMY_ISPAY flag whenever this screen is destroyed,
		// whatever the outcome.
		PaymentConstants.MMY_ISPAY = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only handles results while the current pay type is "8". With null data the result is
		// ignored. The pay_result extra is compared case-insensitively, and values other than
		// success, fail or cancel change nothing.
		if(data != null && PaymentConstants.MMY_PAY_TYPE.equals("8")){
			//接受支付返回结果，更新页面
			String failedMsg = "支付未成功,请返回游戏界面重新下单";
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				// 支付成功，变更订单状态
				payResult = true;
				payResult();
			} else if (str.equalsIgnoreCase("fail")) {
				// "fail" and "cancel" differ only in isCancelPaying, which decides whether the
				// failure dialog leads on to the reason survey.
				isCancelPaying = false;
				payResult = false;
				createPayFailedDialog(failedMsg);
			} else if (str.equalsIgnoreCase("cancel")) {
				isCancelPaying = true;
				payResult = false;
				createPayFailedDialog(failedMsg);
			}
		}
	}
	
	/***********************************私有函数***************************************/
	/**
	 * 这里初始化部分工具类
	 */
	private void initUtil(){
		// The handler is created first, because the dialogs and the contact adapter post to it.
		myHandler = new Myhandler(context);
		type_List = new ArrayList<String>();
		// List order defines the contact codes sent to the server: email is 0, QQ is 1, phone is
		// 2.
		type_List.add("邮箱");
		type_List.add("QQ");
		type_List.add("电话");
	}
	
	//初始化支付数据
	private void initialPayData(){
		// money stays 0 if the extras are missing or the price cannot be parsed, because the
		// exception is caught. For example, a price of "abc" or "0" both reach the check below.
		double money = 0;
		try{
			Bundle bundle = getIntent().getExtras();
			PRODUCT_NAME = bundle.getString("productName");
			PRODUCT_PRICE = bundle.getString("productPrice");
			PRODUCT_DESC = bundle.getString("productDesc");
			PaymentLog.getInstance().d(PRODUCT_NAME + "\t" + PRODUCT_PRICE + "\t" + PRODUCT_DESC);
			// The payType extra is a string of channel digits, such as "0124". initScorllLayout
			// tests each code with contains.
			all_pay_channel = bundle.getString("payType");
			money = Double.valueOf(PRODUCT_PRICE);
		} catch (Exception e) {
			PaymentLog.getInstance().E("MMYPayMain",e);
		}
		// finish() only schedules closing, so onCreate still runs the later init steps. Their own
		// catch blocks absorb failures such as a null channel string.
		if(0 == money){
			Toast.makeText(this,"支付金额不正确" , Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * 此处初始化默认视图
	 */
	private void initView(){
		tv_account_name		= (TextView)findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_account_name_value"));
		tv_game_name		= (TextView)findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_game_name_value"));
		tv_product_name		= (TextView)findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_product_name_value"));
		tv_product_price	= (TextView)findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_product_price_value"));
		LinearLayout la_top 	= (LinearLayout)findViewById(PaymentResourceFileUtil.GetXML(context, "id", "rl_pay_title"));
		// Title-bar widgets are looked up inside la_top, because the same ids may appear elsewhere
		// in the layout.
		tv_ucenter_top		= (TextView)la_top.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_top_title"));
		tv_ucenter_top.setText("支付中心");
		iv_pay_ret			= (Button)la_top.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "iv_top_return"));
		iv_top_help			= (ImageView)la_top.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "iv_top_help"));
		iv_top_logo			= (ImageView)la_top.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "iv_top_logo"));
		iv_top_help.setVisibility(View.VISIBLE);
		iv_official         = (ImageView)findViewById(getViewId("id","iv_official"));
		// The pages must exist before the tabs, because initTabView sizes and labels tabs from
		// list_pay_title.
		initScorllLayout();
		initTabView();//初始化tab 视图
	}
	
	
	private void initViewValue(){
		// Outside user-center mode the name comes from MMY_USER_NAME. Otherwise it comes from the
		// logged-in user object.
		if(!PaymentConstants.MMY_IS_UCENTER_PAY){
			tv_account_name.setText(PaymentConstants.MMY_USER_NAME);
		}else{
			tv_account_name.setText(PaymentConstants.NOW_LOGIN_USER.getName());
		}
		tv_game_name.setText(PaymentConstants.MMY_APP_NAME);
		tv_product_name.setText(PRODUCT_NAME);
		// The coin price is price × PELVODEX_PAY_EXCHANGE_RATE, printed as a double. For example,
		// price "6" with a rate of 10 shows "60.0蚂蚁币".
		if(isUseMayiCoinFirst){
			double payMoney = Double.valueOf(PRODUCT_PRICE)*PaymentConstants.PELVODEX_PAY_EXCHANGE_RATE;
			tv_product_price.setText(payMoney + "蚂蚁币");
		}else{
			tv_product_price.setText(PRODUCT_PRICE + "元"); 
		}
	}
	
	/**
	 * 此处初始化广播
	 */
	private void initReciver(){
		payResultReceiver = new PayResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PAY_UNION_ACTION);
		filter.addAction(PAY_ALIPAY_ACTION);
		filter.addAction(PAY_PREPAID_CARD_ACTION);
		filter.addAction(PAY_MAYI_COIN);
		//支付结果只收本应用发出的广播
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			registerReceiver(payResultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(payResultReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}
	
	/**
	 * 对视图中各个控件初始化监听事件
	 */
	private void setListener(){
		// Tab checks go to onCheckedChanged and page swipes go to OnScreenChange, and the two keep
		// each other in step. Return and logo clicks open the cancel confirmation.
		mRadioGroup.setOnCheckedChangeListener(this);
		scrollLayout.setOnScreenChangeListener(this); 
		// onTouch returns false, so the ScrollLayout still handles its own swipe gestures.
		scrollLayout.setOnTouchListener(this); 
		iv_pay_ret.setOnClickListener(this);
		tv_ucenter_top.setOnLongClickListener(this);
		iv_top_help.setOnClickListener(this);
		iv_top_logo.setOnClickListener(this);
		iv_official.setOnLongClickListener(this);
	}
	
	
	
	/**
	 * 此处初始化ScorllLayout中各个控件的视图
	 */
	private void initScorllLayout(){
		try{
			list_pay_title = new ArrayList<String>();
			scrollLayout = (ScrollLayout)findViewById(getViewId("id", "sl_content"));
			// The coin balance defaults to 0 when there is no logged-in user or no balance value.
			double mayiCoin = 0;
			if(null != PaymentConstants.NOW_LOGIN_USER && null != PaymentConstants.NOW_LOGIN_USER.getMaYiCoin()){
				mayiCoin = Double.valueOf(PaymentConstants.NOW_LOGIN_USER.getMaYiCoin());
			}
			
			double money = 0;
			money = Double.valueOf(PRODUCT_PRICE);
			//将基准的元转换为 蚂蚁币
			double payMoney = money * PaymentConstants.PELVODEX_PAY_EXCHANGE_RATE;
			
			// Channel "0" gets its page whenever payType contains "0", in either branch of the
			// balance test.
			if(mayiCoin > payMoney){
				if(all_pay_channel.contains("0")){
					view_alipay = new AlipayLayout(context);
					scrollLayout.addView(view_alipay);
					list_pay_title.add("支付宝");
				}
			}else{
				if(all_pay_channel.contains("0")){
					view_alipay = new AlipayLayout(context);
					scrollLayout.addView(view_alipay);
					list_pay_title.add("支付宝");
				}
			}
			
			// Pages are added in a fixed order: code 0, then 8, then 4, then the coin page. For
			// example, payType "048" with the coin page gives it index 3.
			if(all_pay_channel.contains("8")){
				view_new_union_pay = new NewUnionPayLayout(context);
				scrollLayout.addView(view_new_union_pay);
				list_pay_title.add("银行卡");
			}
			
			if(all_pay_channel.contains("4")){
				view_prepaid_card = new PrepaidCardLayout(context);
				scrollLayout.addView(view_prepaid_card);
				list_pay_title.add("充值卡");
			}
			
			// The comparison is strict, so a balance equal to the cost does not count as enough.
			// With a cost of 60, a balance of 60 leaves isUseMayiCoinFirst false, while 61 sets it
			// true.
			if(mayiCoin > payMoney){
				// The coin page is only added in user-center mode, whatever the balance is.
				if(PaymentConstants.MMY_IS_UCENTER_PAY){
					isUseMayiCoinFirst = true;
					list_pay_title.add("蚂蚁币");
					view_mayicoin = new MayiCoinLayout(context);
					scrollLayout.addView(view_mayicoin);
					isMayiCoinEnough = true;
				}
			}else{
				if(PaymentConstants.MMY_IS_UCENTER_PAY){
					isUseMayiCoinFirst = false;
					list_pay_title.add("蚂蚁币");
					view_mayicoin = new MayiCoinLayout(context);
					scrollLayout.addView(view_mayicoin);
					isMayiCoinEnough = false;
				}
			}
		}catch(Exception e){
			PaymentLog.getInstance().E("MMYPayMain",e);
			Toast.makeText(context, "获取支付插件失败，请重试", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * 此处初始化Tab 视图中各个控件的视图和对应的监听器
	 */
	private void initTabView(){
		try{
			radioList = new ArrayList<RadioButton>();
			mRadioGroup = (RadioGroup)findViewById(getViewId("id", "radioGroup"));
			mRadioButton1 = (RadioButton)findViewById(getViewId("id", "btn1"));
			mRadioButton2 = (RadioButton)findViewById(getViewId("id", "btn2"));
			mRadioButton3 = (RadioButton)findViewById(getViewId("id", "btn3"));
			mRadioButton4 = (RadioButton)findViewById(getViewId("id","btn4"));
			mRadioButton5 = (RadioButton)findViewById(getViewId("id", "btn5"));
			radioList.add(mRadioButton1);
			radioList.add(mRadioButton2);
			radioList.add(mRadioButton3);
			radioList.add(mRadioButton4);
			radioList.add(mRadioButton5);
			
			int screenWidth = PaymentScreenUtil.getScreenWidth(context);
			PaymentLog.getInstance().d("screenWidth:" + screenWidth);
			float radioWidth ;
			// Tabs share the screen width. screenWidth/3 is integer division, then 0.5 is added
			// and the result truncated. For example, 1000 gives 333.5, so 333 px, and 1080 gives
			// 360.5, so 360 px.
			if(!PaymentConstants.MMY_IS_UCENTER_PAY){
				//若是非蚂蚁币支付方式下  只显示三种支付方式
				radioWidth = (screenWidth/3) + 0.5f; 
			}else{
				//默认显示  480以内显示三个  之外显示 四个
				if(screenWidth<=480){
					radioWidth = (screenWidth/3) + 0.5f; 
				}else{
					radioWidth = (screenWidth/4) + 0.5f; 
				}
			}
			
			//根据所支持的支付方式 显示对应的tab
			int size = list_pay_title.size();
			for(int i = 0 ; i < size;i++){
				radioList.get(i).setText(list_pay_title.get(i));
				radioList.get(i).setVisibility(View.VISIBLE);
				radioList.get(i).getLayoutParams().width = (int) radioWidth;
				radioList.get(i).setTextColor(context.getResources().getColor(getViewId("color", "paycenter_big_black")));
				PaymentLog.getInstance().d("width:" + radioList.get(i).getWidth());
			}
			
			// The first tab is colored as selected by default. The coin-first branch below also
			// colors the coin tab.
			radioList.get(0).setTextColor(context.getResources().getColor(getViewId("color", "paycenter_green")));
			
			mImageView = (ImageView)findViewById(getViewId("id", "img1"));
			// The indicator image gets the same width as a tab, so moving it by multiples of a tab
			// width lines it up.
			mImageView.getLayoutParams().width = (int) radioWidth;
			mHorizontalScrollView = (ScrollTabView)findViewById(getViewId("id", "hsv_pay_type_tab"));
			mHorizontalScrollView.setIsScrollable(false);//默认控制tab 不能滚动
			
			//蚂蚁币余额足够时  默认显示蚂蚁币支付
			if(isUseMayiCoinFirst){
				AnimationSet aset = new AnimationSet(true);
				radioList.get(list_pay_title.indexOf("蚂蚁币")).setTextColor(context.getResources().getColor(getViewId("color", "paycenter_green")));
				TranslateAnimation translateAnimation = new TranslateAnimation(  
		                mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);  
				aset.addAnimation(translateAnimation);
				aset.setFillAfter(true);  
				aset.setDuration(100); 
				mImageView.startAnimation(aset);
				scrollLayout.snapToScreen(list_pay_title.indexOf("蚂蚁币"));
			}else{
				// setChecked runs before setListener, so the page has to be snapped to by hand
				// here.
				mRadioButton1.setChecked(true);
				scrollLayout.snapToScreen(0);
			}
			// Before layout the buttons report width 0, so the stored offset starts at 0 either
			// way.
			mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();//记录当前mRadioButton的最左端
		}catch(Exception e){
			PaymentLog.getInstance().E("MMYPayMain",e);
			Toast.makeText(context, "获取支付插件失败，请重试", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * Resolves a resource id from its type and name through PaymentResourceFileUtil.
	 */
	private int getViewId(String fileType,String fileName){
		return PaymentResourceFileUtil.GetXML(context, fileType, fileName);
	}
	
	/**
	 * 将支付 状态 以广播的形式 接受 
	 */
	public class PayResultReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			PaymentLog.getInstance().d("监听支付");
			String action = intent.getAction();
			String failedMsg = "支付未成功,请返回游戏界面重新下单";
			if(PAY_UNION_ACTION.equals(action)){
				//解析返回的 xml 数据
				PaymentConstants.MMY_PAY_TYPE = "5";//将其更改为银联支付
				String payResp = intent.getExtras().getString("upPay.Rsp");
				// The response is an XML string in the "upPay.Rsp" extra, mapped onto an UpPay
				// object.
				UpPay upPayRespObj = (UpPay)XmlTool.xmlToObject(payResp, UpPay.class, XmlTool.STYLE_ELEMENT);
				String respCode = upPayRespObj.getRespCode();
				// "0000" means success and "0002" means the user cancelled. Any other code is a
				// plain failure, and isCancelPaying keeps whatever value it had.
				if(respCode.equals("0000")){//支付成功
					payResult = true;
					payResult();
				}else{
					if(respCode.equals("0002")){//取消支付
						isCancelPaying = true;
					}
					payResult = false;
					createPayFailedDialog(failedMsg);
				}
			}else if(action.equals(PAY_ALIPAY_ACTION)){
				PaymentConstants.MMY_PAY_TYPE = "0";//将其更改为支付宝
				String payState = intent.getExtras().getString("payState");
				// With no payState extra the result counts as failure, and the default message is
				// shown.
				if(null != payState ){
					ORDER_ID = intent.getExtras().getString("orderId");
					if(payState.equals("success")){//支付成功
						payResult = true;
						payResult();
					}else{//支付失败或者撤销支付
						// For failures the channel itself supplies whether it was a cancellation
						// and the message to show.
						isCancelPaying = intent.getExtras().getBoolean("isCancelPay");
						failedMsg = intent.getExtras().getString("payFailedMsg");
						payResult = false;
						createPayFailedDialog(failedMsg);
					}
				}else{
					payResult = false;
					createPayFailedDialog(failedMsg);
				}
			}else if(action.equals(PAY_PREPAID_CARD_ACTION)){
				PaymentConstants.MMY_PAY_TYPE = "4";//将其更改为充值卡
				String payState = intent.getExtras().getString("payState");
				if(null != payState){
					ORDER_ID = intent.getExtras().getString("orderId");
					if(payState.equals("success")){
						payResult = true;
						// The prepaid page may also convert the leftover balance to coins.
						// chargeMayibi set to "failed" marks that conversion as failed. An absent
						// value or any other value counts as success.
						boolean isUseMayicoin = intent.getExtras().getBoolean("useMayiCoin");
						//判断快捷支付时   是否  顺路把余额转换为蚂蚁币
						if(isUseMayicoin){
							isChargeMayiCoin =true;
							isChargeSuccess = true;
							String mayiCoinPayState = intent.getExtras().getString("chargeMayibi");
							if(null != mayiCoinPayState){
								if(mayiCoinPayState.equals("failed")){//快捷支付过程中  转换蚂蚁币失败
									isChargeSuccess = false;
								}
							}
						}
						// isChargeMayiCoin and isChargeSuccess only change the success dialog's
						// text when the pay type is "4".
						payResult();
					}else{
						failedMsg   = intent.getExtras().getString("payFailedMsg");
						payResult = false;
						createPayFailedDialog(failedMsg);
					}
				}else{
					payResult = false;
					createPayFailedDialog(failedMsg);
				}
			}else if(action.equals(PAY_MAYI_COIN)){
				PaymentConstants.MMY_PAY_TYPE = "6";//将其更改为蚂蚁币
				String payState = intent.getExtras().getString("payState");
				if(null != payState){
					ORDER_ID = intent.getExtras().getString("orderId");
					if(payState.equals("success")){//蚂蚁币支付成功
						payResult = true;
						payResult();
					}else{//蚂蚁币支付失败
						// A coin payment failure never sets isCancelPaying, so it goes straight to
						// the failed dialog and then to payResult().
						failedMsg   = intent.getExtras().getString("payFailedMsg");
						payResult = false;
						createPayFailedDialog(failedMsg);
					}
				}else{
					payResult = false;
					createPayFailedDialog(failedMsg);
				}
			}else{
				Toast.makeText(context, "返回结果出错", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Builds the result intent from the static order fields. On success it posts the success
	 * dialog, which finishes later. On failure it reports code 0 to the listener, sets result 0,
	 * and finishes at once.
	 */
	private void payResult() {
		PaymentLog.getInstance().d("MMYOrder.payResult=" + payResult);
		final Intent intent = new Intent();
		intent.setAction("com.pelvodex.paymentcenter.ui.pay.MMYPayHome");
		intent.putExtra("orderId", ORDER_ID);
		intent.putExtra("productName", PRODUCT_NAME);
		intent.putExtra("productPrice", PRODUCT_PRICE);
		intent.putExtra("productDesc",PRODUCT_DESC);
		if(payResult){
			//支付成功  显示提示框
			myHandler.post(new Runnable() {
				@Override
				public void run() {
					createPaySuccessDialog(intent);
				}
			});
			
		}else{
			setResult(0,intent);
			if(PaymentListener.getListener() != null){
				PaymentListener.getListener().pushTradeResult(PaymentConstants.MMY_PAY_TYPE,0,intent);
			}
			PaymentLog.getInstance().d("pay_failed");
			finish();//支付失败
		}

	}
	
	private void createPaySuccessDialog(final Intent intent){
		String remind = "正在验证支付有效性，商品将稍后发送到您的账户";
		// Three message variants are possible. Type "4" with conversion adds a note, and a failed
		// conversion replaces that note with a contact-support message, because the second check
		// runs after the first.
		if(PaymentConstants.MMY_PAY_TYPE == "4" && isChargeMayiCoin){
			 remind = "正在验证支付有效性，商品将稍后发送到您的账户，余额将转换为蚂蚁币";
		}
		
		if(PaymentConstants.MMY_PAY_TYPE == "4" && isChargeMayiCoin && !isChargeSuccess){
			 remind = "正在验证支付有效性，商品将稍后发送到您的账户，余额转换为蚂蚁币失败，请联系客服";
		}
		
		MyDialogContentView view = new MyDialogContentView(context);
		view.setTitle(PaymentResourceFileUtil.GetXML(context, "string", "pay_title"));
		LinearLayout dialogView = (LinearLayout)LayoutInflater.from(context).
				inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_dialog_content"),null);
		TextView tv_message = (TextView)dialogView.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_paycenter_dialog_content"));
		tv_message.setVisibility(View.VISIBLE);
		tv_message.setText(remind);
		view.addView(dialogView);
		// Only one success dialog is kept. A visible earlier one is dismissed before the field is
		// reassigned.
		if(dialog_pay_success != null && dialog_pay_success.isShowing()){
			dialog_pay_success.dismiss();
		}
		dialog_pay_success = MyDialogFactory.createMyAlertDialog(context, view);
		view.setButton_2("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				//蚂蚁币和充值卡以外的支付方式  在异步线程中向服务器查询支付结果
				if(!(PaymentConstants.MMY_PAY_TYPE.equals("6") || PaymentConstants.MMY_PAY_TYPE.equals("4"))){
					Runnable postOrder2Server = new Runnable(){
						@Override
						public void run(){
							index = 0 ;
							resolveResult();
						}
					};
					PaymentThreadPoolManager.getInstance().addTask(postOrder2Server);
				}
				if(PaymentListener.getListener() != null){
					// Success (code 1) is reported to the listener as soon as OK is pressed,
					// before any server check completes.
					PaymentListener.getListener().pushTradeResult(PaymentConstants.MMY_PAY_TYPE,1,intent);
				}
				PaymentLog.getInstance().d("pay_success");
				dialog_pay_success.dismiss();
				setResult(1, intent);
				finish();
			}
		});
		int screenWidth = PaymentScreenUtil.getScreenWidth(context);
		// Every dialog here is 80% of the screen width and centred. For example, 1080 px gives 864
		// px.
		int dialogWidth = (int) (screenWidth*0.8);
		Window dialogWindow = dialog_pay_success.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0; 
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);
		dialog_pay_success.setCanceledOnTouchOutside(false);
		dialog_pay_success.show();
	}
	
	/**
	   * 执行异步查询支付结果 对接服务器，直到次数上限
	   */
	  private void resolveResult() {
	    // Up to five attempts (index 0 to 4). Each sleeps (index+1)×2 s first, giving waits of 2,
	    // 4, 6, 8 and 10 s, or 30 s in total.
	    if (index < 5) {
	    	
	      try{Thread.sleep( ( (index + 1) * 2000));}catch (InterruptedException e){
	    	  PaymentLog.getInstance().E("MMYPayMain",e);
	      }

	      String payResultUrl = null;
	      // The query URL depends on the pay type: "0", "5", "8" and "10" each have their own. Any
	      // other type leaves it null.
	      if (PaymentConstants.MMY_PAY_TYPE == "0") {
	        payResultUrl = PaymentServerInterface.PELVODEX_REQUEST_ALIPAY_PAY_STATUS;
	      }else if (PaymentConstants.MMY_PAY_TYPE == "5") {
	        payResultUrl = "http://pay.paycenter.example/payment/brinetec/return_data.php";
	      }else if (PaymentConstants.MMY_PAY_TYPE == "8") {
		        payResultUrl = PaymentServerInterface.PELVODEX_REQUEST_NEW_UNION_PAY_STATUS;
		      }else if(PaymentConstants.MMY_PAY_TYPE == "10"){
		    	payResultUrl = "http://pay.paycenter.example/payment/wechat/return_data.php";
		      }

	      //等待服务器处理完毕 然后在同步的去获取支付是否失败
	      String deviceInfo = PaymentDevice.getMMYDeviceInfo(this,ORDER_ID,PaymentConstants.MMY_PAY_TYPE,PRODUCT_NAME,PRODUCT_PRICE,PRODUCT_DESC,"");
	      final String[] key = {"mobileinfo"};
	      String[] value = { deviceInfo };

	      RequestFactory.createRequestFactory().request(this, payResultUrl, key,
	          value, new ResponseCallBack() {
	            @Override
	            public void onSuccess(Object obj) {
	              boolean finish = false;

	              try {
	                String result = (String) obj;
	                PaymentLog.getInstance().d("服务器返回这笔订单的最终支付情况 ------" + result);
	                // An empty or blank body is thrown as an exception, so the catch below counts
	                // it as a failed attempt and retries.
	                if (result == null || result.equals("") || result.trim().length() <= 0) {
	                  throw new Exception("服务器返回数据空 payResult:" + payResult);
	                }

	                JSONObject orderJson = new JSONObject(result);
	                String status = orderJson.getString("status");

	                // Only status "1" stops the retries. Any other status, with or without a
	                // message, leads to another attempt.
	                if (status.equals("1")){//支付成功
	                  myHandler.post(new Runnable() {
	                    public void run() {
	                    	 Toast.makeText(MMYPayMain.this, "实际支付成功", Toast.LENGTH_SHORT)
	                    	 		.show();                  	                    	  
	                    }
	                  });
	                  
	                  finish = true;
	                  PaymentLog.getInstance().d("支付方式" + PaymentConstants.MMY_PAY_TYPE +  ",订单号：" + ORDER_ID+ "支付成功 status:" + status);
	                }else if (orderJson.has("message")){//支付失败
	                  String pay_failed = orderJson.getString("message");
	                  PaymentLog.getInstance().d("支付方式" + PaymentConstants.MMY_PAY_TYPE + ",订单号：" + ORDER_ID+"支付失败 原因:" + pay_failed);
	                }

	              }
	              catch (Exception e) {
	                finish = false;
	                PaymentLog.getInstance().E("MMYPayMain",e);
	              }

	              if (!finish) {
	                index++;
	                // The next attempt runs from inside this callback, so it sleeps and queries on
	                // the callback's thread.
	                resolveResult();
	              }

	            }

	            @Override
	            public void onFail(Object obj) {
	                PaymentLog.getInstance().d(PaymentConstants.MMY_PAY_TYPE + "实际支付失败");
	                Intent intent = new Intent();
	                intent.setAction("com.pelvodex.paymentcenter.ui.pay.MMYPayHome");
	                intent.putExtra("orderId", ORDER_ID);
	                intent.putExtra("productName", PRODUCT_NAME);
	                intent.putExtra("productPrice", PRODUCT_PRICE);
	                intent.putExtra("productDesc",PRODUCT_DESC);
	                if(PaymentListener.getListener() != null){
	        			PaymentListener.getListener().pushTradeResult(PaymentConstants.MMY_PAY_TYPE,0,intent);
	                }
	            }
	      });
	    }
	    else {
	      // Reached after five attempts without status "1". Failure is reported to the listener
	      // the same way as in onFail.
	      PaymentLog.getInstance().d(PaymentConstants.MMY_PAY_TYPE + "实际支付失败");
	      Intent intent = new Intent();
	      intent.setAction("com.pelvodex.paymentcenter.ui.pay.MMYPayHome");
	      intent.putExtra("orderId", ORDER_ID);
	      intent.putExtra("productName", PRODUCT_NAME);
	      intent.putExtra("productPrice", PRODUCT_PRICE);
	      intent.putExtra("productDesc",PRODUCT_DESC);
	      if(PaymentListener.getListener() != null){
      			PaymentListener.getListener().pushTradeResult(PaymentConstants.MMY_PAY_TYPE,0,intent);
	      }
	    }
	  }
	
	/**
	 * 跳转相应的tab
	 * @param position
	 */
	public void select(int position){
		// performClick checks the matching radio, which runs onCheckedChanged and snaps the page.
		// Positions outside 0 to 4 only snap.
		System.out.println("select:" + position );
		switch (position) {
		case 0:
			mRadioButton1.performClick();
			break;
		case 1:
			mRadioButton2.performClick();
			break;
		case 2:
			mRadioButton3.performClick();
			break;
		case 3:
			mRadioButton4.performClick();
			break;
		case 4:
			mRadioButton5.performClick();
			break;
		default:
			break;
		}
		// Snaps only if the page still differs, to avoid repeating the snap onCheckedChanged just
		// made.
		if(position != scrollLayout.getCurScreen()){
			scrollLayout.snapToScreen(position);
	    	PaymentLog.getInstance().d("position :　" + position);
		}
	}

	@Override
	/**
	 * 监听滚动 并触发tab页切换
	 */
	public void OnScreenChange(int curScreen, int orientation, Boolean isOk,int fzcScreen) {
		System.out.println("当前：" + curScreen);
		// Outside user-center mode the price is always shown in yuan. Otherwise both branches
		// below show coins only on the coin page.
		if(!PaymentConstants.MMY_IS_UCENTER_PAY){
			tv_product_price.setText(PRODUCT_PRICE + "元");
		}else{
			if(isUseMayiCoinFirst){
				// indexOf gives -1 when there is no coin page, so the page never matches and yuan
				// is shown.
				if(curScreen != list_pay_title.indexOf("蚂蚁币")){
					tv_product_price.setText(PRODUCT_PRICE + "元");
				}else{
					double payMoney = Double.valueOf(PRODUCT_PRICE)*PaymentConstants.PELVODEX_PAY_EXCHANGE_RATE;
					tv_product_price.setText(payMoney + "蚂蚁币");
				}
			}else{
				if(curScreen != list_pay_title.indexOf("蚂蚁币")){
					tv_product_price.setText(PRODUCT_PRICE + "元"); 
				}else{
					double payMoney = Double.valueOf(PRODUCT_PRICE)*PaymentConstants.PELVODEX_PAY_EXCHANGE_RATE;
					tv_product_price.setText(payMoney + "蚂蚁币");
				}
			}
		}
		 // Keeps the tab selection in step with a page reached by swiping.
		 select(curScreen);  
	}
	
	/**
	 * 这里对监听 ScrollLayout 监听 手势滑动
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event for ScrollLayout's own handling.
		return false;
	}
	
	/***
	 * 返回支付主页监听事件
	 */
	@Override
	public void onClick(View v) {
		// Both the return button and the logo ask for confirmation instead of closing directly.
		if(v == iv_pay_ret || v == iv_top_logo){
			createCancelPayDialog();
		}else if(v == iv_top_help){
			Intent intent = new Intent(context, PaymentCenterQuestion.class);
			context.startActivity(intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		//监听返回键
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed here, so leaving always goes through the cancel confirmation.
			createCancelPayDialog();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 创建账户取消支付的原因选项Dialog
	 * @param context
	 */
	private void createAccountCancelReasonDialog(Context context){
		// Resets the choice on each open, so a new survey starts with no reason and contact type 0
		// (email).
		CANCEL_PAY_REASON_TYPE = -1;
		CANCEL_CONTACT_TYPE = 0;
		rb_list   = new ArrayList<RadioButton>();
		tv_list   = new ArrayList<TextView>();
		ra_list   = new ArrayList<RelativeLayout>();
		MyDialogContentView view = new MyDialogContentView(context);
		view.setTitle("您放弃支付的原因是?");
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout ra_account_cancel_pay = (RelativeLayout)inflater.inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_account_cancel_pay"), null);
		view.addView(ra_account_cancel_pay);
		ra_contact_type  				= (RelativeLayout)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id","ra_contact_type"));
		et_cancel_pay_other_reason		= (EditText)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "et_cancel_other_reason"));
		et_cancel_pay_contact			= (EditText)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "et_cancel_pay_contact"));
		ra_reason_1						= (RelativeLayout)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "ra_cancel_reason_1"));
		ra_reason_2						= (RelativeLayout)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "ra_cancel_reason_2"));
		ra_reason_3						= (RelativeLayout)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "ra_cancel_reason_3"));
		ra_reason_4						= (RelativeLayout)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "ra_cancel_reason_4"));
		rb_reason_1						= (RadioButton)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "ck_cancel_reason_1"));
		rb_reason_2						= (RadioButton)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "ck_cancel_reason_2"));
		rb_reason_3						= (RadioButton)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "ck_cancel_reason_3"));
		rb_reason_4						= (RadioButton)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "ck_cancel_reason_4"));
		tv_cancel_reason_1				= (TextView)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_cancel_reason_1"));
		tv_cancel_reason_2				= (TextView)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_cancel_reason_2"));
		tv_cancel_reason_3				= (TextView)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_cancel_reason_3"));
		tv_cancel_reason_4				= (TextView)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_cancel_reason_4"));
		tv_contact						= (TextView)ra_account_cancel_pay.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_contact"));
		rb_list.add(rb_reason_1);
		rb_list.add(rb_reason_2);
		rb_list.add(rb_reason_3);
		rb_list.add(rb_reason_4);
		ra_list.add(ra_reason_1);
		ra_list.add(ra_reason_2);
		ra_list.add(ra_reason_3);
		ra_list.add(ra_reason_4);
		tv_list.add(tv_cancel_reason_1);
		tv_list.add(tv_cancel_reason_2);
		tv_list.add(tv_cancel_reason_3);
		tv_list.add(tv_cancel_reason_4);
		//设置监听器
		for(int i = 0 ; i < rb_list.size(); i++){
			rb_list.get(i).setOnClickListener(new CancelPayOnclickListener());
			ra_list.get(i).setOnClickListener(new CancelPayOnclickListener());
		}
		ra_contact_type.setOnClickListener(new CancelPayOnclickListener());
		et_cancel_pay_other_reason.setOnClickListener(new CancelPayOnclickListener());
		// Focusing the edit box selects reason 3 (FOUR), so typing a reason also marks the last
		// radio.
		et_cancel_pay_other_reason.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					for(int i = 0 ; i < rb_list.size(); i++){
						rb_list.get(i).setChecked(false);
					}
					int defaultColor = getResources().getColor(PaymentResourceFileUtil.GetXML(MMYPayMain.this, "color", "paycenter_dark_gray_text"));
					for(int i = 0 ; i < tv_list.size(); i++){
						tv_list.get(i).setTextColor(defaultColor);
					}
					int chooseColor = getResources().getColor(PaymentResourceFileUtil.GetXML(MMYPayMain.this, "color", "paycenter_big_black"));
					CANCEL_PAY_REASON_TYPE = CANCEL_PAY_REASON_FOUR;
					cancel_pay_reason = et_cancel_pay_other_reason.getText().toString();
					et_cancel_pay_other_reason.setEnabled(true);
					et_cancel_pay_other_reason.setFocusable(true);
					et_cancel_pay_other_reason.requestFocus();
					tv_cancel_reason_4.setTextColor(chooseColor);
					rb_reason_4.setChecked(true);
				}
			}
		});
		
		if(dialog_cancel_pay != null && dialog_cancel_pay.isShowing()){
			dialog_cancel_pay.dismiss();
		}
		// The survey reuses the dialog_cancel_pay field that the confirmation dialog used.
		dialog_cancel_pay = MyDialogFactory.createMyAlertDialog(context, view);
		//这里设置一个按钮
		view.setButton_2("提交", new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Work is posted to the handler, so it runs after the click returns and on the UI
				// thread.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						try{
							cancel_contact = et_cancel_pay_contact.getText().toString();
							if(CANCEL_PAY_REASON_TYPE == CANCEL_PAY_REASON_FOUR){
								// For free text, the box is read again on submit, so later edits
								// are included.
								cancel_pay_reason = et_cancel_pay_other_reason.getText().toString();
							}
							if( CANCEL_PAY_REASON_TYPE == -1){
								Toast.makeText(MMYPayMain.this, "请选择放弃支付的原因", Toast.LENGTH_SHORT).show();
							}else if(CANCEL_PAY_REASON_TYPE == CANCEL_PAY_REASON_FOUR && (cancel_pay_reason == null || cancel_pay_reason.trim().equals(""))){
								Toast.makeText(MMYPayMain.this, "请填写放弃原因", Toast.LENGTH_SHORT).show();
							}else if(CANCEL_PAY_REASON_TYPE == CANCEL_PAY_REASON_FOUR && (cancel_pay_reason.length() < 5 || cancel_pay_reason.length() > 50)){
								Toast.makeText(MMYPayMain.this, "请输入5到50字原因", Toast.LENGTH_SHORT).show();
							}else{
								//获取参数 向服务器提交账户 取消支付的理由
								submitAccountCancelPay();
								payResult = false;
								payResult();
							}
						}catch(Exception e){
							PaymentLog.getInstance().E("MMYPayMain",e);
						}
					}
				});
			}
		});
		dialog_cancel_pay.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Closing the survey with back or an outside touch ends the payment as failed
				// without sending a reason.
				myHandler.post(new Runnable() {
					@Override
					public void run() {
						payResult = false;
						payResult();
					}
				});
			}
		});
		int screenWidth = PaymentScreenUtil.getScreenWidth(context);
		int dialogWidth = (int) (screenWidth*0.8);
		Window dialogWindow = dialog_cancel_pay.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0; 
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);
		// Unlike the other dialogs, an outside touch cancels this one and so triggers the failure
		// path through onCancel.
		dialog_cancel_pay.setCanceledOnTouchOutside(true);
		dialog_cancel_pay.show();
	}
	
	/**
	 * 创建支付失败提醒Dialog
	 * @param payFailedMsg 支付失败原因
	 */
	private void createPayFailedDialog(String payFailedMsg){
		MyDialogContentView view = new MyDialogContentView(context);
		view.setTitle(PaymentResourceFileUtil.GetXML(context, "string", "pay_title"));
		LinearLayout dialogView = (LinearLayout)LayoutInflater.from(context).
				inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_dialog_content"),null);
		TextView tv_message = (TextView)dialogView.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_paycenter_dialog_content"));
		tv_message.setText(payFailedMsg);
		tv_message.setVisibility(View.VISIBLE);
		view.addView(dialogView);
		if(dialog_pay_failed != null && dialog_pay_failed.isShowing()){
			dialog_pay_failed.dismiss();
		}
		dialog_pay_failed = MyDialogFactory.createMyAlertDialog(context, view);
		// Returning true consumes every key, including back, so the OK button is the only way to
		// close this dialog.
		dialog_pay_failed.setOnKeyListener(new OnKeyListener() {
			//将先前默认的监听对话框按键的行为失效
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		view.setButton_2(PaymentResourceFileUtil.GetXML(context, "string", "Ensure"), new OnClickListener() {
			@Override
			public void onClick(View v) {
				payResult = false;
				dialog_pay_failed.dismiss();
				// Only cancellations, and only when the survey feature is enabled, go on to the
				// survey. Everything else closes as failed.
				if(isCancelPaying && PaymentConstants.MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE){
					createAccountCancelReasonDialog(context);
				}else{
					payResult();
				}
			}
		});
		int screenWidth = PaymentScreenUtil.getScreenWidth(context);
		int dialogWidth = (int) (screenWidth*0.8);
		Window dialogWindow = dialog_pay_failed.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0; 
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);
		dialog_pay_failed.setCanceledOnTouchOutside(false);
		dialog_pay_failed.show();
	}
	
	/**
	 * 创建取消支付交易的询问Dialog
	 */
	private void createCancelPayDialog(){
		MyDialogContentView view = new MyDialogContentView(context);
		view.setTitle(PaymentResourceFileUtil.GetXML(context, "string", "pay_title"));
		LinearLayout dialogView = (LinearLayout)LayoutInflater.from(context).
				inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_dialog_content"),null);
		TextView tv_message = (TextView)dialogView.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_paycenter_dialog_content"));
		tv_message.setText("支付尚未完成,您确定放弃此次支付吗?");
		tv_message.setVisibility(View.VISIBLE);
		view.addView(dialogView);
		if(dialog_cancel_pay != null && dialog_cancel_pay.isShowing()){
			dialog_cancel_pay.dismiss();
		}
		dialog_cancel_pay = MyDialogFactory.createMyAlertDialog(context, view);
		// Button 1 only dismisses, leaving the user on the payment screen.
		view.setButton_1(PaymentResourceFileUtil.GetXML(context, "string", "Cancel"), new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_cancel_pay.dismiss();
			}
		});
		view.setButton_2("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog_cancel_pay.dismiss();
				//放弃原因功能可用时  引导用户填写放弃原因
				if(PaymentConstants.MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE){
					createAccountCancelReasonDialog(context);
				}else{
					payResult = false;
					payResult();
				}
			}
		});
		int screenWidth = PaymentScreenUtil.getScreenWidth(context);
		int dialogWidth = (int) (screenWidth*0.8);
		Window dialogWindow = dialog_cancel_pay.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0; 
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);
		dialog_cancel_pay.setCanceledOnTouchOutside(false);
		dialog_cancel_pay.show();
	}
	
	/**
	 * 在账户取消支付 选项中 用来刷新radioButton和所有TextView的默认选中效果
	 * @param context
	 */
	private void refreshReasonOption(Context context){
		// Clears the current choice before a new one is applied, and colors all rows back to gray.
		CANCEL_PAY_REASON_TYPE = CANCEL_PAY_REASON_ONE;
		cancel_pay_reason = null;
		// Dropping focus from the edit box fires its focus listener with hasFocus false, which
		// changes nothing.
		et_cancel_pay_other_reason.clearFocus();
		for(int i = 0 ; i < rb_list.size(); i++){
			rb_list.get(i).setChecked(false);
		}
		int  defaultColor = context.getResources().getColor(PaymentResourceFileUtil.GetXML(context, "color", "paycenter_dark_gray_text"));
		for(int i = 0 ; i < tv_list.size(); i++){
			tv_list.get(i).setTextColor(defaultColor);
		}
	}
	
	/**
	 * 创建交易异常联系方式选择对话框
	 */
	private void createContactTypeDialog(){
		MyDialogContentView view = new MyDialogContentView(context);
		view.setTitle("请选择充值卡类型");
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout  la_content = (LinearLayout)inflater.inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_prepaid_choice"), null);
		ListView lv_prepaid_card_choice = (ListView)la_content.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "lv_prepaid_card_choice"));
		//104 为联系方式选择的消息类型
		PrePaidCradAdapter adapter =  new PrePaidCradAdapter(context,PrePaidCradAdapter.ADAPTER_TYPE_CONTACT,type_List,myHandler);
		lv_prepaid_card_choice.setAdapter(adapter);
		view.addView(la_content);
		if(dialog_choose_contact_type != null && dialog_choose_contact_type.isShowing()){
			dialog_choose_contact_type.dismiss();
		}
		dialog_choose_contact_type = MyDialogFactory.createMyAlertDialog(context, view);
		int screenWidth = PaymentScreenUtil.getScreenWidth(context);
		int dialogWidth = (int) (screenWidth*0.8);
		Window dialogWindow = dialog_choose_contact_type.getWindow();
		LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0; 
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);
		dialog_choose_contact_type.setCanceledOnTouchOutside(false);
		dialog_choose_contact_type.show();
	}
		
	
	/**
	 * 此处处理 向服务器提交日志 用户取消支付理由
	 */
	private void submitAccountCancelPay(){
		 String url = "http://pay.paycenter.example/user/";
		 String[] key = {"a","xleavestate","xleavereason","xcontactstate","xcontact"};
		 // Sends the reason code, the reason text (a fixed phrase for codes 0 to 2), the contact
		 // type 0 to 2, and the typed contact.
		 String[] value = {"stapayleave",String.valueOf(CANCEL_PAY_REASON_TYPE),cancel_pay_reason,String.valueOf(CANCEL_CONTACT_TYPE),cancel_contact};
		 RequestFactory.createRequestFactory().request(context, url , key, value, new ResponseCallBack() {
			@Override
			public void onSuccess(Object obj) {
			  // The reply is only logged, and neither outcome changes the flow, which has already
			  // moved on.
			  try {
			    String result = (String) obj;
			    PaymentLog.getInstance().d("PaymentCenterInstance submitAccountCancelPay  result : " + result);
			    JSONObject json = new JSONObject(result);
			    String state = json.getString("status");
			    if (state != null && state.equals("1")) {
			      PaymentLog.getInstance().d("PaymentCenterInstance submitAccountCancelPay  state: " + state);
			    }
			    else {
			      PaymentLog.getInstance().d("PaymentCenterInstance submitAccountCancelPay  state: " + state);
			    }
			  } catch (Exception e) {
			    PaymentLog.getInstance().E("MMYPayMain",e);
			  }
			}
			@Override
			public void onFail(Object obj) {
				PaymentLog.getInstance().d(obj.toString());
			}
		});
	}
	
	/**
	 * 这里处理 账户选择取消支付的原因选项的  原因
	 */
	class CancelPayOnclickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			//选择联系方式不改变已选的原因
			if(v != ra_contact_type){
				refreshReasonOption(context);
			}
			int chooseColor = context.getResources().getColor(PaymentResourceFileUtil.GetXML(context, "color", "paycenter_big_black"));
			// Each radio and its row set the same code, phrase, color and check, so the two halves
			// of a row behave alike.
			if(v == rb_reason_1){
				CANCEL_PAY_REASON_TYPE = CANCEL_PAY_REASON_ONE;
				cancel_pay_reason = "就是进来看看";
				tv_cancel_reason_1.setTextColor(chooseColor);
				rb_reason_1.setChecked(true);
			}else if(v == rb_reason_2){
				CANCEL_PAY_REASON_TYPE = CANCEL_PAY_REASON_TWO;
				cancel_pay_reason = "重新选择其它道具购买";
				tv_cancel_reason_2.setTextColor(chooseColor);
				rb_reason_2.setChecked(true);
			}else if(v == rb_reason_3){
				CANCEL_PAY_REASON_TYPE = CANCEL_PAY_REASON_THREE;
				cancel_pay_reason = "没有想要的支付方式";
				tv_cancel_reason_3.setTextColor(chooseColor);
				rb_reason_3.setChecked(true);
			}else if(v == rb_reason_4){
				CANCEL_PAY_REASON_TYPE = CANCEL_PAY_REASON_FOUR;
				// For free text the code stores what is already typed. Submit reads the box again
				// before validating.
				cancel_pay_reason = et_cancel_pay_other_reason.getText().toString();
				et_cancel_pay_other_reason.setEnabled(true);
				et_cancel_pay_other_reason.setFocusable(true);
				et_cancel_pay_other_reason.requestFocus();//请求获得焦点
				tv_cancel_reason_4.setTextColor(chooseColor);
				rb_reason_4.setChecked(true);
			}else if(v == ra_reason_1){
				CANCEL_PAY_REASON_TYPE = CANCEL_PAY_REASON_ONE;
				cancel_pay_reason = "就是进来看看";
				tv_cancel_reason_1.setTextColor(chooseColor);
				rb_reason_1.setChecked(true);
			}else if(v == ra_reason_2){
				CANCEL_PAY_REASON_TYPE = CANCEL_PAY_REASON_TWO;
				cancel_pay_reason = "重新选择其它道具购买";
				tv_cancel_reason_2.setTextColor(chooseColor);
				rb_reason_2.setChecked(true);
			}else if(v == ra_reason_3){
				CANCEL_PAY_REASON_TYPE = CANCEL_PAY_REASON_THREE;
				cancel_pay_reason = "没有想要的支付方式";
				tv_cancel_reason_3.setTextColor(chooseColor);
				rb_reason_3.setChecked(true);
			}else if(v == ra_reason_4){
				CANCEL_PAY_REASON_TYPE = CANCEL_PAY_REASON_FOUR;
				cancel_pay_reason = et_cancel_pay_other_reason.getText().toString();
				et_cancel_pay_other_reason.setEnabled(true);
				et_cancel_pay_other_reason.setFocusable(true);
				et_cancel_pay_other_reason.requestFocus();//请求获得焦点
				tv_cancel_reason_4.setTextColor(chooseColor);
				rb_reason_4.setChecked(true);
			}else if(v == et_cancel_pay_other_reason){
				CANCEL_PAY_REASON_TYPE = CANCEL_PAY_REASON_FOUR;
				cancel_pay_reason = et_cancel_pay_other_reason.getText().toString();
				et_cancel_pay_other_reason.setEnabled(true);
				et_cancel_pay_other_reason.setFocusable(true);
				et_cancel_pay_other_reason.requestFocus();//请求获得焦点
				tv_cancel_reason_4.setTextColor(chooseColor);
				rb_reason_4.setChecked(true);
			}else if(v == ra_contact_type){
				createContactTypeDialog();
			}
		}
	}
	
	/**
	 * 用来接受  处理复杂的 界面视图效应
	 */
	class Myhandler extends Handler {
		public Myhandler(Context cxt) {
			super(cxt.getMainLooper());
		}
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case PrePaidCradAdapter.ADAPTER_TYPE_CONTACT://联系方式选择
					// Acts only while the contact dialog is visible, so late or repeated messages
					// are ignored.
					if(dialog_choose_contact_type != null && dialog_choose_contact_type.isShowing()){
						dialog_choose_contact_type.dismiss();												 	
						CANCEL_CONTACT_TYPE = msg.arg1;
						// arg1 must be 0, 1 or 2 to index type_List. It becomes the contact code
						// sent with the survey.
						tv_contact.setText(type_List.get(CANCEL_CONTACT_TYPE)) ;
						PaymentLog.getInstance().d("联系方式 : " + CANCEL_CONTACT_TYPE);
					}
					break;
				default:
					break;
				}
			super.handleMessage(msg);
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		if(v == tv_ucenter_top){
			// The message is built on a pool thread, and each channel part is added only when
			// non-empty. For example, version "2.1", code "21" and channel "abc" give
			// "版本:2.1-21,channel:abc".
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					String channel = PaymentDevice.getChanelFromXml(context);
					String adsChannel = PaymentDevice.getAdChannel(context);
					String mmyChannel = PaymentDevice.getMarketChannel(context);
					String version = PaymentConstants.SDK_VERSIONNAME;
					String versioncode = PaymentConstants.SDK_VERSIONCODE;
					String mess = "版本:"+version+"-"+versioncode;
					if(channel != null && !channel.equals("")){
						mess = mess + ",channel:" + channel;
					}
					if(mmyChannel != null && !mmyChannel.equals("")){
						mess = mess + ",my:" + mmyChannel;
					}
					if(adsChannel != null && !adsChannel.equals("")){
						mess = mess + ",ad:" + adsChannel;
					}
					PaymentToast.ToastLong(context,mess);
				}};
			PaymentThreadPoolManager.getInstance().addTask(runnable);
		}else if(v == iv_official){
			//彩蛋
			progress = new MyProgressDialog(context);
			progress.setMessage("安全性验证中...");
			progress.show();
			// Math.random() is in [0,1), so the delay is rounded into the range 1000 to 1999 ms.
			final  int  delay = (int)Math.round((1000+Math.random() * 999));
			new Thread(){
				public void run() {
					try{
						sleep(delay);
						// The toast and dismissal are posted back to the main thread after the
						// sleep.
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								PaymentToast.ToastLong(context, "已验证为官方应用，请放心支付");
								if(progress != null){
									progress.dismiss();
									progress = null;
								}
							}
						});
					} catch (InterruptedException e) {}
				}
			}.start();
		}
		// Returning false leaves both long presses unconsumed.
		return false;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		System.out.println("checkId:" + checkId);
		PaymentLog.getInstance().d("onCheckedChanged");
		// Each tab branch below colors its tab, slides the indicator from the previous offset to
		// the new one over 100 ms, and snaps the page to that tab's index.
		AnimationSet animationSet = new AnimationSet(true);//　支持多个动画
		// Clears every tab's color first, so only the newly checked tab ends up highlighted.
		refresh();
		
		Log.i("MMYPayMain","checkedid="+checkId);
		if(checkId == mRadioButton1.getId()){
			mRadioButton1.setTextColor(context.getResources().getColor(getViewId("color", "paycenter_green")));
			TranslateAnimation translateAnimation = new TranslateAnimation(  
	                mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);  
			animationSet.addAnimation(translateAnimation);  
			animationSet.setDuration(100);  
			mImageView.startAnimation(animationSet);   
			scrollLayout.snapToScreen(0);
		}else if(checkId == mRadioButton2.getId()){
			mRadioButton2.setTextColor(context.getResources().getColor(getViewId("color", "paycenter_green")));
			TranslateAnimation translateAnimation = new TranslateAnimation(  
	                mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);  
			animationSet.addAnimation(translateAnimation);  
			animationSet.setFillAfter(true);  
			animationSet.setDuration(100);  
			mImageView.startAnimation(animationSet);   
			scrollLayout.snapToScreen(1);
		}else if(checkId == mRadioButton3.getId()){
			mRadioButton3.setTextColor(context.getResources().getColor(getViewId("color", "paycenter_green")));
			TranslateAnimation translateAnimation = new TranslateAnimation(  
		                mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);  
			animationSet.addAnimation(translateAnimation);  
			animationSet.setFillAfter(true);  
			animationSet.setDuration(100);  
			mImageView.startAnimation(animationSet);   
			scrollLayout.snapToScreen(2);
		}else if(checkId == mRadioButton4.getId()){
			mRadioButton4.setTextColor(context.getResources().getColor(getViewId("color", "paycenter_green")));
			TranslateAnimation translateAnimation = new TranslateAnimation(  
	                mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);  
			animationSet.addAnimation(translateAnimation);  
			animationSet.setFillAfter(true);  
			animationSet.setDuration(100);  
			mImageView.startAnimation(animationSet);   
			scrollLayout.snapToScreen(3);
		}else if(checkId == mRadioButton5.getId()){
			mRadioButton5.setTextColor(context.getResources().getColor(getViewId("color", "paycenter_green")));
			TranslateAnimation translateAnimation = new TranslateAnimation(  
	                mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);  
			animationSet.addAnimation(translateAnimation);  
			animationSet.setFillAfter(true);  
			animationSet.setDuration(100);  
			mImageView.startAnimation(animationSet);   
			scrollLayout.snapToScreen(4);
		}
		// Stored after the animation, so the next change animates from this tab. For example, tabs
		// 360 px wide moving to the third tab go from 0 to 720.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft(); 
		// Scrolls the tab strip so the checked tab's left edge is in view.
		mHorizontalScrollView.smoothScrollTo((int)mCurrentCheckedRadioLeft, 0);
	}
	
	private void refresh(){  
        // Covers all five buttons, hidden ones included, so none keeps a stale highlight.
        int size = radioList.size();
        //将里面的元素色彩都变回一样的
        for ( int i = 0; i < size; i++){  
            radioList.get(i).setTextColor(context.getResources().getColor(getViewId("color", "paycenter_big_black")));
        }  
    }

	/** 
     * 记录当前选中的RadioButton离左边的距离 
     */  
    private float getCurrentCheckedRadioLeft()  
    {  
    	// The offset is the first button's width times the checked tab's index. It is 0 when no
    	// tab is checked or before layout, when widths are still 0.
    	float leftSpace = 0;
        if(mRadioButton1.isChecked()){
      	  leftSpace = 0;
        }else if(mRadioButton2.isChecked()){
      	  leftSpace = mRadioButton1.getWidth();
        }else if(mRadioButton3.isChecked()){
      	  leftSpace = mRadioButton1.getWidth() * 2;
        }else if(mRadioButton4.isChecked()){
      	  leftSpace = mRadioButton1.getWidth() * 3;
        }else if(mRadioButton5.isChecked()){
      	  leftSpace = mRadioButton1.getWidth() * 4;
        }
        return leftSpace;
    }

}
