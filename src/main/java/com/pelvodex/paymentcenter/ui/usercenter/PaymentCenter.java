/*
 * Shows the logged-in user's name, UID and avatar on a user-center screen, with buttons to go
 * back, log out, or open the complete-info screen. onCreate binds views by looking up resources by
 * name and registers the screen as a trade listener. onResume rereads the user from
 * PaymentUserInfoUtil and starts a thread that fetches the avatar. Results from that thread and
 * from the logout callback reach the views only as messages to MyHandler, which sets the image, or
 * dismisses the progress dialog and shows a toast. The screen is pushed onto
 * PaymentActivityManager on creation and popped from it on back, exit or successful logout.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.business.onTradeListener;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.ui.util.view.MyProgressDialog;
import com.pelvodex.paymentcenter.util.PaymentActivityManager;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentImageUtil;
import com.pelvodex.paymentcenter.util.PaymentListener;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;
import com.pelvodex.paymentcenter.vo.UserBean;

import org.json.JSONObject;

public class PaymentCenter extends Activity implements onTradeListener {

	private TextView tv_usercenter_name = null;				
	private TextView tv_usercenter_myingot = null;			
	private TextView tv_usercenter_uid = null;				
	private TextView tv_usercenter_welcome = null;			
	private TextView la_usercenter_divider_welcom = null;	
	private RelativeLayout ra_usercenter_title = null;		
	private TextView la_usercenter_divider_title = null;	
	private TextView la_usercenter_divider_centent = null;	
	private Button btn_changeAccount = null;				
	private Button btn_completeInfo = null;				
	private Button btn_exit = null;							
	private ImageView iv_userlogo = null;					
	/**
	 * Created on each logout click and dismissed and cleared by MyHandler when a logout result
	 * message arrives.
	 */
	private MyProgressDialog dialog = null;					
	private MyHandler myHandler = null;						
	/**
	 * Set on every resume and read by ImageDownRunnable to get the avatar source, so each thread
	 * uses the user loaded just before it started.
	 */
	private PaymentUserInfoUtil user = null;				

	
	/**
	 * Message codes for MyHandler: the two logout codes share one branch that reads the "mess"
	 * text, while LOGO_DOWN carries a Bitmap in msg.obj.
	 */
	private static final int LOGINOUT_ERROR = 129;
	private static final int LOGINOUT_SUCCESS = 130;
	private static final int LOGO_DOWN = 131;

	
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(PaymentResourceFileUtil.GetXML(this, "layout",
				"paycenter_activity_pay_center_usercenter"));
		// initView must run before onResume calls initViewValue, because it binds the text views
		// that initViewValue writes into.
		initView();
		initUtil();
		PaymentActivityManager.getActivityManager().pushActivity(PaymentCenter.this);
	}

	
	@Override
	protected void onResume ()
	{
		// Runs on every resume, not only after creation, so the name, UID and avatar are reread
		// each time the screen comes back to the foreground.
		initViewValue();
		super.onResume();
	}

	
	private void initView ()
	{
		tv_usercenter_welcome = (TextView) findViewById(getViewID("id",
				"tv_usercenter_welcome"));
		la_usercenter_divider_centent = (TextView) findViewById(getViewID("id",
				"tv_usercenter_divider_centent"));
		la_usercenter_divider_title = (TextView) findViewById(getViewID("id",
				"tv_usercenter_divider_title"));
		la_usercenter_divider_welcom = (TextView) findViewById(getViewID("id",
				"tv_usercenter_divider_welcome"));
		ra_usercenter_title = (RelativeLayout) findViewById(getViewID("id",
				"ra_usercenter_title"));
		// Colour resources are resolved by name through the same helper as view ids, passing
		// "color" as the resource type.
		tv_usercenter_welcome.setBackgroundResource(getViewID("color",
				"paycenter_skin_blue_1"));
		la_usercenter_divider_welcom.setBackgroundResource(getViewID("color",
				"paycenter_skin_blue_2"));
		ra_usercenter_title.setBackgroundResource(getViewID("color",
				"paycenter_skin_blue_3"));
		la_usercenter_divider_title.setBackgroundResource(getViewID("color",
				"paycenter_skin_blue_4"));
		la_usercenter_divider_centent.setBackgroundResource(getViewID("color",
				"paycenter_skin_blue_5"));
		tv_usercenter_name = (TextView) findViewById(getViewID("id",
				"tv_usercenter_name"));
		tv_usercenter_uid = (TextView) findViewById(getViewID("id",
				"tv_usercenter_uid"));
		btn_changeAccount = (Button) findViewById(getViewID("id",
				"btn_usercenter_changeaccount"));
		btn_completeInfo = (Button) findViewById(getViewID("id",
				"btn_usercenter_completeinfo"));
		btn_exit = (Button) findViewById(getViewID("id", "btn_usercenter_back"));
		iv_userlogo = (ImageView) findViewById(getViewID("id", "iv_usercenter_logo"));
		btn_changeAccount.setOnClickListener(new MyOnclickListener());
		btn_completeInfo.setOnClickListener(new MyOnclickListener());
		btn_exit.setOnClickListener(new MyOnclickListener());
	}

	
	/**
	 * Resolves a resource id from its type ("id", "color", "layout") and its name through
	 * PaymentResourceFileUtil.GetXML, so no view is looked up through a generated R class.
	 */
	private int getViewID (String viewName, String viewID)
	{
		return PaymentResourceFileUtil.GetXML(PaymentCenter.this, viewName, viewID);
	}

	
	private void initUtil ()
	{
		// Created in onCreate, before onResume starts the avatar thread, so myHandler already
		// exists when that thread posts to it.
		myHandler = new MyHandler();
		PaymentCenterInstance.getInstance(this).setTradeListener(this);
	}

	
	private void initViewValue ()
	{
		
		user = PaymentUserInfoUtil.getInstance(PaymentCenter.this);
		// With a user named "abc" and UID 42, this logs "uname:abc   uid:42", and the UID view
		// shows "(UID:42)".
		PaymentLog.getInstance().d("uname:" + user.getUserName() + "   uid:" + user.getUserUid());
		tv_usercenter_name.setText(user.getUserName());
		tv_usercenter_uid.setText("(UID:" + user.getUserUid() + ")");
		
		tv_usercenter_welcome.setTextColor(Color.argb(100, 255, 251, 240));
		tv_usercenter_welcome.setText("欢迎 " + user.getUserName() + " 来到用户中心");
		// Each resume starts a new thread, and each one posts its own LOGO_DOWN message if it gets
		// a bitmap.
		new Thread(new ImageDownRunnable()).start();
	}

	
	private void loginOut ()
	{
		// No request is made and no message is sent when NOW_LOGIN_USER is null.
		UserBean bean = PaymentConstants.NOW_LOGIN_USER;
		if (bean != null)
		{
			AccountFactory.createFactory(PaymentCenter.this).loginOut(bean.getName(),
					new ResponseCallBack() {

						@Override
						public void onFail (Object result)
						{
							sendMessage(LOGINOUT_ERROR, "注销失败，请检查网络稍后重试");
						}

						@Override
						public void onSuccess (Object result)
						{
							try
							{
								JSONObject loginoutJson = (JSONObject) result;
								// Only a "loginOutCode" of exactly "success" counts as success,
								// and any other value gives the error toast. A missing key throws,
								// and the exception text becomes the toast message.
								if (loginoutJson.getString("loginOutCode").equals("success"))
								{
									Intent login_intent = new Intent(PaymentCenter.this,
											PaymentCenterLogin.class);
									startActivity(login_intent);
									PaymentActivityManager.getActivityManager().popActivity(PaymentCenter.this);
									sendMessage(LOGINOUT_SUCCESS, "注销成功");
								} else
								{
									sendMessage(LOGINOUT_ERROR, "注销失败");
								}
								// The external listener gets the raw response JSON whether logout
								// succeeded or not, but not when reading the code threw first.
								if (PaymentListener.getListener() != null)
								{
									PaymentListener.getListener()
											.pushLoginOutListener(loginoutJson.toString());
								}

							} catch (Exception e)
							{
								PaymentLog.getInstance().E("PaymentCenter", e);
								sendMessage(LOGINOUT_ERROR, e.toString());
							}

						}

					});
		}
	}

	
	/**
	 * Fetches the avatar off the UI thread and hands it to MyHandler. A null bitmap sends nothing,
	 * so the image view keeps what it showed before.
	 */
	class ImageDownRunnable implements Runnable {

		@Override
		public void run ()
		{
			PaymentLog.getInstance().d("开始下载头像");
			Bitmap bm_logo = PaymentImageUtil.getInstance().getBitmap(user.getAvator());
			if (bm_logo != null)
			{
				Message msg = Message.obtain();
				msg.what = LOGO_DOWN;
				msg.obj = bm_logo;
				myHandler.sendMessage(msg);
			}
		}

	}

	
	class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick (View v)
		{
			// The pressed button is found by comparing references, because each button gets its
			// own listener instance running this one dispatch.
			if (v == btn_exit)
			{
				PaymentActivityManager.getActivityManager().popActivity(PaymentCenter.this);

			} else if (v == btn_changeAccount)
			{
				dialog = new MyProgressDialog(PaymentCenter.this);
				dialog.setMessage("正在注销。。");
				dialog.show();
				loginOut();

			} else if (v == btn_completeInfo)
			{
				Intent complete_intent = new Intent(PaymentCenter.this,
						PaymentCenterCompleteInfo.class);
				startActivity(complete_intent);
			}

		}

	}

	
	/**
	 * The text is stored in the Bundle under "mess", the key MyHandler reads back for the toast.
	 */
	private void sendMessage (int type, String mess)
	{
		Bundle bundle = new Bundle();
		bundle.putString("mess", mess);
		Message msg = Message.obtain();
		msg.what = type;
		msg.setData(bundle);
		myHandler.sendMessage(msg);
	}

	
	class MyHandler extends Handler {

		/**
		 * The no-argument super() binds the handler to the looper of the thread that creates it,
		 * the UI thread in initUtil, so handleMessage can touch the views.
		 */
		public MyHandler ()
		{
			super();
			getMainLooper();
		}

		@Override
		public void handleMessage (Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{

				case LOGO_DOWN :
					
					Bitmap bm_logo = (Bitmap) msg.obj;
					if (bm_logo != null)
					{
						iv_userlogo.setImageBitmap(bm_logo);
					}
					break;

				case LOGINOUT_ERROR :
				case LOGINOUT_SUCCESS :
					// The dialog is null if none was shown. Clearing it after dismiss means the
					// next logout click builds a fresh one.
					if (dialog != null)
					{
						dialog.dismiss();
						dialog = null;
					}
					String mess = msg.getData().getString("mess");
					Toast.makeText(PaymentCenter.this, mess, Toast.LENGTH_SHORT).show();
					break;
			}
		}

	}

	
	@Override
	public void onTradeFinish (String tradeType, int tradeCode, Intent dataIntent)
	{
	}

	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100 with a result intent is handled. If getExtras returns null, the
		// NullPointerException is caught and the name and price stay "".
		if (requestCode == 100 && data != null)
		{
			Bundle bundle = data.getExtras();
			String productName = "";
			String productPrice = "";
			try
			{
				bundle.getString("payType");
				bundle.getString("orderId");
				productName = bundle.getString("productName");
				productPrice = bundle.getString("productPrice");
				bundle.getString("productDesc");
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Result codes 1 and 10 count as success and 0 as failure, while any other code shows
			// nothing. For example, code 10 with name "Gold" and price "6" toasts "Gold
			// 支付成功,支付金额：6".
			if (resultCode == 1 || resultCode == 10)
			{
				PaymentLog.getInstance().d("支付成功");
				Toast.makeText(PaymentCenter.this, productName + " 支付成功,支付金额：" + productPrice, Toast.LENGTH_SHORT).show();
			} else if (resultCode == 0)
			{
				PaymentLog.getInstance().d("支付失败");
				Toast.makeText(PaymentCenter.this, productName + " 支付失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// Back pops the screen from the manager, and the key event still goes on to the default
		// onKeyDown handling.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK :
				clickReturnForResult();
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	
	private void clickReturnForResult ()
	{
		PaymentActivityManager.getActivityManager().popActivity(PaymentCenter.this);
	}

	
	@Override
	protected void onPause ()
	{
		super.onPause();
	}

	
	@Override
	protected void onDestroy ()
	{
		super.onDestroy();
	}

}
