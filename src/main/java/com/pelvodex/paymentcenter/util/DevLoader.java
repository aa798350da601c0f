/*
 * Downloads one game's APK through the shared DownService and shows its progress on a list row and
 * in a status-bar notification. It drives the download button through a label-based state, then
 * launches the system installer and marks the game installed when the package appears. A caller
 * constructs a loader and calls exectue. That binds the service if needed, refuses a package
 * already in Constants.SOFT_INSTALLING, records the package there and submits a DownBean tagged
 * with this loader. Service callbacks read the tag to reach the loader that owns each download.
 */
package com.pelvodex.paymentcenter.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.listener.DownLoadListener;
import com.pelvodex.down.service.DownService;
import com.pelvodex.down.util.Downloader;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.ui.usercenter.view.FineGameView;
import com.pelvodex.paymentcenter.ui.usercenter.view.MyListView;
import com.pelvodex.paymentcenter.vo.GameInfoVo;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 下载安装类
 * 
 */
public class DevLoader {

	/**
	 * Created by the first loader that finds it null. As an inner instance it checks that loader's
	 * app and button for every later broadcast.
	 */
	public static MyInstalledReceiver installedReceiver = null;
	/**
	 * Replaced on each bind; onServiceConnected stores the service in
	 * PaymentCenterInstance.downService for all loaders.
	 */
	public static ServiceConnection conn = null;
	/** 上下文 */
	private Context context = null;
	private NotificationManager topManager = null;// 在头部显示的notificationManager
	/** 在头部显示的notification */
	private Notification top = null;
	/** 主线程Handler */
	private Handler handler = null;
	/** 存放下载文件的目录 */
	private String savePath = Environment.getExternalStorageDirectory() + "/"
			+ "download" + "/";

	/** app实体 */
	private GameInfoVo app = null;
	LinearLayout mLinearLayout = null;

	/* 进度条对象 */
	private ProgressBar progressBar;

	/* 下载进度显示 */
	private com.pelvodex.paymentcenter.ui.usercenter.view.FineGameView.FineGameAdapter adapter;
	/* 列表 */
	private MyListView listView;

	/* 按钮 */
	private Button btn_down;

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param soft
	 *            GameInfoVo
	 * @param btn_down
	 *            下载按钮
	 * @param adapter
	 *            适配器
	 * @param listView
	 *            显示下载进度的列表
	 * */
	public DevLoader(Context context, GameInfoVo soft, View btn_down,
			FineGameView.FineGameAdapter adapter, MyListView listView) {
		this.context = context;
		this.app = soft;
		this.progressBar = soft.getProgressBar();
		this.adapter = adapter;
		this.listView = listView;

		// Callbacks may arrive off the main thread, so every view update below is posted through
		// this main-looper handler.
		handler = new Handler(context.getMainLooper());
		topManager = ((NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE));
		this.btn_down = (Button) btn_down;

		// The Constants collections are non-final statics, so they are rebuilt here if something
		// set them to null.
		if (Constants.SOFT_INSTALLING == null) {
			Constants.SOFT_INSTALLING = new HashMap<String, GameInfoVo>();
		}
		if (Constants.SOFT_INSTALLED_MAP == null) {
			Constants.SOFT_INSTALLED_MAP = new HashMap<String, GameInfoVo>();
		}

		if (Constants.NOTIFY_ID_LIST == null) {
			Constants.NOTIFY_ID_LIST = new ArrayList<Integer>();
		}

		// The receiver is registered once per process, on the context of the first loader.
		if (installedReceiver == null) {
			initBroadCast();
		}

	}

	/**
	 * Only affects a notification already built by initNotification; before that it does nothing.
	 */
	public void setNotificationIcon(int R_drawable) {
		if (top != null) {
			top.icon = R_drawable;
		}
	}

	/**
	 * 初始化广播监听器
	 */
	private void initBroadCast() {
		installedReceiver = new MyInstalledReceiver();
		IntentFilter filter = new IntentFilter();
		// The "package" data scheme is needed because package broadcasts carry a package: URI;
		// without it the filter would match none of them.
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");
		context.registerReceiver(installedReceiver, filter);
	}

	public void exectue() {
		// With no app there is nothing to download, and the call does nothing.
		if (app != null) {
			startDown();
		}
	}

	/**
	 * 开始下载
	 */
	private void startDown() {
		// When unbound, the check continues in onServiceConnected after binding; otherwise it runs
		// now.
		if (PaymentCenterInstance.downService == null) {
			bindService();
		} else {
			checkIsDown();
		}
	}

