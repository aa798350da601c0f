/*
 * Checks the user center's account screen after a user registers: the title, the name and coin
 * balance, five rows that each start their own activity, two links into MiniBrowserActivity, and
 * log out. The web addresses are set in Constants before the screen opens, so the browser intents
 * can be compared against them. Log out is checked in order through the JSON string the listener
 * receives, then the toast, then the restart of the login screen, and finally the user left
 * without a name.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelvodex.paymentcenter.ui.MiniBrowserActivity;
import com.pelvodex.paymentcenter.ui.R;
import com.pelvodex.paymentcenter.ui.UserCenterTesting;
import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.vo.UserBean;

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

/** The user center's account tab: name and coins, its links, log out. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCenterMainTest {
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
	 * Clicks the view and returns the class name of the activity it started; each call consumes
	 * one recorded start, so the calls must follow the clicks one to one.
	 */
	private static String opened(PaymentCenterMain main, int id) {
		main.findViewById(id).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return intent.getComponent().getClassName();
	}

	@Test
	public void accountTabShowsTheUserLinksOnAndLogsOut() throws Exception {
		UserBean user = UserCenterTesting.register(RuntimeEnvironment.getApplication(), "center_one", "secret1");
		// Sets a balance of 12.5 on the user returned by register; the screen is expected to show
		// it, and the wait below allows for it to arrive later.
		user.setMaYiCoin("12.5");
		Constants.USER_CENTER_WEB_URL = "http://user.example/m/?a=usercenter";
		Constants.CHARGE_CENTER_WEB_URL = "http://pay.coinshop.example/";
		// Created before the screen opens, so it is registered when log out reports.
		UserCenterTesting.Listener listener = new UserCenterTesting.Listener();
		PaymentCenterMain main = Robolectric.buildActivity(PaymentCenterMain.class).setup().get();

		assertEquals("个人中心", ((TextView) main.findViewById(R.id.tv_top_title)).getText().toString());
		assertEquals("center_one", ((TextView) main.findViewById(R.id.tv_usercenter_uname)).getText().toString());
		TextView coins = (TextView) main.findViewById(R.id.tv_usercenter_mayi_coint);
		// Polls until the coin text reads 12.5.
		UserCenterTesting.waitFor("the coin balance", () -> "12.5".equals(coins.getText().toString()));

		assertEquals(PaymentCenterChargeRecord.class.getName(), opened(main, R.id.ra_usercenter_charge_record));
		assertEquals(PaymentCenterConsumeRecord.class.getName(), opened(main, R.id.ra_usercenter_pay_record));
		assertEquals(PaymentCenterModifyPwd.class.getName(), opened(main, R.id.ra_usercenter_update_pass));
		assertEquals(PaymentCenterBindPhone.class.getName(), opened(main, R.id.ra_usercenter_saving_setting));
		assertEquals(PaymentCenterAboutUs.class.getName(), opened(main, R.id.ra_usercenter_about_us));

		main.findViewById(R.id.iv_usercenter_icon).performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(MiniBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(Constants.USER_CENTER_WEB_URL, browser.getStringExtra("url"));
		assertEquals("用户中心", browser.getStringExtra("title"));
		// The coin text is itself a link, and it opens the charge center in the browser.
		coins.performClick();
		browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Constants.CHARGE_CENTER_WEB_URL, browser.getStringExtra("url"));
		assertEquals("充值中心", browser.getStringExtra("title"));

		main.findViewById(R.id.btn_usercenter_loginout).performClick();
		UserCenterTesting.waitFor("the logout", () -> !listener.logouts.isEmpty());
		// The log out message is a JSON string holding loginOutCode, uid and uname.
		JSONObject out = new JSONObject(listener.logouts.poll());
		assertEquals("success", out.getString("loginOutCode"));
		assertEquals(user.getUid(), out.getString("uid"));
		assertEquals("center_one", out.getString("uname"));
		UserCenterTesting.waitFor("the toast", () -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PaymentCenterLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// After log out, NOW_LOGIN_USER is still an object, but its name is null.
		assertEquals(null, PaymentConstants.NOW_LOGIN_USER.getName());
	}
}
