package com.taldelor.api.net.command;

import java.io.InputStream;

/**
 * Stand-in for the Taldelor chat SDK's command callback: the steps of one request to the server.
 */
public interface CommandCallback {
	boolean parseResponse(InputStream is, long length);

	void onStart();

	void onStatus(int status);

	void onComplete();
}
