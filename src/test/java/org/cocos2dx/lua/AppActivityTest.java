/*
 * Runs AppActivity as the launcher would and sends it the JSON requests the Lua side passes to
 * JniProxy.event_processor, with ShadowJniProxy collecting the JSON replies. send feeds a request,
 * runs the main looper for a span of time and returns only replies not yet read; open and close
 * play the system's part for activities started for a result, and reply waits for the next single
 * reply. Tests cover Pelvodex login and pay, Facebook login, the store list, Google and Gash
 * purchases, Taldelor chat and voice, and sharing and exit.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.securepay.SecurePayService;
import com.android.vending.stub.BuyScreen;
import com.android.vending.stub.PlayBilling;
import com.facebook.stub.FacebookLoginActivity;
import com.pelvodex.paymentcenter.ui.R;
import com.pelvodex.paymentcenter.ui.UserCenterTesting;
import com.pelvodex.paymentcenter.ui.pay.MMYPayMain;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;
import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.vo.UserBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.PayCenterServer;
import standin.ShadowJniProxy;
import standin.TaldelorPeer;

/** The game's requests through JniProxy, run by AppActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJniProxy.class)
public class AppActivityTest {
	private AppActivity game;
	/**
	 * Index of the first reply in ShadowJniProxy.replies() not yet returned; send advances it so
	 * each reply is handed out once. JUnit makes a new instance per test, so it starts at 0 in
	 * each.
	 */
	private int seen;

	@Before
	public void setUp() {
		// ShadowJniProxy is reset before the activity is built, so the activity's start-up already
		// runs against the fresh state.
		ShadowJniProxy.reset();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** Sends a request (or none) as the Lua side does, runs the main looper for ms; gives the new replies. */
	private List<JSONObject> send(String request, long ms) throws Exception {
		if (request != null) {
			JniProxy.event_processor(request);
		}
		// idleFor advances the main looper's clock by ms and runs the tasks due within it; with 0
		// only tasks already due run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<String> all = ShadowJniProxy.replies();
		// Reads from seen to the end and leaves seen at the list size, so the next call starts
		// after these replies.
		for (; seen < all.size(); seen++) {
			out.add(new JSONObject(all.get(seen)));
		}
		return out;
	}

	private JSONObject only(List<JSONObject> replies) {
		assertEquals(replies.toString(), 1, replies.size());
		return replies.get(0);
	}

	/** Waits for the activity the game asked for and starts it, as the system does. */
	private <T extends Activity> T open(Class<T> type, int[] requestCode) throws Exception {
		// Peeking lets waitFor poll without consuming; the start is then removed from the queue so
		// the next open sees the one after it.
		UserCenterTesting.waitFor(type.getName(), () -> shadowOf(game).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		// The request code is returned through the array so close can hand the result back under
		// the same code.
		requestCode[0] = next.requestCode;
		// The activity is built with the game's intent, so it receives the extras the game put in
		// it.
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	/** Gives the finished activity's result back to the game. */
	private void close(Activity done, int requestCode) {
		// Only a finished activity has a final result, so close insists on that before forwarding
		// its result code and intent.
		assertTrue(done.isFinishing());
		shadowOf(game).callOnActivityResult(requestCode, shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent());
	}

	/** Waits for the next reply. */
	private JSONObject reply() throws Exception {
		UserCenterTesting.waitFor("a reply", () -> ShadowJniProxy.replies().size() > seen);
		// Once the count exceeds seen, send with no request collects the new replies and only
		// asserts there is exactly one.
		return only(send(null, 0));
	}

	private static void back(Activity a) {
		// Back is sent as a down and up pair, as a key press arrives from the system.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Closes the shown pay result dialog that says message with its button. */
	private static void confirm(String message) throws Exception {
		// The latest dialog can be one that is not yet showing or has other text, so the wait
		// checks it is showing and its content matches the message exactly before clicking its
		// second button.
		UserCenterTesting.waitFor(message, () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView tv = d == null ? null : (TextView) d.findViewById(R.id.tv_paycenter_dialog_content);
			return d != null && d.isShowing() && tv != null && message.equals(tv.getText().toString());
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_paycenter_dialog_button_2).performClick();
	}

	@Test
	public void pelvodexLogsInAndPaysOnItsScreens() throws Exception {
		int[] code = new int[1];
		// This test starts the server itself, and the finally block stops it and clears the paid
		// flag whatever an assertion does.
		PayCenterServer server = UserCenterTesting.startServer();
		try {
			// Registering signs player_one in, so the login screen opened below must be prefilled
			// with that name.
			UserBean user = UserCenterTesting.register(game, "player_one", "secret1");
			send("{\"api\":\"login_pelvodex\",\"reqno\":1}", 0);
			PaymentCenterLogin login = open(PaymentCenterLogin.class, code);
			assertEquals("player_one", ((TextView) login.findViewById(R.id.et_login_user_name)).getText().toString());
			login.findViewById(R.id.btn_login_login).performClick();
			JSONObject in = reply();
			assertEquals("0", in.getString("rc"));
			assertEquals(user.getUid(), in.getString("uid"));
			// The login reply must carry the signed-in uid and Constants.TOKEN as access_token.
			assertEquals(Constants.TOKEN, in.getString("access_token"));
			send("{\"api\":\"login_pelvodex\",\"reqno\":2}", 0);
			// Leaving the second login with back must answer that request, reqno 2, with rc -1.
			back(open(PaymentCenterLogin.class, code));
			JSONObject out = reply();
			assertEquals("-1", out.getString("rc"));
			assertEquals(2, out.getInt("reqno"));

			// The same purchase runs twice: reqno 3 while unpaid, then, after setPaid is given the
			// server's alipay key, reqno 4 as paid.
			for (int reqno = 3; reqno <= 4; reqno++) {
				send("{\"api\":\"purchase_pay\",\"reqno\":" + reqno + ",\"payIndex\":6,\"itemDesc\":\"60钻石\"}", 0);
				// A purchase first opens the login screen, and only after its login button is
				// clicked does the pay screen open.
				open(PaymentCenterLogin.class, code).findViewById(R.id.btn_login_login).performClick();
				MMYPayMain pay = open(MMYPayMain.class, code);
				// payIndex 6 must show as a price of 6 in the pay screen's currency label.
				assertEquals("6元", ((TextView) pay.findViewById(R.id.tv_product_price_value)).getText().toString());
				pay.findViewById(R.id.btn_goto_pay_alipay).performClick();
				if (reqno == 3) {
					confirm("支付未成功,请返回游戏界面重新下单");
					JSONObject unpaid = reply();
					assertEquals("-1", unpaid.getString("rc"));
					assertEquals("Pelvodex", unpaid.getString("sdkType"));
					SecurePayService.setPaid(server.pay.alipayKey());
				} else {
					confirm("正在验证支付有效性，商品将稍后发送到您的账户");
					JSONObject paid = reply();
					assertEquals("0", paid.getString("rc"));
					// The paid reply carries MMYPayMain.ORDER_ID as oid and the store item id
					// dota_pay_060, the same id the store list gives at index 6.
					assertEquals(MMYPayMain.ORDER_ID, paid.getJSONObject("dic").getString("oid"));
					assertEquals("dota_pay_060", paid.getJSONObject("dic").getString("item_id"));
				}
			}
		} finally {
			SecurePayService.setPaid(null);
			UserCenterTesting.stopServer(server);
		}
	}

	@Test
	public void facebookLoginAnswersTheSignedInUserOrFailsOnBack() throws Exception {
		int[] code = new int[1];
		// Facebook login gives no reply until the login activity returns its result.
		assertTrue(send("{\"api\":\"login_facebook\",\"reqno\":1}", 0).isEmpty());
		FacebookLoginActivity fb = open(FacebookLoginActivity.class, code);
		// The login form is the first child of the content view; its child 0 is the name field and
		// child 1 the button that submits it.
		ViewGroup form = (ViewGroup) ((ViewGroup) fb.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("alice");
		form.getChildAt(1).performClick();
		close(fb, code[0]);
		JSONObject ok = only(send(null, 0));
		assertEquals("0", ok.getString("rc"));
		assertEquals(1, ok.getInt("reqno"));
		assertEquals("alice", ok.getString("uid"));
		// openid and access_token in the reply are copied from the EXTRA_ID and EXTRA_TOKEN extras
		// of the login activity's result.
		assertEquals(shadowOf(fb).getResultIntent().getStringExtra(FacebookLoginActivity.EXTRA_ID), ok.getString("openid"));
		assertEquals(shadowOf(fb).getResultIntent().getStringExtra(FacebookLoginActivity.EXTRA_TOKEN),
				ok.getString("access_token"));

		send("{\"api\":\"login_facebook\",\"reqno\":2}", 0);
		fb = open(FacebookLoginActivity.class, code);
		// Backing out of the login and handing its result back answers reqno 2 with rc -1 and no
		// uid.
		back(fb);
		close(fb, code[0]);
		JSONObject cancelled = only(send(null, 0));
		assertEquals("-1", cancelled.getString("rc"));
		assertEquals(2, cancelled.getInt("reqno"));
		assertFalse(cancelled.has("uid"));
	}

	@Test
	public void storeListHasTheSevenItems() throws Exception {
		JSONObject list = only(send("{\"api\":\"store_list\",\"reqno\":4}", 0));
		assertEquals("0", list.getString("rc"));
		// The list holds seven items; the one at index 6 is dota_pay_060 priced "100".
		assertEquals(7, list.getJSONArray("listarr").length());
		assertEquals("dota_pay_060", list.getJSONArray("listarr").getJSONObject(6).getString("strIapId"));
		assertEquals("100", list.getJSONArray("listarr").getJSONObject(6).getString("iPrice"));
	}

	@Test
	public void googleAndGashPurchasesFailUnpaidAndAnswerThePaidPurchase() throws Exception {
		int[] code = new int[1];
		for (String payType : new String[] { "google", "gash" }) {
			// Both pay types use reqno 5, and closing the BuyScreen straight away must answer each
			// with rc -1 and that reqno.
			send("{\"api\":\"purchase_pay\",\"reqno\":5,\"payType\":\"" + payType + "\"}", 0);
			close(open(BuyScreen.class, code), code[0]);
			JSONObject unpaid = only(send(null, 0));
			assertEquals("-1", unpaid.getString("rc"));
			assertEquals(5, unpaid.getInt("reqno"));
		}

		// payNextPurchase makes the next purchase succeed, so reqno 6 gets a paid answer built
		// from the BuyScreen's result.
		PlayBilling.payNextPurchase();
		send("{\"api\":\"purchase_pay\",\"reqno\":6,\"payType\":\"google\"}", 0);
		BuyScreen buy = open(BuyScreen.class, code);
		close(buy, code[0]);
		JSONObject paid = only(send(null, 0));
		assertEquals("0", paid.getString("rc"));
		JSONObject dic = paid.getJSONObject("dic");
		String data = shadowOf(buy).getResultIntent().getStringExtra(PlayBilling.INAPP_PURCHASE_DATA);
		assertEquals(data, dic.getString("signedData"));
		assertEquals(shadowOf(buy).getResultIntent().getStringExtra(PlayBilling.INAPP_DATA_SIGNATURE),
				dic.getString("signature"));
		// oid and item_id come from the orderId and productId inside the signed purchase data
		// returned as signedData.
		assertEquals(new JSONObject(data).getString("orderId"), dic.getString("oid"));
		assertEquals(new JSONObject(data).getString("productId"), dic.getString("item_id"));
		// After the paid answer, no purchase remains among the owned items.
		assertTrue(PlayBilling.ownedItems().isEmpty());

		// An unknown payType makes event_processor throw a RuntimeException with this exact
		// message, which reaches the caller of send.
		try {
			send("{\"api\":\"purchase_pay\",\"reqno\":7,\"payType\":\"paypal\"}", 0);
			fail("an unknown payType made a purchase");
		} catch (RuntimeException e) {
			assertEquals("无法创建Purchase实例！", e.getMessage());
		}
	}

	@Test
	public void taldelorChatsAndTalksWithAnotherPlayer() throws Exception {
		// bob is a second player talking to the same chat service, whose replies the test reads
		// through bob.replies().
		TaldelorPeer bob = new TaldelorPeer(game);
		// Pairs of a request, in the shorthand taldelor expands, and the rc its reply must have;
		// entering room 99 must fail with -1 while room 2 succeeds.
		String[] steps = {
				"'1','login','nickname':'alice'", "0",
				"'2','userinfo','userinfo':'avatar 3'", "0",
				"'3','enter_room','roomid':'99'", "-1",
				"'4','enter_room','roomid':'2'", "0" };
		for (int i = 0; i < steps.length; i += 2) {
			JSONObject r = only(send(taldelor(steps[i]), 0));
			assertEquals(steps[i], steps[i + 1], r.getString("rc"));
			// Step i carries reqno i / 2 + 1; for example i = 4 is the third request, '3',
			// entering room 99.
			assertEquals(i / 2 + 1, r.getInt("reqno"));
			assertEquals("taldelor", r.getString("api"));
		}
		bob.request(new JSONObject("{'reqno':'1','method':'login','nickname':'bob'}"));
		bob.request(new JSONObject("{'reqno':'2','method':'enter_room','roomid':'2'}"));
		send(taldelor("'5','room_msg_text','text':'hi room'"), 0);
		send(taldelor("'6','user_msg_text','text':'hi bob','touser':'bob'"), 0);
		// bob has four replies: his own answers to login and enter_room, then the room message
		// (msgtype 0) and the message sent to him alone (msgtype 1).
		List<JSONObject> got = bob.replies();
		assertEquals(4, got.size());
		assertIncoming(got.get(2), "alice", "hi room", 0, 0, 0);
		assertEquals("avatar 3", got.get(2).getString("senderinfo"));
		assertIncoming(got.get(3), "alice", "hi bob", 1, 0, 0);

		// The looper runs 1500 ms after voice start, so the recording spans that time before it is
		// ended.
		assertEquals("0", only(send(taldelor("'7','room_msg_voice_start'"), 1500)).getString("rc"));
		List<JSONObject> own = send(taldelor("'8','room_msg_voice_end'"), 0);
		assertEquals(2, own.size());
		assertEquals("room_msg_voice_end", own.get(0).getString("method"));
		// Ending the voice gives alice the method's own answer and an incomingmsg with no sender
		// and eventtype 2; bob receives it as a voice message from alice with the same msgid.
		assertIncoming(own.get(1), null, null, 0, 0, 2);
		assertIncoming(bob.replies().get(4), "alice", null, 0, 1, 0);
		assertEquals(own.get(1).getString("msgid"), bob.replies().get(4).getString("msgid"));

		bob.request(new JSONObject("{'reqno':'3','method':'room_msg_voice_start'}"));
		// bob records for 1200 ms of looper time, and alice then gets exactly one incoming voice
		// message from bob.
		send(null, 1200);
		bob.request(new JSONObject("{'reqno':'4','method':'room_msg_voice_end'}"));
		JSONObject heard = only(send(null, 0));
		assertIncoming(heard, "bob", null, 0, 1, 0);
		// Playing bob's message, with 3000 ms of looper time, gives the play_voice answer with rc
		// 0 and an incomingmsg with eventtype 1 and the same msgid.
		List<JSONObject> played = send(taldelor("'9','play_voice','msgid':'" + heard.getString("msgid") + "'"), 3000);
		assertEquals(2, played.size());
		assertEquals("play_voice", played.get(0).getString("method"));
		assertEquals("0", played.get(0).getString("rc"));
		assertIncoming(played.get(1), null, null, 0, 0, 1);
		assertEquals(heard.getString("msgid"), played.get(1).getString("msgid"));

		assertEquals("0", only(send(taldelor("'10','leave_room'"), 0)).getString("rc"));
		assertEquals("0", only(send(taldelor("'11','logout'"), 0)).getString("rc"));
	}

	/** A taldelor request: "'reqno','method'" and the method's "'key':'value'" pairs. */
	private static String taldelor(String reqnoMethodAndKeys) {
		// Splitting with a limit of 3 keeps all key pairs in one piece; for example
		// "'5','room_msg_text','text':'hi room'" becomes
		// {"api":"taldelor","reqno":"5","method":"room_msg_text","text":"hi room"}, so no value
		// may contain an apostrophe.
		String[] p = reqnoMethodAndKeys.split(",", 3);
		return ("{'api':'taldelor','reqno':" + p[0] + ",'method':" + p[1] + (p.length > 2 ? "," + p[2] : "") + "}")
				.replace('\'', '"');
	}

	private static void assertIncoming(JSONObject r, String sender, String text, int msgtype, int isvoice,
			int eventtype) throws Exception {
		assertEquals(r.toString(), "incomingmsg", r.getString("method"));
		// optString with a null default lets a null expected sender or text assert that the key is
		// absent.
		assertEquals(sender, r.optString("sender", null));
		assertEquals(text, r.optString("text", null));
		assertEquals(msgtype, r.getInt("msgtype"));
		assertEquals(isvoice, r.getInt("isvoice"));
		assertEquals(eventtype, r.getInt("eventtype"));
	}

	@Test
	public void shareFailsAndBackExitsThroughTheLogin() throws Exception {
		// Sharing gives a reply with rspShareInfo 0 and no token.
		JniProxy.reqThirdPartyShare("a new record", "http://example.com/");
		JSONObject share = only(send(null, 0));
		assertEquals(0, share.getInt("rspShareInfo"));
		assertFalse(share.has("token"));

		// With a Facebook login request sent first, the game is still running, and back on it must
		// then finish it.
		send("{\"api\":\"login_facebook\",\"reqno\":8}", 0);
		assertFalse(game.isFinishing());
		back(game);
		assertTrue(game.isFinishing());
	}
}
