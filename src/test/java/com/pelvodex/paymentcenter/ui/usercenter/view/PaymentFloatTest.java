/*
 * Drives the floating menu on a bare Robolectric activity against the PayCenterServer that
 * UserCenterTesting starts before each test and stops after it. showMenu shows the float, waits
 * until it reports itself shown, then taps its logo inside the latest popup window and waits for
 * the user center item to appear. started waits for the next activity the game activity launched
 * and removes it from the queue. The first test checks where the user center item leads before and
 * after registering; the second turns the forum on through PaymentConstants statics and checks the
 * forum and switch-account items.
 */
package com.pelvodex.paymentcenter.ui.usercenter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelvodex.paymentcenter.ui.MiniBrowserActivity;
import com.pelvodex.paymentcenter.ui.R;
import com.pelvodex.paymentcenter.ui.UserCenterTesting;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterMain;
import com.pelvodex.paymentcenter.util.PaymentConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PayCenterServer;

/** The floating menu: it opens on a tap, then user center, switch account and the forum. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFloatTest {
	private PayCenterServer server;
	private Activity game;

	@Before
	public void setUp() {
		server = UserCenterTesting.startServer();
		// The forum flag is static, and the second test sets it to true, so it is cleared before
		// every test; the first test expects the forum item hidden.
		PaymentConstants.MMY_FORUM_IS_CAN_USE = false;
		// setup() takes the plain activity through create, start and resume before the float is
		// shown on it.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		UserCenterTesting.stopServer(server);
	}

	/**
	 * Returns the float's popup content with the menu opened, so callers find the menu items in it
	 * by id.
	 */
	private View showMenu() throws Exception {
		PaymentFloat paymentFloat = new PaymentFloat(game);
		paymentFloat.showFloat();
		UserCenterTesting.waitFor("the float icon", paymentFloat::isShow);
		// The menu is taken from the application's most recent popup window, so this relies on the
		// float being the last PopupWindow shown.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View logo = menu.findViewById(R.id.iv_ucenter_float_logo);
		// A down and an up at the same point, sharing the down time and 50 ms apart, form one tap
		// on the logo.
		long now = SystemClock.uptimeMillis();
		logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		logo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		View ucenter = menu.findViewById(R.id.ra_ucenter_float_ucenter);
		// The menu opening is awaited rather than asserted at once, because the item may become
		// visible only after the tap is handled.
		UserCenterTesting.waitFor("the menu", () -> ucenter.getVisibility() == View.VISIBLE);
		return menu;
	}

	/**
	 * Peeking lets waitFor poll without consuming the intent; getNextStartedActivity then removes
	 * it, so a later call sees the following start.
	 */
	private Intent started() throws Exception {
		UserCenterTesting.waitFor("a screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void menuOpensUserCenterOrLoginAndHasNoForumUnlessTheServerGaveOne() throws Exception {
		View menu = showMenu();
		// With MMY_FORUM_IS_CAN_USE false, the forum item must stay hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.ra_ucenter_float_luntan).getVisibility());
		menu.findViewById(R.id.ra_ucenter_float_ucenter).performClick();
		Intent login = started();
		assertEquals(PaymentCenterLogin.class.getName(), login.getComponent().getClassName());
		// A login started from the float carries isFloatLogin set to true.
		assertTrue(login.getBooleanExtra("isFloatLogin", false));

		// Registering signs the user in, so the same menu item must now open the main screen
		// instead of the login.
		UserCenterTesting.register(game, "float_one", "secret1");
		menu.findViewById(R.id.ra_ucenter_float_ucenter).performClick();
		assertEquals(PaymentCenterMain.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void switchAccountLogsOutAndTheForumOpensInTheMiniBrowser() throws Exception {
		PaymentConstants.MMY_FORUM_IS_CAN_USE = true;
		PaymentConstants.MMY_FORUM_URL = "http://user.example/bbs/";
		View menu = showMenu();
		View forum = menu.findViewById(R.id.ra_ucenter_float_luntan);
		// The forum item's visibility is awaited because it may only be updated after the menu has
		// opened.
		UserCenterTesting.waitFor("the forum item", () -> forum.getVisibility() == View.VISIBLE);
		forum.performClick();
		Intent browser = started();
		assertEquals(MiniBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://user.example/bbs/", browser.getStringExtra("url"));
		// The title extra must equal this exact literal forum title.
		assertEquals("游戏论坛", browser.getStringExtra("title"));

		UserCenterTesting.register(game, "float_two", "secret1");
		// The listener's logouts queue is polled after the click; each entry is a JSON string
		// whose uname is the signed-out account.
		UserCenterTesting.Listener listener = new UserCenterTesting.Listener();
		menu.findViewById(R.id.ra_ucenter_float_change_account).performClick();
		assertEquals(PaymentCenterLogin.class.getName(), started().getComponent().getClassName());
		UserCenterTesting.waitFor("the logout", () -> !listener.logouts.isEmpty());
		assertEquals("float_two", new JSONObject(listener.logouts.poll()).getString("uname"));
		// Waits for a toast with this exact text after the logout, and then the float-operation
		// flag must be set.
		UserCenterTesting.waitFor("the toast", () -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(PaymentConstants.MMY_IS_FLOAT_OPREATE);
	}
}
