/*
 * Acts as one shared controller for the payment user center. It opens the login, user-center and
 * password screens, shows the floating window and starts payments. It also fetches forum, notice
 * and password-recovery settings from the server and shows notice, password-change and
 * phone-binding dialogs. getInstance stores the context and a main-looper handler in static fields
 * that the other methods read, so it must run before them and again after finish(), which clears
 * the handler. Server replies arrive through ResponseCallBack objects and are written into
 * PaymentConstants flags or turned into dialogs posted to the main looper.
 */
package com.pelvodex.paymentcenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.dao.IAccountDao;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.business.factory.RequestFactory;
import com.pelvodex.paymentcenter.business.factory.UserDataFactory;
import com.pelvodex.paymentcenter.ui.pay.MMYInstance;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterMain;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterModifyPwd;
import com.pelvodex.paymentcenter.ui.usercenter.view.EditTextWithDel;
import com.pelvodex.paymentcenter.ui.usercenter.view.PaymentFloat;
import com.pelvodex.paymentcenter.ui.util.MyDialogFactory;
import com.pelvodex.paymentcenter.ui.util.view.MyDialogContentView;
import com.pelvodex.paymentcenter.ui.util.view.MyProgressDialog;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentListener;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentNetworkManager;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentScreenUtil;
import com.pelvodex.paymentcenter.util.PaymentServerInterface;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;
import com.pelvodex.paymentcenter.util.PaymentToast;
import com.pelvodex.paymentcenter.util.PaymentUserInfoUtil;
import com.pelvodex.paymentcenter.vo.UserBean;

import org.json.JSONObject;

/**
 * PaymentUsercenter主控制
 */
public class PaymentUsercenterContro {
	
	/**
	 * Overwritten on each getInstance call. Most methods start activities and inflate views with
	 * the most recently passed context, and several that take a context argument still use this
	 * one for the request or the inflation.
	 */
	private static Context context = null;
	private static PaymentUsercenterContro instance = null;
	public static PaymentListener listeners = null;
	/**
	 * Main-looper handler that button listeners post through. Every getInstance call builds a new
	 * one, and finish() sets it to null.
	 */
	private static Handler myHandler = null;
	
	/**
	 * Each dialog field holds the open dialog of its kind so a listener or finish() can dismiss
	 * it. Listeners set a field back to null after dismissing it.
	 */
	private Dialog dialog_remindBind = null;
	private Dialog dialog_complete = null;
	private Dialog dialog_notice = null;
	private MyProgressDialog dialog = null;
	/**
	 * Notice text from the last successful announcement reply. A default greeting replaces it when
	 * the server sends none.
	 */
	private String notice_content = null;
	
	
	
	/**
	 * The argument is ignored; only getInstance keeps a context, in the static field.
	 */
	private  PaymentUsercenterContro(Context contexts){
	}
	
	/**
	 * Stores the given context and builds a new handler on its main looper on every call, even
	 * when the instance already exists, so the latest caller's context wins. The instance itself
	 * is created once and then reused.
	 */
	public static PaymentUsercenterContro getInstance(Context contexts){
		context = contexts;
		myHandler = new Handler(context.getMainLooper());
		if(instance == null){
				instance = new PaymentUsercenterContro(contexts);
			}
		return instance;
	}
	
	/**
	 * 显示悬浮窗
	 */
	private void showFlaot(){
		// The floating window is kept on the application object; the static field only copies that
		// reference.
		PaymentApplication  app = (PaymentApplication)context.getApplicationContext();
		paymentFloat = app.getPaymentFloat();
		System.out.println("PaymentUsercenterControl:"+paymentFloat);
		// With no window yet, one is created, registered with the application and shown. An
		// existing window is shown only if it is hidden, so repeated calls reuse one window.
		if(paymentFloat == null){
			paymentFloat = new PaymentFloat(context);
			app.setPaymentFloat(paymentFloat);
			paymentFloat.showFloat();
		}else if(paymentFloat != null){
			if(!paymentFloat.isShow()){
				paymentFloat.showFloat();
			}
			
		}
	}
	
