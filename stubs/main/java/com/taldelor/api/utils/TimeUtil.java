package com.taldelor.api.utils;

/**
 * Stand-in for the Taldelor chat SDK's clock: message times in milliseconds since the epoch.
 */
public class TimeUtil {
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}
}
