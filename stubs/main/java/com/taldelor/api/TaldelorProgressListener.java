package com.taldelor.api;

/**
 * Stand-in for the Taldelor chat SDK's download listener: the data in chunks, then the result
 * (0 = downloaded). Called on the main thread, after the call.
 */
public interface TaldelorProgressListener {
	void onProgressUpdate(String appKey, String username, String resID, String path, long totalByte,
			long downloadByte, byte[] data, int offset, int len);

	void onDownloadRes(String appKey, String username, String downloadUrl, String path, int resultCode);
}
