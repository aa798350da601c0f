/*
 * Holds a single shared PaymentListener whose static lists collect login and trade callbacks and
 * notify them when results are pushed. Callbacks are invoked in the order they were added, and a
 * callback added twice is called twice.
 */
package com.pelvodex.paymentcenter.util;

import android.content.Intent;
import android.os.Bundle;

import com.pelvodex.paymentcenter.business.onLoginListener;
import com.pelvodex.paymentcenter.business.onTradeListener;

import java.util.ArrayList;

/** 系统回调监听器 */
public class PaymentListener {

	private static ArrayList<onLoginListener> loginListener = null;
	private static ArrayList<onTradeListener> tradeListener = null;
	private static PaymentListener listener = null;

	private PaymentListener() {
		tradeListener = new ArrayList<onTradeListener>();
	}

	/**
	 * Creates the instance and any missing list on first use, so the add and push methods, which
	 * need an instance, always find both lists allocated.
	 */
	public static PaymentListener getListener() {

		if (listener == null) {
			listener = new PaymentListener();
		}
		if(loginListener == null){
			loginListener = new ArrayList<onLoginListener>();
		}
		if(tradeListener == null){
			tradeListener = new ArrayList<onTradeListener>();
		}
		return listener;
	}

	/** 新建登录监听 */
	public void addLoginListener(onLoginListener onLogin) {
		loginListener.add(onLogin);
	}
	
	/**
	 * 交易结果回调
	 * @param onTrade
	 */
	public void addTradeListener(onTradeListener onTrade) {
		tradeListener.add(onTrade);
	}

	/** 推送登录成功的返回值 */
	public void pushValueInLoginListener(Bundle data) {
		// Registering a listener from inside this callback would change the list mid-loop and make
		// the ArrayList iterator throw ConcurrentModificationException.
		for (onLoginListener i : loginListener) {
			i.onLoginFinish(data);
		}
	}

	/**
	 * 推送退出信息
	 */
	public void pushLoginOutListener(String message) {
		for (onLoginListener i : loginListener) {
			i.onLoginOut(message);
		}
	}
	
	/**
	 * 推送交易结果
	 * 
	 * @param statusMsg
	 * @param statusCode
	 * @param intent
	 */
	public void pushTradeResult(String statusMsg,
			int statusCode, Intent intent) {
		// 调用addTradeListener(onTradeListener)中注册的交易结果方法
		for (onTradeListener i : tradeListener) {
			i.onTradeFinish(statusMsg, statusCode, intent);
		}
	}
}
