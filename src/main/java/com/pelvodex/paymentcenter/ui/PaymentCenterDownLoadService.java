/*
 * Shows an update prompt dialog over the app, downloads the update package through a bound
 * DownService, and installs it, either as downloaded or after patching it into a new package.
 * getInstance(context) builds a fresh object, and init() then inflates the views and fills their
 * text from PaymentCenterInstance, wires the buttons, and starts and binds the download service.
 * When the service connects, it is stored in the static PaymentCenterInstance.downService and the
 * dialog is shown, with the last saved download record restored. Download callbacks post view
 * changes through the static main-looper handler and persist progress to shared preferences. MD5
 * success leads to install, patching or an error toast.
 */
package com.pelvodex.paymentcenter.ui;

import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.listener.DownLoadListener;
import com.pelvodex.down.service.DownService;
import com.pelvodex.down.util.Downloader;
import com.pelvodex.paymentcenter.ui.util.PatchUtils;
import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentFileUtil;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;
import com.pelvodex.paymentcenter.util.PaymentScreenUtil;
import com.pelvodex.paymentcenter.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentcenter.util.PaymentToast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启service
 */
public class PaymentCenterDownLoadService extends Service implements
		View.OnClickListener {

	/**
	 * Handler on the main looper, created in initTools; every download callback posts its view
	 * changes through it, so the views are only touched on the main thread.
	 */
	private static MyHandler mHandler = null;

	/**
	 * Holds the last download record under the keys SDCARD_POSI, FILE_SIZE, DOWN_SIZE and SOFT_ID;
	 * getLastDownData and the progress callback recreate it when it is null.
	 */
	private static PaymentSharedPerferenceUtil sharedUtil;
	/**
	 * Replaced by each getInstance call and set to null on cancel and on MD5 success.
	 */
	private static PaymentCenterDownLoadService payService;
	private Context context;

	WindowManager wm = null;
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	private String update_url;
	private String updateFileSize;
	private Handler handler;

	/**
	 * Replaced by every bindService call; its onServiceConnected is what triggers the dialog.
	 */
	public static ServiceConnection conn = null;
	private DownBean downBean;

	/**
	 * Update JSON from PaymentCenterInstance; "close_status" and "increment" are read from it.
	 */
	private JSONObject jsonObject;

	/* 弹窗所需控件 */
	private Dialog dialog;
	
	private TextView tv_remond;
	private TextView tv_title;
	private TextView paycenter_down_tip;
	private Button btn_cancel;
	private Button btn_submit;

	private ProgressBar pb;
	View layout;

	/**
	 * Setup is done neither here nor in onCreate; init() does all of it with this context.
	 */
	public PaymentCenterDownLoadService(Context context) {
		this.context = context;
		System.out.println("oncreate.............");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Order matters: initTools creates mHandler, initView inflates the views that initValue and
	 * initListener use, and bindService runs last because its connection callback posts
	 * createWindowView through mHandler, which needs the inflated layout.
	 */
	public void init() {
		handler = new Handler(context.getMainLooper());
		initTools();
		initView();
		initValue();
		initListener();
		bindService(null);
	}

	/**
	 * Every call builds a new object and overwrites payService; no earlier instance is reused.
	 */
	public static PaymentCenterDownLoadService getInstance(Context context) {
		payService = new PaymentCenterDownLoadService(context);
		return payService;
	}

	private void initTools() {
		mHandler = new MyHandler(context);
		sharedUtil = new PaymentSharedPerferenceUtil(context, Constants.DOWN_RECORD_FILE_NAME);
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Layout and view ids are resolved by resource name at runtime through GetXML.
		layout = (RelativeLayout) inflater.inflate(PaymentResourceFileUtil.GetXML(context, "layout", "paycenter_update_dialog"), null);
		btn_submit = (Button) layout.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "btn_update_submit"));
		btn_cancel = (Button) layout.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "btn_update_cancel"));
		tv_remond = (TextView) layout.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_paycenter_update_dialog_remond"));
		tv_title = (TextView) layout.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "tv_paycenter_update_dialog_title"));
		pb = (ProgressBar) layout.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "pb_update_download"));
		paycenter_down_tip = (TextView)layout.findViewById(PaymentResourceFileUtil.GetXML(context, "id", "paycenter_down_tip"));
	}

	/**
	 * 创建悬浮窗口
	 */
	@SuppressWarnings("deprecation")
	private void createWindowView() {
		int them = getViewId("style", "paycenter_dialogstyle");
		dialog = new Dialog(context, them);
		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(layout);
		// Dialog width is 80% of screen width in portrait and 60% in landscape, e.g. 1080 wide
		// portrait gives 864, 1920 wide landscape gives 1152.
		int screenWidth =  PaymentScreenUtil.getScreenWidth(context);  
        int screenHeight = PaymentScreenUtil.getScreenHeight(context);  
        int dialog_width;  
          
        if(screenHeight > screenWidth){  
            dialog_width = (int) (screenWidth * 0.8);  
        }else{  
            dialog_width = (int) (screenWidth * 0.6);  
        }  
		
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.y = 0;
		lp.width = dialog_width;
		dialogWindow.setAttributes(lp);
		// Touching outside does not close the dialog, so it ends only through the buttons or the
		// install path.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		/**
		 * 获取上次的下载纪录
		 */
		getLastDownData();
	}

	private void initValue() {
		paycenter_down_tip.setVisibility(View.GONE);
		// Default scale of 100 stays until a saved record or a progress callback supplies the real
		// byte size.
		pb.setMax(100);
		tv_remond.setVisibility(View.VISIBLE);
		btn_submit.setText(PaymentResourceFileUtil.GetXML(context, "string", "str_paycenter_update_submit"));
		btn_cancel.setText(PaymentResourceFileUtil.GetXML(context, "string", "str_paycenter_login_exit"));
		tv_remond.setText(PaymentResourceFileUtil.GetXML(context, "string", "str_paycenter_update_dialog"));
		updateFileSize = PaymentCenterInstance.getInstance(context).getUpdateFileSize();
		tv_remond.setText("哇,游戏有新内容了选择更新会下载"+updateFileSize+"MB的更新包,也可以选择暂时不更新~");
		tv_title.setText(PaymentResourceFileUtil.GetXML(context, "string", "str_paycneter_update_title"));
		update_url = PaymentCenterInstance.getInstance(context).getUpdateUrl();
		jsonObject = PaymentCenterInstance.getInstance(context).getJsonObject();
		try {
			// close_status "1" marks a forced update: the text warns that cancelling quits, and
			// onClick then exits the process.
			if(jsonObject.has("close_status")&&jsonObject.getString("close_status").equals("1")){
				tv_remond.setText("哇,游戏有新内容了,选择更新会下载"+updateFileSize+"MB的更新包,选择取消将会退出游戏~");
			}
		} catch (JSONException e) {
			PaymentLog.getInstance().E(PaymentCenterDownLoadService.class.getSimpleName(), e);
		}


	}

	private void initListener() {
		btn_cancel.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
	}

	/**
	 * 获取上次的下载纪录
	 */
	private void getLastDownData() {
		if(sharedUtil==null){
			sharedUtil = new PaymentSharedPerferenceUtil(context, Constants.DOWN_RECORD_FILE_NAME);
		}
		// A missing record gives a null path and zero sizes, which leaves the panel in its initial
		// state.
		String fileName = sharedUtil.getString(Constants.SDCARD_POSI,
				null);
		int fileSize = sharedUtil.getInteger(Constants.FILE_SIZE, 0);
		int downSize = sharedUtil.getInteger(Constants.DOWN_SIZE, 0);
		// Only a saved path that still exists on disk changes the panel, e.g. fileSize 2000 and
		// downSize 500 show the bar at a quarter with the continue tip; fileSize 0 shows the start
		// tip on the default scale.
		if(fileName!=null){
			File file = new File(fileName);
			if(file.exists()){
				if(fileSize>0){
					tv_remond.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
					paycenter_down_tip.setVisibility(View.VISIBLE);
					pb.setMax(fileSize);
					pb.setProgress(downSize);
					paycenter_down_tip.setText("继续上次下载");
				}else{
					tv_remond.setVisibility(View.GONE);
					pb.setVisibility(View.VISIBLE);
					paycenter_down_tip.setVisibility(View.VISIBLE);
					paycenter_down_tip.setText("开始下载...");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btn_cancel) {
			try {
				/**
				 * 强制更新时点击取消直接退出游戏
				 */
				if (jsonObject.has("close_status") && jsonObject.getString("close_status").equals("1")) {
					// Forced update: System.exit(0) ends the whole process instead of returning to
					// the game.
					payService = null;
					System.exit(0);
				} else {
					// Optional update: cancels all downloads, drops the shared service reference
					// and dismisses the dialog before handing control back through gotoGame.
					payService = null;
					if (PaymentCenterInstance.downService != null) {
						PaymentCenterInstance.downService.cancelDownAll();
						PaymentCenterInstance.downService = null;
					}
					if (dialog != null&&dialog.isShowing()) {
						dialog.dismiss();
					}
					PaymentCenterInstance.getInstance(context).gotoGame(jsonObject);
				}
			} catch (Exception e) {
				PaymentLog.getInstance().E(PaymentCenterDownLoadService.class.getSimpleName(), e);
			}
		} else if (v == btn_submit) {
			// The submit button acts by its current label: "升级" and "重试" start down() and relabel
			// to "暂停"; "暂停" cancels all downloads and relabels to "升级"; any other label does
			// nothing.
			String btn_text = btn_submit.getText().toString();
			if (btn_text.equals("暂停")) {
				btn_submit.setText("升级");
				PaymentCenterInstance.downService.cancelDownAll();
			} else if (btn_text.equals("升级")) {
				btn_submit.setText("暂停");
				down();
			} else if (btn_text.equals("重试")) {
				btn_submit.setText("暂停");
				down();
			}
		}
	}

	/**
	 * 设置下载监听器
	 */
	private void setDownListener() {
		// Each down() call installs a new listener on the shared service, replacing the previous
		// one.
		PaymentCenterInstance.downService.setListener(new DownLoadListener() {

			@Override
			public void onVerifyMd5Success(Downloader d) {
				System.out.println("onVerifyMd5Success...................");
				payService = null;
				final DownBean downBean = d.getDownBean();
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						pb.setProgress(pb.getMax());
					}
				});
				// Plain concatenation works because savePath ends with "/".
				final String filePath = downBean.getSavePath() + downBean.getSaveFileName();
				final File f = new File(filePath);
				
				
				String apkName = f.getName();
				// Text after the last dot, e.g. "Game_1000.apk" gives "apk"; a name without a dot
				// yields the whole name.
				final String fileDesc = apkName.substring(apkName.lastIndexOf(".") + 1);
				try {
					if (jsonObject.has("increment")) {
						
						final String serverOldMd5 = jsonObject.getJSONObject("increment").getString("increment_history_apkmd5");
						System.out.println("md5:"+Constants.FILE_MD5);
						if(Constants.IS_INCREMENT==0){
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									if (dialog != null) {
										dialog.dismiss();
										dialog=null;
									}
									PaymentFileUtil.getInstance().installAPK(context, f);
								}
							});
						}else{
							if(Constants.IS_INCREMENT==1&&Constants.FILE_MD5.equals(serverOldMd5)){
								//去合成
								PatchUtils.getInstance(context).patchFile(context,filePath,downBean.getPackageName(),savePath+"newpatch_"+downBean.getSaveFileName(),new PatchUtils.IPatchApk() {
									
									@Override
									public void onPatchSuccess(String newPatchPath) {
										// Both runnables go to the same handler, so the status
										// text update runs before the dismiss and install.
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												//重设更新状态  准备安装
												PaymentCenterDownLoadService.this.clearUpdateSet();
												tv_remond.setVisibility(View.VISIBLE);
												pb.setVisibility(View.GONE);
												paycenter_down_tip.setVisibility(View.GONE);
												tv_remond.setText("下载成功");
												try {
													if (jsonObject.getJSONObject("increment").getString("is_increment").equals("1")) {
														tv_remond.setText("正在合成新包...");
													}
												} catch (JSONException e) {
													PaymentLog.getInstance().E(PaymentCenterDownLoadService.class.getSimpleName(), e);
												}
											}
										});
										final File newPatchFile = new File(newPatchPath);
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												if (dialog != null) {
													dialog.dismiss();
													dialog=null;
												}
												PaymentFileUtil.getInstance().installAPK(context, newPatchFile);
											}
										});
										
									}
									
									@Override
									public void onPatchFail() {
                                        // A failed patch is only logged; the dialog stays open
                                        // with its current state.
                                        PaymentLog.getInstance().d("apk合成失败...");
									}
								});
							}else{
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										PaymentToast.ToastLong(context, "下载的包异常,请重新下载~");
									}
								});
							}
						}
					} else {
						// Without increment data, only a file ending in "apk" is installed; the
						// dialog is dismissed after the install call.
						if (fileDesc.equals("apk")) {
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									PaymentFileUtil.getInstance().installAPK(context, f);
									if (dialog != null) {
										dialog.dismiss();
										dialog=null;
									}
								}
							});
						}
					}
				} catch (JSONException e) {
					PaymentLog.getInstance().E(PaymentCenterDownLoadService.class.getSimpleName(), e);
				}
			}

			@Override
			public void onVerifyMd5Fail(Downloader d) {
				System.out.println("onVerifyMd5Fail...................");
			}

			@Override
			public void onVerifyMd5(Downloader d) {
				System.out.println("onVerifyMd5...................");
			}

			@Override
			public void onRequestHijacked(Downloader d) {

			}

			@Override
			public void onHijackedIsGood(Downloader d) {

			}

			@Override
			public void onDownStart(Downloader d) {
				PaymentLog.getInstance().i(d.getDownBean().getTitle() + "开始下载...");
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Sets the label to "暂停" so the next submit click pauses.
						btn_submit.setText("暂停");
					}
				});
			}

			@Override
			public void onDownQueueOffer(Task task) {

			}

			@Override
			public void onDownProgressChange(final Downloader d, final int downloadSpeed,
					final int downSize, final int fileSize) {
				 // Each tick saves sizes, path and id so getLastDownData can restore the bar;
				 // speed is shown in whole KB, e.g. 153600 bytes/s gives "150KB/S".
				 final DownBean downBean = d.getDownBean();
			        mHandler.post(new Runnable() {

						@Override
						public void run() {
							String speed = downloadSpeed/1024+"KB/S";
							PaymentLog.getInstance().d(speed);
				        	if(sharedUtil==null){
				        		sharedUtil = new PaymentSharedPerferenceUtil(context, Constants.DOWN_RECORD_FILE_NAME);
							}
			        		sharedUtil.putInteger(Constants.DOWN_SIZE, downSize);
			        		sharedUtil.putInteger(Constants.FILE_SIZE, fileSize);
			        		sharedUtil.putString(Constants.SDCARD_POSI, downBean.getSavePath()+File.separator+downBean.getSaveFileName());
			        		sharedUtil.putString(Constants.SOFT_ID, downBean.getId());
							pb.setMax(fileSize);  
							pb.setProgress(downSize);
						}
			        });
			}

			@Override
			public void onDownError(Downloader d, int errorCode, int errorType) {
				// Resets the panel, relabels to "重试" and cancels all downloads, so a retry goes
				// through down() again with a fresh DownBean.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						tv_remond.setVisibility(View.VISIBLE);
						pb.setVisibility(View.GONE);
						paycenter_down_tip.setVisibility(View.GONE);
						tv_remond.setText("下载失败,请稍后重试");
						btn_submit.setText("重试");
						PaymentCenterInstance.downService.cancelDownAll();
					}
				});
			}

			@Override
			public void onDownCanceled(Downloader d, Task canceledTask) {
				//取消下载
			}

			@Override
			public void onAppDownFirst(Downloader d) {

			}
		});
	}

	/**
	 * startService keeps DownService running independently of the binding, and BIND_AUTO_CREATE
	 * creates it if needed.
	 */
	private void bindService(JSONObject updateJson) {
		Intent download = new Intent(context, DownService.class);
		context.startService(download);
		conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				PaymentLog.getInstance().d("PaymentCenterInstance+绑定下载服务失败");
				PaymentCenterInstance.downService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				PaymentLog.getInstance().d("PaymentCenterInstance+绑定下载服务成功");
				// Takes the charge-identity service from the binder; the dialog is only created
				// after this assignment.
				PaymentCenterInstance.downService = ((DownService.DownServiceBinder) service)
						.getDownService(DownService.IDENTITY_CHARGE);

				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						createWindowView();						
					}
				});
			}
		};
		context.bindService(download, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Switches the panel to progress view, then builds a DownBean with id "1000" and postfix
	 * ".apk". The expected MD5 comes from increment.increment_filemd5 only when it has at least 5
	 * characters, else "". The file is named from the app label, e.g. label "Game" gives
	 * "Game_1000.apk".
	 */
	private void down() {
		/**
		 * 开始下载的时候
		 */
		tv_remond.setVisibility(View.GONE);
		pb.setVisibility(View.VISIBLE);
		paycenter_down_tip.setVisibility(View.VISIBLE);
		setDownListener();
		if (PaymentCenterInstance.downService != null) {
			String incrementMd5 = null;
			try {
				// A missing increment object is caught here, leaving incrementMd5 null and the
				// expected MD5 empty.
				incrementMd5 = jsonObject.getJSONObject("increment").getString("increment_filemd5");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			downBean = new DownBean();
			downBean.setId("1000");
			downBean.setPackageName(context.getPackageName());
			downBean.setPostfix(".apk");
			downBean.setSavePath(savePath);
			downBean.setTitle(PaymentConstants.MMY_APP_NAME);
			downBean.setLink(update_url);
			downBean.setDataType("1");
			if (incrementMd5 != null && incrementMd5.length() >= 5) {
				downBean.setPredictFileMd5(incrementMd5);
			} else {
				downBean.setPredictFileMd5("");
			}
			PackageManager pm = context.getPackageManager();  
	        String appName = pm.getApplicationLabel(context.getApplicationInfo()).toString();  
			downBean.setSaveFileName(appName + "_" + downBean.getId()+ downBean.getPostfix());
			PaymentCenterInstance.downService.down(downBean);
		}
	}
	/**
	 * 下载路径
	 */
	private String savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download" + "/";


	static {
		// Runs once when the class is first initialised; if the native library cannot be loaded,
		// System.loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("apkpatch"); // 加载.so 库
	}
	@Override
	public void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();

	}

	/**
	 * Bound to the main looper; messages with what 1 are ignored, and others go to the default
	 * handling.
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

	 private void clearUpdateSet(){
	    	// Removes every key in the download record file.
	    	sharedUtil.clear();
	    }
	/**
	 * Resolves a resource id by type and name, used here for the dialog theme.
	 */
	private int getViewId(String defType, String viewName) {
		return PaymentResourceFileUtil.GetXML(context, defType, viewName);

	}

}
