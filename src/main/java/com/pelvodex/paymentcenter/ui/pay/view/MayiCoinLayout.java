/*
 * Lets a logged-in user pay for the current product with the in-app coin balance, or top that
 * balance up with a card code, inside a frame that inflates its own layout. A payment runs as a
 * chain: the pay button checks the balance, an optional password dialog validates input, getOrder
 * fetches an order id, payMayicoin charges the coins, and confirmPaySuccess polls the server for
 * the final state. Each network callback only posts a message code, and MyHandler does the UI work
 * and sends the result broadcast. State shared across steps lives in the static fields of
 * MMYPayMain and PaymentConstants, plus pay_pass and the retry counter index.
 */
package com.pelvodex.paymentcenter.ui.pay.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.business.dao.IAccountDao;
import com.pelvodex.paymentcenter.business.factory.RequestFactory;
import com.pelvodex.paymentcenter.business.dao.IRequest;
import com.pelvodex.paymentcenter.ui.MiniBrowserActivity;
import com.pelvodex.paymentcenter.ui.pay.MMYPayMain;
import com.pelvodex.paymentcenter.ui.usercenter.view.EditTextWithDel;
import com.pelvodex.paymentcenter.ui.util.MyDialogFactory;
import com.pelvodex.paymentcenter.ui.util.view.MyDialogContentView;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentDevice;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentScreenUtil;
import com.pelvodex.paymentcenter.util.PaymentServerInterface;
import com.pelvodex.paymentcenter.util.PaymentStringFilter;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;
import com.pelvodex.paymentcenter.util.PaymentToast;
import com.pelvodex.paymentcenter.vo.UserBean;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 蚂蚁币
 *
 */
public class MayiCoinLayout extends FrameLayout {
	private Context context = null;
	private RelativeLayout ra_mayicoin = null;
	private Button btn_go2pay = null;
	private TextView tv_mayicoin_balance = null;
	private TextView tv_remind = null;
	private TextView tv_mayicoin_charge = null;
	private EditText et_mayicoin_card = null;
	private Button btn_mayicoin_card_submit = null;
	/**
	 * One progress dialog field serves both the order request and the card top-up; closeProgress
	 * dismisses whichever is showing.
	 */
	private ProgressDialog getOrderIdProgress = null;
	private Dialog dialog_input_pay_pass = null;

	private MyHandler mHandler = null;
	/**
	 * Password typed in the dialog, kept untrimmed and read later when the order id arrives; stays
	 * "" when the password-free path is taken.
	 */
	private String pay_pass = "";
	/**
	 * Poll attempt counter for confirmPaySuccess; reset to 0 before a new poll chain and after the
	 * attempts run out.
	 */
	private int index = 0;
	/**
	 * Weak reference so MyHandler can skip messages once the hosting activity has been collected.
	 */
	private WeakReference<MMYPayMain> mActivity = null;

	/**
	 * Message codes posted from network callbacks and handled in MyHandler.handleMessage.
	 */
	private static final int MAYI_PAY_SUCCESS = 200;
	private static final int MAYI_PAY_FAIL = 201;
	private static final int MAYI_PAY_CONFIRM_RESULT = 202;
	private static final int MAYI_CARD_CHARGE_SUCCESS = 203;
	private static final int MAYI_CARD_CHARGE_FAILED = 204;

	private static final int PAY_REQUEST_CODE = 197;
	/**
	 * Also handler codes; they share the same switch as the payment codes, so the values must stay
	 * distinct.
	 */
	private static final int REQUEST_ORDER_ERROR = 198;
	private static final int REQUEST_ORDER_SUCCESS = 199;

	/**
	 * One listener serves all three clickable views and tells them apart by comparing view
	 * identity.
	 */
	private OnClickListener myClickListener = new MayiCoinListener();

	public MayiCoinLayout(Context context) {
		super(context);
		this.context = context;
		// The context is cast to MMYPayMain, so this layout can only be built from that activity;
		// any other context throws ClassCastException.
		mActivity = new WeakReference<MMYPayMain>((MMYPayMain) context);
		// A Handler built with no arguments binds to the looper of the constructing thread, so
		// handleMessage runs there even when callbacks post from elsewhere.
		mHandler = new MyHandler();
		// Clears the payment result flag each time a new layout is built.
		MMYPayMain.payResult = false;
		initView(context);
		initViewValue();
	}

