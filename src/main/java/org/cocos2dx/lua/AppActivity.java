/*
 * Sets default SDK types, installs a main-looper handler that dispatches native requests by
 * message code, and connects the Pelvodex login and purchase SDKs and the Taldelor chat singleton
 * to this activity. Each login or purchase request first records the SDK type in SdkConfig and
 * m_method, then rebuilds the matching singleton through the shared factory. Results go back
 * through JniProxy callbacks. onActivityResult forwards to the current login and purchase objects,
 * and back press asks the login SDK, or else the factory, to run the exit.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braratro.thirdparty.common.SdkFactory;
import com.braratro.thirdparty.common.SdkResult;
import com.braratro.thirdparty.common.TaldelorResult;
import com.braratro.thirdparty.login.AbsLogin;
import com.braratro.thirdparty.pelvodex.purchase.Login_Pelvodex;
import com.braratro.thirdparty.pelvodex.purchase.Purchase_Pelvodex;
import com.braratro.thirdparty.purchase.AbsPurchase;
import com.braratro.thirdparty.taldelor.AbsTaldelor;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * The game's start. m_handler runs the requests that JniProxy posts (4001 login, 4002 purchase,
 * 4003 share, 4004 Taldelor) on the main thread and answers them through JniProxy.
 */
public class AppActivity extends Cocos2dxActivity {

	/**
	 * Which kind of SDK SdkFactoryImpl builds next.
	 */
	public enum SdkMethod {
		LOGIN,
		PURCHASE,
		SHARE
	}

	/**
	 * Static so it can be reached from outside the activity; it is assigned in onCreate and
	 * replaced whenever the activity is created again.
	 */
	public static Handler m_handler;
	public static SdkMethod m_method;

	private final SdkFactoryImpl mFactory = new SdkFactoryImpl();
	private AbsLogin mLogin;
	private AbsPurchase mPurchase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JniProxy.setActivity(this);

		// These defaults are overwritten per request by login and purchase with the type the
		// native side sends.
		SdkConfig.LOGIN_SDK = SdkFactory.SdkType.PelvodexLogin;
		SdkConfig.PURCHASE_SDK = SdkFactory.SdkType.Pelvodex;
		SdkConfig.SHARE_SDK = SdkFactory.SdkType.NONE;

