package com.taldelor.api;

/**
 * Stand-in for the Taldelor chat SDK's voice playback listener. Called on the main thread.
 */
public interface TaldelorStreamPlayListener {
	void onPlayStart();

	void onPlaying(float playPercent);

	void onPlayStop();
}
