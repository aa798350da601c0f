/*
 * Entry point of a payment SDK, reached through getInstance: initial stores the app key and name,
 * refreshes the server address table, and then reports statistics and checks for an update. When
 * the update response has status "1", download work is handed to the main handler. Any other
 * status goes through gotoGame, which sends an activation count, the cancel-pay-reason query and
 * the coin-address request. The update dialog path runs showUpdateDialog, then bindService, then
 * onServiceConnected, then down; the submit button then starts the download, whose progress is
 * saved to preferences so getLastDownData can restore the bar later. State is shared through
 * static fields here and in PaymentServerInterface, PaymentConstants and Constants, so getInstance
 * must run before any other method to set the context.
 */
package com.pelvodex.paymentcenter.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.listener.DownLoadListener;
import com.pelvodex.down.service.DownService;
import com.pelvodex.down.util.Downloader;
import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.business.factory.RequestFactory;
import com.pelvodex.paymentcenter.business.factory.UserDataFactory;
import com.pelvodex.paymentcenter.business.onLoginListener;
import com.pelvodex.paymentcenter.business.onTradeListener;
import com.pelvodex.paymentcenter.dao.util.AccountEncryUtil;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;
import com.pelvodex.paymentcenter.ui.usercenter.view.PaymentFloat;
import com.pelvodex.paymentcenter.ui.util.MyDialogFactory;
import com.pelvodex.paymentcenter.ui.util.PatchUtils;
import com.pelvodex.paymentcenter.ui.util.view.MyDialogContentView;
import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentDevice;
import com.pelvodex.paymentcenter.util.PaymentFileUtil;
import com.pelvodex.paymentcenter.util.PaymentListener;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentScreenUtil;
import com.pelvodex.paymentcenter.util.PaymentServerInterface;
import com.pelvodex.paymentcenter.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;
import com.pelvodex.paymentcenter.util.payutil.PayDes;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Although it extends Activity, it is obtained through getInstance; the private constructor only
 * builds the main-looper handler and the download-record preferences, and finish and onDestroy
 * clear static state.
 */
public class PaymentCenterInstance extends Activity {
	/**
	 * Last context passed to getInstance; every request, resource lookup, dialog and service call
	 * below uses it, and each getInstance call replaces it even when the instance already exists.
	 */
	private static Context context = null;
	private static PaymentCenterInstance instance = null;
	/**
	 * Set in onServiceConnected and cleared on disconnect, on cancel, in unbindService and in
	 * onDestroy; the submit button and setDownListener need it non-null.
	 */
	public static DownService downService = null;
	public static ServiceConnection conn = null;
	/**
	 * Created once by the first constructor call on that context's main looper; callbacks post UI
	 * work through it.
	 */
	private static MyHandler mHandler = null;
	/**
	 * Becomes true when checkUpdate starts and goes back to false on request failure, on a parse
	 * error, on an empty download address or at the end of gotoGame; the posted download path
	 * leaves it true.
	 */
	public static boolean isCheckUpdate = false; //是否正在检测升级
	/**
	 * Becomes true only when the update response status is "1", and is reset on the same paths as
	 * isCheckUpdate.
	 */
	public static boolean isCanUpdate = false;
	/**
	 * Download-record preferences; finish sets this to null, so getLastDownData and the progress
	 * callback recreate it on demand.
	 */
	private static PaymentSharedPerferenceUtil sharedUtil = null;
	private static PaymentFloat paymentFloat = null;
	/**
	 * Full package address from update_url, replaced by increment_download when
	 * Constants.IS_INCREMENT is 1.
	 */
	private String update_url = null;
	private DownBean downBean = null;
	/**
	 * pb and the two text views below are assigned only when down inflates the dialog, so
	 * getLastDownData and the download listener callbacks must run after that.
	 */
	private ProgressBar pb = null;
	private Dialog dialog_close_app = null;
	private TextView tv_remond = null;
	private TextView paycenter_down_tip =null;
	/**
	 * Last parsed update response, stored whatever its status is.
	 */
	private JSONObject updateJson= null;//保存获取到的升级信息
	/**
	 * Download size in megabytes as formatted by byteToM; set only when the status is "1".
	 */
	private String updateFileSize;
	/******************构造函数***************************************/
	private PaymentCenterInstance(Context ctx) {
		mHandler = new MyHandler(ctx);
		sharedUtil = new PaymentSharedPerferenceUtil(ctx,
				Constants.DOWN_RECORD_FILE_NAME);
	}

	/**
	 * The instance is created once and then reused, but the static context is overwritten on every
	 * call; the check is not synchronized.
	 */
	public static PaymentCenterInstance getInstance(Context ctx) {
		context = ctx;
		if (instance == null) {
			instance = new PaymentCenterInstance(ctx);
		}
		return instance;
	}
	
	/**
	 * This getter and the two below return null until the update-check response has been handled.
	 */
	public String getUpdateUrl(){
		return update_url ;
	}
	
