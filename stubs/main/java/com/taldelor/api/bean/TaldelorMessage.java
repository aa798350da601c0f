package com.taldelor.api.bean;

/**
 * Stand-in for the Taldelor chat SDK's message: id, creation time, target, sender and extra data.
 */
public abstract class TaldelorMessage {
	private final String mMessageID;
	private final long mCreateTime;
	private final TaldelorTargetable mTarget;
	private final TaldelorUser mSender;
	private byte[] mExtraData = new byte[0];

	protected TaldelorMessage(String messageID, long createTime, TaldelorTargetable target, TaldelorUser sender) {
		mMessageID = messageID;
		mCreateTime = createTime;
		mTarget = target;
		mSender = sender;
	}

	public String getMessageID() {
		return mMessageID;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public TaldelorTargetable getTarget() {
		return mTarget;
	}

	public TaldelorUser getSender() {
		return mSender;
	}

	public byte[] getExtraData() {
		return mExtraData;
	}

	public void setExtraData(byte[] extraData) {
		mExtraData = extraData;
	}
}