		// Bound to the main looper, so every SDK call below runs on the UI thread whatever thread
		// posted the request.
		m_handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				switch (msg.what) {
				case 4001:
					login(data.getInt("thirdpartyType"));
					break;
				case 4002:
					purchase(data);
					break;
				case 4003:
					// No share SDK exists (SdkFactoryImpl.buildShare gives null), so sharing fails.
					JniProxy.rspShareInfo(SdkConfig.SHARE_SDK.ordinal(), null, null);
					break;
				case 4004:
					taldelor(data);
					break;
				default:
					break;
				}
			}
		};

		// Messages to m_handler are handled only after onCreate returns, since both run on the
		// main thread, so these setups happen before any request.
		Login_Pelvodex.onActivityStart(this);
		Purchase_Pelvodex.onActivityStart(this);

		// The chat singleton is created once here; taldelor only fetches it, and each incoming
		// chat message is passed to native code field by field.
		AbsTaldelor.createSingleton(this, mFactory);
		AbsTaldelor.getSingleton().registerIncomingMessageHandler(new TaldelorResult() {
			@Override
			public void onReceivedMessage(SdkReceivedMsgInfo info) {
				JniProxy.rspTaldelorIncomingMessage(info.senderName, info.text, info.msgtype,
						info.isVoice, info.senderInfo, info.msgid, info.eventType);
			}
		});
	}

	private void login(final int type) {
		// The native side sends an SdkType ordinal; a value outside the enum throws
		// ArrayIndexOutOfBoundsException on the main thread.
		SdkConfig.LOGIN_SDK = SdkFactory.SdkType.values()[type];
		m_method = SdkMethod.LOGIN;
		// Cleared before rebuilding, so if creation throws, onActivityResult does not reach the
		// old login object.
		mLogin = null;
		AbsLogin.createSingleton(this, mFactory);
		mLogin = AbsLogin.getSingleton();
		mLogin.login(new SdkResult() {
			@Override
			public void resultSuccess(SdkSuccessResultInfo info) {
				// The requested type is sent back with the answer, so native code can match
				// answers to requests.
				JniProxy.rspLoginInfo(type, info.openId, info.accessToken, info.uid);
			}

			@Override
			public void resultFail(SdkFailResultInfo info) {
				loginFail(AppActivity.this, info);
				// On failure all three identity fields are null.
				JniProxy.rspLoginInfo(type, null, null, null);
			}
		});
	}

	private void purchase(Bundle data) {
		SdkConfig.PURCHASE_SDK = SdkFactory.SdkType.values()[data.getInt("thirdpartyType")];
		m_method = SdkMethod.PURCHASE;
		mPurchase = null;
		AbsPurchase.createSingleton(this, mFactory);
		mPurchase = AbsPurchase.getSingleton();
		// JniProxy does not send the count; one item per request.
		mPurchase.purchase(data.getString("itemId"), data.getString("itemName"),
				data.getString("itemDesc"), data.getInt("itemPrice"), 1,
				data.getString("openId"), new SdkResult() {
					@Override
					public void resultSuccess(SdkSuccessResultInfo info) {
						// The ordinal tells native code which of the two info objects is filled;
						// the other is passed as null.
						JniProxy.rspPurchaseInfo(SdkResult.Result.SUCCESS.ordinal(), info, null);
					}

					@Override
					public void resultFail(SdkFailResultInfo info) {
						JniProxy.rspPurchaseInfo(SdkResult.Result.FAILED.ordinal(), null, info);
					}
				});
	}

	private void taldelor(Bundle data) {
		// reqno and method are echoed in every answer so native code can pair it with its request;
		// the code is "0" for success and "-1" for failure.
		final String reqno = data.getString("reqno");
		final String method = data.getString("method");
		TaldelorResult cb = new TaldelorResult() {
			@Override
			public void resultSuccess(JSONObject json) {
				JniProxy.rspTaldelorCommon("0", reqno, method);
			}

			@Override
			public void resultFail(JSONObject json) {
				JniProxy.rspTaldelorCommon("-1", reqno, method);
			}
		};
		AbsTaldelor chat = AbsTaldelor.getSingleton();
		if ("login".equals(method)) {
			chat.login(data.getString("nickname"), cb);
		} else if ("logout".equals(method)) {
			chat.logout(cb);
		} else if ("userinfo".equals(method)) {
			chat.updateUserInfo(data.getString("userinfo"), cb);
		} else if ("enter_room".equals(method)) {
			long roomId;
			try {
				// A missing or non-numeric room id fails the request at once without calling the
				// chat SDK; Long.parseLong throws NumberFormatException for null too.
				roomId = Long.parseLong(data.getString("roomid"));
			} catch (NumberFormatException e) {
				cb.resultFail(null);
				return;
			}
			chat.enterChatRoom(roomId, cb);
		} else if ("leave_room".equals(method)) {
			chat.exitChatRoom(cb);
		} else if ("room_msg_text".equals(method)) {
			chat.sendTextMessageToRoom(data.getString("text"), cb);
		} else if ("user_msg_text".equals(method)) {
			chat.sendTextMessageToUser(data.getString("text"), data.getString("touser"), cb);
		} else if ("room_msg_voice_start".equals(method)) {
			chat.startVoiceMessage(cb);
		} else if ("room_msg_voice_end".equals(method)) {
			chat.stopVoiceMessage(cb);
		} else if ("play_voice".equals(method)) {
			chat.playVoiceMessage(data.getString("msgid"), cb);
		} else {
			// Unknown method names are answered as failures, so such a request still gets an
			// answer.
			cb.resultFail(null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both objects receive every result; nothing here filters by request code.
		if (mLogin != null) {
			mLogin.onActivityResult(requestCode, resultCode, data);
		}
		if (mPurchase != null) {
			mPurchase.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		AbsLogin.LoginExitCallBack exit = new AbsLogin.LoginExitCallBack() {
			@Override
			public void onExit() {
				finish();
			}
		};
		// Exit goes through the login SDK once a login has been requested, else through the
		// factory; the activity finishes only when the callback fires.
		if (mLogin != null) {
			mLogin.exit(exit);
		} else {
			mFactory.exit(this, exit);
		}
	}
}
