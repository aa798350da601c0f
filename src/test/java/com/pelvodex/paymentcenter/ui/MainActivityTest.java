/*
 * Runs the demo MainActivity under Robolectric with a local PayCenterServer and follows the
 * intents it starts. With nobody logged in, start-up opens the login screen, and the user-center
 * button only opens login again with a toast. After UserCenterTesting.register and a manual
 * checkLogin, the same button opens the user center, and the password and buy buttons open their
 * screens, the pay screen for a result. Each check takes the next intent off the shadow, so
 * intents are consumed in the order they were started.
 */
package com.pelvodex.paymentcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvodex.paymentcenter.ui.pay.MMYPayMain;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterMain;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterModifyPwd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.PayCenterServer;

/** The SDK demo screen: login check on start, user center, password and pay buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private PayCenterServer server;

	@Before
	public void setUp() {
		server = UserCenterTesting.startServer();
	}

	@After
	public void tearDown() {
		UserCenterTesting.stopServer(server);
	}

	/**
	 * Pops the next started intent and returns its target class, failing when nothing was started.
	 */
	private static String next(MainActivity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no screen opened", intent);
		return intent.getComponent().getClassName();
	}

	@Test
	public void demoOpensLoginUserCenterPasswordAndPayScreens() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Nobody is logged in: the float is made and the login screen opens.
		assertNotNull(((PaymentApplication) activity.getApplication()).getPaymentFloat());
		assertEquals(PaymentCenterLogin.class.getName(), next(activity));
		activity.findViewById(R.id.iv_usercenter).performClick();
		// Runs pending main-looper tasks before the toast is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(PaymentCenterLogin.class.getName(), next(activity));
		assertTrue(ShadowToast.showedToast("亲,请先登录哦~"));

		UserCenterTesting.register(activity, "demo_user", "secret1");
		// Run again by hand to show that a logged-in user no longer gets the login screen.
		PaymentUsercenterContro.getInstance(activity).checkLogin();
		assertNull("logged in: no login screen", shadowOf(activity).getNextStartedActivity());
		activity.findViewById(R.id.iv_usercenter).performClick();
		assertEquals(PaymentCenterMain.class.getName(), next(activity));

		activity.findViewById(R.id.btn_modifyinfo).performClick();
		assertEquals(PaymentCenterModifyPwd.class.getName(), next(activity));

		activity.findViewById(R.id.btn_buy).performClick();
		// The pay screen is started for a result with request code 100 and the demo product's
		// price and name as extras.
		ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MMYPayMain.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals(100, pay.requestCode);
		assertEquals("0.01", pay.intent.getStringExtra("productPrice"));
		assertEquals("一个美女", pay.intent.getStringExtra("productName"));
	}
}