	/**
	 * 初始化view
	 *
	 * @param context
	 */
	private void initView(Context context) {
		// Inflates with a null parent and then attaches it filling this frame, so the layout's own
		// root params are not used.
		ra_mayicoin = (RelativeLayout) LayoutInflater.from(context).inflate(
				PaymentResourceFileUtil.GetXML(context, "layout",
						"paycenter_layout_mayicoin"), null);
		addView(ra_mayicoin, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		btn_go2pay = (Button) ra_mayicoin.findViewById(PaymentResourceFileUtil
				.GetXML(context, "id", "btn_goto_pay_mayicoin"));

		tv_mayicoin_balance = (TextView) ra_mayicoin
				.findViewById(PaymentResourceFileUtil.GetXML(context, "id",
						"tv_mayicoin_balance"));

		tv_remind = (TextView) ra_mayicoin.findViewById(PaymentResourceFileUtil
				.GetXML(context, "id", "tv_mayicoin_remind"));

		tv_mayicoin_charge = (TextView) ra_mayicoin
				.findViewById(PaymentResourceFileUtil.GetXML(context, "id",
						"tv_mayicoin_charge"));

		et_mayicoin_card = (EditText) ra_mayicoin
				.findViewById(PaymentResourceFileUtil.GetXML(context, "id",
						"et_mayicoin_card_charge"));
		btn_mayicoin_card_submit = (Button) ra_mayicoin
				.findViewById(PaymentResourceFileUtil.GetXML(context, "id",
						"btn_mayicoin_card_charge_sibmit"));

		setListener();
	}

	/**
	 * 给view设值
	 */
	private void initViewValue() {
		// Shows the stored balance string as is, or "0" when there is no user or no balance yet.
		if (PaymentConstants.NOW_LOGIN_USER != null
				&& PaymentConstants.NOW_LOGIN_USER.getMaYiCoin() != null) {
			tv_mayicoin_balance.setText(PaymentConstants.NOW_LOGIN_USER
					.getMaYiCoin());
		} else {
			tv_mayicoin_balance.setText("0");
		}

		String remind = "PC访问 pay.coinshop.example 进行充值再到手机端直接支付更方便";
		String mayiCoinUrl = "pay.coinshop.example";
		// The span runs from the first space through the host name: the first space is at 4, the
		// host is 20 chars, so the range is [4, 25) and covers the space plus the host.
		int startIndex = remind.indexOf(" ");
		int endIndex = remind.indexOf(" ") + mayiCoinUrl.length() + 1;
		SpannableString spanString = new SpannableString(remind);
		int color = context.getResources().getColor(
				PaymentResourceFileUtil.GetXML(context, "color",
						"paycenter_green"));
		ForegroundColorSpan span = new ForegroundColorSpan(color);
		spanString.setSpan(span, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		tv_remind.setText(spanString);
		tv_remind.setGravity(Gravity.CENTER_VERTICAL);
		// Tapping the whole reminder line opens the top-up site in the in-app browser activity.
		tv_remind.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openBrowser("http://pay.coinshop.example");
			}
		});
	}

	/**
	 * 打开浏览器
	 *
	 * @param url
	 */
	private void openBrowser(String url) {
		// Starts MiniBrowserActivity with url and title extras; an ActivityNotFoundException is
		// turned into a long toast.
		try {
			Intent intent = new Intent(context, MiniBrowserActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", "充值中心");
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {// 没装浏览器则打不开
			PaymentToast.ToastLong(context, "亲，请先安装浏览器哦~");
		}
	}

	private void setListener() {
		btn_go2pay.setOnClickListener(myClickListener);
		tv_mayicoin_charge.setOnClickListener(myClickListener);
		btn_mayicoin_card_submit.setOnClickListener(myClickListener);

		et_mayicoin_card.addTextChangedListener(textWatcher);
	}

	/**
	 * Only afterTextChanged acts; the other two callbacks just print to stdout.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			System.out.println("onTextChanged");

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			System.out.println("beforeTextChanged");
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null) {
				String text = s.toString().trim();
				// When the trimmed card text equals this exact string, it is sent to the server
				// instead of waiting for the submit button.
				if (text.equals("MMYTEST")) {
					sendInfoToServer(text);
				}
			}
		}

	};

	/**
	 * 向服务器发测试数据
	 */
	private void sendInfoToServer(String pass) {
		// Sends the user's uid and name with the given text through the account DAO; both
		// callbacks are empty, so the result is discarded.
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		IAccountDao factory = AccountFactory.createFactory(context);
		factory.sendInfoToServer(user.getUid(), user.getName(), pass,
				new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
					}

					@Override
					public void onFail(Object obj) {
					}
				});
	}

	/**
	 * 弹出付款密码对话框
	 */
	private void createInputPayPassDialog() {
		// Builds the password dialog from a custom content view, shows only the password field,
		// and wires the confirm button to validation.
		final MyDialogContentView view = new MyDialogContentView(context);
		view.setTitle(PaymentResourceFileUtil.GetXML(context, "string",
				"pay_title"));
		LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context)
				.inflate(PaymentResourceFileUtil.GetXML(context, "layout",
						"paycenter_layout_dialog_content"), null);
		final EditTextWithDel et_pay_pass = (EditTextWithDel) dialogView
				.findViewById(PaymentResourceFileUtil.GetXML(context, "id",
						"et_paycenter_dialog"));
		et_pay_pass.setVisibility(View.VISIBLE);

		view.addView(dialogView);

		// A dialog still showing from an earlier tap is dismissed before the field is overwritten,
		// so only one stays open.
		if (dialog_input_pay_pass != null && dialog_input_pay_pass.isShowing()) {
			dialog_input_pay_pass.dismiss();
		}
		this.dialog_input_pay_pass = MyDialogFactory.createMyAlertDialog(
				context, view);

		view.setButton_2("确定", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断密码是否为空
				pay_pass = et_pay_pass.getText().toString();
				// The length check uses the trimmed text: "  12345 " has length 5 and is rejected,
				// while 6 to 13 characters pass to getOrder.
				int pass_length = pay_pass.trim().length();
				if (pay_pass != null && pass_length > 0) {
					// 密码长度不合法
					if (pass_length < 6 || pass_length > 13) {
						Toast.makeText(context, "支付密码长度为6至13位",
								Toast.LENGTH_SHORT).show();
					} else {
						getOrder();
					}
				} else {
					Toast.makeText(context, "支付密码不能为空",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		int screenWidth = PaymentScreenUtil.getScreenWidth(context);
		// Dialog width is 80% of the screen, e.g. 1080 px gives 864.
		int dialogWidth = (int) (screenWidth * 0.8);
		Window dialogWindow = dialog_input_pay_pass.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0;
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);
		// Touching outside cannot cancel the dialog; it closes only through its own buttons.
		dialog_input_pay_pass.setCanceledOnTouchOutside(false);
		dialog_input_pay_pass.show();
	}

	/**
	 * 先向服务器获取订单号
	 */
	private void getOrder() {
		// Sets the global pay type to the coin method before building device info, so the order
		// request and later status queries carry it.
		PaymentLog.getInstance().d("pay_mayi_coin");
		PaymentConstants.MMY_PAY_TYPE = "蚂蚁币支付";
		getOrderIdProgress = ProgressDialog.show(context, "请稍候",
				"正在请求订单号...");
		String deviceInfo = PaymentDevice.getMMYDeviceInfo(context,
				MMYPayMain.ORDER_ID, PaymentConstants.MMY_PAY_TYPE,
				MMYPayMain.PRODUCT_NAME, MMYPayMain.PRODUCT_PRICE,
				MMYPayMain.PRODUCT_DESC, null);
		// Keys and values are parallel arrays: "a" names the server action, "mobileinfo" carries
		// the device and order details.
		String[] key = { "a", "mobileinfo" };
		String[] value = { PaymentServerInterface.PELVODEX_PAY_GET_MAYI_ORDER,
				deviceInfo };
		IRequest factory = RequestFactory.createRequestFactory();

		factory.request(context, "http://pay.coinshop.example/?s=Index/processcoin",
				key, value, new ResponseCallBack() {
					@Override
					public void onSuccess(Object obj) {
						String orderResult = (String) obj;
						// An empty body, a status other than "1", an empty order_id or a JSON
						// error all end in REQUEST_ORDER_ERROR; only a non-empty id moves on.
						if (orderResult != null && !orderResult.equals("")) {
							try {
								PaymentLog.getInstance().d("蚂蚁币获取订单:" + orderResult);
								JSONObject orderInfoJson = new JSONObject(
										orderResult);
								if (orderInfoJson.getString("status").equals(
										"1")) {
									// The new id is written to the static MMYPayMain.ORDER_ID,
									// which payMayicoin, the polls and the broadcast extras all
									// read.
									MMYPayMain.ORDER_ID = orderInfoJson
											.getString("order_id");
									if (MMYPayMain.ORDER_ID != null
											&& MMYPayMain.ORDER_ID.length() > 0) {
										sendMessage(REQUEST_ORDER_SUCCESS);
									} else {
										PaymentLog.getInstance().d("蚂蚁币获取订单失败:"
												+ orderInfoJson.toString());
										sendMessage(REQUEST_ORDER_ERROR);
									}
								} else {
									PaymentLog.getInstance().d("蚂蚁币获取订单失败:"
											+ orderInfoJson.toString());
									sendMessage(REQUEST_ORDER_ERROR);
								}
							} catch (Exception e) {
								PaymentLog.getInstance().E("MayiCoinLayout", e);
								sendMessage(REQUEST_ORDER_ERROR);
							}
						} else {
							sendMessage(REQUEST_ORDER_ERROR);
						}
					}

					@Override
					public void onFail(Object obj) {
						MMYPayMain.payResult = false;
						PaymentLog.getInstance().d("蚂蚁币获取订单失败:" + obj.toString());
						sendMessage(REQUEST_ORDER_ERROR);
					}
				});
	}

	/**
	 * 支付
	 *
	 * @param payPass
	 */
	private void payMayicoin(String payPass) {
		// Coins to pay are price times exchange rate; if the price does not parse, payCoin stays
		// null and the request is still sent.
		String payCoin = null;
		try {
			// 支付蚂蚁币：产品价格 * 兑换比例
			double mayicoin = Double.valueOf(MMYPayMain.PRODUCT_PRICE)
					* PaymentConstants.PELVODEX_PAY_EXCHANGE_RATE;
			PaymentLog.getInstance().d("支付蚂蚁币：" + mayicoin);
			payCoin = String.valueOf(mayicoin);
		} catch (Exception ex) {
			PaymentLog.getInstance().E("MayiCoinLayout", ex);
		}
		IAccountDao factory = AccountFactory.createFactory(context);
		factory.payMayiCoint(PaymentConstants.NOW_LOGIN_USER.getUid(), payCoin,
				payPass, MMYPayMain.PRODUCT_PRICE, MMYPayMain.PRODUCT_NAME,
				MMYPayMain.PRODUCT_DESC, MMYPayMain.ORDER_ID,
				new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						try {
							if (obj != null) {
								PaymentLog.getInstance().d(
										"支付成功，剩余蚂蚁币：" + obj.toString());
								// The success result is expected to be a Double holding the
								// remaining balance; any other type throws and lands in the catch
								// as a failure.
								double mayicoin = (Double) obj; // 剩余的蚂蚁币
								if (mayicoin >= 0) {
									// 蚂蚁币支付成功
									index = 0;
									PaymentConstants.NOW_LOGIN_USER
											.setMaYiCoin(String.valueOf(mayicoin));
									sendMessage(MAYI_PAY_CONFIRM_RESULT);
								} else {
									// 付款失败
									String error = "支付失败，请联系客服";
									sendMessage(MAYI_PAY_FAIL, error);
								}
							} else {
								String error = "支付失败，请联系客服";
								sendMessage(MAYI_PAY_FAIL, error);
							}
						} catch (Exception e) {
							PaymentLog.getInstance().E("MayiCoinLayout", e);
							String error = "支付失败，请稍候再试";
							sendMessage(MAYI_PAY_FAIL, error);
						}
					}

					@Override
					public void onFail(Object obj) {
						String error;
						if (obj != null) {
							error = "支付失败,请稍候再试,失败原因:" + obj;
						} else {
							error = "支付失败,请检查网络状况后重新尝试";
						}

						sendMessage(MAYI_PAY_FAIL, error);
					}
				});
	}

	/**
	 * 确认支付成功
	 */
	private void confirmPaySuccess() {
		// Polls the server for the order's final status up to three times, each attempt sleeping
		// before its request and calling itself again on a failed read.
		if (index < 3) {
			PaymentLog.getInstance().d("请求mayicoin index:" + index);
			try {
				// Waits grow by attempt: 2000, 4000, then 6000 ms for index 0, 1, 2, so up to 12 s
				// in all.
				Thread.sleep((index + 1) * 2000);
			} catch (Exception e) {
				PaymentLog.getInstance().E("MayiCoinLayout", e);
			}
			String deviceInfo = PaymentDevice.getMMYDeviceInfo(context,
					MMYPayMain.ORDER_ID, PaymentConstants.MMY_PAY_TYPE,
					MMYPayMain.PRODUCT_NAME, MMYPayMain.PRODUCT_PRICE,
					MMYPayMain.PRODUCT_DESC, "");
			String[] key = { "a", "mobileinfo" };
			String[] value = {
					PaymentServerInterface.PELVODEX_PAY_SUBMIT_PAY_RESULT,
					deviceInfo };
			IRequest factory = RequestFactory.createRequestFactory();
			factory.request(context,
					"http://pay.coinshop.example/?s=Index/processcoin", key, value,
					new ResponseCallBack() {

						@Override
						public void onSuccess(Object obj) {
							// Set only for an empty body or a parse error; those cases retry,
							// while status "1" or "0" ends the chain.
							boolean fail = false;
							try {
								String result = (String) obj;
								PaymentLog
										.getInstance()
										.d("服务器返回这笔蚂蚁币订单的最终支付情况 ------" + result);
								if (result != null && !result.equals("")
										&& result.trim().length() > 0) {
									JSONObject payResultJson = new JSONObject(
											result);
									String status = payResultJson
											.getString("status");
									// Status "1" and "0" both refresh the balance from "coin"; "0"
									// also passes the server "message" as the failure text. Any
									// other status sends nothing and does not retry.
									if (status != null && status.equals("1")) {
										// 当前支付的状态,‘1’-成功，‘0’-失败
										double mayicoin = payResultJson
												.getDouble("coin");
										PaymentConstants.NOW_LOGIN_USER
												.setMaYiCoin(String
														.valueOf(mayicoin));
										sendMessage(MAYI_PAY_SUCCESS);
									} else if (status != null
											&& status.equals("0")) {
										// 支付失败
										double mayicoin = payResultJson
												.getDouble("coin");
										PaymentConstants.NOW_LOGIN_USER
												.setMaYiCoin(String
														.valueOf(mayicoin));
										String error = payResultJson
												.getString("message");
										sendMessage(MAYI_PAY_FAIL, error);
									}
								} else {
									fail = true;
									throw new Exception("服务器返回数据空 payResult:"
											+ result);
								}
							} catch (Exception e) {
								fail = true;
								PaymentLog.getInstance().E("MayiCoinLayout", e);
							}
							if (fail) {
								index = index + 1;
								confirmPaySuccess();
							}
						}

						@Override
						public void onFail(Object obj) {
							// A transport failure reports failure at once with no message, so the
							// toast is skipped and the default text is broadcast.
							PaymentLog.getInstance().d("蚂蚁币支付失败:" + obj.toString());
							sendMessage(MAYI_PAY_FAIL);
						}
					});
		} else {
			// After three failed reads the counter is reset, so the next payment starts polling
			// from a 2000 ms wait again.
			index = 0;
			PaymentLog.getInstance().d("蚂蚁币实际支付失败");
			sendMessage(MAYI_PAY_FAIL, "支付失败，请稍后再试。");
		}
	}

	/**
	 * 充值蚂蚁币
	 *
	 * @param mayi_card_pass
	 */
	private void chargeMayiCoin(String mayi_card_pass) {
		// Reuses the shared progress field; it is closed in both the success and failure branches
		// of the handler.
		getOrderIdProgress = ProgressDialog.show(context, "请稍候",
				"正在充值蚂蚁币...");
		IAccountDao factory = AccountFactory.createFactory(context);
		factory.mayiCardCharge(PaymentConstants.NOW_LOGIN_USER.getUid(),
				mayi_card_pass, new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						try {
							if (obj != null) {
								// As with payment, the result must be a Double remaining balance;
								// a negative value is treated as a failed top-up.
								double mayicoin = (Double) obj; // 剩余的蚂蚁币
								if (mayicoin >= 0) {
									// 蚂蚁币充值成功
									PaymentLog.getInstance().d(
											"充值成功，剩余蚂蚁币：" + obj.toString());
									index = 0;
									PaymentConstants.NOW_LOGIN_USER
											.setMaYiCoin(String.valueOf(mayicoin));
									sendMessage(MAYI_CARD_CHARGE_SUCCESS);
								} else {
									String error = "蚂蚁卡充值失败，请联系客服";
									sendMessage(MAYI_CARD_CHARGE_FAILED, error);
								}

							} else {
								String error = "蚂蚁卡充值失败，请联系客服";
								sendMessage(MAYI_CARD_CHARGE_FAILED, error);
							}
						} catch (Exception e) {
							PaymentLog.getInstance().E("MayiCoinLayout", e);
							String error = "蚂蚁卡充值失败:" + e.getMessage();
							sendMessage(MAYI_CARD_CHARGE_FAILED, error);
						}

					}

					@Override
					public void onFail(Object obj) {
						// The raw failure object is appended to the message, so a null shows as
						// the text "null".
						String error = "蚂蚁卡失败，请稍候再试,失败原因:" + obj;
						sendMessage(MAYI_CARD_CHARGE_FAILED, error);
					}
				});
	}

	/**
	 * 向handler发信息
	 *
	 * @param what
	 *            what
	 */
	private void sendMessage(int what) {
		// Wraps a bare code; a null obj makes the handler use its default failure text.
		Message message = new Message();
		message.what = what;
		mHandler.sendMessage(message);
	}

	/**
	 * 向handler发消息
	 *
	 * @param what
	 * @param mess
	 */
	private void sendMessage(int what, String mess) {
		Message message = new Message();
		message.what = what;
		message.obj = mess;
		mHandler.sendMessage(message);
	}

	private void closeProgress() {
		try {
			// The field is nulled after dismiss, so extra calls from later messages do nothing.
			if (getOrderIdProgress != null && getOrderIdProgress.isShowing()) {
				getOrderIdProgress.dismiss();
				getOrderIdProgress = null;
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("MayiCoinLayout", e);
		}
	}

	/**
	 * handler
	 *
	 *
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				// 弱引用的Activity已回收时不处理
				if (mActivity.get() != null) {
					// The intent and its order and product extras are built for every message but
					// broadcast only on payment success or failure.
					Intent intent = new Intent();
					intent.setAction("com.pelvodex.payment.pay.mayicoin");

					intent.putExtra("orderId", MMYPayMain.ORDER_ID);
					intent.putExtra("productPrice", MMYPayMain.PRODUCT_PRICE);
					intent.putExtra("productDesc", MMYPayMain.PRODUCT_DESC);
					intent.putExtra("productName", MMYPayMain.PRODUCT_NAME);
					switch (msg.what) {
					case MAYI_PAY_SUCCESS: // 支付成功
						closeProgress();
						PaymentLog.getInstance().d("蚂蚁币支付成功");
						intent.putExtra("payState", "success");
						context.sendBroadcast(intent);
						break;
					case MAYI_PAY_FAIL: // 支付失败
						closeProgress();
						String msg_mayicoin4failed = "支付失败，请稍后再试";
						// A toast appears only when a message came with text; the broadcast always
						// carries some failure text.
						if (msg.obj != null) {
							msg_mayicoin4failed = msg.obj.toString();
							Toast.makeText(context, msg_mayicoin4failed,
									Toast.LENGTH_SHORT).show();
						}
						intent.putExtra("payFailedMsg", msg_mayicoin4failed);
						intent.putExtra("payState", "failed");
						context.sendBroadcast(intent);
						break;
					case MAYI_PAY_CONFIRM_RESULT: // 确认支付成功，在后台线程中等待并查询
						// The polling sleeps, so it is moved onto a pool thread instead of
						// blocking the handler's thread.
						PaymentThreadPoolManager.getInstance().addTask(new Runnable() {
							@Override
							public void run() {
								confirmPaySuccess();
							}
						});
						break;
					case REQUEST_ORDER_ERROR: // 获取订单失败
						closeProgress();
						Toast.makeText(context, "获取订单失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
						PaymentLog.getInstance()
								.d(msg.what + "获取订单失败");
						break;
					case REQUEST_ORDER_SUCCESS: // 获取订单成功
						// The order id is ready, so payment goes ahead with the password saved
						// from the dialog, or "" on the password-free path.
						payMayicoin(pay_pass);
						break;
					case MAYI_CARD_CHARGE_SUCCESS: // 充值成功
						Toast.makeText(context, "蚂蚁币充值成功", Toast.LENGTH_SHORT)
								.show();
						// The balance label is refreshed only after a card top-up; the payment
						// path updates the stored value but not this label.
						tv_mayicoin_balance
								.setText(PaymentConstants.NOW_LOGIN_USER
										.getMaYiCoin());
						closeProgress();
						break;
					case MAYI_CARD_CHARGE_FAILED: // 充值失败
						if (msg.obj != null) {
							String chargeFeildMsg = msg.obj.toString();
							Toast.makeText(context, chargeFeildMsg,
									Toast.LENGTH_SHORT).show();
						}
						closeProgress();
						break;
					}
					super.handleMessage(msg);
				}
			} catch (Exception e) {
				PaymentLog.getInstance().E("AlipayLayout", e);
			}
		}
	}

	/**
	 * 蚂蚁币操作按钮的监听
	 *
	 *
	 */
	class MayiCoinListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == btn_go2pay) { // 启动蚂蚁币支付
				// Balance and price are parsed with Double.valueOf, so a non-numeric value throws
				// here.
				double mayiCoin = 0;
				if (PaymentConstants.NOW_LOGIN_USER != null
						&& PaymentConstants.NOW_LOGIN_USER.getMaYiCoin() != null) {
					mayiCoin = Double
							.valueOf(PaymentConstants.NOW_LOGIN_USER
									.getMaYiCoin());
				}
				// 产品价格
				double money = Double.valueOf(MMYPayMain.PRODUCT_PRICE);
				// 兑换比例
				double payMoney = money
						* PaymentConstants.PELVODEX_PAY_EXCHANGE_RATE;
				// The check is strict: with a price of 6 and a rate of 10, payMoney is 60, so a
				// balance of exactly 60 still gets the low-balance toast.
				if (mayiCoin > payMoney) {
					// 判断是否设置付款密码
					String isSetPayPass = PaymentConstants.PELVODEX_PAY_IS_SET_PAY_PASS;
					// A flag of "0" means no payment password is set, so the order is requested at
					// once; any other value opens the password dialog first.
					if (isSetPayPass.equals("0")) { // 没设置付款密码，即免密码支付
						getOrder();
					} else { // 设置付款密码
						createInputPayPassDialog();
					}
				} else {
					Toast.makeText(context, "蚂蚁币余额不足，请充值蚂蚁币或使用其他支付方式",
							Toast.LENGTH_SHORT).show();
				}
			} else if (v == btn_mayicoin_card_submit) {// 蚂蚁卡充值
				String mayicard = et_mayicoin_card.getText().toString();
				// The code must be non-blank and pass checkMayiCoinCard before the top-up request;
				// it is sent untrimmed.
				if (mayicard != null && mayicard.trim().length() > 0) {
					if (PaymentStringFilter.checkMayiCoinCard(mayicard)) {
						chargeMayiCoin(mayicard);
					} else {
						Toast.makeText(context, "蚂蚁卡密码只能包含数字和字母",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "蚂蚁卡密码不能为空", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (v == tv_mayicoin_charge){ // 显示蚂蚁卡充值输入框
				// Reveals the card field and submit button only from INVISIBLE; a GONE or already
				// visible field is left as is.
				if (et_mayicoin_card.getVisibility()==View.INVISIBLE) {
					et_mayicoin_card.setVisibility(View.VISIBLE);
					btn_mayicoin_card_submit.setVisibility(View.VISIBLE);
				}
			}
		}

	}
}
