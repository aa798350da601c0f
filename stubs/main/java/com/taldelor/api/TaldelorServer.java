package com.taldelor.api;

import com.taldelor.api.bean.TaldelorMessage;
import com.taldelor.api.bean.TaldelorRoom;
import com.taldelor.api.bean.TaldelorUser;
import com.taldelor.api.bean.TaldelorVoiceMessage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Taldelor chat server, in process and shared by every TaldelorAPI: who is online,
 * who is in which of its rooms, message delivery and the voice data store. Answers are error codes
 * (OK = 0).
 */
final class TaldelorServer {
	static final int OK = 0;
	static final int ERR_BAD_REQUEST = 400;
	static final int ERR_NOT_LOGGED_IN = 401;
	static final int ERR_NOT_IN_ROOM = 403;
	static final int ERR_NOT_FOUND = 404;

	static final String VOICE_URL = "taldelor://voice/";

	/** The chat rooms the server holds; any other room id is refused. */
	private static final long[] ROOMS = { 1, 2, 3 };

	private static final TaldelorServer INSTANCE = new TaldelorServer();

	private final List<TaldelorAPI> mOnline = new ArrayList<TaldelorAPI>();
	private final Map<TaldelorAPI, Long> mRoomOf = new HashMap<TaldelorAPI, Long>();
	private final Map<String, byte[]> mVoices = new HashMap<String, byte[]>();

	static TaldelorServer get() {
		return INSTANCE;
	}

	synchronized int login(TaldelorAPI api) {
		if (api.getUsername() == null || api.getUsername().length() == 0) {
			return ERR_BAD_REQUEST;
		}
		if (!mOnline.contains(api)) {
			mOnline.add(api);
		}
		return OK;
	}

	synchronized int logout(TaldelorAPI api) {
		mRoomOf.remove(api);
		return mOnline.remove(api) ? OK : ERR_NOT_LOGGED_IN;
	}

	synchronized boolean isOnline(TaldelorAPI api) {
		return mOnline.contains(api);
	}

	synchronized int enterRoom(TaldelorAPI api, long roomId) {
		if (!mOnline.contains(api)) {
			return ERR_NOT_LOGGED_IN;
		}
		for (long id : ROOMS) {
			if (id == roomId) {
				mRoomOf.put(api, roomId);
				return OK;
			}
		}
		return ERR_NOT_FOUND;
	}

	synchronized int leaveRoom(TaldelorAPI api, long roomId) {
		Long in = mRoomOf.get(api);
		if (in == null || in != roomId) {
			return ERR_NOT_IN_ROOM;
		}
		mRoomOf.remove(api);
		return OK;
	}

	/**
	 * Delivers to the other members of the sender's room, or to the online sessions of the target
	 * user. A voice message's data is stored; receivers get its download URL instead.
	 */
	synchronized int send(TaldelorAPI from, TaldelorMessage msg) {
		if (!mOnline.contains(from)) {
			return ERR_NOT_LOGGED_IN;
		}
		List<TaldelorAPI> to = new ArrayList<TaldelorAPI>();
		if (msg.getTarget() instanceof TaldelorRoom) {
			Long roomId = ((TaldelorRoom) msg.getTarget()).getRoomID();
			if (!roomId.equals(mRoomOf.get(from))) {
				return ERR_NOT_IN_ROOM;
			}
			for (TaldelorAPI api : mOnline) {
				if (api != from && roomId.equals(mRoomOf.get(api))) {
					to.add(api);
				}
			}
		} else if (msg.getTarget() instanceof TaldelorUser) {
			String name = ((TaldelorUser) msg.getTarget()).getName();
			for (TaldelorAPI api : mOnline) {
				if (api != from && api.getUsername().equals(name)) {
					to.add(api);
				}
			}
			if (to.isEmpty()) {
				return ERR_NOT_FOUND;
			}
		} else {
			return ERR_BAD_REQUEST;
		}
		String url = null;
		if (msg instanceof TaldelorVoiceMessage) {
			TaldelorVoiceMessage voice = (TaldelorVoiceMessage) msg;
			ByteArrayOutputStream data = voice.getVoiceData();
			if (data == null) {
				return ERR_BAD_REQUEST;
			}
			url = VOICE_URL + voice.getMessageID();
			mVoices.put(url, data.toByteArray());
			voice.setDownloadUrl(url);
		}
		for (TaldelorAPI api : to) {
			TaldelorMessage delivered = msg;
			if (url != null) {
				TaldelorVoiceMessage copy = new TaldelorVoiceMessage(msg.getMessageID(), msg.getCreateTime(),
						msg.getTarget(), msg.getSender());
				copy.setExtraData(msg.getExtraData());
				copy.setDownloadUrl(url);
				delivered = copy;
			}
			api.receive(from.getUsername(), delivered);
		}
		return OK;
	}

	synchronized byte[] download(String url) {
		return mVoices.get(url);
	}
}
