package standin;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.braratro.thirdparty.TaldelorAPI.TaldelorWrapper;
import com.braratro.thirdparty.common.TaldelorResult;

/**
 * Another player of the game on another device: its own TaldelorWrapper (so its own session on the
 * process's Taldelor server stand-in) taking the game's taldelor requests. Its replies, in the game's
 * reply form, are printed as "peer reply:" and kept for tests.
 */
public class TaldelorPeer {
	private final TaldelorWrapper mChat;
	private final List<JSONObject> mReplies = new ArrayList<JSONObject>();

	public TaldelorPeer(Activity activity) {
		mChat = new TaldelorWrapper(activity);
		mChat.registerIncomingMessageHandler(new TaldelorResult() {
			@Override
			public void onReceivedMessage(SdkReceivedMsgInfo i) {
				add(json("rc", "0", "reqno", "0", "api", "taldelor", "method", "incomingmsg", "sender", i.senderName,
						"text", i.text, "msgtype", i.msgtype, "isvoice", i.isVoice, "senderinfo", i.senderInfo,
						"msgid", i.msgid, "eventtype", i.eventType));
			}
		});
	}

	/** A request as the game's Lua side sends it: {"reqno":..,"method":..} and the method's keys. */
	public void request(JSONObject req) {
		final String reqno = req.optString("reqno");
		final String method = req.optString("method");
		TaldelorResult cb = new TaldelorResult() {
			@Override
			public void resultSuccess(JSONObject json) {
				add(json("rc", "0", "reqno", reqno, "api", "taldelor", "method", method));
			}

			@Override
			public void resultFail(JSONObject json) {
				add(json("rc", "-1", "reqno", reqno, "api", "taldelor", "method", method));
			}
		};
		if ("login".equals(method)) {
			mChat.login(req.optString("nickname"), cb);
		} else if ("logout".equals(method)) {
			mChat.logout(cb);
		} else if ("enter_room".equals(method)) {
			mChat.enterChatRoom(Long.parseLong(req.optString("roomid")), cb);
		} else if ("leave_room".equals(method)) {
			mChat.exitChatRoom(cb);
		} else if ("room_msg_text".equals(method)) {
			mChat.sendTextMessageToRoom(req.optString("text"), cb);
		} else if ("user_msg_text".equals(method)) {
			mChat.sendTextMessageToUser(req.optString("text"), req.optString("touser"), cb);
		} else if ("room_msg_voice_start".equals(method)) {
			mChat.startVoiceMessage(cb);
		} else if ("room_msg_voice_end".equals(method)) {
			mChat.stopVoiceMessage(cb);
		} else if ("play_voice".equals(method)) {
			mChat.playVoiceMessage(req.optString("msgid"), cb);
		} else {
			throw new IllegalArgumentException("peer: unknown method " + method);
		}
	}

	/** The replies so far, oldest first (a copy). */
	public synchronized List<JSONObject> replies() {
		return new ArrayList<JSONObject>(mReplies);
	}

	private synchronized void add(JSONObject reply) {
		mReplies.add(reply);
		System.out.println("peer reply: " + reply);
	}

	/** {key, value, key, value, ...}; a null value leaves its key out. */
	private static JSONObject json(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		try {
			for (int k = 0; k < keysAndValues.length; k += 2) {
				o.put((String) keysAndValues[k], keysAndValues[k + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}
}
