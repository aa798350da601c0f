/*
 * Keeps a process-wide list of activities so they can be finished together. The single instance is
 * created on the first getActivityManager call.
 */
package com.pelvodex.paymentcenter.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * activity控制堆栈
 * 
 */
public class PaymentActivityManager {

	private ArrayList<Activity> activityStack = null;
	private static PaymentActivityManager instance = null;

	private PaymentActivityManager() {
		activityStack = new ArrayList<Activity>();
	}

	public static PaymentActivityManager getActivityManager() {
		if (instance == null) {
			instance = new PaymentActivityManager();
		}
		return instance;
	}

	/**
	 * 从控制堆栈中移除activity，并finish
	 * 
	 * @param activity
	 *            上一个activity
	 */
	public void popActivity(Activity activity) {
		// Removes the activity before finishing it; an activity not in the list is still finished.
		activityStack.remove(activity);
		activity.finish();
	}

	/**
	 * 推出Activity入栈
	 * 
	 * @param activity
	 *            从上一个界面推送过来的activity
	 */
	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 全推出
	 */
	public void finishAll() {
		// Finishes each tracked activity in push order.
		for (Activity activity : activityStack) {
			activity.finish();
		}
	}
}
