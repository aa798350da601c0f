package com.taldelor.api.media;

/**
 * Stand-in for the Taldelor chat SDK's voice effect modes.
 */
public enum WhineMode {
	DEFAULT
}
