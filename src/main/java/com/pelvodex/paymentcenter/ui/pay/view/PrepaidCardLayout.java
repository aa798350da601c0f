/*
 * Implements the prepaid phone-card payment screen as a FrameLayout that inflates its own content
 * and is its own click, focus and editor-action listener. The user picks a card type, which sets
 * the card's length rules, service ids and face values, then picks a face value and enters a
 * numeric serial and password. On confirm, the inputs are checked, an order is requested from the
 * payment server, and the card data is encrypted, signed and posted to the card gateway on a
 * background thread. The server is then polled for the final status. Every outcome is routed
 * through MyHandler, which shows toasts, sends the prepaid result broadcast and, on overpayment,
 * credits the surplus as coins.
 */
package com.pelvodex.paymentcenter.ui.pay.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.business.factory.RequestFactory;
import com.pelvodex.paymentcenter.ui.pay.MMYPayMain;
import com.pelvodex.paymentcenter.ui.util.MyDialogFactory;
import com.pelvodex.paymentcenter.ui.util.PrePaidCradAdapter;
import com.pelvodex.paymentcenter.ui.util.view.MyDialogContentView;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentDevice;
import com.pelvodex.paymentcenter.util.PaymentHttpRequestUtil;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentScreenUtil;
import com.pelvodex.paymentcenter.util.PaymentServerInterface;
import com.pelvodex.paymentcenter.util.payutil.pay19.CipherUtil;
import com.pelvodex.paymentcenter.util.payutil.pay19.KeyedDigestMD5;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 充值卡支付视图
 */
