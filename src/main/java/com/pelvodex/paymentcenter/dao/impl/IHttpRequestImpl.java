/*
 * Runs each request as a task on the shared PaymentThreadPoolManager pool. The task reads the
 * market and ad channel values, adds fixed user-area and user-name fields, puts the caller's pairs
 * in front, fetches the URL body through a shared HttpApi, and reports the decoded text or the
 * error to a RequestCallBack. The HttpApi is created lazily by the first getInstance call, so
 * request needs getInstance to have run first. Callbacks run on the pool thread, not on the
 * caller's thread.
 */
package com.pelvodex.paymentcenter.dao.impl;

import android.content.Context;

import com.pelvodex.http.dao.HttpApi;
import com.pelvodex.http.factory.HttpApiFactory;
import com.pelvodex.paymentcenter.business.RequestCallBack;
import com.pelvodex.paymentcenter.dao.dao.IHttpRequest;
import com.pelvodex.paymentcenter.ui.pay.MMYPayMain;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentDevice;
import com.pelvodex.paymentcenter.util.PaymentLog;
import com.pelvodex.paymentcenter.util.PaymentThreadPoolManager;

import java.util.concurrent.TimeoutException;

/**
 * 请求数据，封装http通信接口
 * 
 * 
 */
public class IHttpRequestImpl implements IHttpRequest {
	private static HttpApi httpApi = null;
	private static IHttpRequestImpl instance = new IHttpRequestImpl();

	// 构造方法私有化
	private IHttpRequestImpl() {

	}

	public static IHttpRequestImpl getInstance() {
		if (httpApi == null) {
			httpApi = HttpApiFactory.getHttpApi(HttpApiFactory.TYPE_API);
		}
		return instance;
	}

	/**
	 * When key is non-null, value must be non-null and the same length so that the pairs line up.
	 * When key is null, value is ignored.
	 */
	@Override
	public void request(final Context context, final String url,
			final String[] key, final String[] value,
			final RequestCallBack callBack) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					// 读取渠道号和广告渠道号并传递给服务器，得到特定的请求数据
					PaymentLog.getInstance().d("startime:" + System.currentTimeMillis());
					String mychannel = PaymentDevice
							.getMarketChannel(context);
					String adchannel = PaymentDevice.getAdChannel(context);
					PaymentLog.getInstance().d("endtime:" + System.currentTimeMillis());
					String[] postKeys;
					String[] postValues;
					boolean flag = false;

					if (key != null) {

						for (int i = 0; i < key.length; i++) {
							if (key[i].equals("mobileinfo")) {

								flag = true;
							}

						}
					}
					
						// A null key, or a caller key named mobileinfo, sends only the four fixed
						// fields; otherwise a generated device-info string goes first. Example:
						// key {"a"}, value {"1"} gives keys a, mobileinfo, mychannel, adchannel,
						// user_area, user_name.
						if (key == null || flag == true) {
							postKeys = new String[] { "mychannel", "adchannel",
									"user_area", "user_name" };
							postValues = new String[] { mychannel, adchannel,
									PaymentConstants.MMY_USER_AREA,
									PaymentConstants.MMY_USER_NAME };
						} else {
							String mobileinfo = PaymentDevice.getMMYDeviceInfo(context, MMYPayMain.ORDER_ID, PaymentConstants.MMY_PAY_TYPE, MMYPayMain.PRODUCT_NAME, MMYPayMain.PRODUCT_PRICE, MMYPayMain.PRODUCT_DESC, null);
							postKeys = new String[] { "mobileinfo", "mychannel",
									"adchannel", "user_area", "user_name" };
							postValues = new String[] { mobileinfo, mychannel,
									adchannel, PaymentConstants.MMY_USER_AREA,
									PaymentConstants.MMY_USER_NAME };
						}
					
						PaymentLog.getInstance().d("mychannel" + mychannel);
					// 添加渠道号和广告渠道号
					if (key != null) {
						postKeys = concat(key, postKeys);

					}

					if (key != null) {
						postValues = concat(value, postValues);
					}
					// If the body is null, neither onSuccess nor onFail is called.
					byte[] body = httpApi.getUrlContentByte(url, postKeys, postValues);
					PaymentLog.getInstance().d("mychannel:" + mychannel);
					PaymentLog.getInstance().d("adChannel:" + adchannel);
					PaymentLog.getInstance().d("user_area:" + PaymentConstants.MMY_USER_AREA);
					PaymentLog.getInstance().d("user_name:" + PaymentConstants.MMY_USER_NAME);
					if (body != null && callBack != null) {
						// Bytes are decoded with the platform default charset.
						String resp = new String(body);
						callBack.onSuccess(resp);
					}
				} catch (TimeoutException e) {
					PaymentLog.getInstance().E("IHttpRequestImpl",e);
					if (callBack != null) {
						callBack.onFail(e);
					}
				} catch (Exception e) {
					PaymentLog.getInstance().E("IHttpRequestImpl",e);
					if (callBack != null) {
						callBack.onFail(e.getMessage());
					}
				}

			}
		};
		PaymentThreadPoolManager.getInstance().addTask(run);
	}

	/**
	 * Returns the elements of first followed by those of second, and both arrays must be non-null.
	 */
	private String[] concat(String[] first, String[] second) {

		String[] c = new String[first.length + second.length];
		System.arraycopy(first, 0, c, 0, first.length);
		System.arraycopy(second, 0, c, first.length, second.length);
		return c;
	}
}
