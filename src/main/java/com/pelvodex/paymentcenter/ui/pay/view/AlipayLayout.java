/*
 * Shows a pay button that, when tapped and the secure payment plug-in is detected, asks the server
 * for an Alipay order. The reply's order id, partner, seller and RSA keys go into shared static
 * fields, and an order string signed with the private key is handed to MobileSecurePayer. Results
 * come back as Message codes to MyHandler on the thread that built the view. Code 1 carries the
 * payer's result string, REQUEST_ORDER_ERROR and 5 report order failures, and 4 marks an order
 * obtained. The Context must be an Activity, since it is cast for the payer call.
 */
package com.pelvodex.paymentcenter.ui.pay.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.RequestFactory;
import com.pelvodex.paymentcenter.ui.pay.MMYPayMain;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentDevice;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentServerInterface;
import com.pelvodex.paymentcenter.util.payutil.alix.BaseHelper;
import com.pelvodex.paymentcenter.util.payutil.alix.MobileSecurePayHelper;
import com.pelvodex.paymentcenter.util.payutil.alix.MobileSecurePayer;
import com.pelvodex.paymentcenter.util.payutil.alix.PartnerUtil;
import com.pelvodex.paymentcenter.util.payutil.alix.ResultChecker;
import com.pelvodex.paymentcenter.util.payutil.alix.Rsa;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 支付宝支付
 */
public class AlipayLayout extends FrameLayout {
	private Context context = null;
	private RelativeLayout ra_alipay_content = null;
	private Button btn_go2pay = null;
	private ProgressDialog getOrderIdProgress = null;
	private static final int PAY_REQUEST_CODE = 400;
	/**
	 * Message code for a failed or unparsable order reply; the handler closes the progress dialog
	 * and shows a toast.
	 */
	private static final int REQUEST_ORDER_ERROR = 404;
	/**
	 * Created in the constructor, so it is bound to the constructing thread's Looper and all UI
	 * work in handleMessage runs there.
	 */
	private MyHandler mHandler = null;

	public AlipayLayout(Context context) {
		super(context);
		this.context = context;
		mHandler = new MyHandler();
		// Resets the shared flag each time a layout is built so an earlier payment outcome does
		// not carry over.
		MMYPayMain.payResult = false;
		initView(context);
	}