public class PrepaidCardLayout extends FrameLayout implements
		View.OnClickListener,  View.OnFocusChangeListener, TextView.OnEditorActionListener
{

	// 充值卡金额布局
	private RelativeLayout la_prepaid_card_price = null;
	// 充值卡密码文本框
	private EditText et_prepaid_card_pass = null;

	private ImageView iv_prepaid_card_price = null;
	private ImageView  iv_prepaid_card_type = null;
	private TextView tv_prepaid_card_price = null;
	private TextView tv_prepaid_card_type =null;

	// 确定支付按钮
	private Button btn_pay = null;
	/**
	 * The serial and password fields, the type row and the four dialog references are all looked
	 * up or built here; each dialog field is replaced each time its dialog is shown again.
	 */
	private EditText et_prepaid_card_number;
	private RelativeLayout ra_prepaid_card_type;
	private Dialog dialog_choiceCardType = null; // 显示充值卡类型对话框
	private Dialog dialog_choiceCardPrice = null; // 显示充值卡价格对话框
	private Dialog dialog_remind_mayi_coin = null; // 提示用户转换为蚂蚁币
	private Dialog dialog_mayicoin_charge_failed = null; // 提示用戶蚂蚁币转换失败

	/**
	 * Handler message code for a failed order request; msg.obj may carry the server's message
	 * text.
	 */
	public static final int GET_ORDERID_FAILED = 100; // 获取订单失败
	// 充值卡支付状态码 PreparePay
	public static final int PAY_BASE = 2000;
	public static final int PAY_INVALID = PAY_BASE + 1; // 当前订单页面无效，订单等为空
	public static final int PAY_RESULT_SUCCESS = PAY_BASE + 3; // 充值卡支付结果,支付成功
	public static final int PAY_RESULT_FAILED = PAY_BASE + 4; // 充值卡支付结果,支付失败
	public static final int PAY_RESULT_RETURN_FAILED = PAY_BASE + 5; // 充值卡支付结果,返回状态为空
	public static final int PAY_REQUEST_SUCCESS = PAY_BASE + 6; // 充值卡支付请求成功
	public static final int PAY_REQUEST_FAILED = PAY_BASE + 7; // 充值卡支付请求失败
	public static final int PAY_PARAMETER_ERROR = PAY_BASE + 8; // 支付参数错误
	public static final int PAY_CHARGE_MAYICOIN_SUCCESS = PAY_BASE + 9;  //蚂蚁币充值成功
	public static final int PAY_CHARGE_MAYICOIN_FAILED = PAY_BASE + 10;  //蚂蚁币充值失败
	/**
	 * Equals PAY_BASE + 11, the next free value after PAY_CHARGE_MAYICOIN_FAILED, and is sent when
	 * the status poll returns status "2".
	 */
	public static final int PAY_CHARGE_MAYICOIN_FAILED_WRONG_PWD = 2011;//用户名或者密码错误(蚂蚁游戏账号)
	/**
	 * Equals PAY_BASE + 2, filling the gap between PAY_INVALID and PAY_RESULT_SUCCESS.
	 */
	public static final int CARD_TYPE_COMBINE_INVALID = 2002;

	// 充值卡类型
	private int cardTypeCombine = -1; // 标识当前选择的充值卡类型
	/**
	 * Face-value labels such as "50元" for the chosen card type; rebuilt by initCardMoneyList and
	 * handed to the price dialog's adapter, so it is null until a type is picked.
	 */
	private List<String> moneyList = null; // 每种充值卡类型关联的金额

	/**
	 * Set from the device clock in yyyyMMdd form when the order is created, and sent both in the
	 * signed string and in the gateway post.
	 */
	private String orderDate = ""; // 充值卡--订单时间
	/**
	 * merchantId and merchant_key come from pay_channel_info in the order response; merchant_key
	 * encrypts the card data and ends the signed string.
	 */
	private String merchantId = ""; // 充值卡--商户ID
	/**
	 * pm_id and pc_id are fixed per card type in initCardMoneyList and go into both the signed
	 * string and the post.
	 */
	private String pm_id = ""; // 充值卡--支付方式ID
	private String pc_id = "";// 充值卡--充值卡类型ID
	private String merchant_key = ""; // 充值卡--商家密钥
	/**
	 * Digest of the request string built in pay(), posted as the verifystring field.
	 */
	private String verifystring = ""; // 充值卡--数据签名
	/**
	 * Both lengths are minimum input lengths checked in verificationParameter and are 0 until a
	 * type is chosen, so that check passes for any length before a type is set.
	 */
	private int cardLength = 0; // 充值卡--卡号长度
	private int pwdLength = 0; // 充值卡--卡密长度
	private  String urlRequestData ="";
	private ProgressDialog progressDialog = null;
	/**
	 * Holds the plain serial after verificationParameter, then its encrypted form after pay();
	 * since verificationParameter re-reads the text fields each time, a new attempt starts from
	 * plain text.
	 */
	private  String sn ="";  //充值卡卡号
	private  String password ="";  //充值卡密码
	/**
	 * Starts as "0.0", becomes "" when a new type is chosen and becomes a value like "50.00" when
	 * a face value is picked; Double.valueOf on it throws while it is "".
	 */
	private String cardMoney="0.0"; //用户选择的充值卡面值
	/**
	 * Attempt counter for resolveResult's polling; reset to 0 before each payment and after the
	 * attempts run out.
	 */
	private int index =0;
	//包含的内容界面布局
	private RelativeLayout ra_prepaid_card_content= null;

	public final String[][] CARD_INFO = null;

	/**
	 * Context used for inflating, toasts, dialogs, requests and broadcasts.
	 */
	private Context context = null;
	/**
	 * Receives every result and selection message; background threads and callbacks post here
	 * instead of touching views directly.
	 */
	private Handler myHandler =null;
	//是否测试充值
	private  boolean isTest = false;

	/**
	 * Runs the whole setup in the constructor, so the view is ready to use as soon as it is
	 * created.
	 */
	public PrepaidCardLayout(Context context) {
		super(context);
		this.context = context;
		// A Handler built with no Looper argument binds to the constructing thread's looper, so
		// the view must be created on a thread that has one, normally the main thread.
		myHandler = new MyHandler();
		// 开始设置为支付失败
		MMYPayMain.payResult = false;
		// initView must run before setListener, since setListener dereferences every view it
		// finds.
		initView();   //初始化布局视图
		setListener();
	}

	/**
	 * Inflates the content layout by a name resolved at runtime and looks up each child by
	 * resource name; a missing id yields null here and fails later in setListener.
	 */
	private void initView() {
		//获取支付页面内容布局资源文件
		ra_prepaid_card_content = (RelativeLayout) LayoutInflater.from(context).inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_prepaid_card"), null);
		// The inflated content fills this FrameLayout in both directions.
		this.addView(ra_prepaid_card_content, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		la_prepaid_card_price = (RelativeLayout) ra_prepaid_card_content.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "la_prepaid_card_price_content"));
		ra_prepaid_card_type = (RelativeLayout) ra_prepaid_card_content.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "la_prepaid_card_type_content"));
		tv_prepaid_card_price = (TextView) ra_prepaid_card_content.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_prepaid_card_price"));
		tv_prepaid_card_type = (TextView) ra_prepaid_card_content.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_prepaid_card_type"));
		et_prepaid_card_number = (EditText) ra_prepaid_card_content.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "et_prepaid_card_number"));
		et_prepaid_card_pass =(EditText) ra_prepaid_card_content.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "et_prepaid_card_pass"));
		
		iv_prepaid_card_price =(ImageView) ra_prepaid_card_content.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "iv_prepaid_card_price_choice"));
		iv_prepaid_card_type =(ImageView) ra_prepaid_card_content.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "iv_prepaid_card_type_choice"));
		btn_pay = (Button) ra_prepaid_card_content.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "btn_goto_pay_prepaid_card"));
	}

	/**
	 * Routes clicks on both the row and the arrow icon of each selector to the same handling in
	 * onClick.
	 */
	private void setListener() {
		la_prepaid_card_price.setOnClickListener(this);
		ra_prepaid_card_type.setOnClickListener(this);
		iv_prepaid_card_price.setOnClickListener(this);
		iv_prepaid_card_type.setOnClickListener(this);
		
		et_prepaid_card_number.setOnClickListener(this);
		et_prepaid_card_pass.setOnClickListener(this);
		
		et_prepaid_card_number.setOnFocusChangeListener(this);
		et_prepaid_card_pass.setOnFocusChangeListener(this);
		et_prepaid_card_number.setOnEditorActionListener(this);
		et_prepaid_card_pass.setOnEditorActionListener(this);
		btn_pay.setOnClickListener(this);
		// A long press on the pay button toggles isTest and shows its new value; returning false
		// leaves the long press unconsumed.
		btn_pay.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				isTest = !isTest;
				Toast.makeText(context, "充值是否是测试模式："+isTest, Toast.LENGTH_SHORT).show();
				return false;
			}
		});
	}
	
	
	/**
	 * Clears a field's hint while it has focus and restores the prompt text when focus leaves.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v==et_prepaid_card_number)
		{
			if(hasFocus)
			{
				et_prepaid_card_number.setHint("");
			}
			else
			{
				et_prepaid_card_number.setHint("请输入充值卡序列号");
			}
			
		}
		else if(v==et_prepaid_card_pass)
		{
			if(hasFocus)
			{
				et_prepaid_card_pass.setHint("");
			}
			else
			{
				et_prepaid_card_pass.setHint("请输入充值卡密码");
			}
		}
		
	}

	/**
	 * The price row and icon require a chosen type first (cardTypeCombine -1 means none), because
	 * the price dialog lists moneyList built from that type.
	 */
	@Override
	public void onClick(View v) {
		if (v == la_prepaid_card_price)
		{
			if(cardTypeCombine==-1)
			{
				Toast.makeText(context, "请先选择充值卡类型。", Toast.LENGTH_SHORT).show();
			}
			else
			{
				createCardPirceChoiceDialog();
			}
		}
		else if(v==ra_prepaid_card_type)
		{
			createChoiceTypeDialog();
		}
		else if(v==iv_prepaid_card_price)
		{
			if(cardTypeCombine==-1)
			{
				Toast.makeText(context, "请先选择充值卡类型。", Toast.LENGTH_SHORT).show();
			}
			else
			{
				createCardPirceChoiceDialog();
			}
		}
		else if(v==iv_prepaid_card_type)
		{
			createChoiceTypeDialog();
		}
		else if (v == btn_pay)
		{
			
			// verificationParameter shows its own toasts, so a false result simply ends the click.
			if (verificationParameter()) {
				// cardMoney can be parsed safely here because verificationParameter already parsed
				// it; a card worth more than the product, e.g. 50.00 against 30, first shows the
				// coin notice, which calls preparePay only after confirmation.
				double reallyPay= Double.valueOf(cardMoney);
				double shouldPay = Double.valueOf(MMYPayMain.PRODUCT_PRICE);
				if(reallyPay>shouldPay)
				{
					createRemindMayicoinDialog();
				}
				else
				{
					preparePay();
				}
			}
		}

	}

	/**
	 * Posts a bare code to MyHandler; used from network callbacks so that the UI work runs on the
	 * handler's thread.
	 */
	public void sendMessage(int msgCode) {
		Message msg = new Message();
		msg.what = msgCode;
		myHandler.sendMessage(msg);
	}
	/**
	 * Runs on the looper the view was built on and turns every code into UI feedback. Gateway
	 * codes show a toast and close the progress dialog. PAY_* codes may also send the prepaid
	 * result broadcast. The two adapter codes apply a list choice. Any exception in a case is
	 * logged and swallowed.
	 */
	class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Codes without a case fall through the switch with no effect.
			super.handleMessage(msg);
			try
			{
				switch (msg.what)
				{
				// Cases 10014 to 82009 are numeric return codes parsed from the gateway's
				// resultstr by postRequestTo19pay and forwarded unchanged by pay().
				case 10014:
					{
						closeProgress();
						Toast.makeText(context, "金额格式异常", Toast.LENGTH_SHORT).show();
						PaymentLog.getInstance().d(msg.what + "金额格式异常");
					}
					break;
				case 10016:
					{
						closeProgress();
						Toast.makeText(context, "该订单支付已成功，不能重复提交", Toast.LENGTH_SHORT).show();
						PaymentLog.getInstance().d(msg.what + "该订单支付已成功，不能重复提交");
					}
					break;
				case 10076:
					{
						closeProgress();
						Toast.makeText(context, "该订单支付已失败，不能重复提交", Toast.LENGTH_SHORT).show();
						PaymentLog.getInstance().d(msg.what + "该订单支付已失败，不能重复提交");
					}

					break;
				case 10120:
					{
						closeProgress();
						Toast.makeText(context, "该订单正在处理中", Toast.LENGTH_SHORT).show();
						PaymentLog.getInstance().d(msg.what + "该订单正在处理中");
					}
					break;
				case 10123:
					{ 
						closeProgress();
						Toast.makeText(context, "协议输入参数有误",Toast.LENGTH_SHORT).show();
						PaymentLog.getInstance().d(msg.what + "协议输入参数有误");
					}
					break;
				case 11111:
					{
						closeProgress();
						Toast.makeText(context, "MD5验证失败或订单参数有误。",
								Toast.LENGTH_SHORT).show();
						PaymentLog.getInstance().d(msg.what + "MD5验证失败或订单参数有误。");
					}
					break;
				case 82009:
					{
						closeProgress();
						Toast.makeText(context, "卡号密码加解密失败",
								Toast.LENGTH_SHORT).show();
						PaymentLog.getInstance().d(msg.what + "卡号密码加解密失败");
					}
					break;
				// 0 is what postRequestTo19pay returns when the post gave no text or parsing
				// threw, so this is shown as a connection failure.
				case 0: {
					closeProgress();
					Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
					PaymentLog.getInstance().d(msg.what + "网络连接失败");
				}
					break;
				// Unlike its neighbours, this case leaves the progress dialog open.
				case 200:
					Toast.makeText(context, "请求成功", Toast.LENGTH_SHORT).show();
					PaymentLog.getInstance().d(msg.what + "请求成功");
					break;
				// Shows the server's text when msg.obj holds one, as sent by preparePay for a
				// non-"1" status; the bare sendMessage calls leave obj null.
				case GET_ORDERID_FAILED:
				{
					closeProgress();
					String error=null;
					if(msg.obj!=null)
						error = (String)msg.obj;
					if(error!=null)
					{
						Toast.makeText(context, "获取订单失败，请稍后再试,错误原因："+error, Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					PaymentLog.getInstance().d(msg.what + "获取订单失败");
				}
					break;
				case PAY_INVALID:
				{
					Toast.makeText(context, "当前订单页面无效，请返回后重新支付",Toast.LENGTH_SHORT).show();
					PaymentLog.getInstance().d(msg.what + "当前订单页面无效，订单号或者商品价格为空");
				}
					break;
				case CARD_TYPE_COMBINE_INVALID:
				{
					Toast.makeText(context, "请选择充值卡类型",Toast.LENGTH_SHORT).show();
					PaymentLog.getInstance().d(msg.what + "当前充值卡类型无效");
				}
					break;
				case PAY_RESULT_SUCCESS:   //支付成功
				{
					closeProgress();
					//蚂蚁游戏账号，且卡面值高于商品价格（余额转换为蚂蚁币）
					if(PaymentConstants.MMY_IS_UCENTER_PAY && Double.valueOf(cardMoney) > Double.valueOf(MMYPayMain.PRODUCT_PRICE))
					{
						// Here the surplus is credited as coins first, and the result broadcast is
						// deferred to the PAY_CHARGE_MAYICOIN_* cases that chargeMayiCoint
						// triggers.
						chargeMayiCoint();
					}
					else
					{
						PaymentLog.getInstance().d("支付成功");
						// Plain success: broadcast the order and product fields with useMayiCoin
						// false; this is also the path for an overpaying card when
						// MMY_IS_UCENTER_PAY is false.
						Intent paySuccessIntent = new Intent();
						paySuccessIntent.setAction("com.pelvodex.payment.pay.prepaid");
						paySuccessIntent.putExtra("payState", "success");
						paySuccessIntent.putExtra("orderId", MMYPayMain.ORDER_ID);
						paySuccessIntent.putExtra("productPrice", MMYPayMain.PRODUCT_PRICE);
						paySuccessIntent.putExtra("productDesc", MMYPayMain.PRODUCT_DESC);
						paySuccessIntent.putExtra("productName", MMYPayMain.PRODUCT_NAME);
						paySuccessIntent.putExtra("useMayiCoin", false);
						context.sendBroadcast(paySuccessIntent);
					}
				}
					break;
				// msg.obj is read unguarded; each sender of this code in resolveResult sets obj to
				// the server message or a fixed text.
				case PAY_RESULT_FAILED:   //支付失败
				{
					closeProgress();
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					Intent payFailedIntent = new Intent();
					payFailedIntent.setAction("com.pelvodex.payment.pay.prepaid");
					payFailedIntent.putExtra("orderId", MMYPayMain.ORDER_ID);
					payFailedIntent.putExtra("payState", "failed");
					payFailedIntent.putExtra("payFailedMsg", msg.obj.toString());
					context.sendBroadcast(payFailedIntent);
					PaymentLog.getInstance().d(
							msg.what + "支付失败，失败原因：" + msg.obj);
				}
					break;

				case PAY_RESULT_RETURN_FAILED:   //支付失败
				{
					closeProgress();
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					PaymentLog.getInstance().d(msg.what + "支付失败，失败原因：服务器无法连接或无返回数据");
				}
					break;
				case PAY_REQUEST_FAILED:   //充值卡支付请求失败
				{
					closeProgress();
					Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
					PaymentLog.getInstance().d(msg.what + "充值卡支付请求失败");
				}
					break;
				// Both coin cases report payState "success", because the card payment itself
				// succeeded, and differ only in chargeMayibi.
				case PAY_CHARGE_MAYICOIN_SUCCESS:
				{
					closeProgress();
					Intent mayiCoinSuccessIntent = new Intent();
					mayiCoinSuccessIntent.setAction("com.pelvodex.payment.pay.prepaid");
					mayiCoinSuccessIntent.putExtra("orderId", MMYPayMain.ORDER_ID);
					mayiCoinSuccessIntent.putExtra("payState", "success");   //充值卡支付成功
					mayiCoinSuccessIntent.putExtra("useMayiCoin", true);     //使用了蚂蚁币
					mayiCoinSuccessIntent.putExtra("chargeMayibi", "success"); //蚂蚁币充值成功
					context.sendBroadcast(mayiCoinSuccessIntent);
				}
					break;
				case PAY_CHARGE_MAYICOIN_FAILED:
				{
					closeProgress();
					Intent mayiCoinFailedIntent = new Intent();
					mayiCoinFailedIntent.setAction("com.pelvodex.payment.pay.prepaid");
					mayiCoinFailedIntent.putExtra("orderId", MMYPayMain.ORDER_ID);
					mayiCoinFailedIntent.putExtra("payState", "success");   //充值卡支付成功
					mayiCoinFailedIntent.putExtra("useMayiCoin", true);   //使用了蚂蚁币
					mayiCoinFailedIntent.putExtra("chargeMayibi", "failed"); //蚂蚁币充值失败
					context.sendBroadcast(mayiCoinFailedIntent);
				}
					break;
				// Sent when the status poll returns "2"; broadcast as a failed payment with a
				// fixed message.
				case PAY_CHARGE_MAYICOIN_FAILED_WRONG_PWD:
				{
					closeProgress();
					Toast.makeText(context, "支付失败,请核对账号或密码后重试~", Toast.LENGTH_SHORT).show();
					Intent payFailedIntentTmp = new Intent();
					payFailedIntentTmp.setAction("com.pelvodex.payment.pay.prepaid");
					payFailedIntentTmp.putExtra("orderId", MMYPayMain.ORDER_ID);
					payFailedIntentTmp.putExtra("payState", "failed");
					payFailedIntentTmp.putExtra("payFailedMsg", "支付失败,请核对账号或密码后重试");
					context.sendBroadcast(payFailedIntentTmp);
					PaymentLog.getInstance().d(
							msg.what + "支付失败，失败原因：" + "用户名或密码错误");
				}
					break;
				// Expects msg.obj to hold the chosen type label and acts only while the type
				// dialog is showing, so a stale message after dismissal is ignored.
				case PrePaidCradAdapter.ADAPTER_TYPE_PAY_CHOICE_CARD_TYPE:   //充值卡类型选择
				{
					if(dialog_choiceCardType!=null&&dialog_choiceCardType.isShowing())
					{
						dialog_choiceCardType.dismiss();
						String cardType = msg.obj.toString();
						tv_prepaid_card_type.setText(cardType);
						tv_prepaid_card_price.setText("请选择");
						// Clearing the amount forces a fresh face-value choice, since the old
						// value may not exist for the new type; verificationParameter rejects ""
						// through its parse exception.
						cardMoney="";
						// Sets the type index, lengths and ids, then rebuilds moneyList for the
						// price dialog.
						initCardMoneyList(cardType);
					}
				}
					break;
					
				// Applies a face-value choice while the price dialog is showing.
				case PrePaidCradAdapter.ADAPTER_TYPE_PAY_CHOICE_CARD_PRICE:   //充值卡金额选择
				{
					if(dialog_choiceCardPrice!=null&&dialog_choiceCardPrice.isShowing())
					{
						dialog_choiceCardPrice.dismiss();
						// The label keeps the text as chosen, e.g. "50元", while cardMoney is
						// rewritten on the next line.
						cardMoney = msg.obj.toString();
						tv_prepaid_card_price.setText(cardMoney);
						// Cuts the text before the last "元" and appends ".00", so "50元" becomes
						// "50.00", the amount format sent to the gateway; text without "元" throws
						// and is caught below.
						cardMoney = cardMoney.substring(0, cardMoney.lastIndexOf("元"))+".00";
					}
				}
					break;
				}
			}
			catch (Exception e)
			{
				PaymentLog.getInstance().E("PrepaidCardLayout", e);
			}
		}
		//充值蚂蚁币
		private void chargeMayiCoint() {
			// Repeats the overpayment check, so it credits nothing when the card does not exceed
			// the price.
			double actualPay = Double.valueOf(cardMoney);
			double productPrice =  Double.valueOf(MMYPayMain.PRODUCT_PRICE);
			if(actualPay>productPrice)
			{
				// The surplus is the card value minus the price, e.g. 50.00 - 30 = 20.0, sent as
				// the string "20.0" along with the user id and order id.
				double chargeCoint = actualPay-productPrice;
				String addCoint = String.valueOf(chargeCoint); 
				// A successful response's obj is cast to Double and stored as the user's new coin
				// balance; a null obj, a failed cast or onFail all report
				// PAY_CHARGE_MAYICOIN_FAILED.
				AccountFactory.createFactory(context).addMayiCoint(PaymentConstants.NOW_LOGIN_USER.getUid(), addCoint, MMYPayMain.ORDER_ID, new ResponseCallBack() {
					
					@Override
					public void onSuccess(Object obj) {
						try
						{
							if(obj!=null)
							{
								double leftCoins = (Double)obj;
								String mayicoin= String.valueOf(leftCoins);
								PaymentConstants.NOW_LOGIN_USER.setMaYiCoin(mayicoin);
								PaymentLog.getInstance().d("蚂蚁币充值成功，剩余蚂蚁币:"+mayicoin);
								myHandler.sendEmptyMessage(PAY_CHARGE_MAYICOIN_SUCCESS);
							}
							else
							{
								myHandler.sendEmptyMessage(PAY_CHARGE_MAYICOIN_FAILED);
							}
						}
						catch (Exception e)
						{
							PaymentLog.getInstance().E("PrepaidCardLayout", e);
							myHandler.sendEmptyMessage(PAY_CHARGE_MAYICOIN_FAILED);
						}
					}
					@Override
					public void onFail(Object obj) {
						
						PaymentLog.getInstance().d("蚂蚁币充值失败:"+(String)obj);
						myHandler.sendEmptyMessage(PAY_CHARGE_MAYICOIN_FAILED);
					}
				});
			}

		}
		//初始化卡类型对应的面值
		private void initCardMoneyList(String cardType) {
			// Maps each label from createChoiceTypeDialog to index 0 to 6, the minimum serial and
			// password lengths, and pc_id and pm_id; an unknown label leaves every earlier value
			// unchanged. For example, "全国联通一卡充" sets index 1, serial of at least 15 digits and
			// password of at least 19.
			if(cardType.equals("全国移动充值卡")){  
				
				cardTypeCombine = 0;
				cardLength=17;
				pwdLength=18;
				pc_id="CMJFK00010001";
				pm_id="CMJFK";
			}
			else if(cardType.equals("全国联通一卡充")){
				cardTypeCombine = 1;
				cardLength=15;
				pwdLength=19;
				pc_id="LTJFK00020000";
				pm_id="LTJFK";
			}
			else if(cardType.equals("全国电信卡")){
				
				cardTypeCombine = 2;
				cardLength=19;
				pwdLength=18;
				pc_id="DXJFK00010001";
				pm_id="DXJFK";
			}
			else if(cardType.equals("福建移动呱呱通充值卡")){
				
				cardTypeCombine = 3;
				cardLength=16;
				pwdLength=17;
				pc_id="CMJFK00010014";
				pm_id="CMJFK";
			}
	        else if(cardType.equals("江苏移动充值卡")){
	        	cardTypeCombine = 4;
	        	cardLength=16;
	        	pwdLength=17;
	        	pc_id="CMJFK00010111";
	        	pm_id="CMJFK";
			}
	        else if(cardType.equals("辽宁移动电话缴费卡"))
	        {
	        	cardTypeCombine = 5;
	        	cardLength=16;
	        	pwdLength=21;
	        	pc_id="CMJFK00010102";
	        	pm_id="CMJFK";
	        }
	        else if(cardType.equals("浙江移动缴费券"))
	        {
	        	cardTypeCombine = 6;
	        	cardLength=10;
	        	pwdLength=8;
	        	pc_id="CMJFK00010112";
	        	pm_id="CMJFK";
	        }
			// A fresh list replaces the old one, and the labels here must keep the "元" suffix that
			// the price case cuts off.
			moneyList= new ArrayList<String>();
			switch (cardTypeCombine)
			{
			// Only reached when no label has ever matched; it lists a single "请选择" entry, which
			// that price case would reject.
			case -1:  //未选择
			{
				moneyList.add("请选择");
			}
				break;
			case 0:    //"全国移动充值卡"
			{
				moneyList.add("10元");
				moneyList.add("20元");
				moneyList.add("30元");
				moneyList.add("50元");
				moneyList.add("100元");
				moneyList.add("200元");
				moneyList.add("300元");
				moneyList.add("500元");
			}
			
				break;
			case 1:   // "全国联通一卡充"
			{
				
				moneyList.add("20元");
				moneyList.add("30元");
				moneyList.add("50元");
				moneyList.add("100元");
				moneyList.add("200元");
				moneyList.add("300元");
				moneyList.add("500元");
			}
				break;
			case 2:    //全国电信卡
			{
				moneyList.add("20元");
				moneyList.add("30元");
				moneyList.add("50元");
				moneyList.add("100元");
			}
				break;
			case 3:  //福建移动呱呱通充值卡
			{
				moneyList.add("10元");
				moneyList.add("20元");
				moneyList.add("30元");
				moneyList.add("50元");
				moneyList.add("100元");
			}
				break;
			case 4:  //江苏移动充值卡
			{
				
				moneyList.add("30元");
				moneyList.add("50元");
				moneyList.add("100元");
			}
				break;
			case 5:    //辽宁移动电话缴费卡
			{
				moneyList.add("10元");
				moneyList.add("20元");
				moneyList.add("30元");
				moneyList.add("50元");
				moneyList.add("100元");
			}
				break;
			case 6:   //浙江移动缴费券
			{
				moneyList.add("10元");
				moneyList.add("20元");
				moneyList.add("30元");
				moneyList.add("50元");
				moneyList.add("100元");
				moneyList.add("200元");
			}
				break;
			}
			
			// Sizes both fields in ems by the card's lengths; these same lengths are the minimums
			// enforced at validation.
			et_prepaid_card_number.setMaxEms(cardLength);
			et_prepaid_card_pass.setMaxEms(pwdLength);
		}
		
	}

	//关闭转圈
	private void closeProgress(){
		// Dismisses and drops the progress dialog only if it is showing, so repeated calls from
		// several handler cases do no harm.
		if(progressDialog!=null)
		{
			if(progressDialog.isShowing())
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

/**
 * 检测是否能够进行支付的相关参数
 */
@SuppressWarnings("null")
private boolean verificationParameter() 
{	
	    // Every check runs and each failure shows its own toast, so one bad input can produce
	    // several toasts; the result is true only if none failed.
	    String regex = "^[0-9]*$";
		boolean  canPay =true;
		// getText().toString() never yields null, so the null tests below never fire; empty input
		// is caught by the empty and length checks.
		sn =et_prepaid_card_number.getText().toString();  //充值卡卡号
		password =et_prepaid_card_pass.getText().toString();   //充值卡卡密
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(sn);
		Matcher m2 = p.matcher(password);
		// The pattern ^[0-9]*$ also matches an empty string, so this check only rejects non-digit
		// characters.
		boolean snIsMath = m.matches();
		boolean pwdIsMath = m2.matches();
		try
		{
			// Parsing first means an empty cardMoney, right after a type change, jumps to the
			// catch and reports only "请选择充值金额".
			double cardPrice =Double.valueOf(cardMoney);
			double productPrice =  Double.valueOf(MMYPayMain.PRODUCT_PRICE);	
			if(cardTypeCombine==-1)
			{
				Toast.makeText(context, "请选择充值卡类型。", Toast.LENGTH_SHORT).show();
				canPay =false;
			}
			// With the initial "0.0", this equality test does not match, but the price comparison
			// below still rejects it when the product price is positive.
			if(cardMoney==null||cardMoney.equals("")||cardMoney.equals("0.00"))
			{
				Toast.makeText(context, "请选择充值金额。", Toast.LENGTH_SHORT).show();
				canPay =false;
			}
			if(!snIsMath||!pwdIsMath)
			{
				Toast.makeText(context, "充值卡卡号和密码都必须为数字。", Toast.LENGTH_SHORT).show();
				canPay =false;
			}
			if(sn==null||sn.trim().equals(""))
			{
				Toast.makeText(context, "充值卡卡号不能为空。", Toast.LENGTH_SHORT).show();
				canPay =false;
			}
			// Checks length only from below: with cardLength 17, a 16-digit serial fails and an
			// 18-digit one passes.
			if(sn.trim().length()<cardLength)
			{
				Toast.makeText(context, "充值卡卡号输入错误，请检查卡号重新输入",  Toast.LENGTH_SHORT).show();
				canPay =false;
			}
			if(password==null||password.equals(""))
			{
				Toast.makeText(context, "充值卡密码不能为空。", Toast.LENGTH_SHORT).show();
				canPay =false;
			}
			if(password.trim().length()<pwdLength)
			{
				Toast.makeText(context, "充值卡密码输入错误，请检查密码重新输入",  Toast.LENGTH_SHORT).show();
				canPay =false;
			}
			// A card worth less than the product is refused; equal or greater passes, and greater
			// goes on to the coin notice.
			if(productPrice>cardPrice)
			{
				Toast.makeText(context, "您选择的充值卡的金额不足以支付此商品,请重新选择充值卡",  Toast.LENGTH_SHORT).show();
				canPay =false;
			}		
		}
		catch(Exception e)
		{
			// Also covers a PRODUCT_PRICE that does not parse, which shows the same amount prompt.
			Toast.makeText(context, "请选择充值金额。", Toast.LENGTH_SHORT).show();
			canPay =false;
		}
	return canPay;
}

/**
 * Builds a list dialog for the current moneyList whose adapter reports picks to myHandler as
 * ADAPTER_TYPE_PAY_CHOICE_CARD_PRICE messages. It dismisses any showing copy before replacing the
 * reference, then shows the dialog centred at 80% of the screen width, e.g. 864 px on a 1080 px
 * screen.
 */
private void createCardPirceChoiceDialog()
{
	
	LayoutInflater 

	inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	MyDialogContentView view = new MyDialogContentView(context);
	view.setTitle("请选择充值卡面额");
	LinearLayout la_content = (LinearLayout) inflater.inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_prepaid_choice"), null);
	ListView lv_prepaid_card_choice = (ListView) la_content.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "lv_prepaid_card_choice"));
	PrePaidCradAdapter adapter = new PrePaidCradAdapter(context, PrePaidCradAdapter.ADAPTER_TYPE_PAY_CHOICE_CARD_PRICE, moneyList,myHandler);
	lv_prepaid_card_choice.setAdapter(adapter);
	view.addView(la_content);
	//如果已经存在，处于显示中，则隐藏
	if(dialog_choiceCardPrice!=null&&dialog_choiceCardPrice.isShowing())
	{
		// Dismissing before reassigning keeps a shown dialog from losing its only reference.
		dialog_choiceCardPrice.dismiss();
	}
	dialog_choiceCardPrice = MyDialogFactory.createMyAlertDialog(context, view);
	int screenWidth =PaymentScreenUtil.getScreenWidth(context);
	int dialogWidth = (int) ((screenWidth)*0.8);
	Window dialogWindow = dialog_choiceCardPrice.getWindow();
	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	dialogWindow.setGravity(Gravity.CENTER);
    lp.y = 0;
    lp.width = dialogWidth;
    dialogWindow.setAttributes(lp);
	dialog_choiceCardPrice.show();
}

