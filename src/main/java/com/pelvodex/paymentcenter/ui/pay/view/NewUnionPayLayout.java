/*
 * Shows a UnionPay payment panel where the user marks either credit card or one of a fixed list of
 * savings-card banks, then requests an order from the server and starts the UnionPay plugin with
 * the returned transaction number. The constructor inflates the layout, finds its child views,
 * attaches listeners and then fills the bank grid. Tapping pay shows a progress dialog, converts
 * the static product price to fen and sends device and order info; the network callback parses the
 * JSON reply and posts a message to the handler. The handler closes the dialog and either starts
 * the plugin or shows a toast, so all UI work after the reply runs on the handler's thread.
 */
package com.pelvodex.paymentcenter.ui.pay.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.RequestFactory;
import com.pelvodex.paymentcenter.business.dao.IRequest;
import com.pelvodex.paymentcenter.ui.pay.MMYPayMain;
import com.pelvodex.paymentcenter.ui.util.BankChoiceAdapter;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentDevice;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentScreenUtil;
import com.pelvodex.paymentcenter.util.PaymentServerInterface;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 描述：新银联支付
 */
public class NewUnionPayLayout extends FrameLayout {

	/**
	 * initYilianUpPay casts this to Activity; with any other context that cast throws, and the
	 * exception is caught and logged, so the plugin does not start.
	 */
	private Context context = null;

	/** 银联支付 **/

	private static final int PAY_NEW_UNION_REQUEST_SUCCESS = 200;

	/**
	 * Posted for every failure path: a blank reply, a status other than "1", an empty tn, a JSON
	 * or cast exception, or onFail.
	 */
	private static final int REQUEST_ORDER_ERROR = 201;

	// 获取订单时progressdialog
	private ProgressDialog dialog_get_order = null;
	
	//广播的action
	private static final String BRINETEC_PLUGIN_PAYEND_ACTION = "com.pelvodex.peyment.payunion";

	private RelativeLayout ra_union_pay = null;
	// 银联在线--信用卡支持
	private RelativeLayout ra_credit_card = null;
	// 银联在线--信用卡被选中
	private RelativeLayout ra_credit_card_pressed = null;
	// 银联在线--储蓄卡支持
	private RelativeLayout ra_savings_card = null;
	// 确认支付
	private Button btn_go_pay = null;
	// 银行控件
	private GridView gv_choice_bank = null;

	private BankChoiceAdapter bank_adapter = null;

	public NewUnionPayLayout(Context context) {
		super(context);
		this.context = context;
		// The no-argument Handler binds to the constructing thread's looper, so callback results
		// are handled on that thread whichever thread the request callback runs on.
		myHandler = new MyHandler();
		// Clears the shared static result flag before this payment attempt.
		MMYPayMain.payResult = false;
		// initView must run first, because initSavinsCard uses gv_choice_bank, which initView
		// assigns.
		initView();
		// 初始化支持的储蓄卡银行
		initSavinsCard();

	}