	/**
	 * 绑定服务
	 */
	private void bindService() {
		Intent download = new Intent(context, DownService.class);
		// Started as well as bound, so the service keeps running after this connection goes away.
		context.startService(download);
		conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				PaymentCenterInstance.downService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Asks the binder for the charge-identity service instance, then resumes the
				// pending check.
				PaymentCenterInstance.downService = ((DownService.DownServiceBinder) service)
						.getDownService(DownService.IDENTITY_CHARGE);
				checkIsDown();
			}
		};
		context.bindService(download, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 判断是否已经在下载
	 */
	private void checkIsDown() {
		boolean isDown = false;
		// isDown is true only when the map exists and holds this package. A null map falls through
		// as not downloading, and the download then starts without being recorded.
		if (Constants.SOFT_INSTALLING != null
				&& !Constants.SOFT_INSTALLING.containsKey(app.getSoftPack())) {
			// 文件不在正在下载集合中
			isDown = false;
		} else if (Constants.SOFT_INSTALLING != null
				&& Constants.SOFT_INSTALLING.containsKey(app.getSoftPack())) {
			isDown = true;
		}

		// A second request for the same package only shows a toast, so a package is not submitted
		// twice while it is in the map.
		if (isDown) {
			Toast.makeText(
					context,
					new StringBuilder(String.valueOf(app.getAppName()))
							.append("正在下载中...").toString(), Toast.LENGTH_LONG).show();
		} else {
			// 不存在,开始下载
			app.setInstallState(0);
			if (Constants.SOFT_INSTALLING != null) {
				// 添加到正在下载集合中
				Constants.SOFT_INSTALLING.put(app.getSoftPack(), app);
			}
			// 开始下载
			down();
		}

	}

	/**
	 * 开始下载
	 * 
	 */
	private void down() {
		if (PaymentCenterInstance.downService != null) {
			System.out.println("softId:" + app.getSoftID());
			// Example: app name "Foo" and soft ID 42 give the title "Foo_42" and the file
			// "Foo_42.apk" under the external download folder.
			DownBean downBean = new DownBean();
			downBean.setDataType("1");
			downBean.setId(String.valueOf(app.getSoftID()));
			downBean.setPackageName(app.getSoftPack());
			downBean.setPostfix(".apk");
			downBean.setSavePath(savePath);
			downBean.setTitle(new StringBuilder(String
					.valueOf(app.getAppName())).append("_").append(
					app.getSoftID()).toString());
			downBean.setLink(app.getAppUrl());
			downBean.setSaveFileName(new StringBuilder(String.valueOf(downBean
					.getTitle())).append(downBean.getPostfix()).toString());
			downBean.setPredictFileMd5("");
			// The tag lets every listener callback recover this loader, its app and its button.
			downBean.setTag(this);
			// The listener is set before the bean is submitted, so callbacks for this bean find it
			// in place.
			setDownListener();
			PaymentCenterInstance.downService.down(downBean);
			app.setDownBean(downBean);
			// Builds a fresh notification object, which is only posted once progress arrives.
			initNotification(downBean); 
		}
	}

	/**
	 * 设置下载监听器
	 */
	private void setDownListener() {
		PaymentCenterInstance.downService.setListener(new DownLoadListener() {
			@Override
			public void onVerifyMd5Success(Downloader downloader) {
				final DevLoader dvloader = (DevLoader) downloader.getDownBean()
						.getTag();
				// Runs after MD5 verification: clears the progress bar, drops the notification,
				// starts the install on the main thread and schedules cleanup.
				dvloader.progressBar.setProgress(0);
				final DownBean downBean = downloader.getDownBean();
				cancelNotification(downBean);
				final String softWholeName = downBean.getSaveFileName();
		
				context.getResources().getDrawable(
						PaymentResourceFileUtil.GetXML(context, "drawable",
								"pay_button_selector_download"));

				handler.post(new Runnable() { 
					public void run() {
						dvloader.btn_down.setText("安装");
						File file = new File(savePath, softWholeName);
						installAPK(file, downBean);
					}
				});

				// After 5 * 60 * 1000 = 300000 ms the package leaves the downloading map, unless
				// SOFT_INSTALLED_MAP holds it, so the same package can be downloaded again.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (Constants.SOFT_INSTALLED_MAP != null
								&& dvloader.app != null
								&& !Constants.SOFT_INSTALLED_MAP.containsKey(dvloader.app
										.getSoftPack())) {
							Constants.SOFT_INSTALLING
									.remove(dvloader.app.getSoftPack());
						}
					}
				}, 5 * 60 * 1000);
			}

			@Override
			public void onVerifyMd5Fail(Downloader downloader) {

			}

			@Override
			public void onVerifyMd5(Downloader downloader) {
			}

			@Override
			public void onRequestHijacked(Downloader downloader) {
			}

			@Override
			public void onHijackedIsGood(Downloader downloader) {

			}

			@Override
			public void onDownStart(final Downloader downloader) {
				final DevLoader devLoader = (DevLoader) downloader
						.getDownBean().getTag();
				handler.post(new Runnable() {

					@Override
					public void run() {

						// The button label is the download state; the click handler below reads it
						// to choose the next action.
						devLoader.btn_down.setText("暂停");

						Drawable d = context.getResources().getDrawable(
								PaymentResourceFileUtil
										.GetXML(
												context,
												"drawable",
												"pay_button_selector_download_pause"));

						devLoader.btn_down.setBackgroundDrawable(d);
						devLoader.btn_down.setTextColor(context.getResources().getColor(PaymentResourceFileUtil
								.GetXML(context, "color", "paycenter_gray_1")));

						devLoader.app.setDownStatus(1); // 将下载状态设置为下载中

						// Replaces any earlier click handler with the label-driven one.
						devLoader.btn_down.setOnClickListener(null);
						devLoader.btn_down
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										if (PaymentCenterInstance.downService != null) {

											// 下载 and 继续 resume the download and show 暂停 with
											// status 1. 暂停 cancels it and shows 继续 with status 2.
											// 安装 reruns the installer and sets status 3. Any other
											// label does nothing.
											if (devLoader.btn_down.getText().toString()
													.trim().equals("下载")) {
												PaymentCenterInstance.downService.down(devLoader.app
														.getDownBean());
												devLoader.btn_down.setText("暂停");
												devLoader.app.setDownStatus(1); // 下载状态
												
											} else if (devLoader.btn_down
													.getText().toString()
													.trim().equals("暂停")) {
												PaymentCenterInstance.downService.cancelDown(devLoader.app
														.getDownBean());
												devLoader.btn_down.setText("继续");

												devLoader.btn_down.setBackgroundResource(PaymentResourceFileUtil
														.GetXML(
																context,
																"drawable",
																"pay_button_selector_download"));
												devLoader.btn_down.setTextColor(context.getResources().getColor(PaymentResourceFileUtil
														.GetXML(context, "color",
																"paycenter_big_black")));

												devLoader.app.setDownStatus(2); // 下载状态
											} else if (devLoader.btn_down.getText().toString().trim().equals("继续")) {
												PaymentCenterInstance.downService.down(devLoader.app.getDownBean());
												devLoader.btn_down.setText("暂停");
												devLoader.btn_down.setBackgroundResource(PaymentResourceFileUtil
																.GetXML(
																		context,
																		"drawable",
																		"pay_button_selector_download"));
												devLoader.btn_down
														.setTextColor(context.getResources().getColor(PaymentResourceFileUtil
																.GetXML(context,
																		"color",
																		"paycenter_big_black")));
												devLoader.app.setDownStatus(1); // 将下载状态设置为下载中
											} else if (devLoader.btn_down.getText().toString().trim().equals("安装")) {
												String softWholeName = devLoader.app.getDownBean().getSaveFileName();
												File file = new File(savePath,
														softWholeName);
												installAPK(file,
														devLoader.app.getDownBean());
												
												devLoader.btn_down
														.setBackgroundResource(PaymentResourceFileUtil
																.GetXML(context,
																		"drawable",
																		"pay_button_selector_download"));
												devLoader.app.setDownStatus(3);// 下载状态
												devLoader.btn_down
														.setTextColor(context.getResources().getColor(PaymentResourceFileUtil
																.GetXML(context,
																		"color",
																		"paycenter_big_black")));
											} 
										}

									}
								});
					}
				});

			}

			@Override
			public void onDownQueueOffer(Task task) {
				initNotification(task.getDownBean());
			}

			@Override
			public void onDownProgressChange(final Downloader downloader, int downloadSpeed, final int downSize, final int fileSize) {

				final DownBean downBean = downloader.getDownBean();
				// The bean ID is the soft ID as a string, so it parses back to the same number
				// that cancelNotification uses as the notification ID.
				final int appId = Integer.valueOf(downBean.getId()); // 通知ID
				// Kept free of duplicates, so each downloading app's ID appears once.
				if (!Constants.NOTIFY_ID_LIST.contains(appId)) {
					Constants.NOTIFY_ID_LIST.add(appId);
				}

				final DevLoader devloader = (DevLoader) downBean.getTag();
				devloader.app.setFileSize(fileSize);
				devloader.app.setDownSize(downSize);
				devloader.app.setDownStatus(1); // 下载状态
				handler.post(new Runnable() {
					public void run() {
						// Row offset example: app position 7 with first visible row 5 gives child
						// 2. Rows outside 0 to childCount minus 1 are off screen and skipped, and
						// so is the notification update.
						int visiblePos = listView.getFirstVisiblePosition();

						int offset = devloader.app.getPosition() - visiblePos;
						System.out.println("offset:" + offset + ",visiblePos:"
								+ visiblePos);
						if (offset >= 0 && offset < listView.getChildCount()) {
							View view = listView.getChildAt(offset);
							ProgressBar progress = (ProgressBar) view
									.findViewById(getViewId("id", "progressbar"));
							// Float division: 512000 of 2048000 bytes gives 0.25, shown as 25%.
							float nowPercent = ((float) downSize / (float) fileSize);

							// Copies the owning loader's notification into this listener's field,
							// then posts it under the app ID.
							top = devloader.top;
							PendingIntent pendIntent = PendingIntent
									.getActivity(
											context,
											0,
											new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK); // 通知栏

							top.setLatestEventInfo(context, downBean.getTitle(),
									"正在下载，已完成" + (int) (nowPercent * 100) + "%",
									pendIntent);

							topManager.notify(appId, top);
							progress.setMax(fileSize);
							progress.setProgress(downSize);
						}

					}
				});

			}

			@Override
			public void onDownError(Downloader downloader, int number, int errorType) {
				System.out.println("错误类型：" + errorType);
				downloader.getDownBean().getErrorType();
				DevLoader dvloader = (DevLoader) downloader.getDownBean().getTag();
				// Removing the package from the map lets the user start the same download again.
				if (Constants.SOFT_INSTALLING.get(dvloader.app.getSoftPack()) != null) {
					Constants.SOFT_INSTALLING.remove(dvloader.app.getSoftPack());
				}

				cancelNotification(downloader.getDownBean());
				// Only types 5 and 6 show a toast, on the main thread; other error types end
				// silently after cleanup.
				switch (errorType) {
				case 5: // 请求超时
					handler.post(new Runnable() {

						public void run() {
							PaymentToast.ToastLong(context, "下载请求超时,请检查网络状况!");
						}
					});
					break;
				case 6: // 失败
					handler.post(new Runnable() {

						@Override
						public void run() {
							PaymentToast.ToastLong(context, "下载失败,请检查网络连接!");
						}
					});
					break;

				}
			}

			@Override
			public void onDownCanceled(Downloader downloader, Task task) {

			}

			@Override
			public void onAppDownFirst(Downloader downloader) {

			}

		});
	}

	/**
	 * 取消通知
	 */
	private void cancelNotification(DownBean downBean) {
		// Uses the tagged loader's soft ID, the same value used as the notification ID in progress
		// updates.
		DevLoader loader = (DevLoader) downBean.getTag();
		topManager.cancel(loader.app.getSoftID());
	}

	/**
	 * 文件大小格式化
	 * 
	 * @param i 字节数
	 * @return 以K或M为单位的字符串
	 */
	public static String round(double i) {
		String str = "";
		// Zero or negative sizes give an empty string. Example: 1536 bytes is 1.5 K, giving
		// "1.5K"; 3145728 bytes is 3072 K, above 1024, giving "3.00M". The # pattern drops a
		// leading zero, so 512 bytes gives ".5K".
		if (i > 0) {
			DecimalFormat dFormatter = new DecimalFormat("#.0");
			double num = i / 1024;
			if (num > 1024) {
				DecimalFormat dFormatter1 = new DecimalFormat("#.00");
				str = new StringBuilder(String.valueOf(dFormatter1
						.format(new BigDecimal(num / 1024)))).append("M")
						.toString();
			} else {
				str = new StringBuilder(String.valueOf(dFormatter
						.format(new BigDecimal(num)))).append("K").toString();
			}
		}
		return str;
	}

	private void installAPK(File file, DownBean downBean) {
		Intent intent = new Intent();
		// Needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		// The APK MIME type makes the system open its package installer for the file URI.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * 初始化通知栏
	 */
	private void initNotification(DownBean downBean) {
		// A new object on each call. Auto-cancel removes the notification when it is tapped.
		top = new Notification();
		top.icon = PaymentResourceFileUtil
				.GetXML(context, "drawable", "loading_logo");
		top.when = System.currentTimeMillis();
		top.flags = Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * 接收安装状态的广播
	 */
	public class MyInstalledReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The data URI's scheme-specific part is the package name, so "package:com.foo"
			// matches an app whose soft pack is "com.foo". Other actions and packages are ignored.
			if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")
					&& app.getSoftPack().equals(intent.getData().getSchemeSpecificPart())) {
				btn_down.setBackgroundDrawable(null);
				int colorId = PaymentResourceFileUtil.GetXML(context, "color",
						"paycenter_green");
				final int color = context.getResources().getColor(colorId);
				btn_down.setTextColor(color);
				btn_down.setText("已安装");

				// Install state 1 marks the app installed; checkIsDown sets it back to 0 when a
				// new download starts.
				app.setInstallState(1);
			}
		}
	}

	/**
	 * 
	 * @param type 资源类型
	 * @param name 资源名称
	 * @return 控件id
	 */
	private int getViewId(String type, String name) {
		return PaymentResourceFileUtil.GetXML(context, type, name);
	}

}