/**
 * Same layout as the price dialog, but lists the seven fixed type labels and reports picks as
 * ADAPTER_TYPE_PAY_CHOICE_CARD_TYPE messages.
 */
private void createChoiceTypeDialog()
{
	final MyDialogContentView view = new MyDialogContentView(context);
	view.setTitle("请选择充值卡类型");
	LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	LinearLayout la_content = (LinearLayout) inflater.inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_prepaid_choice"), null);
	ListView lv_prepaid_card_choice = (ListView) la_content.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "lv_prepaid_card_choice"));
	// These labels must match the strings compared in initCardMoneyList exactly; a label with no
	// match there leaves the type unchanged.
	List<String> typeList =new ArrayList<String>();
	typeList.add("全国移动充值卡");
	typeList.add("全国联通一卡充");
	typeList.add("全国电信卡");
	
	typeList.add("福建移动呱呱通充值卡");
	typeList.add("江苏移动充值卡");
	typeList.add("辽宁移动电话缴费卡");
	typeList.add("浙江移动缴费券");
	PrePaidCradAdapter adapter = new PrePaidCradAdapter(context, PrePaidCradAdapter.ADAPTER_TYPE_PAY_CHOICE_CARD_TYPE, typeList,myHandler);
	lv_prepaid_card_choice.setAdapter(adapter);
	view.addView(la_content);
	//如果已经存在，处于显示中，则隐藏
	if(dialog_choiceCardType!=null&&dialog_choiceCardType.isShowing())
	{
		dialog_choiceCardType.dismiss();
	}
	// Width and position use the same 80%-of-screen centring as the price dialog.
	dialog_choiceCardType= MyDialogFactory.createMyAlertDialog(context, view);
	int screenWidth =PaymentScreenUtil.getScreenWidth(context);
	int dialogWidth = (int) ((screenWidth)*0.8);
	Window dialogWindow = dialog_choiceCardType.getWindow();
	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	dialogWindow.setGravity(Gravity.CENTER);
    lp.y = 0;
    lp.width = dialogWidth;
    dialogWindow.setAttributes(lp);
    dialog_choiceCardType.show();
}

