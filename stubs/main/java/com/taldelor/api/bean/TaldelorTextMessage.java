package com.taldelor.api.bean;

/**
 * Stand-in for the Taldelor chat SDK's text message.
 */
public class TaldelorTextMessage extends TaldelorMessage {
	private String mText;

	public TaldelorTextMessage(String messageID, long createTime, TaldelorTargetable target, TaldelorUser sender) {
		super(messageID, createTime, target, sender);
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		mText = text;
	}
}
