package com.taldelor.api;

/**
 * Stand-in for the Taldelor chat SDK's log-in listener. Called on the main thread, after the call.
 */
public interface TaldelorLoginListener {
	void onLogin(String appKey, String username, int errorCode);

	void onLogout(String appKey, String username, int errorCode);
}