// 发送支付请求
protected void preparePay() {

	// Sets the pay type to "4" before collecting device info, which includes it, shows a progress
	// dialog that handler cases close, and asks the server for a new order.
	PaymentLog.getInstance().d("show19Pay");
	// 设置充值卡的支付方式为充值卡
	PaymentConstants.MMY_PAY_TYPE = "4";
	progressDialog = ProgressDialog.show(context, "请稍候", "正在提交支付...");
	// 采集用户手机以及服务器相关信息
	String mobileInfo = PaymentDevice.getMMYDeviceInfo(context,
			MMYPayMain.ORDER_ID, PaymentConstants.MMY_PAY_TYPE,
			MMYPayMain.PRODUCT_NAME, MMYPayMain.PRODUCT_PRICE,
			MMYPayMain.PRODUCT_DESC, null);
	// The order request carries a single mobileinfo parameter holding the collected device and
	// product data.
	String[] params = { "mobileinfo" };
	String[] values = { mobileInfo };
	// 通过工厂处理模块交互
	RequestFactory.createRequestFactory().request(context,
			PaymentServerInterface.PELVODEX_REQUEST_ORDER_19PAY, params, values,
			new ResponseCallBack() {
				@Override
				public void onSuccess(Object obj) {
					if (obj != null) {
						String result = (String) obj;
						try {
							JSONObject orderInfoJson = new JSONObject(result);
							String state = orderInfoJson.getString("status");
							// Status "1" means an order was created; any other status sends
							// GET_ORDERID_FAILED with the server's message, and a parse error or
							// missing key sends it without one.
							if (state.equals("1")) {
								MMYPayMain.ORDER_ID = orderInfoJson.getString("order_id");
								// The order date comes from the device clock rather than the
								// server.
								SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
								Date curDate = new Date(System.currentTimeMillis());
								orderDate = formatter.format(curDate);
								// pay_channel_info arrives as a JSON string nested inside the
								// response, so it is parsed a second time.
								JSONObject jsonMerchant = new JSONObject(orderInfoJson.getString("pay_channel_info"));
								merchantId = jsonMerchant.getString("merchant_id");
								merchant_key =jsonMerchant.getString("merchant_key");
								PaymentLog.getInstance().d("orderId="+ MMYPayMain.ORDER_ID);
								// The polling counter is reset before pay(), so every payment gets
								// a full set of status attempts.
								if (MMYPayMain.ORDER_ID != null&& !MMYPayMain.ORDER_ID.equals("")) {
									index =0;
									pay();
								} else {
									sendMessage(GET_ORDERID_FAILED);
								}
							} else { 
								String message = orderInfoJson.getString("message");
								Message msg = Message.obtain();
								msg.obj = message;
								msg.what = GET_ORDERID_FAILED;
								myHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							PaymentLog.getInstance().E("PrepaidCardLayout", e);
							sendMessage(GET_ORDERID_FAILED);
						}

					}
				}

				@Override
				public void onFail(Object err) {
					sendMessage(GET_ORDERID_FAILED);
				}
			});
}
/**
 * 通过19pay提交充值卡支付
 */
private void pay() {
	
	// Runs the gateway exchange on a new thread and reports back only through myHandler. It needs
	// ORDER_ID, PRODUCT_PRICE, the merchant fields from preparePay and the card fields from
	// verificationParameter. It encrypts the card data, signs the request and posts it, then polls
	// for the result if the gateway accepted it.
	Runnable payRunnable  = new Runnable() {
		
		@Override
		public void run() {
			
			//此处检查 商品价格和订单是否为空
			if(!MMYPayMain.ORDER_ID.equals("")&&!MMYPayMain.PRODUCT_PRICE.equals(""))
			{
				// Rechecks the type because this runs later on another thread; an unset type sends
				// CARD_TYPE_COMBINE_INVALID.
				if(cardTypeCombine==-1)
				{
					Message invalidMsg = new Message();
					invalidMsg.what =CARD_TYPE_COMBINE_INVALID;
					myHandler.sendMessage(invalidMsg);
				}
				else
				{
					PaymentLog.getInstance().d("cardMoney-->"+cardMoney);
					try
					{
						
						//对卡号和密码进行加密
						sn = CipherUtil.encryptData(sn, merchant_key);
						// The encrypted values replace sn and password, and postRequestTo19pay
						// sends these same fields, so the signed string and the posted values
						// match.
						password = CipherUtil.encryptData(password, merchant_key);
						// The field order here is what gets digested; merchant_key is appended
						// only to this string and is not among the posted keys.
						String prepareStr = "version_id=2.00&merchant_id="+merchantId+"&order_date="+orderDate+"&order_id="+MMYPayMain.ORDER_ID+
					            "&amount="+cardMoney+"&currency=RMB&cardnum1="+sn+"&cardnum2="+password+"&pm_id="+pm_id+"&pc_id="+pc_id+"&merchant_key="+merchant_key;
						verifystring = KeyedDigestMD5.getKeyedDigest(prepareStr, "");
						PaymentLog.getInstance().d("充值卡信息验证串加密后:"+verifystring);
						urlRequestData = PaymentServerInterface.PELVODEX_19PAY_URL;
						// PAY_REQUEST_SUCCESS starts polling; any other value is a gateway code or
						// 0 and goes straight to the handler.
						int payResult = postRequestTo19pay();
						if(payResult==PAY_REQUEST_SUCCESS)
						{
							//轮询服务器获取支付最终状态
							resolveResult();
						}
						else
						{
							Message msg = new Message();
							msg.what =payResult;
							myHandler.sendMessage(msg);
						}
					}
					catch (Exception e)
					{
						PaymentLog.getInstance().E("PrepaidCardLayout", e);
						Message msg = new Message();
						msg.what =PAY_REQUEST_FAILED;
						myHandler.sendMessage(msg);
					}
				}
			}
			else
			{
				Message invalidMsg = new Message();
				invalidMsg.what =PAY_INVALID;
				myHandler.sendMessage(invalidMsg);
			}
		}
	};
	// A plain thread with no handle kept; nothing cancels it once started.
	Thread thread = new Thread(payRunnable);
	thread.start();
}

//向19pay提交充值卡支付请求并解析返回码
private int postRequestTo19pay() {

	// keys and values are parallel arrays and must stay in the same order: values[i] is sent under
	// keys[i].
	String[] keys =new String[]{
			"version_id",
			"merchant_id",
			"verifystring",
			"order_date",
			"order_id",
			"amount",
			"cardnum1",
			"cardnum2",
			"currency",
			"pm_id",
            "pc_id",
            "notify_url"};
	String[] values =new String[]{
			"2.00",
			merchantId,
			verifystring,
			orderDate,
			MMYPayMain.ORDER_ID,
			cardMoney,
			sn,
			password,
			"RMB",
			pm_id,
			pc_id,
			"http://pay.example/payment/19pay/notify_url.php"};
	// Stays 0 when the response is empty or any parse step throws, which the handler shows as a
	// connection failure.
	int paycode=0;
	try
	{
		String getResult  =null;
		getResult =PaymentHttpRequestUtil.httpPostRequestNoneParameterInFunction(context, urlRequestData, keys, values, 0);
		PaymentLog.getInstance().d("19pay返回信息:"+getResult);
		if(getResult!=null&&getResult.trim().length()>0)
		{
			//resultstr为返回码，result为P时视为请求成功
			String errorCode  = getResult.substring(getResult.indexOf("<resultstr>"), getResult.indexOf("</resultstr>"));
			// Each substring runs from the opening tag to just before the closing tag, e.g.
			// "<resultstr>10014"; a missing tag gives index -1 and throws.
			String errorTemp  = getResult.substring(getResult.indexOf("<result>"), getResult.indexOf("</result>"));
			// Dropping everything up to the first ">" leaves the inner text, e.g. "10014".
			String errorCodeStr =  errorCode.substring(errorCode.indexOf(">")+1);
			String errorTempStr =  errorTemp.substring(errorTemp.indexOf(">")+1);
			// resultstr is parsed before result is checked, so it must be numeric even when result
			// is "P".
			paycode=Integer.valueOf(errorCodeStr);
			// A result of "P" overrides the code with PAY_REQUEST_SUCCESS; otherwise the gateway's
			// own code is returned.
			if(errorTempStr.equals("P"))
			{
				paycode =PAY_REQUEST_SUCCESS;
			}
		}
	}
	catch (Exception e)
	{
		PaymentLog.getInstance().E("PrepaidCardLayout", e);
	}
	return paycode;
}


/**
 * Polls the server for the order's final status, at most five times. A failed request, an empty
 * body or a parse error counts as an attempt and recurses with index+1. Any parsed status ends
 * polling with one handler message. When index reaches 5, it reports PAY_RESULT_FAILED and resets
 * index.
 */
private  void resolveResult ()
{
	if(index<5)
	{
		PaymentLog.getInstance().d("请求19Pay index:"+index);  	
		try
		{
			// Waits longer before each attempt: index 0 waits 2 s and index 4 waits 10 s, for 30 s
			// of waiting across five attempts.
			Thread.sleep((index+1)*2000);
		}
		catch (InterruptedException e)
		{
			PaymentLog.getInstance().E("PrepaidCardLayout", e);
		}
	  	// 采集用户手机以及服务器相关信息
	    String mobileInfo = PaymentDevice.getMMYDeviceInfo(context, MMYPayMain.ORDER_ID,PaymentConstants.MMY_PAY_TYPE,MMYPayMain.PRODUCT_NAME,MMYPayMain.PRODUCT_PRICE,MMYPayMain.PRODUCT_DESC,"");
		// 通过服务器获得此次支付订单的最终状态
		// 调用服务器接口获取支付的信息
		String[] params =new String[]{"mobileinfo","test"} ;
		// The status query sends the device info and a fixed "0" under the test key.
		String[] values =new String[]{mobileInfo,"0"};
		// 通过工厂处理模块交互
		RequestFactory.createRequestFactory().request(context, PaymentServerInterface.PELVODEX_REQUEST_19PAY_PAY_STATUS, params, values, new ResponseCallBack()
		{
			@Override
			public void onFail(Object err)
			{
				// A failed request counts as an attempt and retries through recursion, so the
				// counter, not the recursion, limits the attempts.
				index =index+1;
				resolveResult();
			}
			@Override
			public void onSuccess(Object obj)
			{
				// isFinish is cleared only in the catch below, so any status the server returns,
				// known or not, ends polling.
				boolean isFinish=true;
				try
				{
					String payResult = (String) obj;
					PaymentLog.getInstance().d("服务器返回这笔订单的最终支付情况 ------" + payResult);
					//返回为空时重新请求
					if (payResult == null || payResult.equals("") || payResult.trim().length() <= 0)
					{
						// An empty reply is turned into an exception so that it goes through the
						// catch and is retried like a parse error.
						throw new Exception("服务器返回数据 payResult:" + payResult);
					}
					JSONObject payResultJson = new JSONObject(payResult);
					String status = payResultJson.getString("status");
					// Status "1" is success, "0" is failure with the server's message, and "2" is
					// the wrong-account case; any other value is reported as a generic failure.
					if (status.equals("1"))
					{
						isFinish=true;
						PaymentLog.getInstance().d("支付方式"+PaymentConstants.MMY_PAY_TYPE+",订单号："+MMYPayMain.ORDER_ID+"支付成功"+" status:"+status);
						Message msg = Message.obtain();
						msg.what = PAY_RESULT_SUCCESS;
						myHandler.sendMessage(msg);
					}
					else if(status.equals("0"))
					{
						Message msg = Message.obtain();
						msg.what = PAY_RESULT_FAILED;
						msg.obj =  payResultJson.getString("message");
						myHandler.sendMessage(msg);
					}
				    else if(status.equals("2")) //用户名或者密码错误
					{
						Message msg = Message.obtain();
						msg.what = PAY_CHARGE_MAYICOIN_FAILED_WRONG_PWD;
						myHandler.sendMessage(msg);
					}
					else
					{
						Message msg = Message.obtain();
						msg.what =PAY_RESULT_FAILED;
						msg.obj =  "支付失败~";
						myHandler.sendMessage(msg);
					}
				}
				catch(Exception e)
				{
					// Reached on an empty body, bad JSON or a missing status key; these are the
					// only cases that poll again.
					isFinish=false;
					PaymentLog.getInstance().E("PrepaidCardLayout", e);
				}
				
				if(!isFinish)
				{
					index =index+1;
					resolveResult();
				}
			}
		});
	}
	else
	{
		// After the fifth attempt, the counter is reset and a failure is reported with a fixed
		// message in obj, as the PAY_RESULT_FAILED case requires.
		index=0;
		String payFailedMsg ="充值卡支付失败，请稍后再试";
		PaymentLog.getInstance().d("19pay实际支付失败");
		Message msg = Message.obtain();
		msg.what = PAY_RESULT_FAILED;
		msg.obj =  payFailedMsg;
		myHandler.sendMessage(msg);
		
	}
  }
    
//提示用户蚂蚁币转换失败
private  void createMayiCoinChargeFaildDialog()
{
	// Builds a modal notice with one confirm button that only dismisses it; the title and button
	// text are string resources found by name.
	MyDialogContentView view = new MyDialogContentView(context);
	view.setTitle(PaymentResourceFileUtil.GetXML(context, "string", "pay_title"));
	LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context).inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_dialog_content"), null);
	final TextView tv_message = (TextView) dialogView.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_paycenter_dialog_content"));
	tv_message.setText("蚂蚁币转换失败，请联系客服");
	tv_message.setVisibility(View.VISIBLE);
	view.addView(dialogView);
	//如果已经存在，处于显示中，则隐藏
	if(dialog_mayicoin_charge_failed!=null&&dialog_mayicoin_charge_failed.isShowing())
	{
		dialog_mayicoin_charge_failed.dismiss();
	}
	
	// The dialog is assigned before the button listener is set, so the listener's reference to the
	// field points at this instance.
	dialog_mayicoin_charge_failed= MyDialogFactory.createMyAlertDialog(context, view);
	view.setButton_2(PaymentResourceFileUtil.GetXML(context, "string", "Ensure"), new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog_mayicoin_charge_failed.dismiss();
		}
	});
	int screenWidth =PaymentScreenUtil.getScreenWidth(context);
	int dialogWidth = (int) ((screenWidth)*0.8);
	Window dialogWindow = dialog_mayicoin_charge_failed.getWindow();
	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	dialogWindow.setGravity(Gravity.CENTER);
	lp.y = 0;
    lp.width = dialogWidth;
    dialogWindow.setAttributes(lp);
    // Touching outside does not close it; only the confirm button does.
    dialog_mayicoin_charge_failed.setCanceledOnTouchOutside(false);
    dialog_mayicoin_charge_failed.show();
	
	
}

