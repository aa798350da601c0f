/*
 * Demo screen that wires views to the user-center API: the image opens the user center, one button
 * starts a fixed test payment and another opens password change. onCreate registers the activity
 * as trade listener on the shared PaymentCenterInstance and caches its user-center object. Payment
 * results come back through onActivityResult, where the returned extras and result code pick a
 * success or failure toast. A handler turns check codes into toasts, dismisses any progress dialog
 * and can send the user to login.
 */
package com.pelvodex.paymentcenter.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.onTradeListener;
import com.pelvodex.paymentcenter.ui.pay.MMYInstance;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentLog;

public class MainActivity extends Activity implements onTradeListener {
	private PaymentCenterInstance instance = null;
	private PaymentUsercenterContro userCenter = null;
	private ImageView iv_usercenter = null;
	private Button btn_buy;
	private EditText et_skin = null;
	private Button btn_modify = null;

	/**
	 * 失败
	 */
	private static final int CHECK_ERROR = 1;
	/**
	 * 成功
	 */
	private static final int CHECK_SUCCESS = 0;

	/**
	 * Message code for a payment error whose text is read from the data bundle key tradeInfo.
	 */
	private static final int BRINETEC_PAY_ERROR = 10000;

	private ProgressDialog dialog = null;

	private MyHandler myHandler = null;

	private int skinDefault = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		instance = PaymentCenterInstance.getInstance(this);
		// Trade results from the payment center arrive in onTradeFinish, which only logs them.
		instance.setTradeListener(this);
		userCenter = instance.getUsercenterApi();
		init();
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		PaymentLog.getInstance().d("onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, not only after creation, so login is checked
		// again whenever another activity on top closes.
		userCenter.checkLogin();
	}

	private void init() {
		myHandler = new MyHandler();
	}

	private void initView() {
		iv_usercenter = (ImageView) findViewById(R.id.iv_usercenter);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_modify=(Button)findViewById(R.id.btn_modifyinfo);
		et_skin = (EditText) findViewById(R.id.et_skin);
		iv_usercenter.setOnClickListener(new MyOnclick());
		btn_buy.setOnClickListener(new MyOnclick());
		btn_modify.setOnClickListener(new MyOnclick());
	}

	class MyOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == iv_usercenter) {
				String skinValue = et_skin.getText().toString();
				if (skinValue != null && skinValue.length() > 0) {
					// An empty field, or text that is no int, keeps the previous skinDefault.
					try {
						skinDefault = Integer.valueOf(skinValue);
					} catch (NumberFormatException e) {
						PaymentLog.getInstance().E("MainAcitivity", e);
					}
				}
				userCenter.go2Ucenter();
			} else if (v == btn_buy) {
				userCenter.pay(MainActivity.this, "A区", "我很牛逼", "一个美女",
						"0.01", "测试");
			}else if(v == btn_modify){
				userCenter.go2ModifyPwd();
			}
		}

	}

	/**
	 * The type becomes msg.what, which selects a case in MyHandler.
	 */
	private void sendMessage(int type) {
		myHandler.sendEmptyMessage(type);
	}

	class MyHandler extends Handler {

		/**
		 * The no-argument Handler constructor binds to the looper of the constructing thread; init
		 * runs from onCreate, so that is the main thread.
		 */
		public MyHandler() {
			getMainLooper();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cases switch on msg.what only; arg1, arg2 and obj are not read here.
			switch (msg.what) {
			case CHECK_SUCCESS:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(MainActivity.this, "找到数据啦！开始游戏", Toast.LENGTH_SHORT)
						.show();
				break;
			// After the toast, a failed check sends the user on to the login screen.
			case CHECK_ERROR:
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				Toast.makeText(MainActivity.this, "没有找到任何帐号数据，进入注册界面",
						Toast.LENGTH_SHORT).show();
				userCenter.go2Login();
				break;
			case BRINETEC_PAY_ERROR:
				// The text comes from the message's data bundle, so the sender must attach it with
				// key tradeInfo.
				String tradeInfo = msg.getData().getString("tradeInfo");
				Toast.makeText(MainActivity.this, tradeInfo, Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onTradeFinish(String tradeType, int tradeCode, Intent intent) {
		PaymentLog.getInstance().d(
				"onTradeFinish:" + tradeCode + "  tradeType:" + tradeType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PaymentLog.getInstance().d(
				"onActivityResult requestCode:" + requestCode + "  resultCode:"
						+ resultCode);
		// The extras are read inside try, so a missing bundle only logs the exception and leaves
		// productName and productPrice as empty strings in the toasts below.
		if (requestCode == MMYInstance.PAY_REQUEST_CODE) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String productName = "";
				String productPrice = "";
				try {
					/**
					 * 充值类型
					 */
					String type = PaymentConstants.MMY_PAY_TYPE;
					/**
					 * 充值订单号
					 */
					String orderId = bundle.getString("orderId");
					/**
					 * 产品名称
					 */
					productName = bundle.getString("productName");
					/**
					 * 充值金额
					 */
					productPrice = bundle.getString("productPrice");
					/**
					 * 商品描述
					 */
					String productDesc = bundle.getString("productDesc");
				} catch (Exception e) {
					PaymentLog.getInstance().E("MainAcitivity", e);
				}
				// Codes 1 and 10 both count as success and trigger a user-state check; 0 is
				// failure; any other code shows nothing.
				switch (resultCode) {
				case 1:
				case 10:
					PaymentLog.getInstance().d("支付成功");
					Toast.makeText(this,
							productName + " 支付成功,支付金额：" + productPrice,
							Toast.LENGTH_SHORT).show();
					// 检查更新用户的余额 在这里可以
					userCenter.checkUserState(this);
					break;
				case 0:
					PaymentLog.getInstance().d("支付失败");
					Toast.makeText(this, productName + " 支付失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

	};

	@Override
	public void finish() {
		super.finish();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The user-center object is told to finish once this activity is destroyed.
		userCenter.finish();
	}

}
