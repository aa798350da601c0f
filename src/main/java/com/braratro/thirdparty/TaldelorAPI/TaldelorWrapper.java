/*
 * Adapts the Taldelor chat SDK to the AbsTaldelor interface, turning the SDK's asynchronous
 * listener callbacks into TaldelorResult callbacks. Calls such as login, enterChatRoom and
 * exitChatRoom start an SDK request and store their handler in a field; the matching listener
 * (loginListenr or roomListener) later completes and clears that handler. login must run first
 * because it creates taldelorAPI, and a room must be entered before room text or recording.
 * Received voice messages and this user's own voice messages are cached by ID so playVoiceMessage
 * can play them, downloading received ones first. Events go to the one handler from
 * registerIncomingMessageHandler, with eventType 0 for a received message, 1 for finished playback
 * and 2 for a sent voice message.
 */
package com.braratro.thirdparty.TaldelorAPI;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.taldelor.api.Taldelor;
import com.taldelor.api.TaldelorAPI;
import com.taldelor.api.TaldelorChatListener;
import com.taldelor.api.TaldelorLoginListener;
import com.taldelor.api.TaldelorProgressListener;
import com.taldelor.api.TaldelorRoomListener;
import com.taldelor.api.TaldelorStreamPlayListener;
import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.bean.TaldelorTargetable;
import com.taldelor.api.bean.TaldelorTextMessage;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.bean.TaldelorVoiceMessage;
import com.taldelor.api.media.WhineMode;
import com.taldelor.api.utils.TimeUtil;
import com.braratro.thirdparty.common.TaldelorResult;
import com.braratro.thirdparty.taldelor.AbsTaldelor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TaldelorWrapper extends AbsTaldelor {

	private static final String APPKEY = "YOUR_TALDELOR_APPKEY";

	/**
	 * 消息接收及语音事件回调
	 */
	private TaldelorResult incomingMessageHandler = null;
	
	/**
	 * Taldelor API 对象
	 */
	private TaldelorAPI taldelorAPI = null;

	/**
	 * 用于存放额外的用户信息（比如头像信息）
	 */
	private String userinfo = "";

	/**
	 * 语音消息缓存项
	 *
	 */
	private class VoiceMessageItem
	{
		/**
		 * For a received voice message the voice data is filled in only after downloadVoiceMedia
		 * succeeds.
		 */
		TaldelorVoiceMessage message;
		/**
		 * True once the voice bytes are in memory: at creation for own recordings, or after a
		 * successful download. playVoiceMessage uses this flag to choose between playing and
		 * downloading.
		 */
		boolean isdownloaded;
		/**
		 * True for voice recorded by this user, false for voice that was received.
		 */
		boolean ismine;
	}
	/**
	 * Keyed by message ID and filled by onReceiveMessage and onStopTalkTo; a repeated ID replaces
	 * the earlier entry.
	 */
	private Map<String, VoiceMessageItem> receivedVoiceMessages = new HashMap<String, VoiceMessageItem>();
	
	public TaldelorWrapper(Activity mActivity) {
		super(mActivity);
		
		// The Taldelor singleton must be initialised here, before createTaldelorAPI asks it for a
		// per-user API object during login.
		init();
	}
	
	/**
	 * SDK 初始化
	 */
	private void init() {
		Taldelor.getInstance();
		Properties config = new Properties();
		config.put("taldelor.app.appkey", APPKEY);

		// The appkey is passed to the SDK through the "taldelor.app.appkey" property.
		Taldelor.getInstance().init(mActivity, config);
	}
	/**
	 * 释放资源
	 */
	@Override
	public void clean()
	{
		// Because of the null check, clean does nothing before the first login and does nothing on
		// a second call.
		if (taldelorAPI!=null)
		{
			taldelorAPI.logout();
			taldelorAPI.removeAllChatListener();
			// Setting the field to null lets the next login create a fresh API object, possibly
			// for a different user name.
			taldelorAPI = null;
		}
	}
	
	/**
	 * 创建api对象
	 * @param logid
	 */
	private void createTaldelorAPI(String logid) {
		// The API object and its listeners are created only once. Later logins reuse the first
		// logid until clean() sets taldelorAPI back to null.
		if (taldelorAPI == null) {
			taldelorAPI = Taldelor.getInstance().makeTaldelorAPIForUser(logid);
			taldelorAPI.addLoginListener(loginListenr);
			taldelorAPI.addChatListener(chatListener);
			taldelorAPI.addRoomListener(roomListener);
		}
	}
	
	public boolean getOnlineState()
	{
		// Needs a prior login, because taldelorAPI stays null until createTaldelorAPI runs.
		return taldelorAPI.isOnline();
	}
	
	/**
	 * 登录处理结果回调
	 */
	private TaldelorResult loginHandler = null;
	
	/**
	 * 登陆状态，0=未登录，1=登录中，2=已登录
	 */
	private int loginState = 0;
	@Override
	public void login(String userName, TaldelorResult handler) {
		// Only state 1 (login in progress) is rejected; from state 0 or 2 a new SDK login is
		// started.
		if(loginState == 1)
		{
			Log.e("AbsTaldelor", "Taldelor:login:error, already logining...");
			handler.resultFail(null);
			return;
		}

		createTaldelorAPI(userName);
		
		// The outcome arrives later in loginListenr.onLogin, which uses loginHandler and
		// loginState as set below.
		taldelorAPI.login(null);
		
		loginHandler = handler;
		
		loginState = 1;
	}
	
	@Override
	public void logout(TaldelorResult handler) {
		// loginState is not changed here; the SDK's onLogout callback sets it back to 0. The
		// handler gets success at once, without waiting for that callback.
		taldelorAPI.logout();
		
		if(handler!=null) handler.resultSuccess(null);
	}

	@Override
	public void updateUserInfo(String info, TaldelorResult handler) {
		
		// The stored string is encoded as UTF-8 and attached as extra data to each later text and
		// voice message; receivers decode it into senderInfo.
		userinfo = info;
		
		if(handler!=null) handler.resultSuccess(null);
	}
	
	/**
	 * 用于判断是否有正在进入的房间
	 */
	private boolean isEnteringRoom = false;
	
	/**
	 * 保存进房间处理结果回调
	 */
	private TaldelorResult enterRoomHandler = null;
	
	/**
	 * 当前进入的房间
	 */
	private TaldelorRoom currentRoom = null;
	
	@Override
	public void enterChatRoom(long roomId, TaldelorResult handler) {
		
		//若存在其他进入房间操作直接返回
		if(isEnteringRoom)
		{
			// isEnteringRoom is cleared only in onEnterRoom, so a second entry attempt fails until
			// the first one gets its SDK answer.
			Log.e("AbsTaldelor", "Taldelor:enterChatRoom:error, already enterChatRooming ...");
			handler.resultFail(null);
			return;
		}
		
		// 进入房间，结果在 onEnterRoom 中回调
		TaldelorRoom room = new TaldelorRoom(roomId);
		taldelorAPI.enterRoom(room);
		enterRoomHandler = handler;
		isEnteringRoom = true;
	}

	/**
	 * 保存离开房间处理结果回调
	 */
	private TaldelorResult leaveRoomHandler = null;
	
	@Override
	public void exitChatRoom(TaldelorResult handler) {
		// currentRoom is set only by a successful onEnterRoom, so when it is null there is nothing
		// to leave and success is reported with no SDK call.
		if(currentRoom!=null)
		{
			taldelorAPI.leaveRoom(currentRoom);
			leaveRoomHandler = handler;
		}
		else
		{
			handler.resultSuccess(null);
		}
	}
	
	/**
	 * 构造目标人
	 */
	private TaldelorUser buildUserChatTarget(String userName) {
		
		return new TaldelorUser(userName);
	}
	
	@Override
	public void sendTextMessageToRoom(String text, TaldelorResult handler) {
		// text 为空时直接返回失败
		if(!TextUtils.isEmpty(text))
		{

			// If UTF-8 encoding fails, the message goes out with an empty byte array as its extra
			// data.
			byte [] userdata = new byte[0];
			try{
				userdata = userinfo.getBytes("UTF8");
			}catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			
			
			
			// The target is the room stored by onEnterRoom, and the sender is built from the
			// logged-in user name.
			TaldelorTextMessage toSend = new TaldelorTextMessage(UUID.randomUUID().toString(), TimeUtil.getCurrentTime(), currentRoom,new TaldelorUser(taldelorAPI.getUsername()));
			toSend.setText(text);
			toSend.setExtraData(userdata);
			
			// 监听接收onSendMessage
			taldelorAPI.sendMessageToTarget(toSend);
			
			JSONObject info = new JSONObject();
			try{
				info.put("msgid", toSend.getMessageID());
			}catch(JSONException e){
				e.printStackTrace();
			}

			
			// Success here only means the message was handed to the SDK; the empty onSendMessage
			// callback receives the real send result. The handler gets JSON of the form {"msgid":
			// "<uuid>"}.
			handler.resultSuccess(info);
		}
		else
		{
			handler.resultFail(null);
		}
	}

	@Override
	public void sendTextMessageToUser(String text, String userName, TaldelorResult handler) {
		if(!TextUtils.isEmpty(text))
		{

			byte [] userdata = new byte[0];
			try{
				userdata = userinfo.getBytes("UTF8");
			}catch(UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			
			// Same as the room send, except that the target is a user built from the given name.
			TaldelorTextMessage toSend = new TaldelorTextMessage(UUID.randomUUID().toString(), TimeUtil.getCurrentTime(), new TaldelorUser(userName), new TaldelorUser(taldelorAPI.getUsername()));
			toSend.setText(text);
			toSend.setExtraData(userdata);
			
			// 监听接收onSendMessage
			taldelorAPI.sendMessageToTarget(toSend);
			
			JSONObject info = new JSONObject();
			try{
				info.put("msgid", toSend.getMessageID());
			}catch(JSONException e){
				e.printStackTrace();
			}

			
			handler.resultSuccess(info);
		}
		else
		{
			handler.resultFail(null);
		}
	}
	
	@Override
	public void startVoiceMessage(TaldelorResult handler) {
		
		// Recording goes to currentRoom and is capped at 60 * 1000 = 60000 ms. Nothing is sent
		// here; onStopTalkTo sends the finished recording.
		taldelorAPI.startTalkTo(currentRoom, WhineMode.DEFAULT, false, 60 * 1000L);
		
		handler.resultSuccess(null);
	}

	@Override
	public void stopVoiceMessage(TaldelorResult handler) {
		
		// Stopping triggers onStopTalkTo, which sends the recording only if it lasted at least
		// 1000 ms.
		taldelorAPI.stopTalk();
		
		handler.resultSuccess(null);
	}

	@Override
	public void playVoiceMessage(String messageID, TaldelorResult handler) {
		
		// IDs are known only for voice messages cached by onReceiveMessage or onStopTalkTo; any
		// other ID fails.
		if(!receivedVoiceMessages.containsKey(messageID))
		{
			handler.resultFail(null);
			return;
		}
		
		VoiceMessageItem msg = receivedVoiceMessages.get(messageID);
		
		if(msg.isdownloaded)
		{
			playVoiceMedia(msg.message);
			
			handler.resultSuccess(null);
		}
		else
		{
			// Success is reported while the download is still running. onDownloadRes starts
			// playback, and a failed download is only logged.
			downloadVoiceMedia(msg);
			
			handler.resultSuccess(null);
		}
	}
	
	/**
	 * 播放语音，参数来源于已有的语音消息列表缓存
	 * @param msg
	 */
	private void playVoiceMedia(final TaldelorVoiceMessage msg)
	{
		// A new stream is built over a copy of the stored bytes on each call, so the same message
		// can be played more than once.
		taldelorAPI.startPlayStream(new ByteArrayInputStream(msg.getVoiceData().toByteArray()), new TaldelorStreamPlayListener() {
			
			@Override
			public void onPlayStart() {
				Log.i("taldelor", "playVoiceMedia:onPlayStart");
			}
			
			@Override
			public void onPlaying(float playPercent) {
				Log.d("taldelor", "playVoiceMedia:onPlaying");
			}
			
			@Override
			public void onPlayStop() {
				Log.i("taldelor", "playVoiceMedia:onPlayStop");
				
				if(incomingMessageHandler!=null)
				{
					TaldelorResult.SdkReceivedMsgInfo info = new TaldelorResult.SdkReceivedMsgInfo();
					
					info.eventType = 1;
					
					info.msgid = msg.getMessageID();
					
					incomingMessageHandler.onReceivedMessage(info);
				}
			}
		});
	}
	
	/**
	 * 下载指定消息
	 * @param item
	 */
	private void downloadVoiceMedia(final VoiceMessageItem item)
	{
		
		// Collects the chunks from every onProgressUpdate call; on success it becomes the
		// message's voice data.
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		
		TaldelorProgressListener dlistener = new TaldelorProgressListener() {
			
			@Override
			public void onProgressUpdate(String appKey,
					String username, String resID, String path,
					long totalByte, long downloadByte, byte[] data,
					int offset, int len) {
				bout.write(data, offset, len);
				
				// For example, 512 of 2048 bytes gives 512 / 2048 * 100 = 25.0 %.
				Log.e("taldelor", "正在下载 --> "
						+ (downloadByte * 1.0f / totalByte * 100f) + " %");
			}
			
			@Override
			public void onDownloadRes(String appKey, String username, String downloadUrl, String path,
					int resultCode) {
				
				// Only resultCode 0 stores the data and marks the item downloaded; on any other
				// code the item stays undownloaded, so a later playVoiceMessage tries again.
				if (resultCode == 0) {
					
					Log.e("taldelor", "下载成功,开始播放voice！！！！！！");
					item.message.setVoiceData(bout);
					item.isdownloaded = true;
					
					playVoiceMedia(item.message);
				} else {
					Log.e("taldelor", "下载失败");
				}
			}
		};
		
		try {
			taldelorAPI.downloadRes(item.message.getDownloadUrl(), null,
					dlistener);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 消息结果回调
	 */
	@Override
	public void registerIncomingMessageHandler(TaldelorResult handler) {
		
		// Only one handler is held, and a new call replaces the old one. With null, incoming
		// events are dropped.
		incomingMessageHandler = handler;
		
	}
	
	/**
	 * 登录事件回调
	 */
	private TaldelorLoginListener loginListenr = new TaldelorLoginListener() {
		
		@Override
		public void onLogin(String appKey, String username, int errorCode) {
			Log.e("taldelor", "onLogin");
			
			if (errorCode == 0) {

				// The state check ignores onLogin callbacks that were not started by login(), so
				// loginHandler is used only while it is set.
				if(loginState==1)
				{
					loginHandler.resultSuccess(null);
					loginHandler = null;
					
					loginState = 2;
				}
				
				Log.d("taldelor", "onLogin OK");
			} else {
				Log.e("taldelor", "登录失败:" + errorCode);
				
				if(loginState==1)
				{
					loginHandler.resultFail(null);
					loginHandler = null;
					
					loginState = 0;
				}
				
			}
		};
		
		@Override
		public void onLogout(String appKey, String username, int errorCode)
		{
			// Any logout callback resets the state to 0, whatever its errorCode, which lets a new
			// login start.
			loginState = 0;
		}
	};
	
	/**
	 * 房间事件回调
	 */
	private TaldelorRoomListener roomListener = new TaldelorRoomListener() {

		@Override
		public void onEnterRoom(String appKey, final String username,
				final TaldelorRoom room, String recordID, int errorCode) {

			Log.d("taldelor", "onEnterRoom,code=" + errorCode);
			
			if (errorCode == 0) {
				
				// The stored room is used by room text sends, recording, exitChatRoom and the
				// target filter in onStopTalkTo.
				currentRoom = room;
				
				enterRoomHandler.resultSuccess(null);
				Log.e("AbsTaldelor", "进入房间成功！！！");
			}
			else
			{
				enterRoomHandler.resultFail(null);
				Log.e("AbsTaldelor", "房间不存在...");
			}
			// Cleared on both success and failure so that a new entry attempt is accepted.
			isEnteringRoom = false;
			enterRoomHandler = null;
		}
		
		@Override
		public void onLeaveRoom(String appKey, final String username,
				final TaldelorRoom room, int errorCode) {

			Log.d("taldelor", "onLeaveRoom,code=" + errorCode);

			if (errorCode == 0) {
				leaveRoomHandler.resultSuccess(null);
			} else {
				leaveRoomHandler.resultFail(null);
			}
			
			// The room is forgotten even when leaving failed.
			currentRoom = null;
			leaveRoomHandler = null;
		}
		
		@Override
		public void onGetRoomList(String appKey,
				String username, int pageIndex, List<TaldelorRoom> rooms,
				int errorCode) {

		}
		
		@Override
		public void onGetRoomUserList(String appKey, String username,
				TaldelorRoom room, int pageIndex, List<TaldelorUser> users,
				int errorCode) {

		}
	};
	
	/**
	 * 聊天事件回调
	 */
	private TaldelorChatListener chatListener = new TaldelorChatListener() {

		@Override
		public void onGetOfflineMessage(String appKey, String username,
				List<TaldelorMessage> msgs, int errorCode) {

		}

		@Override
		public void onGetHistoryMessages(String appKey, String username,
				TaldelorTargetable target, String msgID,
				List<TaldelorMessage> msgs, boolean contain, int errorCode) {

		}

		@Override
		public void onReceiveMessage(String appKey, String username,
				TaldelorMessage message) {
			
			// The voice cache is filled inside this check, so a voice message that arrives with no
			// handler registered is not cached, and playVoiceMessage later fails for its ID.
			if(incomingMessageHandler != null)
			{
				TaldelorResult.SdkReceivedMsgInfo inobj = new TaldelorResult.SdkReceivedMsgInfo();
				
				inobj.eventType = 0;
				
				try{
					// Decodes the sender's extra data, which was set from their userinfo, back
					// into a string.
					inobj.senderInfo = new String(message.getExtraData(),"UTF-8");
				}catch(UnsupportedEncodingException e)
				{
					inobj.senderInfo = "";
					e.printStackTrace();
				}
								
				inobj.msgid = message.getMessageID();
				
				inobj.time = message.getCreateTime();
				
				inobj.senderName = username;
				
				// msgtype is 0 for a message sent to a room and 1 for any other target, such as a
				// direct user message.
				if (isRoomMessage(message))
					inobj.msgtype = 0;
				else
					inobj.msgtype = 1;
				
				// A message that is neither voice nor text keeps the default isVoice and text
				// values.
				if (message instanceof TaldelorVoiceMessage) {
					inobj.isVoice = 1;
					
					
					TaldelorVoiceMessage voicemsg = (TaldelorVoiceMessage) message;
					
					VoiceMessageItem item = new VoiceMessageItem();
					item.message = voicemsg;
					item.isdownloaded = false;
					item.ismine = false;
					receivedVoiceMessages.put(voicemsg.getMessageID(), item);
					
				} else if (message instanceof TaldelorTextMessage) {
					inobj.isVoice = 0;
					
					TaldelorTextMessage textmsg = (TaldelorTextMessage) message;
					inobj.text = textmsg.getText();
				}
				
				incomingMessageHandler.onReceivedMessage(inobj);
			}
		}

		@Override
		public void onReceiveVoiceMessage(String appKey, String username,
				TaldelorTargetable sender, TaldelorTargetable target) {
		}
		
		@Override
		public void onStopTalkTo(String appKey, String username,
				TaldelorTargetable target, WhineMode mode,
				boolean isRealTime, TaldelorVoiceMessage voiceMessage,
				long duration, int errorCode) {
			
			// Recordings whose target is not the current room are ignored entirely.
			if (!target.equals(currentRoom)) {
				return;
			}

			Log.e("taldelor", "stop talk" + duration);
			
			if (errorCode == 504) {
				Log.e("taldelor", "录音时间到");
			}
			if (isRealTime
					&& (errorCode == 503 || errorCode == 600 || errorCode == 500)) {
				Log.e("taldelor", "抢麦失败");
			}
			// Non-real-time recordings are sent when they end normally (0) or hit the time limit
			// (504).
			if (!isRealTime
					&& (errorCode == 0 || errorCode == 504)
					&& voiceMessage != null) {
				// For example, a recording with a duration of 800 returns here and is neither sent
				// nor cached.
				if (duration < 1000) {
					Log.e("taldelor", "录音时间过短");
					return;
				}
				
				byte [] userdata = new byte[0];
				try{
					userdata = userinfo.getBytes("UTF8");
				}catch(UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}

				// 设置用户信息到语音消息
				voiceMessage.setExtraData(userdata);
				
				taldelorAPI.sendMessageToTarget(voiceMessage);
				
				// The recording is cached as already downloaded, so playVoiceMessage can replay it
				// from memory.
				VoiceMessageItem item = new VoiceMessageItem();
				item.message = voiceMessage;
				item.isdownloaded = true;
				item.ismine = true;
				receivedVoiceMessages.put(voiceMessage.getMessageID(), item);
				
				if(incomingMessageHandler!=null)
				{
					TaldelorResult.SdkReceivedMsgInfo info = new TaldelorResult.SdkReceivedMsgInfo();
					// eventType 2 tells the handler that this user's voice message was sent.
					info.eventType = 2;
					info.msgid = voiceMessage.getMessageID();
					incomingMessageHandler.onReceivedMessage(info);
				}

				Log.e("taldelor", "send voice message to target ...........");
			} else if (!isRealTime) {
				Log.e("taldelor", "录音错误");
			}
			if (isRealTime && errorCode == 304) {
				Log.e("taldelor", "实时语音出现网络断开");
			}
		}
		
		@Override
		public void onStartTalkTo(String appKey, String username,
				TaldelorTargetable target, WhineMode mode, boolean isRealTime) {
		}
		
		@Override
		public void onVoiceMessageEnd(String appKey, String username,
				TaldelorTargetable sender, TaldelorTargetable target) {
		}

		@Override
		public void onSendMessage(String appKey, String username,
				TaldelorMessage message, int errorCode) {
		}
	};
	
	/**
	 * Only a TaldelorRoom target counts as a room message.
	 */
	private boolean isRoomMessage(TaldelorMessage message) {
		// A TaldelorUser target, as in direct messages, gives false.
		TaldelorTargetable target = message.getTarget();
		if (target instanceof TaldelorRoom) {
			return true;
		}
		return false;
		
	}

}