//提示用户剩余金额将转为蚂蚁币
private  void createRemindMayicoinDialog()
{
	// Warns that the surplus of an overpaying card becomes coins; confirming is the only path from
	// an overpaying card to preparePay.
	MyDialogContentView view = new MyDialogContentView(context);
	view.setTitle(PaymentResourceFileUtil.GetXML(context, "string", "pay_title"));
	LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context).inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_dialog_content"), null);
	final TextView tv_message = (TextView) dialogView.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_paycenter_dialog_content"));
	tv_message.setText("您选择的充值卡金额高于商品金额，充值完成后剩余金额会转换为蚂蚁币，方便下次直接充值");
	tv_message.setVisibility(View.VISIBLE);
	view.addView(dialogView);
	//如果已经存在，处于显示中，则隐藏
	if(dialog_remind_mayi_coin!=null&&dialog_remind_mayi_coin.isShowing())
	{
		dialog_remind_mayi_coin.dismiss();
	}
	
	dialog_remind_mayi_coin= MyDialogFactory.createMyAlertDialog(context, view);
	view.setButton_2(PaymentResourceFileUtil.GetXML(context, "string", "Ensure"), new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			dialog_remind_mayi_coin.dismiss();
			// The dialog is dismissed before preparePay so that the progress dialog appears on its
			// own.
			preparePay();
			
		}
	});
	int screenWidth =PaymentScreenUtil.getScreenWidth(context);
	int dialogWidth = (int) ((screenWidth)*0.8);
	Window dialogWindow = dialog_remind_mayi_coin.getWindow();
	WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	dialogWindow.setGravity(Gravity.CENTER);
	lp.y = 0;
    lp.width = dialogWidth;
    dialogWindow.setAttributes(lp);
    // Not cancelable by an outside touch, so the user must confirm to proceed.
    dialog_remind_mayi_coin.setCanceledOnTouchOutside(false);
    dialog_remind_mayi_coin.show();	
}

/**
 * Returns true for every action on both fields, consuming it, so the IME's default handling never
 * runs.
 */
@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if (v == et_prepaid_card_number)
		{
			PaymentLog.getInstance().d("卡号");
			// Any editor action on the serial field moves focus to the password field.
			et_prepaid_card_pass.setFocusable(true);
			et_prepaid_card_pass.setFocusableInTouchMode(true);
			et_prepaid_card_pass.requestFocus();
		}
		else if (v == et_prepaid_card_pass)
		{
			switch (actionId)
			{
			// Done on the password field runs the same validation and overpayment branch as the
			// pay button; other actions there do nothing.
			case EditorInfo.IME_ACTION_DONE:
			{
				if (verificationParameter()) {
					double reallyPay= Double.valueOf(cardMoney);
					double shouldPay = Double.valueOf(MMYPayMain.PRODUCT_PRICE);
					if(reallyPay>shouldPay)
					{
						createRemindMayicoinDialog();
					}
					else
					{
						preparePay();
					}
				}
			}
				break;

			}
		}
		return true;
	}

}
