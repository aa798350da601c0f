package com.taldelor.api.bean;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the Taldelor chat SDK's voice message. The sender's copy holds the recorded data;
 * a received copy holds only the URL to download it from.
 */
public class TaldelorVoiceMessage extends TaldelorMessage {
	private ByteArrayOutputStream mVoiceData;
	private String mDownloadUrl;

	public TaldelorVoiceMessage(String messageID, long createTime, TaldelorTargetable target, TaldelorUser sender) {
		super(messageID, createTime, target, sender);
	}

	public ByteArrayOutputStream getVoiceData() {
		return mVoiceData;
	}

	public void setVoiceData(ByteArrayOutputStream voiceData) {
		mVoiceData = voiceData;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}
}
