/*
 * Drives the SDK start-up the way a game does: it calls initial and then getUsercenterApi against
 * a PayCenterServer reached through the proxy properties that UserCenterTesting sets. It then
 * checks that the server's answers land in the static fields of PaymentServerInterface and
 * PaymentConstants.
 */
package com.pelvodex.paymentcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentServerInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.PayCenterServer;

/** The SDK's start-up as the game runs it (initial, then the user-center API) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCenterInstanceTest {
	private PayCenterServer server;

	@After
	public void tearDown() {
		UserCenterTesting.stopServer(server);
	}

	/**
	 * True only once all three start-up answers are in: the coin action equals "getcoin" and both
	 * feature flags are set. The loop below polls this as its completion signal.
	 */
	private static boolean applied() {
		return "getcoin".equals(PaymentServerInterface.PELVODEX_PAY_GET_MAYI_COIN)
				&& PaymentConstants.MMY_FORUM_IS_CAN_USE
				&& PaymentConstants.MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE;
	}

	@Test
	public void initialRunsTheStartUpRequestsAndAppliesTheAnswers() throws Exception {
		server = UserCenterTesting.startServer();
		// These fields are static and outlive earlier tests in the same JVM. Blanking them first
		// means applied() and the assertions can only pass on values this start-up wrote.
		PaymentServerInterface.PELVODEX_MAYI_COINT_HASH_KEY = "";
		PaymentServerInterface.PELVODEX_PAY_GET_MAYI_COIN = "";
		PaymentServerInterface.PELVODEX_PAY_USER_CHARGE_RECORD_URL = "";
		PaymentConstants.MMY_FORUM_IS_CAN_USE = false;
		PaymentConstants.MMY_FORUM_URL = "";
		PaymentConstants.MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE = false;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		PaymentCenterInstance instance = PaymentCenterInstance.getInstance(activity);
		instance.initial(activity, "key-123", "游戏");
		instance.getUsercenterApi();
		// The start-up answers arrive off the main thread and are posted back to it. The loop
		// therefore drains the main looper and sleeps 50 ms per turn until applied() holds or 20
		// seconds pass; the assertTrue below reports a timeout.
		long deadline = System.currentTimeMillis() + 20000;
		while (!applied() && System.currentTimeMillis() < deadline) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}

		assertTrue("start-up answers not applied", applied());
		assertEquals("key-123", PaymentConstants.MMY_APPKEY);
		assertTrue(PaymentServerInterface.PELVODEX_MAYI_COINT_HASH_KEY.length() > 0);
		assertEquals("usecoin", PaymentServerInterface.PELVODEX_PAY_USE_MAYI_COIN);
		assertEquals("getorder", PaymentServerInterface.PELVODEX_PAY_USER_CHARGE_RECORD_URL);
		assertEquals("http://pay.store.example/user/index.php",
				PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL);
		assertEquals("http://user.example/bbs/", PaymentConstants.MMY_FORUM_URL);
		assertTrue(PaymentConstants.MMY_FIND_PASSWORD_IS_CAN_USE);
	}
}
