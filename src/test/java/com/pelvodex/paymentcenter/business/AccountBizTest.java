/*
 * Drives the account DAO from AccountFactory against a local PayCenterServer, which is started
 * before each test and stopped after it, and turns each asynchronous ResponseCallBack into a
 * blocking check through the nested Result collector. Registration also logs the new user in and
 * fills the shared static PaymentConstants.NOW_LOGIN_USER, which later calls read and update, so
 * each test registers its own user first. Where a test needs a logged-out state, it replaces that
 * static by hand. The server object is also asked directly for what only it holds, such as the
 * last code sent to a phone, stored feedback and seeded orders.
 */
package com.pelvodex.paymentcenter.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvodex.paymentcenter.business.dao.IAccountDao;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.dao.factory.UserDataManageFactory;
import com.pelvodex.paymentcenter.dao.util.AccountEncryUtil;
import com.pelvodex.paymentcenter.ui.UserCenterTesting;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.vo.FAQuestionVo;
import com.pelvodex.paymentcenter.vo.UserBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.PayCenterServer;

/** AccountBiz's account, phone, feedback and record calls against the pay center stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountBizTest {
	private PayCenterServer server;
	private IAccountDao account;
	private Context context;

	@Before
	public void setUp() {
		server = UserCenterTesting.startServer();
		context = RuntimeEnvironment.getApplication();
		account = AccountFactory.createFactory(context);
	}

	@After
	public void tearDown() {
		UserCenterTesting.stopServer(server);
	}

	/** Collects the one callback of a call. */
	private static class Result implements ResponseCallBack {
		/**
		 * Capacity one means a second callback for the same call makes add throw
		 * IllegalStateException on the callback thread, so each Result serves exactly one request.
		 */
		private final BlockingQueue<Object[]> queue = new ArrayBlockingQueue<Object[]>(1);

		@Override
		public void onSuccess(Object obj) {
			queue.add(new Object[] { "success", obj });
		}

		@Override
		public void onFail(Object obj) {
			queue.add(new Object[] { "fail", obj });
		}

		/**
		 * Waits up to 20 seconds; a null from poll means no callback came, and the test fails with
		 * a message instead of hanging.
		 */
		Object[] get() throws InterruptedException {
			Object[] result = queue.poll(20, TimeUnit.SECONDS);
			assertNotNull("no callback", result);
			return result;
		}

		/**
		 * Returns the onSuccess payload, which may be null as the record queries past their last
		 * row show; if onFail came instead, the failure message carries its payload.
		 */
		Object success() throws InterruptedException {
			Object[] result = get();
			assertEquals("success expected, got " + result[1], "success", result[0]);
			return result[1];
		}

		/**
		 * The fail payload is cast to String, so this only suits calls whose onFail carries a
		 * message text, such as a wrong old password or a wrong code.
		 */
		String fail() throws InterruptedException {
			Object[] result = get();
			assertEquals("fail expected, got " + result[1], "fail", result[0]);
			return (String) result[1];
		}

		/**
		 * For calls whose success payload is a JSONObject; any other payload type surfaces here as
		 * a ClassCastException.
		 */
		JSONObject json() throws InterruptedException {
			return (JSONObject) success();
		}
	}

	/**
	 * Passes an empty third argument and insists on registCode success, so a name clash fails the
	 * test here; the returned JSON carries the new uid.
	 */
	private JSONObject register(String name, String pass) throws Exception {
		Result r = new Result();
		account.regist(name, pass, "", r);
		JSONObject json = r.json();
		assertEquals(json.toString(), "success", json.getString("registCode"));
		return json;
	}

	/**
	 * Does not judge loginCode, because a refused login still arrives through onSuccess, with
	 * loginCode set to failed.
	 */
	private JSONObject login(String name, String pass) throws Exception {
		Result r = new Result();
		account.login(name, pass, r);
		return r.json();
	}

	@Test
	public void registerLogInAutoRegisterAndLogOut() throws Exception {
		String uid = register("player01", "secret12").getString("uid");
		assertEquals("player01", PaymentConstants.NOW_LOGIN_USER.getName());

		// A refused registration with a taken name is also reported through onSuccess; the refusal
		// is in the message field.
		Result taken = new Result();
		account.regist("player01", "other123", "", taken);
		assertEquals("用户名已存在", taken.json().getString("message"));
		Result check = new Result();
		account.checkUserName("player01", check);
		// Only the free name is known to answer OK, so for the taken name only inequality is
		// checked.
		assertNotEquals("OK", check.success());
		check = new Result();
		account.checkUserName("player02", check);
		assertEquals("OK", check.success());

		// Replaces the logged-in user so the refused login below can be shown to leave it without
		// a uid.
		PaymentConstants.NOW_LOGIN_USER = new UserBean();
		JSONObject wrong = login("player01", "wrong123");
		assertEquals("failed", wrong.getString("loginCode"));
		assertTrue(wrong.getString("message"), wrong.getString("message").contains("密码"));
		assertNull(PaymentConstants.NOW_LOGIN_USER.getUid());

		JSONObject right = login("player01", "secret12");
		assertEquals("success", right.getString("loginCode"));
		UserBean user = PaymentConstants.NOW_LOGIN_USER;
		assertEquals(uid, user.getUid());
		assertEquals("player01", user.getName());
		assertEquals("secret12", user.getPass());
		assertEquals(PaymentConstants.USER_LOGIN, user.getLoginType());
		assertEquals(right.getString("session"), user.getSessionId());
		// Store 0 keeps uid encrypted, so the lookup value goes through the same AccountEncryUtil
		// encryption before the query.
		UserBean saved = UserDataManageFactory.createDataManagerFactory(0, context).queryUser("uid=?",
				new String[] { AccountEncryUtil.getStringUtil().encrypt(uid) });
		assertEquals("player01", saved.getName());

		Result urls = new Result();
		account.getUserCenterUrl(uid, "secret12", null, urls);
		JSONObject center = urls.json();
		assertTrue(center.getString("pay").length() > 0);
		assertTrue(center.getString("wapUserCenter").length() > 0);

		Result out = new Result();
		// The logout answer echoes the uid and name of the user who was logged in, and
		// NOW_LOGIN_USER is left without a uid.
		account.loginOut("player01", out);
		JSONObject outJson = out.json();
		assertEquals("success", outJson.getString("loginOutCode"));
		assertEquals(uid, outJson.getString("uid"));
		assertEquals("player01", outJson.getString("uname"));
		assertNull(PaymentConstants.NOW_LOGIN_USER.getUid());

		Result auto = new Result();
		// Needs no name or password: a new account with its own uid is created and logged in, and
		// its stored generated password is enough to log in again.
		account.autoRegist(auto);
		JSONObject autoJson = auto.json();
		assertEquals("success", autoJson.getString("autoRegistCode"));
		user = PaymentConstants.NOW_LOGIN_USER;
		assertEquals(autoJson.getString("uname"), user.getName());
		assertEquals(UserBean.USER_TYPE_AUTO, user.getUserType());
		assertNotEquals(uid, user.getUid());
		assertEquals("success", login(user.getName(), user.getPass()).getString("loginCode"));
	}

	@Test
	public void changePassword() throws Exception {
		String uid = register("player03", "secret12").getString("uid");

		// A wrong old password is refused through onFail and leaves the password in NOW_LOGIN_USER
		// as it was; the right one replaces it both there and on the server, so the old password
		// stops working.
		Result wrong = new Result();
		account.updatePassword(uid, "notmine1", "newpass1", wrong);
		assertEquals("原密码错误", wrong.fail());
		assertEquals("secret12", PaymentConstants.NOW_LOGIN_USER.getPass());

		Result right = new Result();
		account.updatePassword(uid, "secret12", "newpass1", right);
		right.success();
		assertEquals("newpass1", PaymentConstants.NOW_LOGIN_USER.getPass());
		assertEquals("failed", login("player03", "secret12").getString("loginCode"));
		assertEquals("success", login("player03", "newpass1").getString("loginCode"));
	}

	@Test
	public void bindAndReleasePhone() throws Exception {
		String uid = register("player04", "secret12").getString("uid");
		String phone = "13800000000";

		Result sent = new Result();
		account.requestValidCode(uid, phone, sent);
		sent.success();
		// The server keeps the last code it generated for each phone, always four digits here.
		String code = server.lastValidCode(phone);
		assertTrue(code, code.matches("\\d{4}"));

		Result wrong = new Result();
		// Whichever of 0000 and 1111 differs from the real code is sent as the wrong one.
		account.bindPhoneWithValidCode(uid, phone, code.equals("0000") ? "1111" : "0000", wrong);
		assertEquals("验证码错误", wrong.fail());
		assertNull(PaymentConstants.NOW_LOGIN_USER.getPhone());

		Result bound = new Result();
		account.bindPhoneWithValidCode(uid, phone, code, bound);
		bound.success();
		assertEquals(phone, PaymentConstants.NOW_LOGIN_USER.getPhone());
		// After binding, the login answer carries the phone; after release the field is missing,
		// not empty.
		assertEquals(phone, login("player04", "secret12").getString("phone"));

		// Releasing needs a fresh code, so a second one is requested and read back from the
		// server.
		sent = new Result();
		account.requestValidCode(uid, phone, sent);
		sent.success();
		Result released = new Result();
		account.releasePhoneWithValidCode(uid, phone, server.lastValidCode(phone), released);
		released.success();
		assertNull(PaymentConstants.NOW_LOGIN_USER.getPhone());
		assertFalse(login("player04", "secret12").has("phone"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void feedbackQuestionsAndAboutUs() throws Exception {
		String uid = register("player05", "secret12").getString("uid");

		Result sent = new Result();
		// The server stores the feedback text whole; the same call with empty text is refused
		// through onFail.
		account.sendFQSToServer(uid, "充值没有到帐", 0, "12345678", sent);
		sent.success();
		assertEquals(1, server.feedback().size());
		assertTrue(server.feedback().get(0).contains("充值没有到帐"));
		Result blank = new Result();
		account.sendFQSToServer(uid, "", 0, "12345678", blank);
		blank.fail();

		Result faq = new Result();
		account.getFAQuestions(faq);
		List<FAQuestionVo> questions = (List<FAQuestionVo>) faq.success();
		// The server answers five FAQ entries and six about-us entries, each as an FAQuestionVo.
		assertEquals(5, questions.size());
		assertEquals("Q1", questions.get(0).getQuestionTip());
		assertEquals("如何注册帐号？", questions.get(0).getQuestionTitle());
		assertTrue(questions.get(0).getQuestionMsg().length() > 0);

		Result about = new Result();
		account.getInfoAboutUs(about);
		List<FAQuestionVo> entries = (List<FAQuestionVo>) about.success();
		assertEquals(6, entries.size());
		assertEquals("客服电话", entries.get(0).getQuestionTitle());
	}

	@Test
	public void chargeAndPayRecords() throws Exception {
		String uid = register("player06", "secret12").getString("uid");
		String other = register("player07", "secret12").getString("uid");
		// Seeds orders for uid at 1, 2 and 3 seconds and 40 days before now, where the card top-up
		// has no product name, plus one order for another user.
		long now = System.currentTimeMillis();
		String newest = server.addOrder(uid, "支付宝", "6.00", "60钻石", now - 1000);
		server.addOrder(uid, "银行卡", "30.00", "300钻石", now - 2000);
		String topUp = server.addOrder(uid, "充值卡", "50.00", null, now - 3000);
		server.addOrder(uid, "支付宝", "1.00", "10钻石", now - 40L * 24 * 3600 * 1000);
		server.addOrder(other, "支付宝", "99.00", "990钻石", now);

		Result first = new Result();
		// The third and fourth arguments page the rows, newest first: start 0 with 2 rows gives
		// the 6.00 and 30.00 orders, and start 2 gives the top-up; the 40-day-old order and the
		// other user's order do not appear.
		account.getChargeRecord(uid, "1", "0", "2", first);
		JSONArray rows = first.json().getJSONArray("result");
		assertEquals(2, rows.length());
		JSONObject row = rows.getJSONObject(0);
		assertEquals(newest, row.getString("orderid"));
		assertEquals("6.00", row.getString("money"));
		assertEquals("支付宝", row.getString("payname"));
		for (String key : new String[] { "YEAR", "MONTH", "DAY", "TIME" }) {
			assertTrue(key, row.getString(key).length() > 0);
		}
		Result second = new Result();
		account.getChargeRecord(uid, "1", "2", "2", second);
		rows = second.json().getJSONArray("result");
		assertEquals(1, rows.length());
		assertEquals(topUp, rows.getJSONObject(0).getString("orderid"));
		Result beyond = new Result();
		account.getChargeRecord(uid, "2", "3", "10", beyond);
		// Past the last row, the success payload is null rather than an empty array.
		assertNull(beyond.success());

		Result paid = new Result();
		// Only the two product purchases come back, each with its details nested under mobileinfo;
		// the top-up without a product and the 40-day-old order are not among them.
		account.getPayRecord(uid, "2", "0", "10", paid);
		rows = paid.json().getJSONArray("result");
		assertEquals(2, rows.length());
		JSONObject info = rows.getJSONObject(0).getJSONObject("mobileinfo");
		assertEquals("6.00", info.getString("money"));
		assertEquals("60钻石", info.getString("productName"));
		assertEquals("300钻石", rows.getJSONObject(1).getJSONObject("mobileinfo").getString("productName"));

		Result none = new Result();
		// A user with no orders also gets a null success payload.
		account.getPayRecord(register("player08", "secret12").getString("uid"), "1", "0", "10", none);
		assertNull(none.success());
	}
}