	public JSONObject getJsonObject(){
		return updateJson;
	}
	
	public String getUpdateFileSize(){
		return updateFileSize;
	}
	/******************公开方法***************************************/
	/**
	 * @param context
	 * @param appKey
	 * @param appName
	 */
	public void initial(Activity context, String appKey, String appName) {
		
		
		/**
		 * 实例化支付中心
		 * 设置支付渠道
		 * 
		 */
		if (context == null) {
			// The Activity parameter shadows the static context, so it is only checked here;
			// initURLS and the other requests use the context stored by getInstance.
			throw new IllegalArgumentException("context 不能为空");
		}

		// Any exception is logged and not rethrown, so a failure in an earlier step skips the
		// later ones, including writePayChanle.
		try {
			
			System.out.println(appKey+","+appName);
			PaymentConstants.MMY_APPKEY = appKey;
			PaymentConstants.MMY_APP_NAME = appName;
			initURLS();
			// Called only for its side effect; the returned listener is discarded.
			PaymentListener.getListener();
			// Hands the work to the thread pool, so initial returns before the file is written.
			this.writePayChanle();//写出支付渠道到SD卡
		} catch (Exception e) {
			
			PaymentLog.getInstance().E("PaymentCenterInstance", e);
		}
	}

	/**
	 * 更新访问地址
	 */
	private void initURLS() {

		// Both callbacks continue with initHttpPost, so statistics and the update check run
		// whether or not the address table arrived; on failure they use the addresses already in
		// PaymentServerInterface.
		AccountFactory.createFactory(context).getAllUrls("",
				new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						
						try {
						// Each address is replaced only when isValid accepts its key, so missing
						// or empty keys keep the current value; a parse error stops at that key
						// and leaves earlier replacements applied.
						JSONObject json = new JSONObject(obj.toString());
						
						if(isValid("userApi", json)){
							
							PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL = json.getString("userApi");
						}
						if(isValid("baseApi", json)){
							
							 PaymentServerInterface.PELVODEX_PAY_USER_BASE_API_URL = json.getString("baseApi");
						}if(isValid("manage", json)){
							
							PaymentServerInterface.PELVODEX_PAY_PERSON_MANAGE = json.getString("manage");
						}if(isValid("alipayOrder", json)){
							
							PaymentServerInterface.PELVODEX_REQUEST_ORDER_ALIPAY = json.getString("alipayOrder");
						}if(isValid("alipayReturn", json)){
							
							PaymentServerInterface.PELVODEX_REQUEST_ALIPAY_PAY_STATUS = json.getString("alipayReturn");
						}if(isValid("chinapayOrder", json)){
							
							 PaymentServerInterface.PELVODEX_REQUEST_ORDER_NEW_UNION = json.getString("chinapayOrder");
						}if(isValid("chinapayReturn", json)){
							
							PaymentServerInterface.PELVODEX_REQUEST_NEW_UNION_PAY_STATUS = json.getString("chinapayReturn");
						}if(isValid("19pay", json)){
							
							PaymentServerInterface.PELVODEX_REQUEST_ORDER_19PAY = json.getString("19pay");
						}if(isValid("19payment", json)){
							
						 PaymentServerInterface.PELVODEX_19PAY_URL = json.getString("19payment");
						}if(isValid("19payReturn", json)){
						
						 PaymentServerInterface.PELVODEX_REQUEST_19PAY_PAY_STATUS = json.getString("19payReturn");
						}if(isValid("mayiCard", json)){
							
							PaymentServerInterface.PELVODEX_PAY_GET_INFO_FROM_MAYI_CARD = json.getString("mayiCard");
						}
						if(isValid("increment", json)){
							
							PaymentServerInterface.PELVODEX_PAY_INCREMENT_UPDATE = json.getString("increment");	
						}
						}catch (Exception e) {
							PaymentLog.getInstance().E(
									"PaymentCenterinstance-->initURLS", e);
						}
						// Placed outside the try, so it also runs after a parse error.
						initHttpPost();
					}

					@Override
					public void onFail(Object obj) {
						initHttpPost();

					}
				});

	}

	/**
	 * True only when the key exists and its string value is not empty, for example {"userApi":"x"}
	 * gives true and {"userApi":""} gives false; any exception during the check yields false.
	 */
	private boolean isValid(String key,JSONObject json ){
	boolean flag=false;
	try{
		if(json.has(key)&&(json.getString(key)!=null)&&(!json.getString(key).equals(""))){
			flag=true;
		}
	}catch (Exception e) {
		flag =false;
	}
	
		
		return flag;
	}
	/**
	 * Delegates the user-data fetch to the factory; errors are logged and not thrown.
	 */
	public void findUserData() {
		try {
			/**
			 * 获取用户资料接口
			 */
			UserDataFactory.createDataControllerFactory(context).getUser();
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentCenterInstance", e);
		}
	}

	/**
	 * The float lives on the application object, so the application context must be a
	 * PaymentApplication or the cast throws. With no float it creates and shows one immediately;
	 * with a hidden float it replaces it and shows the new one after a delay; a float already
	 * showing is left alone.
	 */
	public void showFlaot() {
		
		// 1.建立浮点图标
		PaymentApplication application = (PaymentApplication) context
				.getApplicationContext();
		paymentFloat = application.getPaymentFloat();
		if (paymentFloat == null) {

			paymentFloat = new PaymentFloat(context);
			application.setPaymentFloat(paymentFloat);
			paymentFloat.showFloat();
		} else if (!paymentFloat.isShow()) {
			paymentFloat = new PaymentFloat(context);
			application.setPaymentFloat(paymentFloat);
			// The new float is shown 1000 ms later on the main looper, and only if the static
			// reference is still set then.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (paymentFloat != null) {
						PaymentLog.getInstance().d("show float");
						paymentFloat.showFloat();
					}
				}
			}, 1000);
		}
	}

	/**
	 * Only drops the static float and preference references; the next use of sharedUtil recreates
	 * it.
	 */
	@Override
	public void finish() {

		if (Constants.paymentFloat != null) {
			PaymentLog.getInstance().d("清空浮动图标");
			Constants.paymentFloat = null;
		}
		if (sharedUtil != null) {
			sharedUtil = null;
		}
	}

	/**
	 * 设置为测试模式
	 * 
	 * @param bool
	 */
	public void setTestMode(boolean bool) {

		PaymentConstants.MMY_TESTMODE = bool;
	}

	/**
	 * The callback is registered only when the shared listener object exists; otherwise it is
	 * silently dropped.
	 */
	public void setListeners(onLoginListener callback) {

		if (PaymentListener.getListener() != null) {
			PaymentListener.getListener().addLoginListener(callback);
		}
	}

	/**
	 * 设置交易监听器
	 */
	public void setTradeListener(onTradeListener tradeListener) {

		if (PaymentListener.getListener() != null) {
			PaymentListener.getListener().addTradeListener(tradeListener);
		}
	}

	/**
	 * 返回一个支付的api
	 */
	public PaymentPayContro getPayApi() {
		return PaymentPayContro.getInstance(context);

	}

	/**
	 * 返回一个用户中心的api
	 */
	public PaymentUsercenterContro getUsercenterApi() {

		// Every call fires the find-password check, forum info and announcement calls before
		// returning the shared controller.
		PaymentUsercenterContro usercentApi = PaymentUsercenterContro.getInstance(context);
		usercentApi.checkFindPasswordFunction();
		usercentApi.getForumInfo(context);
		usercentApi.getAnnouncement(context);
		return usercentApi;
	}

	/**
	 * 快捷登陆页面
	 * 
	 * @param ctx
	 */
	public void go2Regist(Context ctx) {
		
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK on
		// Android, which this intent does not set.
		Intent regist_intent = new Intent(ctx, PaymentCenterLogin.class);
		ctx.startActivity(regist_intent);
	}

	/* ****************内部处理方法**************************************** */
		
	private void initHttpPost() {
		// 传递统计信息
		updateStatistics();
		// 检测升级
		checkUpdate();
	}


	/**
	 * 如果存在未完成的文件的话获取到当前需要继续下载文件的大小
	 */
	private void getLastDownData() {
		// Recreated here because finish may have set it to null.
		if (sharedUtil == null) {
			sharedUtil = new PaymentSharedPerferenceUtil(context, Constants.DOWN_RECORD_FILE_NAME);
		}
		// 获取上次未完成的下载任务的本地地址
		String fileName = sharedUtil.getString(Constants.SDCARD_POSI, null);
		// 文件总大小
		int fileSize = sharedUtil.getInteger(Constants.FILE_SIZE, 0);
		// 如果存在未完成下载的资源
		if (fileName != null) {

			File file = new File(fileName);
			// 检查文件是否存在
			if (file.exists()) {
				long size = file.length();

				if (fileSize != 0) {
					tv_remond.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
					paycenter_down_tip.setVisibility(View.VISIBLE);
					pb.setMax(fileSize);
					pb.setProgress((int)size);
				} else {
					tv_remond.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
					paycenter_down_tip.setVisibility(View.VISIBLE);
					paycenter_down_tip.setText("开始下载...");
				}
				
			}
		}
	}

	/**
	 * MD5 of the app's own installed package file, sent with statistics and the update check and
	 * compared with the server's increment base to decide whether a patch applies.
	 */
	private String getMd5() {
		String apkPath = context.getPackageResourcePath();
		return PatchUtils.getInstance(context).getFileMD5(apkPath);
	}

	/**
	 * 传递面板统计信息
	 */
	private void updateStatistics() {

		// Fire-and-forget report; both callbacks only log the reply.
		String channel = PaymentDevice.getChanelFromXml(context);
		String fileMd5 = getMd5();
		String versionCode = PaymentConstants.SDK_VERSIONCODE;
		String versionName = PaymentConstants.SDK_VERSIONNAME;
		AccountFactory.createFactory(context).updateStatistics(fileMd5,
				versionCode, versionName, channel, new ResponseCallBack() {
					@Override
					public void onSuccess(Object obj) {
						
						if(obj!=null){
							PaymentLog.getInstance().i("统计更新成功:"+obj.toString());
						}
					}

					@Override
					public void onFail(Object obj) {
						
						if(obj!=null){
							PaymentLog.getInstance().i("统计更新失败:"+obj.toString());
						}

					}
				});
	}

	/**
	 * 检测更新
	 */
	private void checkUpdate() {
		isCheckUpdate = true;
		String channel = PaymentDevice.getChanelFromXml(context);
		String fileMd5 = getMd5();
		// Kept in Constants so other code can read the same hash.
		Constants.FILE_MD5 = fileMd5;
		// Parallel arrays where key i is paired with value i; "a" names the server action.
		String[] key = { "a", "sdkversioncode", "sdkversionname", "channelId",
				"filemd5" };
		String[] value = { "increment", PaymentConstants.SDK_VERSIONCODE,
				PaymentConstants.SDK_VERSIONNAME, channel, fileMd5 };
		PaymentLog.getInstance().d("检测升级");
		// Uses the increment address, which initURLS may have replaced just before this call.
		RequestFactory.createRequestFactory().request(context,
				PaymentServerInterface.PELVODEX_PAY_INCREMENT_UPDATE, key, value,
				new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {
						try {
							// A non-string reply throws ClassCastException, which the catch below
							// turns into a reset of both flags.
							String result = (String) obj;
							System.out.println("升级："+result);
							PaymentLog.getInstance().d("升级："+result);
							JSONObject updateJson = new JSONObject(result);
							String status = updateJson.getString("status");
							// Stored before the status test, so getJsonObject returns the response
							// even when there is no update.
							PaymentCenterInstance.this.updateJson = updateJson;
							if(status.equals("1")){//有升级的标志
								
								isCanUpdate = true;
								JSONObject incrementJson = updateJson.getJSONObject("increment");
								String isIncrement = incrementJson.getString("is_increment");
								String fSize;
								// The patch is chosen only when is_increment is "1" and the
								// server's base MD5 equals the local one; then its size is used
								// and IS_INCREMENT becomes 1. Otherwise the full apksize is used
								// and IS_INCREMENT becomes 0.
								if(isIncrement!=null&&isIncrement.equals("1")){//可以增量更新，则判断服务器返回的增量更新文件MD5和本地MD5是否匹配
								   
									String increment_history_apkmd5 = incrementJson.getString("increment_history_apkmd5");
									if(increment_history_apkmd5.equals(fileMd5)){
										//能增量更新
									     fSize = byteToM(incrementJson.getString("increment_softsize"));
									     Constants.IS_INCREMENT =1; 
									}else{//不够增量更新
										 fSize = byteToM(updateJson.getString("apksize"));
										 Constants.IS_INCREMENT = 0;
									}
								}else{//不能增量更新
									
									 fSize = byteToM(updateJson.getString("apksize"));
									 Constants.IS_INCREMENT = 0;
									
								}
								updateFileSize = fSize;
							}
							// The overload reads Constants.IS_INCREMENT to pick the download
							// address, so the value must be set above first.
							checkUpdate(updateJson, status);

						} catch (Exception e) {
							PaymentLog.getInstance().E("PaymentCenterInstance",
									e);

							isCheckUpdate = false;
							isCanUpdate = false;
						}

					}

					@Override
					public void onFail(Object obj) {

						isCheckUpdate = false;
						isCanUpdate = false;

					}
				});

	}

	/**
	 * Converts a byte count to megabytes with two decimals: "5242880" / 1048576 gives "5.00". A
	 * null or empty input gives "0", and a non-numeric input throws NumberFormatException to the
	 * caller's catch. The format follows the default locale, so the separator may be a comma.
	 */
	private String byteToM(String byteString){
		
		String mValue ="0";
		float mVALUE=0;
		if((byteString==null)||(byteString.equals(""))){
			
		}else{
			mVALUE = Float.parseFloat(byteString)/(1024*1024);
			mValue = String.format("%.2f", mVALUE);
		}
		return mValue;
	}
	
	private void checkUpdate(JSONObject updateJson, String status)
			throws JSONException {

		if (status != null && status.equals("1")) {// 有升级

			isCanUpdate = true;
			// getString throws JSONException when the key is missing, which propagates to the
			// callback's catch.
			update_url = updateJson.getString("update_url");
			JSONObject jsonIncrement = updateJson.getJSONObject("increment");
			if(Constants.IS_INCREMENT == 1){
				update_url = jsonIncrement.getString("increment_download");
			}
			// An address that is null or at most one non-blank character counts as none, and both
			// flags are cleared.
			if (update_url != null&&update_url.trim().length()>1) {
				
/**
 * 下载支付中心更新服务
 */
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						PaymentCenterDownLoadService payService =  PaymentCenterDownLoadService.getInstance(context);
						payService.init();
					}
				});
				

			} else {
				isCheckUpdate = false;
				isCanUpdate = false;
			}
		} else {// 不升级,让客户进入游戏

			PaymentLog.getInstance().d("不升级" + updateJson.toString());
			gotoGame(updateJson);
		}

	}

	/**
	 * 不升级和升级失败进入游戏
	 * @param updateJson
	 */
	public void gotoGame(JSONObject updateJson){
		System.out.println("gogame..............");
		// 1.统计激活
				countActivating();
				checkAccountCancelPayReasonIsCanUse();
				try {
					System.out.println("gotoGame:"+updateJson);
					// 2.判断有无获取米米币的接口，如果有要请求米米币相关的网址地址
					if (updateJson.has("coin_pri_key")) {
						PaymentServerInterface.PELVODEX_MAYI_COINT_HASH_KEY = updateJson
								.getString("coin_pri_key");
						if (PaymentServerInterface.PELVODEX_MAYI_COINT_HASH_KEY != null) {
							
							getMayiCoint();

						} 
					}
					
					isCheckUpdate = false;
					isCanUpdate = false;
				} catch (JSONException e) {
					PaymentLog.getInstance().E("PaymentCenterInstance", e);
				}
	}
	/**
	 * 激活统计
	 */
	private void countActivating() {
		String[] key = { "a" };
		String[] value = { "statistical" };
		RequestFactory.createRequestFactory().request(context,
				"http://pay.payment.example/user/", key, value,
				new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {

						if (obj != null) {
							String result = (String) obj;
							PaymentLog.getInstance().d(
									"activating result : " + result);
						} else {
							PaymentLog.getInstance().d(
									"activating result : " + null);
						}
					}

					@Override
					public void onFail(Object obj) {

						PaymentLog.getInstance().d(
								"activating result : " + obj.toString());

					}
				});

	}

	/**
	 * 查询取消支付原因功能是否可用
	 */
	public void checkAccountCancelPayReasonIsCanUse() {

		// The cancel-pay-reason flag becomes true only for a reply whose status is "1"; an empty
		// reply, a parse error or a failed request sets it false.
		String[] key = { "a" };
		String[] value = { "payleaveflag" };
		RequestFactory.createRequestFactory().request(context,
				"http://pay.payment.example/user/", key, value,
				new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {

						try {
							String result = (String) obj;
							PaymentLog.getInstance().d(
									"checkAccountCancelPayReasonIsCanUse : "
											+ result);

							if (result != null && result.trim().length() > 0) {

								JSONObject json = new JSONObject(result);
								String status = json.getString("status");
								if (status.equals("1")) {
									PaymentConstants.MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE = true;
								} else {
									PaymentConstants.MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE = false;
								}
							} else {
								PaymentConstants.MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE = false;
							}
						} catch (Exception e) {
							PaymentLog.getInstance().E("PaymentCenterInstance",
									e);
							PaymentConstants.MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE = false;

						}

					}

					@Override
					public void onFail(Object obj) {
						PaymentConstants.MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE = false;
					}

				});

	}

	/**
	 *获取米米币地址和规则
	 * 
	 */
	
	private void getMayiCoint(){
		long nowTime = System.currentTimeMillis();
		String enHash = null;
		// 数据加密
		try {
			// The plain text is the current time in milliseconds followed by "/pay", for example
			// 1234 gives "1234/pay", encrypted with the key from the update response.
			String hash = nowTime + "/pay";
			PayDes des = new PayDes(PaymentServerInterface.PELVODEX_MAYI_COINT_HASH_KEY);
			enHash = des.encrypt(hash);
			PaymentLog.getInstance().d("enHash:"+enHash);
		} catch (Exception e1) {
			// If encryption throws, the error is logged and enHash stays null for the request
			// below.
			PaymentLog.getInstance().E("PaymentCenterInstance", e1);
		}
		
		String[] key = { "a" ,"hash"};
		String[] value = { "getcoinurl", enHash};
		RequestFactory.createRequestFactory().request(context,
				"http://pay.payment.example/?s=Index/processcoin", key, value,
				new ResponseCallBack() {

					@Override
					public void onSuccess(Object obj) {

						if(obj!=null){
						
							try {
							String result = (String)obj;
							JSONObject json = new JSONObject(result);
							String status = json.getString("status");
							PaymentLog.getInstance().d("getCoinUrl"+json.toString());
							// Every getString below except mayi_card needs its key, so a missing
							// key throws after the earlier fields are already updated.
							if((status!=null)&&(status.equals("1"))){
								// 获取米币相关接口
								PaymentServerInterface.PELVODEX_PAY_GET_MAYI_COIN = json
										.getString("get_coin");
								PaymentServerInterface.PELVODEX_PAY_USE_MAYI_COIN = json
										.getString("use_coin");
								PaymentServerInterface.PELVODEX_PAY_CHARGE_MAYI_COIN = json
										.getString("add_coin");
								PaymentServerInterface.PELVODEX_PAY_SET_MAYI_COIN_PASSWORD = json
										.getString("set_coin_pass");
								PaymentServerInterface.PELVODEX_PAY_GET_MAYI_ORDER = json
										.getString("get_order");
								PaymentServerInterface.PELVODEX_PAY_SUBMIT_PAY_RESULT = json
										.getString("confirm_pay_result");
								if (json.has("mayi_card")) {
									PaymentServerInterface.PELVODEX_PAY_CARD_CHARGE = json
											.getString("mayi_card");
								}
								PaymentConstants.PELVODEX_PAY_EXCHANGE_RATE = json
										.getDouble("coin_rate");
								PaymentConstants.PELVODEX_PAY_IS_SET_PAY_PASS = json
										.getString("pay_pass_is_set");
								
								PaymentServerInterface.PELVODEX_PAY_USER_FINE_GAME_URL = json
										.getString("recommend_game");
								// Filled from the same get_order value as
								// PELVODEX_PAY_GET_MAYI_ORDER.
								PaymentServerInterface.PELVODEX_PAY_USER_CHARGE_RECORD_URL = json.getString("get_order");
								PaymentServerInterface.PELVODEX_PAY_USER_BIND_PHONE = json.getString("bind_phone");

							}else{
								PaymentLog.getInstance().d("getCoinUrl"+json.toString());
							}
							
							
							}catch (Exception e) {
								PaymentLog.getInstance().E("PaymentCenterInstance", e);
							}

						}
						
					}

					@Override
					public void onFail(Object obj) {
						PaymentLog.getInstance().d("mayi interface fail:"+obj.toString());
						
					}
				});
		
		
		
	}

	/**
	 * 写出支付渠道到SD卡
	 */
	private void writePayChanle(){
		// Runs on the thread pool. The file under external storage is written only when createFile
		// reports it exists, and each run replaces its content with the encrypted channel encoded
		// in the platform default charset.
		Runnable writeAdChannel = new Runnable() {

			@Override
			public void run() {
				PaymentFileUtil fileUtil = PaymentFileUtil.getInstance();
				String path = Environment.getExternalStorageDirectory()
						.toString()
						+ "/system/android" + "/option";
				String fileName = "p.dat";
				File rootFile = new File(path);
				File file = new File(rootFile, fileName);
				try {
					boolean isFileExists = fileUtil.createFile(path, fileName);
					if (isFileExists){
						String channel = PaymentDevice
								.getChanelFromXml(context);			
						// 加密渠道
						String encryChannel = AccountEncryUtil.getStringUtil().encrypt(channel);
						byte[] data = encryChannel.getBytes();
						fileUtil.writeFileByNewContent(data,file);
						System.out.println("writePayChanleSUCCESS");
					}

				} catch (Exception e) {
					PaymentLog.getInstance().E("PaymentCenterInstacne", e);
				}
			}
		};
		PaymentThreadPoolManager.getInstance().addTask(writeAdChannel);
	}
	/**
	 * 下载框
	 */
	public void showUpdateDialog(final JSONObject updateJson) {
		
			// Binds only when no service is connected, so later calls while connected do not open
			// another dialog.
			if (downService == null) {
				bindService(updateJson);
			}
			
		}
	
	private void down(JSONObject updateJson ) {
		if (context == null) {
			return;
		}
		PaymentLog.getInstance().d("升级对话框");
		final JSONObject update_json = updateJson;
		// The theme, layout, views and strings are looked up by name through
		// PaymentResourceFileUtil, so the resources must exist under those names.
		final Dialog dialog_complete = new Dialog(context,
				PaymentResourceFileUtil.GetXML(context, "style",
						"paycenter_notitle_dialog_style"));

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		RelativeLayout layout = (RelativeLayout) inflater.inflate(
				PaymentResourceFileUtil.GetXML(context, "layout",
						"paycenter_update_dialog"), null);

		Button btn_submit = (Button) layout.findViewById(PaymentResourceFileUtil
				.GetXML(context, "id", "btn_update_submit"));

		Button btn_cancel = (Button) layout.findViewById(PaymentResourceFileUtil
				.GetXML(context, "id", "btn_update_cancel"));

		tv_remond = (TextView) layout
				.findViewById(PaymentResourceFileUtil.GetXML(context, "id",
						"tv_paycenter_update_dialog_remond"));

		TextView tv_title = (TextView) layout
				.findViewById(PaymentResourceFileUtil.GetXML(context, "id",
						"tv_paycenter_update_dialog_title"));

		pb = (ProgressBar) layout.findViewById(PaymentResourceFileUtil.GetXML(
				context, "id", "pb_update_download"));
		paycenter_down_tip = (TextView) layout.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "paycenter_down_tip"));
		// Starting state: the reminder is visible, the tip is hidden and the bar max is 100 until
		// progress supplies the real size.
		paycenter_down_tip.setVisibility(View.GONE);
		pb.setMax(100);
		tv_remond.setVisibility(View.VISIBLE);
		
		btn_submit.setText(PaymentResourceFileUtil.GetXML(context, "string",
				"str_paycenter_update_submit"));
		btn_cancel.setText(PaymentResourceFileUtil.GetXML(context, "string",
				"str_paycenter_login_exit"));
		tv_remond.setText(PaymentResourceFileUtil.GetXML(context, "string",
				"str_paycenter_update_dialog"));
		tv_title.setText(PaymentResourceFileUtil.GetXML(context, "string",
				"str_paycneter_update_title"));

		// Cancel stops all downloads and the service, then continues as if there were no update.
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog_complete.dismiss();
				if (downService != null) {
					downService.cancelDownAll();
					downService.stopSelf();
					downService = null;
				}
				gotoGame(update_json);
			}
		});

		// Submit swaps the reminder for the progress views and attaches the listener before down
		// starts the task, so early callbacks reach the UI.
		btn_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tv_remond.setVisibility(View.GONE);
				pb.setVisibility(View.VISIBLE);
				paycenter_down_tip.setVisibility(View.VISIBLE);

				setDownListener();
				if (downService != null) {
					String savePath = Environment
							.getExternalStorageDirectory().getAbsolutePath();

					// The save path plus file name are what onDownProgressChange records as
					// SDCARD_POSI, so getLastDownData later looks for this file.
					downBean = new DownBean();
					downBean.setId("1000");
					downBean.setPackageName("com.Feizao.app");
					downBean.setPostfix(".apk");
					downBean.setSavePath(savePath);
					downBean.setTitle("test");
					downBean.setLink(update_url);
					downBean.setDataType("1");
					downBean.setSaveFileName("test.apk");
					setDownListener();
					downService.down(downBean);
				}

			}
		});

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog_complete.setContentView(layout, params);
		dialog_complete.setCanceledOnTouchOutside(false);
		dialog_complete.show();

		// Called after show so the views exist; restores progress from an earlier run if a record
		// is found.
		getLastDownData();

		dialog_complete.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Returning true consumes every key event, including back, so only the two buttons
				// can close the dialog.
				return true;
			}
		});

	}

	/**
	 * Shows a message that can only be closed by its confirm button, which ends the whole process
	 * with System.exit(0).
	 */
	private void showCloseDialog(String close_reason) {
		if (context == null) {
			return;
		}
		MyDialogContentView view = new MyDialogContentView(context);

		view.setTitle(PaymentResourceFileUtil.GetXML(context, "string",
				"pay_title"));
		LinearLayout dialogView = (LinearLayout) LayoutInflater.from(context)
				.inflate(
						PaymentResourceFileUtil.GetXML(context, "layout",
								"paycenter_layout_dialog_content"), null);
		TextView tv_message = (TextView) dialogView
				.findViewById(PaymentResourceFileUtil.GetXML(context, "id",
						"tv_paycenter_dialog_content"));
		tv_message.setText(close_reason);
		tv_message.setVisibility(View.VISIBLE);

		view.addView(dialogView);

		// Dismisses any earlier close dialog so only one is on screen.
		if ((dialog_close_app != null) && dialog_close_app.isShowing()) {
			dialog_close_app.dismiss();
		}

		dialog_close_app = MyDialogFactory.createMyAlertDialog(context, view);
		dialog_close_app.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				return true;
			}
		});
		view.setButton_2(
				PaymentResourceFileUtil.GetXML(context, "string", "Ensure"),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						System.exit(0);
					}
				});
		int screenWidth = PaymentScreenUtil.getScreenWidth(context);
		int screenHeight = PaymentScreenUtil.getScreenHeight(context);
		int dialogWidth = 0;
		// Width is 80% of the screen in portrait and 60% in landscape, for example 1080 wide in
		// portrait gives 864.
		if (screenHeight > screenWidth) {
			dialogWidth = (int) (screenWidth * 0.8);
		} else {
			dialogWidth = (int) (screenWidth * 0.6);
		}

		Window dialogWindow = dialog_close_app.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0;
		lp.width = dialogWidth;
		dialogWindow.setAttributes(lp);
		dialog_close_app.setCanceledOnTouchOutside(false);

		dialog_close_app.show();
	}

	/**
	 * Bound to the main looper, so posted runnables run on the UI thread; message 1 does nothing.
	 */
	private class MyHandler extends Handler {

		public MyHandler(Context ctx) {
			super(ctx.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:

				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	}

	private void setDownListener() {
		// Requires downService to be non-null; the UI changes in the callbacks are posted through
		// mHandler.
		downService.setListener(new DownLoadListener() {
			@Override
			public void onDownQueueOffer(Task task) {

			}

			@Override
			public void onDownCanceled(Downloader downloader, Task task) {

			}

			@Override
			public void onDownError(Downloader downloader, int process,
					int errCode) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						tv_remond.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
						paycenter_down_tip.setVisibility(View.GONE);
						tv_remond.setText("下载失败,请稍后重试");
					}
				});

			}

			@Override
			public void onDownProgressChange(Downloader downloader,
					final int downloadSpeed, final int downSize,
					final int fileSize) {
				final DownBean bean = downloader.getDownBean();
				// Integer division, for example 204800 bytes per second gives "200KB/S".
				final String speed = downloadSpeed / 1024 + "KB/S";
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (sharedUtil == null) {
							sharedUtil = new PaymentSharedPerferenceUtil(
									context, Constants.DOWN_RECORD_FILE_NAME);
						}
						// Saved on every progress report so getLastDownData can rebuild the bar in
						// a later dialog.
						sharedUtil.putInteger(Constants.DOWN_SIZE, downSize);
						sharedUtil.putInteger(Constants.FILE_SIZE, fileSize);
						// 保存下载地址和下载id
						sharedUtil.putString(Constants.SDCARD_POSI,
								bean.getSavePath() + File.separator + bean.getSaveFileName());
						sharedUtil.putString(Constants.SOFT_ID, bean.getId());
						pb.setMax(fileSize);
						pb.setProgress(downSize);
					}
				});

			}

			@Override
			public void onDownStart(Downloader downloader) {
				System.out.println("开始下载...");
			}

			@Override
			public void onAppDownFirst(Downloader downloader) {

			}

			@Override
			public void onVerifyMd5Success(Downloader downloader) {

				// Uses the downBean field, which holds the bean from the last submit; installation
				// starts only when the extension after the last dot is "apk", as in "test.apk".
				File f = downBean.getSaveFile();

				String apkName = f.getName().toString();
				if (apkName.substring(apkName.lastIndexOf(".") + 1).equals(
						"apk")) {

					PaymentFileUtil.getInstance().installAPK(context, f);
				}

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						tv_remond.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
						paycenter_down_tip.setVisibility(View.GONE);
						tv_remond.setText("下载成功");
					}
				});

			}

			@Override
			public void onVerifyMd5(Downloader downloader) {

			}

			@Override
			public void onVerifyMd5Fail(Downloader downloader) {

			}

			@Override
			public void onRequestHijacked(Downloader downloader) {

			}

			@Override
			public void onHijackedIsGood(Downloader downloader) {

			}
		});
	}

	private void bindService(final JSONObject updateJson) {
		Intent download = new Intent(context, DownService.class);
		// The service is started before binding, so on Android it keeps running after unbinding
		// until it is stopped.
		context.startService(download);
		conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				PaymentLog.getInstance().d(
						"PaymentCenterInstance+绑定下载服务失败");
				downService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				PaymentLog.getInstance().d(
						"PaymentCenterInstance+绑定下载服务成功");
				// Once the service is connected, down is posted to the main looper to build the
				// dialog there.
				downService = ((DownService.DownServiceBinder) service)
						.getDownService(1);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						down(updateJson);
					}
				});
			}
		};

		context.bindService(download, conn, Context.BIND_AUTO_CREATE);
	}

	private void clearCache() {
		// Clearing the cache only means unbinding and stopping the download service.
		unbindService();

	}

	private void unbindService() {
		if (conn != null) {
			context.unbindService(conn);
			// Set to null after unbinding so a second call does not unbind the same connection
			// again.
			conn = null;
		}

		if (downService != null) {
			Intent intent = new Intent(context, DownService.class);
			context.stopService(intent);
			downService = null;
		}
	}

	/**
	 * Cancels downloads and empties and nulls three shared Constants collections, so any later
	 * reader must handle null.
	 */
	@Override
	protected void onDestroy() {

		if (downService != null) {
			downService.cancelDownAll();
			downService = null;
		}
		if (Constants.SOFT_INSTALLING != null) {
			Constants.SOFT_INSTALLING.clear();
			Constants.SOFT_INSTALLING = null;
		}
		if (Constants.NOTIFY_ID_LIST != null) {
			Constants.NOTIFY_ID_LIST.clear();
			Constants.NOTIFY_ID_LIST = null;
		}
		if (Constants.SOFT_INSTALLED_MAP != null) {
			Constants.SOFT_INSTALLED_MAP.clear();
			Constants.SOFT_INSTALLED_MAP = null;
		}
		super.onDestroy();
	}
}
