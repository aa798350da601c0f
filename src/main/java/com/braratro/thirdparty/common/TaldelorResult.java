/*
 * Callback base whose three hooks do nothing by default, so a subclass overrides only the success,
 * failure or received-message events it handles.
 */
package com.braratro.thirdparty.common;

import org.json.JSONObject;

public abstract class TaldelorResult {
	public void resultSuccess(JSONObject json){}
	public void resultFail(JSONObject json){}
	public void onReceivedMessage(SdkReceivedMsgInfo info){}
	
	public static class SdkReceivedMsgInfo {
		public int eventType;
		public String msgid;
		public byte msgtype;
		public String senderInfo;
		public String senderName;
		public long time;
		public String text;
		public byte isVoice;
	}
}
