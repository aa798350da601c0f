/*
 * A lazily created singleton with a blocking downloader that returns a decoded bitmap or null,
 * plus a static helper that clips a bitmap to rounded corners.
 */
package com.pelvodex.paymentcenter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images from the network (call off the UI thread) and rounds their corners.
 */
public class PaymentImageUtil {
	private static PaymentImageUtil instance;

	private PaymentImageUtil() {
	}

	public static synchronized PaymentImageUtil getInstance() {
		if (instance == null) {
			instance = new PaymentImageUtil();
		}
		return instance;
	}

	/** Downloads and decodes the image; null when it cannot be loaded. */
	public Bitmap getBitmap(String url) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			// The connect timeout is 10 s and the read timeout 20 s; a timeout throws, is logged
			// by the catch and gives null.
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			// Any final status other than 200 gives null without reading the body.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = con.getInputStream();
			try {
				// decodeStream itself returns null for data it cannot decode.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentImageUtil", e);
			return null;
		} finally {
			// The finally block disconnects on every path, including the early returns.
			if (con != null) {
				con.disconnect();
			}
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// An opaque rounded rect is drawn first; SRC_IN then keeps the bitmap's pixels only inside
		// it, so the corners stay transparent, with roundPx as the radius in pixels.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
