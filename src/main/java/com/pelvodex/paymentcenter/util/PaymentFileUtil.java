package com.pelvodex.paymentcenter.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers: create, overwrite, and hand an APK to the system installer.
 */
public class PaymentFileUtil {
	private static PaymentFileUtil instance;

	private PaymentFileUtil() {
	}

	public static synchronized PaymentFileUtil getInstance() {
		if (instance == null) {
			instance = new PaymentFileUtil();
		}
		return instance;
	}

	/** Makes sure dirPath/fileName exists; true when it does afterwards. */
	public boolean createFile(String dirPath, String fileName) throws IOException {
		File dir = new File(dirPath);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		File file = new File(dir, fileName);
		return file.isFile() || file.createNewFile();
	}

	/** Replaces the file's content with data. */
	public void writeFileByNewContent(byte[] data, File file) throws IOException {
		FileOutputStream out = new FileOutputStream(file, false);
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}
	}

	public void installAPK(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