	/**
	 * 悬浮窗
	 */
	private static PaymentFloat paymentFloat = null;
	
	/**
	 * 获取论坛信息
	 */
	public void getForumInfo(final Context context){

		String[] key = { "a" };
		String[] value = { "getApkUrl" };

		// Sent with the context stored by getInstance, not the context argument, asking the main
		// user-center URL for action getApkUrl.
		RequestFactory.createRequestFactory().request(
				PaymentUsercenterContro.context,
				PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL, key,
				value, new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						try {
							String result = (String) obj;
							if (result != null && result.trim().length() > 0) {
								System.out.println("forum:" + result);
								PaymentLog.getInstance().d("get forum result:"
										+ result);
								JSONObject json = new JSONObject(result);
								String noticeState = json
										.getString("status");
								JSONObject childJson = null;
								// Only status "1" leads to reading packageInfo. Any other status
								// leaves childJson null and the forum flags unchanged.
								if (noticeState != null
										&& noticeState.equals("1")) {

									childJson = json
											.getJSONObject("packageInfo");

								}
								// The forum is marked usable only when packageInfo carries
								// bbs_url. A missing key or a parse error leaves the earlier flag
								// values in place, because the catch only logs.
								if (childJson != null && childJson.has("bbs_url") && childJson.getString("bbs_url") != null) {
									PaymentConstants.MMY_FORUM_IS_CAN_USE = true;
									PaymentConstants.MMY_FORUM_URL = childJson.getString("bbs_url");
								}
							}
						} catch (Exception e) {
							PaymentLog.getInstance().E("PaymentUserContro", e);
						}

					}

					@Override
					public void onFail(Object obj) {
						PaymentLog.getInstance().d("get forum result:"
								+ obj.toString());
					}
				});

	}
		
	/**
	 * 获取公告
	 */
	public void getAnnouncement(final Context context){

		String[] key = { "a" };
		String[] value = { "gamenotice" };

		// Sent with the stored context and asks for action gamenotice. Only status "1" leads to a
		// dialog.
		RequestFactory.createRequestFactory().request(
				PaymentUsercenterContro.context,
				"http://pay.market.example/user/", key,
				value, new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						try {
							String result = (String) obj;
							if (result != null && result.trim().length() > 0) {
								PaymentLog.getInstance().d("get notice result:"
										+ result);
								JSONObject json = new JSONObject(result);
								String noticeState = json
										.getString("status");
								if (noticeState != null
										&& noticeState.equals("1")) {

									notice_content = json
											.getString("notice_content");
									// A JSON null read with getString comes back as the text
									// "null", so that string is treated like a missing or empty
									// notice and replaced by the default text.
									if (notice_content == null || notice_content.equals("null") || notice_content.equals("")) {
										notice_content = "游戏有礼包领取哦~";
									}
									final String notice_url = json
											.getString("notice_url");

									// The dialog is built on the main looper of the passed
									// context, whatever thread delivers the callback. If
									// notice_url is missing, getString throws before this point
									// and no dialog appears.
									Handler handler = new Handler(context
											.getMainLooper());
									handler.post(new Runnable() {

										@Override
										public void run() {

											createNoticeDialog(context,
													notice_content, notice_url);
										}

									});

								}
							}
						} catch (Exception e) {
							PaymentLog.getInstance().E("PaymentUserContro", e);
						}

					}

					@Override
					public void onFail(Object obj) {
						PaymentLog.getInstance().d("get notice result:"
								+ obj.toString());
					}
				});

	}
	
	/**
	 * 显示公告的dialog
	 */
	private void createNoticeDialog(final Context context, String notice_content, final String url){
		try {
			// The content view and layout are inflated with the stored context. Resource lookups,
			// the dialog itself and the URL launch use the argument.
			MyDialogContentView view = new MyDialogContentView(PaymentUsercenterContro.context);
			view.setTitle(PaymentResourceFileUtil.GetXML(context, "string", "pay_title"));
			LinearLayout dialogView = (LinearLayout) LayoutInflater
					.from(PaymentUsercenterContro.context).inflate(
							PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_layout_dialog_content"), null);
			TextView tv_message = (TextView) dialogView
					.findViewById(PaymentResourceFileUtil.GetXML(PaymentUsercenterContro.context, "id", "tv_paycenter_dialog_content"));
			tv_message.setText(notice_content);
			tv_message.setVisibility(View.VISIBLE);
			
			view.addView(dialogView);
			// A notice still on screen is dismissed before the field is replaced, so only one
			// notice dialog stays open.
			if (dialog_notice != null && dialog_notice.isShowing()) {
				dialog_notice.dismiss();
			}
			dialog_notice = MyDialogFactory.createMyAlertDialog(context,
					view);
			
			view.setButton_1(PaymentResourceFileUtil.GetXML(context, "string", "Cancel"), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Both buttons dismiss whatever dialog the field holds at click time: this
					// one, unless a newer notice has replaced it.
					if (dialog_notice != null && dialog_notice.isShowing()) {
						dialog_notice.dismiss();
					}
					
				}
			});
			view.setButton_2("查看", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					gotoUrl(context, url);
					if (dialog_notice != null && dialog_notice.isShowing()) {
						dialog_notice.dismiss();
					}
					
				}
			});
			
			// Width is 80 percent of the screen, truncated: a 1080-pixel screen gives 864. The
			// window is centred with no vertical offset.
			int screenWidth = PaymentScreenUtil.getScreenWidth(context);
			int width = (int) (screenWidth * 0.8);
			Window dialogWindow = dialog_notice.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			lp.y = 0; 
			lp.width = width; 
			dialogWindow.setAttributes(lp);
			dialog_notice.show();
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentUsercenterContro", e);
		}
	}

	/**
	 * 支付入口
	 * 
	 * @param context
	 * @param userArea
	 * @param userName
	 * @param productName
	 * @param productPrice
	 * @param productDesc
	 */
	public synchronized void pay(Activity context,
							   String userArea,
							   String userName,
							   String productName,
							   String productPrice,
							   String productDesc) {

		PaymentLog.getInstance().d("准备支付");

		// Without a usable network the method only shows a toast, so the description check and the
		// payment are skipped.
		if (!PaymentNetworkManager.checkNetIsCanUse(context)) {

			Toast.makeText(context, "当前网络不可用，请设置网络。", Toast.LENGTH_SHORT).show();

		} else {
			// Mobile data is allowed: this toast is only advice, and the payment continues.
			if (!PaymentNetworkManager.isWifiActive(context)) {
				Toast.makeText(context, "您当前使用的不是wifi网络，建议使用wifi网络。",
						Toast.LENGTH_SHORT).show();
			}
			// A null, empty or all-space description throws IllegalArgumentException to the
			// caller, after any Wi-Fi toast has already been shown.
			if(productDesc== null || productDesc.trim().length() <=0){
				throw new IllegalArgumentException("productDesc can not be null");
			}

			// The user-center payment flag is raised before the arguments are handed unchanged to
			// the shared payment instance.
			PaymentConstants.MMY_IS_UCENTER_PAY = true;
			MMYInstance.getMMYInstance().pay(context,
										  userArea,
										userName,
										productName,
										productPrice,
										productDesc);
		}
	}

	/**
	 * 去登录视图
	 */
	public void go2Login() {
		// Opens login with the context from the last getInstance call.
		Intent registIntent = new Intent(context,
				PaymentCenterLogin.class);
		context.startActivity(registIntent);
	}
	
	/**
	 * 去用户中心
	 */
	public void go2Ucenter() {
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		Intent intent;
		// Both the current user's name and password must be non-blank. A user with a name but an
		// empty password gets the reminder toast and the login screen instead of the main screen.
		if(user == null || user.getName()== null || user.getName().trim().length() <=0 || user.getPass()== null || user.getPass().trim().length() <=0){
			PaymentToast.ToastLong(context,"亲,请先登录哦~");
			intent = new Intent(context,PaymentCenterLogin.class);
		}else{
			intent = new Intent(context,
					PaymentCenterMain.class);
		}
		context.startActivity(intent);
	}
	
	/**
	 * 去修改密码视图
	 */
	public void go2ModifyPwd(){
		Intent intent = new Intent(context,
				PaymentCenterModifyPwd.class);
		context.startActivity(intent);
	}
	
	/**
	 * 检测用户的状态
	 */
	public void checkLogin(){
		try {
			PaymentApplication  app = (PaymentApplication)context.getApplicationContext();
			// The floating window is created only when the application holds none. This happens
			// before the login check, so the window appears even for a user about to be sent to
			// login.
			if(app.getPaymentFloat() == null){
				showFlaot();
			}
			// Any login type other than exactly "loginin" opens login. If the type is null, the
			// equals call throws and the catch opens login as well.
			if(!PaymentUserInfoUtil.getInstance(context).getUserLoginType().equals("loginin")){
				go2Login();
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentCenterInstance", e);
			go2Login();
		}
	}
	
	/**
	 * 清除所有的帐号
	 */
	public void clearAllAccount(){
		
		Runnable clearAllAccountRunnable = new Runnable() {
			
			@Override
			public void run() {
				// Deletion runs on a pool thread, so the method returns before the accounts are
				// removed. The arguments null and 6 go to the data controller as they stand.
				UserDataFactory.createDataControllerFactory(context)
				.deleteUser(null,
						6);
			}
		};
		
		PaymentThreadPoolManager.getInstance().addTask(
				clearAllAccountRunnable);
	}
	
	/**
	 * 销毁支付中心
	 */
	public void finish(){
		// Clearing the application's float reference makes the next checkLogin build a fresh
		// window through showFlaot.
		PaymentApplication  app = (PaymentApplication)context.getApplicationContext();
		app.setPaymentFloat(null);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (dialog_complete != null) {
			dialog_complete.dismiss();
			dialog_complete = null;
		}
		if (dialog_notice != null) {
			dialog_notice.dismiss();
			dialog_notice = null;
		}
		if (dialog_remindBind != null) {
			dialog_remindBind.dismiss();
			dialog_remindBind = null;
		}
		if(paymentFloat != null){
			paymentFloat = null;
		}
		// From here on the handler is null until getInstance runs again. The instance and the
		// stored context stay in place.
		if(myHandler != null){
			myHandler = null;
		}
	}
	
	/**
	 * 检测找回密码功能
	 */
	public void checkFindPasswordFunction(){
		
		String[] key = { "a" };
		String[] value = { "modifypass" };
		
		RequestFactory.createRequestFactory().request(context,
				"http://pay.market.example/user/", key,
				value, new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						try {
							String result = (String) obj;
							if (result != null && result.trim().length() > 0) {
								JSONObject json = new JSONObject(result);
								String statecode = json.getString("status");
								// Every branch here and in onFail, including a parse error, sets
								// the flag to true, so the flag is true after any reply or
								// failure.
								if(statecode.equals("1")){
									PaymentConstants.MMY_FIND_PASSWORD_IS_CAN_USE = true;
								}else{
									PaymentConstants.MMY_FIND_PASSWORD_IS_CAN_USE = true;
								}
							}else{
								PaymentConstants.MMY_FIND_PASSWORD_IS_CAN_USE = true;
							}
						} catch (Exception e) {
							PaymentLog.getInstance().E("PaymentUserContro", e);
							PaymentConstants.MMY_FIND_PASSWORD_IS_CAN_USE = true;
						}

					}

					@Override
					public void onFail(Object obj) {
						PaymentConstants.MMY_FIND_PASSWORD_IS_CAN_USE = true;
					}
				});
	}
	
	/**
	 * 检测用户密码是否修改过
	 * @param context
	 */
	public void checkUserState(Context context){
		if (context != null) {
			String user_type = PaymentUserInfoUtil.getInstance(context)
					.getUserType();
			boolean isModifyPass = PaymentUserInfoUtil.getInstance(context)
					.getModifyPass();
			String user_phone = PaymentUserInfoUtil.getInstance(context)
					.getUserPhone();
			// An auto-created account that has not changed its password is asked to change it. A
			// normal account with a blank or null phone is asked to bind one. Any other type, a
			// null type or a null context shows nothing.
			if (user_type != null && user_type.equals("auto") && !isModifyPass) {
				modifyPwd(context);
			} else if (user_type != null && user_type.equals("normal")
					&& (user_phone == null || user_phone.trim().length() <= 0)) {
				remindBindDialog(context);
			}
		
		}
	}

	/**
	 * 创建dialog提示用户去修改密码
	 */
	public void modifyPwd(Context context){
		
		try {
			
			PaymentUserInfoUtil.getInstance(context).getUserName();
			if (context != null) {
				// The dialog is built with the context argument. The screen it opens is started by
				// go2ModifyPwd with the stored context.
				dialog_complete = new Dialog(context, PaymentResourceFileUtil.GetXML(context, "style", "paycenter_notitle_dialog_style"));
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout) inflater.inflate(PaymentResourceFileUtil.GetXML(
								context, "layout", "paycenter_dialog_complete"),
								null);
				
				Button btn_submit = (Button) layout.findViewById(PaymentResourceFileUtil.GetXML(
						context, "id", "btn_complete_submit"));
				TextView tv_title = (TextView) layout
						.findViewById(PaymentResourceFileUtil.GetXML(
								context, "id", "tv_paycenter_complete_dialog_title"));
				tv_title.setText(PaymentResourceFileUtil.GetXML(context, "string", "str_paycenter_compelete_title"));
				btn_submit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Dismissal and navigation are posted through the shared handler, so
						// getInstance must have run since the last finish().
						myHandler.post(new Runnable() {
							
							@Override
							public void run() {
								if (dialog_complete != null && dialog_complete.isShowing()) {
									dialog_complete.dismiss();
									dialog_complete = null;
								}
								instance.go2ModifyPwd();
							}
						});
					}
				});
				
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				dialog_complete.setContentView(layout, params);
				// With outside touches ignored and every key consumed below, the submit button is
				// the only way to close this dialog.
				dialog_complete.setCanceledOnTouchOutside(false);
				// 拦截所有按键，对话框无法被返回键关闭
				dialog_complete.setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				} );

				dialog_complete.show();
				
				
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentUsercenterContro", e);
		}
	
	}
	
	/**
	 * 手机验证dialog
	 */
	public void remindBindDialog(final Context context) {
		if (context != null) {
			try {
				// Progress dialog shown while the bind request runs; it is final so the reply
				// callbacks can dismiss it.
				final MyProgressDialog dialog = new MyProgressDialog(context);
				// finish() may null myHandler while a bind request is pending; its answer still
				// comes here.
				final Handler handler = myHandler;
				dialog.setTitle("提示");
				dialog.setMessage("正在绑定手机。");
				dialog_remindBind = new Dialog(context, PaymentResourceFileUtil.GetXML(
						context, "style", "paycenter_dialogstyle"));
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				RelativeLayout la_bind = (RelativeLayout) inflater.inflate(
						PaymentResourceFileUtil.GetXML(
								context, "layout", "paycenter_dialog_bindphone"),
						null);
				RelativeLayout layout = (RelativeLayout) la_bind.findViewById(PaymentResourceFileUtil.GetXML(
						context, "id", "la_bindphone"));
				Button btn_submit = (Button) layout.findViewById(PaymentResourceFileUtil.GetXML(
						context, "id", "btn_bindphone_submit"));
				Button btn_cancel = (Button) layout.findViewById(PaymentResourceFileUtil.GetXML(
						context, "id", "btn_bindphone_cancel"));
				final EditTextWithDel et_phone = (EditTextWithDel) layout
						.findViewById(PaymentResourceFileUtil.GetXML(
								context, "id", "et_paycenter_bindphone_phone"));

				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel only closes the bind dialog; nothing is sent to the server.
						myHandler.post(new Runnable() {

							@Override
							public void run() {
								if (dialog_remindBind != null
										&& dialog_remindBind.isShowing()) {
									dialog_remindBind.dismiss();
									dialog_remindBind = null;
								}
							}
						});
					}
				});

				btn_submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final String phone = et_phone.getText().toString();
						// Only the length is checked. Exactly 11 characters pass, so a
						// 12-character entry gets the length toast while any 11-character text,
						// digits or not, is sent.
						if (phone != null && phone.length() == 11) {
							myHandler.post(new Runnable() {
								@Override
								public void run() {
									dialog.show();
								}
							});
							final String name = PaymentUserInfoUtil.getInstance(
									context).getUserName();
							// The bind request sends the stored user name and password with the
							// phone. The two null arguments are passed to completeInfo unchanged.
							String pass = PaymentUserInfoUtil
									.getInstance(context).getPass();

							IAccountDao accountDao = AccountFactory
									.createFactory(context);

							accountDao.completeInfo(name, pass, null, null,
									phone, new ResponseCallBack() {

										@Override
										public void onSuccess(Object obj) {
											try {
												JSONObject json = (JSONObject) obj;
												// Success needs completeCode "success". A reply that
												// is not a JSONObject, or one missing a key, lands
												// in the catch, which shows the exception message.
												if (json.getString("completeCode")
														.equals("success")) {
													handler
															.post(new Runnable() {

																@Override
																public void run() {
																	dialog.dismiss();
																	PaymentToast.ToastShort(context,
																			"绑定手机成功。");
																	// Only on success is the bind dialog closed. On any
																	// failure it stays open with the typed number so the
																	// user can retry.
																	if (dialog_remindBind != null
																			&& dialog_remindBind.isShowing()) {
																		dialog_remindBind.dismiss();
																		dialog_remindBind = null;
																	}
																}
															});

												} else {
													final String error = json
															.getString("message");
													handler
															.post(new Runnable() {

																@Override
																public void run() {
																	if (dialog != null
																			&& dialog.isShowing()) {
																		dialog.dismiss();
																	}
																	PaymentToast.ToastShort(context,
																			"绑定失败，" + error);
																}
															});
												}
											} catch (Exception e) {
												final String error = e
														.getMessage();
												PaymentLog.getInstance().E("PaymentUserContro", e);
												handler
														.post(new Runnable() {

															@Override
															public void run() {
																if (dialog != null
																		&& dialog.isShowing()) {
																	dialog.dismiss();
																}
																PaymentToast.ToastShort(context, 
																		"绑定失败，"
																				+ error);
															}
														});
											}

										}

										@Override
										public void onFail(Object obj) {
											// A transport failure shows a fixed network message
											// instead of server text.
											handler.post(new Runnable() {

												@Override
												public void run() {
													if (dialog != null
															&& dialog.isShowing()) {
														dialog.dismiss();
													}
													PaymentToast.ToastShort(context, 
															"绑定失败，请检查网络稍后重试。");
												}
											});
										}
									});

						} else {
							myHandler.post(new Runnable() {

								@Override
								public void run() {
									PaymentToast.ToastShort(context, "手机号必须是11位。");
								}
							});
						}

					}
				});

				dialog_remindBind.setContentView(la_bind);
				Window dialogWindow = dialog_remindBind.getWindow();
				dialogWindow.getAttributes();
				dialogWindow.setGravity(Gravity.CENTER);

				// Outside touches do not close this dialog, but the back key still can, since no
				// key listener is set.
				dialog_remindBind.setCanceledOnTouchOutside(false);
				dialog_remindBind.show();
			} catch (Exception e) {
				PaymentLog.getInstance().E("PaymentUsercenterContro", e);
				
			}
		}
	}

	private void gotoUrl(Context context, String url) {
		try {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
				url = "http://" + url;
				uri = Uri.parse(url);
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// The BROWSABLE category limits the match to activities that accept links. If none can
			// handle the intent, startActivity throws and the catch only logs.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			context.startActivity(intent);
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentUsercenterContro", e);
		}
	}
}