	/**
	 * 描述:初始化
	 */
	private void initView() {
		ra_union_pay = (RelativeLayout) LayoutInflater.from(context).inflate(
				PaymentResourceFileUtil.GetXML(context, "layout",
						"paycenter_layout_unionpay"), null);
		this.addView(ra_union_pay, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

		ra_credit_card = (RelativeLayout) ra_union_pay
				.findViewById(PaymentResourceFileUtil.GetXML(context, "id",
						"ra_pay_support_creadit_card"));
		ra_credit_card_pressed = (RelativeLayout) ra_union_pay
				.findViewById(PaymentResourceFileUtil.GetXML(context, "id",
						"ra_pay_support_creadit_card_selected"));

		ra_savings_card = (RelativeLayout) ra_union_pay
				.findViewById(PaymentResourceFileUtil.GetXML(context, "id",
						"ra_pay_savings_card"));
		// The grid is looked up inside the savings-card section, not the root layout.
		gv_choice_bank = (GridView) ra_savings_card
				.findViewById(PaymentResourceFileUtil.GetXML(context, "id",
						"gv_pay_savings_card_support_bank"));
		btn_go_pay = (Button) ra_union_pay.findViewById(PaymentResourceFileUtil
				.GetXML(context, "id", "btn_goto_pay_union"));
		
		// bank_adapter is still null here; the listeners read it only when clicked, after the
		// constructor has created it.
		setListener();
	}

	/**
	 * 描述：初始化储蓄卡支持的银行 输入：无 输出：无
	 */
	private void initSavinsCard() {
		int screenWidth = PaymentScreenUtil.getScreenWidth(context);
		// bankName and bankIcon are parallel arrays of 13 entries each; entry i's label pairs with
		// entry i's drawable name, so both must change together.
		String[] bankName = new String[] { "工商银行", "建设银行", "农业银行", "招商银行",
				"交通银行", "光大银行", "华夏银行", "广发银行", "兴业银行", "广州银行", "中信银行",
				"广州农商", "广东农信" };
		String[] bankIcon = new String[] { "pay_gongshang_bank",
				"pay_jianshe_bank", "pay_nongye_bank", "pay_zhaoshang_bank",
				"pay_jiaotong_bank", "pay_guangda_bank", "pay_huaxia_bank",
				"pay_guangfa_bank", "pay_xingye_bank", "pay_guangzhou_bank",
				"pay_zhongxin_bank", "pay_guangzhou_nongshang_bank",
				"pay_guangdong_nongxin_bank" };
		bank_adapter = new BankChoiceAdapter(context, bankName, bankIcon);
		gv_choice_bank.setAdapter(bank_adapter);
		gv_choice_bank.setNumColumns(3);
		// Widths above 480 get 4 columns; exactly 480 or less keeps 3.
		if (screenWidth > 480) {
			gv_choice_bank.setNumColumns(4);
		}
		// A transparent selector hides the grid's own press highlight, leaving the adapter's
		// selectPosition to mark the chosen bank.
		gv_choice_bank.setSelector(new ColorDrawable(0));

	}

	/**
	 * 描述：设置监听事件
	 */
	private void setListener() {
		btn_go_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showUnionPay();

			}
		});
		ra_credit_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Choosing credit card sets selectPosition to -1 and shows the pressed overlay; a
				// grid tap hides the overlay again, so only one choice appears marked.
				bank_adapter.selectPosition = -1;
				bank_adapter.notifyDataSetChanged();
				ra_credit_card_pressed.setVisibility(View.VISIBLE);

			}
		});

		gv_choice_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				ra_credit_card_pressed.setVisibility(View.GONE);
				bank_adapter.selectPosition = pos;
				bank_adapter.notifyDataSetChanged();

			}
		});

	}

	/**
	 * 描述：银联支付
	 */
	private void showUnionPay() {
		// 设置支付方式为新银联支付
		PaymentConstants.MMY_PAY_TYPE = "8";

		// The dialog is dismissed by the handler on both the success and error messages.
		dialog_get_order = ProgressDialog.show(context, "请稍候", "正在请求订单号...");
		String price = fomatAmount(MMYPayMain.PRODUCT_PRICE);
		String csString = PaymentDevice.getMMYDeviceInfo(context,
				MMYPayMain.ORDER_ID, PaymentConstants.MMY_PAY_TYPE,
				MMYPayMain.PRODUCT_NAME, price, MMYPayMain.PRODUCT_DESC, "");

		IRequest rt = RequestFactory.createRequestFactory();
		String[] pk = { "mobileinfo" };
		String[] pv = { csString };
		// pk and pv are parallel: key "mobileinfo" carries the device info string.
		rt.request(context, PaymentServerInterface.PELVODEX_REQUEST_ORDER_NEW_UNION, pk, pv,
				new ResponseCallBack() {
					@Override
					public void onSuccess(Object obj) {
						try {
							String respString = (String) obj;

							PaymentLog.getInstance().d("请求订单" + respString);
							if (respString == null || respString.trim().length() <= 0
									|| respString.equals("")) {

								sendMessage(REQUEST_ORDER_ERROR);
								return;
							}
							JSONObject jsobj = new JSONObject(respString);
							// getString throws if "status", "order_id" or "tn" is missing, which
							// the catch turns into REQUEST_ORDER_ERROR.
							String status = jsobj.getString("status");
							if (status.equals("1")) { // 获取订单成功
								// The shared order id is replaced by the server's id before tn is
								// checked, so it changes even when tn turns out empty.
								MMYPayMain.ORDER_ID=jsobj.getString("order_id");
								String tn = jsobj.getString("tn");
								if (tn != null && tn.trim().length() > 0) {
									Bundle b = new Bundle();
									b.putString("tn", tn);
									// The tn travels in the message Bundle under the key "tn",
									// which the handler reads back.
									sendMessage(PAY_NEW_UNION_REQUEST_SUCCESS, b);
								} else {
									PaymentLog.getInstance().d(
											"新银联订单获取失败:" + jsobj.toString());
									sendMessage(REQUEST_ORDER_ERROR);
								}
							} else {
								PaymentLog.getInstance().d(
										"新银联订单获取失败:" + jsobj.toString());
								sendMessage(REQUEST_ORDER_ERROR);
							}
						} catch (Exception e) {
							PaymentLog.getInstance().E("UnionPayLayout", e);
							sendMessage(REQUEST_ORDER_ERROR);
						}
					}

					@Override
					public void onFail(Object obj) {
						PaymentLog.getInstance().d("银联订单获取失败:" + obj.toString());
						sendMessage(REQUEST_ORDER_ERROR);
					}
				});
	}

	/**
	 * 对钱格式化,单位转化为分
	 */
	private String fomatAmount(String money) {
		String fen = null;
		if (!TextUtils.isEmpty(money)) {
			// Converts yuan to fen exactly (no float rounding, no exponent) and drops any fraction of
			// a fen, e.g. "12.5" becomes "1250". An empty or null amount gives null.
			fen = new BigDecimal(money.trim()).movePointRight(2).toPlainString();
			// Truncates rather than rounds: "12.345" moves to "1234.5" and becomes "1234".
			if (fen.contains(".")) {
				fen = fen.substring(0, fen.indexOf("."));
			}

		}

		PaymentLog.getInstance().d("银联支付金额:" + fen);
		return fen;
	}
	

	/**
	 * 调用易联新银联支付
	 */
	private void initYilianUpPay(String tn) {
		try {
			PaymentLog.getInstance().d("tn:" + tn);
			// The Activity cast and plugin launch sit inside the try, so any failure is only
			// logged and no toast is shown.
			UPPayAssistEx.startPayByJAR((Activity)context, PayActivity.class, null, null, tn, "00");
		} catch (Exception e) {
			PaymentLog.getInstance().E("NewUnionPay", e);
		}
	}

	/**
	 * Assigned in the constructor before any request can post to it.
	 */
	private Handler myHandler = null;

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Message codes other than the two handled ones are ignored.
				switch (msg.what) {

				case PAY_NEW_UNION_REQUEST_SUCCESS:
					// The null check and isShowing guard let either message arrive safely after
					// the dialog is already gone; nulling the field drops the reference.
					if (dialog_get_order != null && dialog_get_order.isShowing()) {
						dialog_get_order.dismiss();
						dialog_get_order = null;
					}
					String tn=msg.getData().getString("tn");
					// onSuccess rejects empty tn before posting, so this else is reached only if
					// the Bundle lacks "tn".
					if(tn!=null){
						//银联在线支付
						initYilianUpPay(tn);
					}else{
						Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					break;
				case REQUEST_ORDER_ERROR:
					if (dialog_get_order != null && dialog_get_order.isShowing()) {
						dialog_get_order.dismiss();
						dialog_get_order = null;
					}
					Toast.makeText(context, "获取订单失败，请稍后再试", Toast.LENGTH_SHORT)
							.show();
					PaymentLog.getInstance().d(msg.what + "获取订单失败");
					break;
				}
			} catch (Exception e) {
				PaymentLog.getInstance().E("UnionPayLayout", e);
			}
		}
	}
	
	private void sendMessage(int what) {
		// Message.obtain reuses a pooled Message instead of allocating a new one each time.
		Message msg = Message.obtain();
		msg.what = what;
		myHandler.sendMessage(msg);
	}

	private void sendMessage(int what, Bundle bundle) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.setData(bundle);
		myHandler.sendMessage(msg);
	}

}
