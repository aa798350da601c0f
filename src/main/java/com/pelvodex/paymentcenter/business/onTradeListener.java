package com.pelvodex.paymentcenter.business;

import android.content.Intent;

/**
 * Payment result for the game: tradeCode 1 = success, 0 = failure; the intent carries orderId,
 * productName, productPrice and productDesc.
 */
public interface onTradeListener {
	public void onTradeFinish(String tradeType, int tradeCode, Intent intent);
}