	private void initView(Context context) {
		ra_alipay_content = (RelativeLayout) LayoutInflater.from(context)
				.inflate(
						PaymentResourceFileUtil.GetXML(context, "layout",
								"paycenter_layout_alipay"), null);
		addView(ra_alipay_content, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		btn_go2pay = (Button) ra_alipay_content.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "btn_goto_pay_alipay"));
		setListener();
	}

	private void setListener() {
		btn_go2pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlix();
			}
		});
	}

	/**
	 * Sets the pay type to "0" before getMMYDeviceInfo, which receives it when building the device
	 * info sent with the order request.
	 */
	private void showAlix() {
		PaymentConstants.MMY_PAY_TYPE = "0";
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(context);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		// If the plug-in is not detected nothing further happens here; no dialog or request is
		// made.
		if (isMobile_spExist) {
			// Held in a field so closeProgress can dismiss it from whichever handler case ends the
			// request.
			getOrderIdProgress = ProgressDialog.show(context, "请稍候", "正在请求订单号...");
			String deviceInfo = PaymentDevice.getMMYDeviceInfo(context,
					MMYPayMain.ORDER_ID, PaymentConstants.MMY_PAY_TYPE,
					MMYPayMain.PRODUCT_NAME, MMYPayMain.PRODUCT_PRICE,
					MMYPayMain.PRODUCT_DESC, null);
			String[] key = { "mobileinfo" };
			String[] value = { deviceInfo };
			RequestFactory.createRequestFactory().request(context,
					PaymentServerInterface.PELVODEX_REQUEST_ORDER_ALIPAY, key,
					value, new ResponseCallBack() {

						@Override
						public void onSuccess(Object obj) {
							// A null or empty reply skips parsing; the checks below then run on
							// whatever partner, seller and order id the shared fields already
							// hold.
							String orderResult = (String) obj;
							if (orderResult != null
									&& !orderResult.equals("")) {
								// 表示有返回值

								try {
									JSONObject orderInfoJson = new JSONObject(
											orderResult);
									// Only status "1" counts as success; any other status, or a
									// missing key or malformed JSON caught below, posts
									// REQUEST_ORDER_ERROR and stops.
									if (orderInfoJson.getString("status").equals("1")) {
										// 获取订单成功
										MMYPayMain.ORDER_ID = orderInfoJson.getString("order_id");
										JSONObject partner = new JSONObject(
												orderInfoJson
														.getString("pay_channel_info"));
										PaymentConstants.alixPartner = partner
												.getString("alixPartner");
										PaymentConstants.alixSeller = partner
												.getString("alixSeller");
										String privateRsa = partner
												.getString("RSAPrivate");
										String publicRsa = partner
												.getString("RSAPublic");
										// The keys arrive as strings inside pay_channel_info and
										// pass through PartnerUtil.getLongPartnerInfo before being
										// stored for sign().
										PaymentConstants.RSAPrivate = PartnerUtil
												.getLongPartnerInfo(privateRsa);
										PaymentConstants.RSAPublic = PartnerUtil
												.getLongPartnerInfo(publicRsa);
									} else {
										// 获取订单失败
										PaymentLog.getInstance().d(
												"获取支付宝订单失败:"
														+ orderInfoJson
																.toString());
										sendMessage(REQUEST_ORDER_ERROR);
										return;
									}

								} catch (Exception e) {
									PaymentLog.getInstance().E("AlipayLayout",
											e);
									sendMessage(REQUEST_ORDER_ERROR);
									return;
								}
							}

							if (!checkInfo()) {
								// 缺少partner或者seller
								PaymentLog.getInstance().d("缺少partner或者seller");
								sendMessage(REQUEST_ORDER_ERROR);
							} else {
								// Partner and seller must both be non-empty before the order id is
								// checked; an empty order id then posts 5, which closes the dialog
								// with a network toast.
								PaymentLog.getInstance().d(
										"orderId=" + MMYPayMain.ORDER_ID);
								// 缺少orderid
								if (MMYPayMain.ORDER_ID == null
										|| MMYPayMain.ORDER_ID.equals("")) {
								    sendMessage(5);
								} else {
									// 获取订单成功，开启支付宝
									sendMessage(4);
									// Order of steps matters: the field string is built, signed
									// with RSAPrivate, the signature URL-encoded and quoted, then
									// sign_type appended, giving
									// ...&sign="<encoded>"&sign_type="RSA".
									try {
										// 构造支付订单参数列表
										String orderInfo = createAlixOrderInfo();

										// 构造支付订单参数信息
										String signType = getSignType();
										// 对支付参数信息进行签名
										String strsign = sign(signType,
												orderInfo);
										// 对签名进行编码
										strsign = URLEncoder.encode(strsign);
										// 完整的符合支付宝参数规范的订单信息
										String info = orderInfo + "&sign="
												+ "\"" + strsign + "\"" + "&"
												+ getSignType();

										MobileSecurePayer msp = new MobileSecurePayer();
										// The payer reports its result to mHandler with what = 1,
										// the case that parses resultStatus below.
										boolean bRet = msp.pay(info, mHandler,
												1, (Activity) context);
										if (bRet) {
											sendMessage(3);
										}
									} catch (Exception ex) {
										PaymentLog.getInstance().E(
												"AlipayLayout", ex);
										MMYPayMain.payResult = false;
									}
								}
							}
						}

						@Override
						public void onFail(Object obj) {
							// A request failure resets the flag and posts 5, the same path as a
							// missing order id.
							MMYPayMain.payResult = false;
							sendMessage(5);
						}
					});
		}
	}

	/**
	 * 检查partner和seller是否已获取
	 */
	private boolean checkInfo() {
		// Returns false if either partner or seller is null or empty.
		boolean result = true;
		String partner = PaymentConstants.alixPartner;
		String seller = PaymentConstants.alixSeller;
		if (partner == null || partner.length() <= 0 || seller == null
				|| seller.length() <= 0)
			result = false;

		return result;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	String getSignType() {
		// Returned already quoted so it can be appended directly as the final key=value pair of
		// the order string.
		return "sign_type=\"RSA\"";
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param signType
	 *            签名方式
	 * @param content
	 *            待签名订单信息
	 */
	String sign(String signType, String content) {
		// signType is not consulted; the content is signed with the stored RSAPrivate key.
		return Rsa.sign(content, PaymentConstants.RSAPrivate);
	}

	/**
	 * 构造支付宝订单参数信息
	 */
	private String createAlixOrderInfo() {

		// Each value is wrapped in double quotes and pairs are joined with &; values are inserted
		// as they are, so a null field appears as the text null.
		String strOrderInfo = "partner=" + "\"" + PaymentConstants.alixPartner
				+ "\"";
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + PaymentConstants.alixSeller + "\"";
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + MMYPayMain.ORDER_ID + "\"";
		strOrderInfo += "&";
		strOrderInfo += "subject=" + "\"" + MMYPayMain.PRODUCT_NAME + "\"";
		strOrderInfo += "&";
		strOrderInfo += "body=" + "\"" + MMYPayMain.PRODUCT_DESC + "\"";
		strOrderInfo += "&";
		strOrderInfo += "total_fee=" + "\"" + MMYPayMain.PRODUCT_PRICE + "\"";
		strOrderInfo += "&";
		strOrderInfo += "notify_url="
				+ "\"http://pay.example/payment/alipay/notify_url.php\"";
		return strOrderInfo;
	}

	/**
	 * Posts only a what code; msg.obj stays null, so only the payer's own code 1 message carries a
	 * string.
	 */
	private void sendMessage(int code) {
		Message message = new Message();
		message.what = code;
		mHandler.sendMessage(message);
	}

	/**
	 * Dismissal errors are logged and swallowed; the field is cleared so a second call does
	 * nothing.
	 */
	private void closeProgress() {
		try {
			if (getOrderIdProgress != null) {
				getOrderIdProgress.dismiss();
				getOrderIdProgress = null;
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("AlipayLayout", e);
		}
	}

	public static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Lets a dialog's cancel act like pressing Back on the given Activity.
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					closeProgress();
					try {
						// The prefix is 14 characters long; for "resultStatus={9000};memo=..." the
						// start index becomes 0 + 14 and the substring up to "};memo=" yields
						// "9000".
						String tradeStatus = "resultStatus={"; // 支付结果代码
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");

						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						// 先验签通知
						ResultChecker resultChecker = new ResultChecker(strRet);
						// A return of 1 means the signature did not verify; then only a dialog is
						// shown and no broadcast is sent.
						int retVal = resultChecker.checkSign();
						// 验签失败
						if (retVal == 1) {
							PaymentLog.getInstance().d("验签失败");
							BaseHelper.showDialog(
									context,
									"提示",
									getResources()
											.getString(
													PaymentResourceFileUtil
															.GetXML(context,
																	"string",
																	"check_sign_failed")),
									android.R.drawable.ic_dialog_alert);
						} else {// 验签成功，便可以取出支付结果信息
							PaymentLog.getInstance().d("验签成功");
							Intent payResultIntent = new Intent();
							payResultIntent.setAction("com.pelvodex.payment.pay.alipay");
							payResultIntent.putExtra("orderId", MMYPayMain.ORDER_ID);
							// "9000" marks success; every other code builds a failed broadcast
							// whose message is chosen by code, falling back to a generic retry
							// message for unlisted codes.
							if (tradeStatus.equals("9000")) {
								payResultIntent.putExtra("payState", "success");
							}else{
								String failedMsg = "支付未成功,请返回游戏界面重新下单";
								if (tradeStatus.equals("4000")) {
									failedMsg = "支付宝系统异常，请稍后再试";
								}else{
									if (tradeStatus.equals("4001")) {
										failedMsg = "支付宝数据格式不正常，请稍后再试";
									}else {
										if(tradeStatus.equals("4003")){
											failedMsg = "您的支付宝账号被冻结或者不允许支付，请确认";
										}else {
											if (tradeStatus.equals("4005")) {
												failedMsg = "账号绑定失败，请稍后再试";
											}else {
												if (tradeStatus.equals("4006")) {
													failedMsg = "订单支付失败，请稍后再试";
												}else{
													if(tradeStatus.equals("6001")){
														payResultIntent.putExtra("payState", "failed");
														payResultIntent.putExtra("isCancelPay", true);
													}else{
														if (tradeStatus.equals("6002")) {
															failedMsg = "网络连接出错，请检查网络稍后再试";
															payResultIntent.putExtra("payState", "failed");
															payResultIntent.putExtra("isCancelPay", true);
														}
													}
												}
											}
										}
									}
								}
								// These puts run for every non-9000 code, after the branches
								// above, so they set the final payState and isCancelPay values in
								// the Intent.
								payResultIntent.putExtra("payState", "failed");
								payResultIntent.putExtra("isCancelPay", false);
								payResultIntent.putExtra("payFailedMsg", failedMsg);
							} 
							// Receivers registered for this action get orderId and payState, plus
							// isCancelPay and payFailedMsg on failure.
							context.sendBroadcast(payResultIntent);
						}
					} catch (Exception e) {
						PaymentLog.getInstance().E("AlipayLayout", e);
						MMYPayMain.payResult = false;
					}
				}
					break;
				case REQUEST_ORDER_ERROR:
					Toast.makeText(context, "获取订单失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
					closeProgress();
					PaymentLog.getInstance().d(msg.what + "获取订单失败");
					break;
				// Sent just before the payer is started; it only closes the dialog and logs.
				case 4:
					closeProgress();
					PaymentLog.getInstance().d("成功获取订单");
					break;
				// Reached both for an empty order id and for onFail of the order request.
				case 5:
					closeProgress();
					Toast.makeText(context, "获取订单失败，请检查网络连接状况",
							Toast.LENGTH_SHORT).show();
					PaymentLog.getInstance().d(msg.what + "获取订单失败");
					break;
				}
			} catch (Exception e) {
				PaymentLog.getInstance().E("AlipayLayout", e);
			}
		}
	}

}
