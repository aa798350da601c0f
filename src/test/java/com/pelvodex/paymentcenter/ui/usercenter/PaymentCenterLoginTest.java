/*
 * Exercises the login screen with Robolectric against a PayCenterServer that UserCenterTesting
 * starts before each test and stops after it. The tests cover field checks, a wrong and then a
 * right password, the saved-account drop-down, the show-password toggle and the two links,
 * one-click registration and the back key. Results are read in three places: toasts, the Bundles
 * that UserCenterTesting.Listener collects from login callbacks, and static state in
 * PaymentConstants and PaymentCenterLogin.ALL_LOGIN_ACCOUNT. Because that state is static, a test
 * sets what it depends on, such as a fresh UserBean in NOW_LOGIN_USER, before opening the screen.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelvodex.paymentcenter.dao.factory.UserDataManageFactory;
import com.pelvodex.paymentcenter.ui.MiniBrowserActivity;
import com.pelvodex.paymentcenter.ui.R;
import com.pelvodex.paymentcenter.ui.UserCenterTesting;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.vo.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.PayCenterServer;

/** The login screen against the stand-in: log in, its checks, saved accounts, one-click register, back. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCenterLoginTest {
	/**
	 * A fresh server for each test, kept so tearDown can stop it.
	 */
	private PayCenterServer server;
	/**
	 * Created in setUp before any screen opens; tests take its results with nextLogin or inspect
	 * its logins list.
	 */
	private UserCenterTesting.Listener listener;

	@Before
	public void setUp() {
		server = UserCenterTesting.startServer();
		listener = new UserCenterTesting.Listener();
	}

	@After
	public void tearDown() {
		UserCenterTesting.stopServer(server);
	}

	/**
	 * Builds the activity through setup so its views and click listeners exist before the test
	 * clicks.
	 */
	private static PaymentCenterLogin open() {
		return Robolectric.buildActivity(PaymentCenterLogin.class).setup().get();
	}

	private static void type(PaymentCenterLogin login, String name, String pass) {
		((EditText) login.findViewById(R.id.et_login_user_name)).setText(name);
		((EditText) login.findViewById(R.id.et_login_password)).setText(pass);
	}

	/**
	 * Waits instead of asserting at once, because toasts that follow a server reply come later; it
	 * passes once the latest toast has exactly this text.
	 */
	private static void toast(String text) throws Exception {
		UserCenterTesting.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logInChecksTheFieldsAndTellsTheListeners() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserCenterTesting.register(context, "player_one", "secret1");
		// Replaces whatever user an earlier test left in the shared field with an empty UserBean.
		PaymentConstants.NOW_LOGIN_USER = new UserBean();
		// Emptied so the check below sees only logins this test triggers.
		listener.logins.clear();
		PaymentCenterLogin login = open();

		type(login, "", "secret1");
		login.findViewById(R.id.btn_login_login).performClick();
		toast("用户名不能为空");
		type(login, "player_one", "");
		login.findViewById(R.id.btn_login_login).performClick();
		toast("你忘了填写密码");
		// Neither empty-field case reaches the listeners, so these checks run before any call to
		// the server.
		assertTrue(listener.logins.isEmpty());

		type(login, "player_one", "wrong11");
		login.findViewById(R.id.btn_login_login).performClick();
		// A wrong password still reports to the listeners, with login_state failed and the
		// server's error text, and the screen stays open.
		Bundle failed = listener.nextLogin();
		assertEquals("failed", failed.getString("login_state"));
		assertEquals("密码错误", failed.getString("error"));
		toast("登录失败,请检查账号和密码后重试~");
		assertFalse(login.isFinishing());

		type(login, "player_one", "secret1");
		login.findViewById(R.id.btn_login_login).performClick();
		// A correct login reports uid, token and session, finishes the screen and puts the name on
		// NOW_LOGIN_USER.
		Bundle success = listener.nextLogin();
		assertEquals("success", success.getString("login_state"));
		assertEquals("player_one", success.getString("uname"));
		assertNotNull(success.getString("uid"));
		assertNotNull(success.getString("token"));
		assertNotNull(success.getString("session"));
		toast("登陆成功，帐号：player_one");
		assertTrue(login.isFinishing());
		assertEquals("player_one", PaymentConstants.NOW_LOGIN_USER.getName());
	}

	@Test
	public void savedAccountsDropDownChoosesAndDeletes() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		UserCenterTesting.register(context, "first_one", "secret1");
		UserCenterTesting.register(context, "second_one", "secret2");
		// Fills the screen's static saved-account list from the device store, so the drop-down has
		// the two registered accounts to show.
		PaymentCenterLogin.ALL_LOGIN_ACCOUNT = UserDataManageFactory.createDataManagerFactory(0, context).queryAllUser();
		assertEquals(2, PaymentCenterLogin.ALL_LOGIN_ACCOUNT.size());
		PaymentConstants.NOW_LOGIN_USER = new UserBean();
		PaymentCenterLogin login = open();

		login.findViewById(R.id.iv_login_user_show_popwindow).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = (ListView) pop.getContentView();
		// Lets the list lay out its rows before they are counted or clicked.
		ShadowLooper.idleMainLooper();
		assertEquals(2, list.getChildCount());
		String chosen = PaymentCenterLogin.ALL_LOGIN_ACCOUNT.get(1).getName();
		// Choosing the second row copies its name and password into the fields and closes the
		// pop-up.
		list.getChildAt(1).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(chosen, ((EditText) login.findViewById(R.id.et_login_user_name)).getText().toString());
		assertEquals(PaymentCenterLogin.ALL_LOGIN_ACCOUNT.get(1).getPass(),
				((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
		assertFalse(pop.isShowing());

		login.findViewById(R.id.iv_login_user_show_popwindow).performClick();
		list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ShadowLooper.idleMainLooper();
		// Deletes the first row's account; the device store is polled until it holds one account,
		// and the static list shrinks too, leaving the account chosen earlier at index 1.
		list.getChildAt(0).findViewById(R.id.iv_login_user_delete).performClick();
		UserCenterTesting.waitFor("the account to leave the device", () -> UserDataManageFactory
				.createDataManagerFactory(0, context).queryAllUser().size() == 1);
		assertEquals(1, PaymentCenterLogin.ALL_LOGIN_ACCOUNT.size());
		List<UserBean> left = UserDataManageFactory.createDataManagerFactory(0, context).queryAllUser();
		assertEquals(chosen, left.get(0).getName());
	}

	@Test
	public void passwordShowsAndHidesAndTheLinksOpenTheirScreens() throws Exception {
		// Turns the find-password flag on before opening, so the link is expected to open the
		// browser with the retrieve-password address.
		PaymentConstants.MMY_FIND_PASSWORD_IS_CAN_USE = true;
		PaymentCenterLogin login = open();
		EditText pass = (EditText) login.findViewById(R.id.et_login_password);
		assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
		login.findViewById(R.id.iv_login_display_pass).performClick();
		assertFalse(pass.getTransformationMethod() instanceof PasswordTransformationMethod);
		// While shown, the field's input class is plain text, not a password class.
		assertEquals(InputType.TYPE_CLASS_TEXT, pass.getInputType() & InputType.TYPE_MASK_CLASS);
		login.findViewById(R.id.iv_login_display_pass).performClick();
		assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);

		login.findViewById(R.id.tv_login_find_password).performClick();
		// Robolectric records started intents instead of launching them; getNextStartedActivity
		// returns them one at a time, in order.
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(MiniBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://user.example/m/?a=retrievepass", browser.getStringExtra("url"));
		assertEquals("找回密码", browser.getStringExtra("title"));

		login.findViewById(R.id.tv_login_regist).performClick();
		assertEquals(PaymentCenterRegist.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void oneClickRegisterLogsInAndBackReportsACancelledLogin() throws Exception {
		PaymentCenterLogin login = open();
		// One-click register needs no typed fields: it reports success with a generated name,
		// finishes the screen, and marks the user type auto.
		login.findViewById(R.id.tv_login_autoregist).performClick();
		Bundle bundle = listener.nextLogin();
		assertEquals("success", bundle.getString("login_state"));
		String name = bundle.getString("uname");
		assertNotNull(name);
		toast("一键注册成功，帐号：" + name);
		assertTrue(login.isFinishing());
		assertEquals("auto", PaymentConstants.NOW_LOGIN_USER.getUserType());

		// A second login screen opens with the generated name already filled in.
		PaymentCenterLogin again = open();
		assertEquals(name, ((EditText) again.findViewById(R.id.et_login_user_name)).getText().toString());
		// Back is delivered straight to onKeyDown; it reports login_state failed with error
		// cancel_login and finishes the screen.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Bundle cancelled = listener.nextLogin();
		assertEquals("failed", cancelled.getString("login_state"));
		assertEquals("cancel_login", cancelled.getString("error"));
		assertTrue(again.isFinishing());
	}
}
