package com.braratro.thirdparty.googleplay.vending.util;

/**
 * Stand-in for the Play billing sample's IabResult: a billing response code (0 = success; the helper's
 * own codes are negative) and its message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
