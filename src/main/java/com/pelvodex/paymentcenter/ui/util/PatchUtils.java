/*
 * Rebuilds a new APK from an installed package's APK plus a diff file with a native patch routine
 * run on a pool thread, then reports the outcome to a listener on the main thread. One shared
 * instance holds the listener and a Handler bound to the main looper. patchFile stores the
 * listener and queues the work, and the worker posts a success message carrying the new path, or a
 * failure message, to that Handler. Because the listener is one field, a later patchFile call
 * replaces it for any patch still running. File MD5 and a private file copy helper sit alongside.
 */
package com.pelvodex.paymentcenter.ui.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvodex.down.util.MD5Util;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 增量更新工具类，也可计算文件MD5
 */
public class PatchUtils {

	/**
	 * Created on the first getInstance call; that call's Context supplies the main looper, and
	 * later Contexts are ignored.
	 */
	private static PatchUtils utils;
	private IPatchApk callBack;
	private static Handler mHandler;

	/**
	 * Native routine; the worker treats a return of 0 as success and any other value as failure.
	 */
	private static native int patch(String oldFile, String newFile, String patch);

	/**
	 * Used as Message.what values between the worker and MyHanlder.
	 */
	private final static int APK_PATCH_SUCCESS = 0;
	private final static int APK_PATCH_FAIL = 1;


	private PatchUtils(Context context) {
		mHandler = new MyHanlder(context.getMainLooper());
	}

	public static PatchUtils getInstance(Context context) {
		if (utils == null) {
			utils = new PatchUtils(context);
		}
		return utils;
	}


	/**
	 * Returns the MD5 as 32 lowercase hex digits, or null if the path is not a regular file or
	 * reading fails.
	 */
	public String getFileMD5(String fileName) {
		return new File(fileName).isFile() ? MD5Util.GetFileMD5(fileName) : null;
	}


	public void patchFile(final Context context, final String diffFile, final String appPackageName, final String newApkFile, final IPatchApk patchApk) {
		try {
			// If the package is not installed this throws, and the exception is only printed: no
			// listener is stored, nothing is queued and no result is reported.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(appPackageName, 0);
			callBack = patchApk;
			// publicSourceDir is the installed APK's path, used as the old file the diff applies
			// to.
			final String publicOldApkFile = appInfo.publicSourceDir;
			Runnable runnable = new Runnable() {
				public void run() {
					System.out.println(publicOldApkFile + "," + newApkFile + "," + diffFile);
					int isSuccess = patch(publicOldApkFile, newApkFile, diffFile);

					System.out.println("isSuccess:" + isSuccess);
					if (isSuccess == 0) {
						// The new path travels in the Bundle under "newApkPath", the key MyHanlder
						// reads back.
						Bundle data = new Bundle();
						data.putString("newApkPath", newApkFile);
						Message msg = Message.obtain();
						msg.what = APK_PATCH_SUCCESS;
						msg.setData(data);
						mHandler.sendMessage(msg);
					} else {
						System.out.println("failfailfailfailfailfailfailfail");
						mHandler.sendEmptyMessage(APK_PATCH_FAIL);
					}
				}
			};
			PaymentThreadPoolManager.getInstance().addTask(runnable);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bound to the main looper, so the listener methods run on the UI thread.
	 */
	private class MyHanlder extends Handler {

		private MyHanlder(Looper mainLooper) {
			super(mainLooper);
		}

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case APK_PATCH_SUCCESS:
					String newApkPath = msg.getData().getString("newApkPath");
					if (callBack != null) {
						callBack.onPatchSuccess(newApkPath);
					}
					break;
				case APK_PATCH_FAIL:
					if (callBack != null) {
						callBack.onPatchFail();
					}
					break;
				default:
					callBack.onPatchFail();
					break;
			}
		}

	};


	/**
	 * Copies sourceFilePath to outputPath in 1024-byte chunks and returns "success" or an error
	 * message rather than throwing; packageName is only checked for being non-empty.
	 */
	private String backupApplication(String packageName, String outputPath, String sourceFilePath) {
		String result = null;
		if (packageName == null || packageName.length() == 0 || outputPath == null || outputPath.length() == 0) {
			result = "illegal parameters";
		} else {
			File file = new File(sourceFilePath);
			if (!file.exists()) {
				result = sourceFilePath + " doesn't exist!";
			} else {
				FileInputStream in = null;
				try {
					in = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return e.getMessage();
				}

				// Creates the parent folders from the part before the last '/', e.g.
				// "/sdcard/bak/app.apk" makes "/sdcard/bak".
				int end = outputPath.lastIndexOf('/');
				if (end != -1) {
					File destDir = new File(outputPath.substring(0, end));
					destDir.mkdirs();
				}

				FileOutputStream out = null;
				byte buf[] = new byte[1024];
				int len;
				try {
					out = new FileOutputStream(outputPath);
					while ((len = in.read(buf, 0, buf.length)) != -1) {
						out.write(buf, 0, len);
					}

					result = "success";
				} catch (IOException e) {
					e.printStackTrace();
					result = e.getMessage();
				} finally {
					// Both streams are closed whether the copy succeeded or failed.
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
							return e.getMessage();
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
							result = e.getMessage();
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Callback for patchFile; both methods are called on the main thread.
	 */
	public static interface IPatchApk {
		public void onPatchSuccess(String newApkPath);

		public void onPatchFail();
	}

}
