package com.pelvodex.paymentcenter.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads. Tasks may sleep or block for long (countdowns, waits), so the
 * pool grows as needed instead of queueing behind them.
 */
public class PaymentThreadPoolManager {
	private static PaymentThreadPoolManager instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private PaymentThreadPoolManager() {
	}

	public static synchronized PaymentThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new PaymentThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		executor.execute(task);
	}
}
