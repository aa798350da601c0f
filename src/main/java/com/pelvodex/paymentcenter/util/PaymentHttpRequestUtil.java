/*
 * Sends form-style POST requests three ways and returns the response body as a string, or null on
 * failure. One path goes through the gateway HttpApi and retries once after an exception. Another
 * adds device and channel fields to the parameters and then goes through the API HttpApi. The
 * third opens its own HttpURLConnection, URL-encodes the pairs and reads back the body. Exceptions
 * are logged and never rethrown.
 */
package com.pelvodex.paymentcenter.util;

import android.content.Context;

import com.pelvodex.http.factory.HttpApiFactory;
import com.pelvodex.paymentcenter.ui.pay.MMYPayMain;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Http Request connection util */
public class PaymentHttpRequestUtil {
	
    /** Http request (callback)NoneParameterInFunction */
	public static String httpPostRequestNoneParameterInFunction(final Context mContext, String url, String[] tosKey,
			String[] tosValue,int count) {
		String result = null;
		// Callers pass 0, so there are at most two attempts: a failure at 0 recurses with 1, a
		// second failure recurses with 2 and returns null here.
		if (count >= 2) {
			return result;
		}
		count++;
		try {
			result = HttpApiFactory.getHttpApi(HttpApiFactory.TYPE_GATEWAY).getUrlContentString(url, tosKey, tosValue);
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentHttpRequestUtil", e);
			// 失败后重试
			result = httpPostRequestNoneParameterInFunction(mContext, url, tosKey, tosValue,count);
		}
		return result;
	}
	
	/** Http通用HttpClient请求*/
	public String httpPostRequest(final Context mContext, String url, String[] tosKey,
			String[] tosValue) {
		try {
			// If the caller already supplies a mobileinfo key, the device info is not built or
			// added again.
			boolean hasMobileInfo = false;
			if(tosKey != null){
				for(int i=0;i<tosKey.length;i++){
					if(tosKey[i].equals("mobileinfo")){
						hasMobileInfo = true;
					}
				}
			}
			String mychannel = PaymentDevice.getMarketChannel(mContext);
			String adchannel = PaymentDevice.getAdChannel(mContext);
			if(tosKey != null && !hasMobileInfo){
				// The device info is built from the static order fields in MMYPayMain and the
				// current pay type, so it describes whatever order was set up last.
				String phoneinfo = PaymentDevice.getMMYDeviceInfo(mContext, MMYPayMain.ORDER_ID, PaymentConstants.MMY_PAY_TYPE, MMYPayMain.PRODUCT_NAME, MMYPayMain.PRODUCT_PRICE, MMYPayMain.PRODUCT_DESC,null);
				String[] addedKeys = {"mobileinfo","mychannel","adchannel"};
				// Keys {"a"} become {"a","mobileinfo","mychannel","adchannel"}, and the values
				// grow in step so each pair keeps its index.
				tosKey = concat(tosKey, addedKeys);
				String[] addedValues = {phoneinfo,mychannel,adchannel};
				tosValue = concat(tosValue, addedValues);
			}else{
				// Also reached when tosKey is null; concat then returns just the two channel keys.
				String[] addedKeys = {"mychannel","adchannel"};
				tosKey = concat(tosKey, addedKeys);
				String[] addedValues = {mychannel,adchannel};
				tosValue = concat(tosValue, addedValues);
			}
			/** 以下为通用请求 只可获取String的返回 获得json数据或返回文件 需请修改HttpApi类 */
			return HttpApiFactory.getHttpApi(HttpApiFactory.TYPE_API).getUrlContentString(url,
					tosKey, tosValue);
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentHttpRequestUtil", e);
		}
		return null;
	}
 
	/** 数组合并 */
	private String[] concat(String[] first, String[] second) {
		// The first array's items come first, then the second's. For example, lengths 2 and 3 give
		// a 5-element array; a null first array (a request without parameters) gives the second.
		if (first == null) {
			return second;
		}
		String[] merged = new String[first.length + second.length];
		System.arraycopy(first, 0, merged, 0, first.length);
		System.arraycopy(second, 0, merged, first.length, second.length);
		return merged;
	}
	
	/** Http post request */
	public static synchronized String httpPostRequest(String address, String[] tosKey,
			String[] tosValue) {
		PaymentLog.getInstance().d("httpPostRequest");
		String result = null;
		HttpURLConnection con = null;
		try {
			StringBuilder requestContent = new StringBuilder();
			String item;
			/** ToString */
			if(tosKey!=null&&tosValue!=null){
				// The loop runs over the keys, so tosValue must be at least as long as tosKey. For
				// keys {"a","b"} and values {"1","x y"} the body is "a=1&b=x+y", and a null value
				// is sent as the text "null".
				for (int i = 0; i < tosKey.length; i++) {
					item = URLEncoder.encode(tosKey[i], "UTF-8") + "="
							+ URLEncoder.encode(String.valueOf(tosValue[i]), "UTF-8");
					if (i == 0) {
						requestContent.append(item);
					} else {
						requestContent.append("&" + item);
					}
				}
			}
			String content =requestContent.toString();
			URL url = new URL(address);
			con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");
			con.setConnectTimeout(3000);// 设置连接主机超时
			con.setReadTimeout(3000);// 设置从主机读取数据超时
			con.setUseCaches(false); // 不使用缓存
			// 不自动跳转
			con.setInstanceFollowRedirects(false);
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			con.connect();
			// 传递数据 content是字符串，否则把content转成字符串即可
			DataOutputStream out = new DataOutputStream(con.getOutputStream());
			// writeBytes keeps only the low byte of each char; the body is URL-encoded ASCII, so
			// nothing is lost.
			out.writeBytes(content);
			out.flush();
			out.close();
			// 读取服务器端返回的内容
			int responseCode = con.getResponseCode();
			int length = con.getContentLength();			
			PaymentLog.getInstance().d("请求："+url+"  返回状态码："+responseCode + "  数据长度: "+length+"  content "+content);
			// Any status other than 200 or 206 leaves the result null.
			if (responseCode == HttpURLConnection.HTTP_OK
					|| responseCode == HttpURLConnection.HTTP_PARTIAL) {
				byte[] bt = readInputStream(con.getInputStream());
				// Decoded with the platform default charset.
				result = new String(bt);
			}
		} catch (Exception e) {
			PaymentLog.getInstance().E("PaymentHttpRequestUtil", e);
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return result;
	}

	/** InputStream to byte[] */
	private static byte[] readInputStream(InputStream inStream) throws Exception {
		BufferedInputStream bis = new BufferedInputStream(inStream);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies the response in 1024-byte chunks until end of stream, then closes both streams.
		while ((len = bis.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.flush();
		outStream.close();
		inStream.close();
		bis.close();
		return outStream.toByteArray();
	}
}
