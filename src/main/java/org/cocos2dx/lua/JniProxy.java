/*
 * Passes JSON requests from native code to Android SDK handling and sends JSON replies back
 * through the native onPostResponse. event_processor parses a request and stores its api tag and
 * reqno in static fields. It then either answers at once (store_list) or posts a numbered Message
 * to AppActivity.m_handler for login, purchase or Taldelor work. Login, store and purchase replies
 * read those statics to echo api and reqno, so a reply carries whichever request was parsed last;
 * Taldelor replies take reqno and method as arguments instead. All state is static and shared by
 * every caller.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.braratro.thirdparty.common.SdkFactory;
import com.braratro.thirdparty.common.SdkResult;
import com.braratro.thirdparty.purchase.PurchaseConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JniProxy {
	/**
	 * Api tag of the last parsed request, echoed by rspLoginInfo, rspStoreList and
	 * rspPurchaseInfo.
	 */
	public static String m_ApiTag;
	/**
	 * reqno of the last parsed request; optInt gives 0 when the key is missing or not a number.
	 */
	public static int m_ReqNo;
	/**
	 * Pay type of the last purchase_pay request, or Pelvodex when none was given; the failure path
	 * of rspPurchaseInfo reads it and then clears it.
	 */
	public static String m_SDKType;
	private static Activity mActivity = null;

	public static void setActivity(Activity act) {
		mActivity = act;
	}

	/**
	 * A null string is ignored. Malformed JSON throws before the statics change and only prints a
	 * stack trace. A request whose api matches no branch still updates m_ApiTag and m_ReqNo but
	 * posts and sends nothing.
	 */
	public static void event_processor(String jsonstr) {
		if (jsonstr != null) {
			try {
				JSONObject json1 = new JSONObject(jsonstr);
				m_ApiTag = json1.optString("api");
				m_ReqNo = json1.optInt("reqno");
				if ("login_pelvodex".equals(m_ApiTag) == true) {
					// Login types travel as SdkType ordinals and reach the handler as the int
					// thirdpartyType.
					reqThirdPartyLogin(SdkFactory.SdkType.PelvodexLogin.ordinal());
				} else if ("login_facebook".equals(m_ApiTag) == true) {
					reqThirdPartyLogin(SdkFactory.SdkType.Facebook.ordinal());
				} else if ("store_list".equals(m_ApiTag) == true) {
					rspStoreList();
				} else if ("purchase_pay".equals(m_ApiTag) == true) {
					// payIndex is used only in the default branch, where it picks matching entries
					// of purChaseItemArray and purChaseItemPriceArray. A missing key reads as 0,
					// and an index outside the arrays throws ArrayIndexOutOfBoundsException, which
					// the JSONException catch does not stop.
					int aindex = json1.optInt("payIndex");
					m_SDKType = json1.optString("payType");
					// 没有指定第三方时，使用默认的Mumayi
					if (m_SDKType == null || "".equals(m_SDKType)) {
						// Default path: the item id, description and price come from the request,
						// while the item name and open id go out empty.
						m_SDKType="Pelvodex";
						String tmpprod_desc = json1.optString("itemDesc");
						reqThirdPartyPurchase(
								SdkFactory.SdkType.Pelvodex.ordinal(),
								PurchaseConstant.purChaseItemArray[aindex], "",
								tmpprod_desc,
								PurchaseConstant.purChaseItemPriceArray[aindex],
								1,
								"");
					} else {
						// A named payType is turned into its PlatformArray position, and an
						// unknown name resolves to 0, the first platform; the item fields are
						// empty and the price is fixed at 100.
						reqThirdPartyPurchase(getSDKTypeFromArray(m_SDKType),
								"", "", "", 100, 1, "");
					}

				} else if ("taldelor".equals(m_ApiTag) == true) {
					reqTaldelor(json1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static void reqThirdPartyLogin(int sns_type) {
		// sendToTarget queues message 4001 on AppActivity.m_handler, so this returns before any
		// login work starts.
		Message msg = Message.obtain(AppActivity.m_handler,
				4001);
		Bundle data = new Bundle();
		data.putInt("thirdpartyType", sns_type);
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * Packs the purchase into message 4002; cost travels as itemPrice and prod_desc as itemDesc.
	 */
	public static void reqThirdPartyPurchase(int sns_type, String prod_id,
			String prod_name, String prod_desc, int cost, int num, String oid) {
		Message msg = Message.obtain(AppActivity.m_handler,
				4002);
		Bundle data = new Bundle();
		data.putInt("thirdpartyType", sns_type);
		data.putString("itemId", prod_id);
		data.putString("itemName", prod_name);
		data.putString("itemId", prod_id);
		data.putString("openId", oid);
		data.putString("itemDesc", prod_desc);
		data.putInt("itemPrice", cost);
		msg.setData(data);
		msg.sendToTarget();
	}

	public static void reqThirdPartyShare(String share_text, String share_url) {
		// Message 4003 carries the share text under product and the URL under openId.
		Message msg = Message.obtain(AppActivity.m_handler,
				4003);
		Bundle data = new Bundle();
		data.putString("product", share_text);
		data.putString("openId", share_url);
		msg.setData(data);
		msg.sendToTarget();
	}

	/* 第三方回程: 登陆结果 */
	public static void rspLoginInfo(int sns_type, String openId,
			final String token, String snsNickName) {
		JSONObject json = new JSONObject();
		// A null token counts as a failed login and sends only rc -1 with reqno and api. Otherwise
		// uid holds snsNickName, and the reply adds access_token, openid and rc 0. In every reply
		// from this class rc is a string and reqno an int.
		if (token != null)
		{
			try {
				json.put("uid", snsNickName);
				json.put("access_token",token);
				json.put("openid", openId);
				json.put("rc", "0");
				json.put("reqno", JniProxy.m_ReqNo);
				json.put("api", JniProxy.m_ApiTag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				json.put("rc", "-1");
				json.put("reqno", JniProxy.m_ReqNo);
				json.put("api", JniProxy.m_ApiTag);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("Alden", "rspLoginInfo rc = " + json.optString("rc"));
		onPostResponse(json.toString());
	}

	/* 返回商品列表 */
	public static void rspStoreList() {
		// Replies with a fixed catalogue of seven items, each with a title, a price held as a
		// string and an IAP id, at positions 0 to 6 of listarr.
		JSONObject json = new JSONObject();
		try {
			json.put("rc", "0");
			json.put("reqno", JniProxy.m_ReqNo);
			json.put("api", JniProxy.m_ApiTag);

			JSONArray list_arr = new JSONArray();

			JSONObject jsonObject1 = new JSONObject();
			jsonObject1.put("strTitle", "300钻石月度礼包");
			jsonObject1.put("iPrice", "300");
			jsonObject1.put("strIapId", "dota_pay_000");
			
			JSONObject jsonObject2 = new JSONObject();
			jsonObject2.put("strTitle", "6480钻石");
			jsonObject2.put("iPrice", "1500");
			jsonObject2.put("strIapId", "dota_pay_010");

			JSONObject jsonObject3 = new JSONObject();
			jsonObject3.put("strTitle", "3280钻石");
			jsonObject3.put("iPrice", "1300");
			jsonObject3.put("strIapId", "dota_pay_020");

			JSONObject jsonObject4 = new JSONObject();
			jsonObject4.put("strTitle", "1980钻石");
			jsonObject4.put("iPrice", "1000");
			jsonObject4.put("strIapId", "dota_pay_030");

			JSONObject jsonObject5 = new JSONObject();
			jsonObject5.put("strTitle", "980钻石");
			jsonObject5.put("iPrice", "800");
			jsonObject5.put("strIapId", "dota_pay_040");

			JSONObject jsonObject6 = new JSONObject();
			jsonObject6.put("strTitle", "300钻石");
			jsonObject6.put("iPrice", "500");
			jsonObject6.put("strIapId", "dota_pay_050");

			JSONObject jsonObject7 = new JSONObject();
			jsonObject7.put("strTitle", "60钻石");
			jsonObject7.put("iPrice", "100");
			jsonObject7.put("strIapId", "dota_pay_060");
			
			list_arr.put(0, jsonObject1);
			list_arr.put(1, jsonObject2);
			list_arr.put(2, jsonObject3);
			list_arr.put(3, jsonObject4);
			list_arr.put(4, jsonObject5);
			list_arr.put(5, jsonObject6);
			list_arr.put(6, jsonObject7);

			json.put("listarr", list_arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onPostResponse(json.toString());
	}

	/* 第三方回程: 购买结果 */
	public static void rspPurchaseInfo(int result,
			SdkResult.SdkSuccessResultInfo successInfo, SdkResult.SdkFailResultInfo failInfo) {
		JSONObject json = new JSONObject();
		// Success means result equals the SUCCESS ordinal. That branch reads successInfo without a
		// null check and always reports the Googleplay platform name as sdkType, whatever payType
		// the request named.
		if (result == SdkResult.Result.SUCCESS.ordinal()) {
			JSONObject subjson = new JSONObject();
			try {
				subjson.put("signedData", successInfo.signedData);
				subjson.put("signature", successInfo.signature);
				subjson.put("item_id", successInfo.itemId);
				subjson.put("oid", successInfo.orderId);
				json.put("dic", subjson);
				json.put("rc", "0");
				json.put("reqno", m_ReqNo);
				json.put("api", m_ApiTag);
				json.put("sdkType", SdkFactory.PlatformArray[SdkFactory.SdkType.Googleplay
						.ordinal()]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("Alden", "json.toString() = " + json.toString());
			onPostResponse(json.toString());
		} else {
			try {
				json.put("rc", "-1");
				json.put("reqno", m_ReqNo);
				json.put("api", m_ApiTag);
				// 独立的返回该渠道回调
				if (m_SDKType != null && !m_SDKType.isEmpty()) {
					json.put("sdkType",
							SdkFactory.getPlatFormByString(m_SDKType));
					m_SDKType=null;
				} else {
					json.put("sdkType", SdkFactory.PlatformArray[SdkFactory.SdkType.Googleplay
							.ordinal()]);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("Alden", "json.toString() = " + json.toString());
			onPostResponse(json.toString());
		}
	}

	/* 第三方分享结果 */
	public static native void rspShareInfo(int sns_type, String token,
			String snsNickName);

	/**
	 * Every reply built in this class leaves through this native call as a JSON string.
	 */
	public native static void onPostResponse(String jsonstr);

	// 根据平台名字查找在平台列表中的索引
	public static int getSDKTypeFromArray(String SDKTypeString) {
		// Returns the first index whose name equals the argument, or 0 when nothing matches, the
		// same result as a match at the first slot; with names [A, B, C], "B" gives 1 and "Z"
		// gives 0.
		int index = 0;
		int length = SdkFactory.PlatformArray.length;
		for (int i = 0; i < length; i++) {
			if (SDKTypeString.equals(SdkFactory.PlatformArray[i])) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static void reqTaldelor(JSONObject json) {
		// Message 4004 always carries api, reqno and method, with reqno kept as a string. The
		// chained checks add only the fields each method needs, so unknown methods, or methods
		// that need no fields, post just those three.
		Message msg = Message.obtain(AppActivity.m_handler,
				4004);
		Bundle data = new Bundle();
		String api = json.optString("api");
		String reqno = json.optString("reqno");
		String method = json.optString("method");
		data.putString("api", api);
		data.putString("reqno", reqno);
		data.putString("method", method);
		if ("login".equals(method) == true) {
			String nickname = json.optString("nickname");
			data.putString("nickname", nickname);
		} else if ("logout".equals(method) == true) {
		} else if ("userinfo".equals(method) == true) {
			String userinfo = json.optString("userinfo");
			data.putString("userinfo", userinfo);
		} else if ("enter_room".equals(method) == true) {
			String roomid = json.optString("roomid");
			data.putString("roomid", roomid);
		} else if ("leave_room".equals(method) == true) {
		} else if ("room_msg_text".equals(method) == true) {
			String text = json.optString("text");
			data.putString("text", text);
		} else if ("user_msg_text".equals(method) == true) {
			String text = json.optString("text");
			String touser = json.optString("touser");
			data.putString("text", text);
			data.putString("touser", touser);
		} else if ("room_msg_voice_start".equals(method) == true) {
			// Nothing.
		} else if ("room_msg_voice_end".equals(method) == true) {
			// Nothing.
		} else if ("play_voice".equals(method) == true) {
			String msgid = json.optString("msgid");
			data.putString("msgid", msgid);
		}
		msg.setData(data);
		msg.sendToTarget();
	}

	public static void rspTaldelorCommon(String rc, String reqno, String method) {
		// Uses the given reqno and method with a fixed api of taldelor, leaving m_ReqNo and
		// m_ApiTag untouched.
		JSONObject json = new JSONObject();
		try {
			json.put("rc", rc);
			// reqno comes back as the string from reqTaldelor. A missing or non-numeric value makes
			// parseInt throw NumberFormatException, which this catch does not handle.
			json.put("reqno", Integer.parseInt(reqno));
			json.put("api", "taldelor");
			json.put("method", method);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onPostResponse(json.toString());
	}

	public static void rspTaldelorIncomingMessage(String uid, String text,
			int messageType, int isvoice, String userinfo, String msgid,
			int talkMode) {
		JSONObject json = new JSONObject();
		try {
			// No request starts an incoming message, so reqno is fixed at 0 and method is
			// incomingmsg; talkMode goes out as eventtype.
			json.put("rc", "0");
			json.put("reqno", 0);
			json.put("api", "taldelor");
			json.put("method", "incomingmsg");
			json.put("sender", uid);
			json.put("text", text);
			json.put("msgtype", messageType);
			json.put("isvoice", isvoice);
			json.put("senderinfo", userinfo);
			json.put("msgid", msgid);
			json.put("eventtype", talkMode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onPostResponse(json.toString());
	}
}
