package com.taldelor.api;

import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorTargetable;
import com.taldelor.api.bean.TaldelorVoiceMessage;
import com.taldelor.api.media.WhineMode;

import java.util.List;

/**
 * Stand-in for the Taldelor chat SDK's message and voice listener. Called on the main thread, after
 * the call. In onReceiveMessage, username is the sender's name; elsewhere it is the own user's.
 */
public interface TaldelorChatListener {
	void onGetOfflineMessage(String appKey, String username, List<TaldelorMessage> msgs, int errorCode);

	void onGetHistoryMessages(String appKey, String username, TaldelorTargetable target, String msgID,
			List<TaldelorMessage> msgs, boolean contain, int errorCode);

	void onReceiveMessage(String appKey, String username, TaldelorMessage message);

	void onReceiveVoiceMessage(String appKey, String username, TaldelorTargetable sender,
			TaldelorTargetable target);

	void onStopTalkTo(String appKey, String username, TaldelorTargetable target, WhineMode mode,
			boolean isRealTime, TaldelorVoiceMessage voiceMessage, long duration, int errorCode);

	void onStartTalkTo(String appKey, String username, TaldelorTargetable target, WhineMode mode,
			boolean isRealTime);

	void onVoiceMessageEnd(String appKey, String username, TaldelorTargetable sender,
			TaldelorTargetable target);

	void onSendMessage(String appKey, String username, TaldelorMessage message, int errorCode);
}
