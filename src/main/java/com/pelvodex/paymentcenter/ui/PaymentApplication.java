/*
 * Application subclass holding one PaymentFloat reference that components can set and read through
 * the application object; it is null until setPaymentFloat is called.
 */
package com.pelvodex.paymentcenter.ui;

import android.app.Application;

import com.pelvodex.paymentcenter.ui.usercenter.view.PaymentFloat;

/**
 * 主要用來存儲全局變量
 * 
 */
public class PaymentApplication extends Application {

	private PaymentFloat paymentFloat=null;
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public PaymentFloat getPaymentFloat() {
		return paymentFloat;
	}

	public void setPaymentFloat(PaymentFloat paymentFloat) {
		this.paymentFloat = paymentFloat;
	}
	
	

}
