/*
 * Covers the register screen against a PayCenterServer started and stopped for each test. The
 * tests check the name and password rules the screen enforces itself, a successful register that
 * reports to the listeners and moves on to PaymentCenterBindPhone, a taken name answered with the
 * server's message, the show-password toggle, and the bind reminder dialog's cancel button.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.pelvodex.paymentcenter.ui.R;
import com.pelvodex.paymentcenter.ui.UserCenterTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.PayCenterServer;

/** The register screen: its own checks, a new account (then bind phone), a taken name. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCenterRegistTest {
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
	 * Fills both fields and clicks register. If a toast is named, it waits for a toast newer than
	 * the count taken before the click with that text, so an identical earlier toast cannot
	 * satisfy the wait. Passing null skips the wait.
	 */
	private static void register(PaymentCenterRegist regist, String name, String pass, String toast) throws Exception {
		((EditText) regist.findViewById(R.id.et_regist_user_name)).setText(name);
		((EditText) regist.findViewById(R.id.et_regist_password)).setText(pass);
		int shown = ShadowToast.shownToastCount();
		regist.findViewById(R.id.btn_regist_regist).performClick();
		if (toast != null) {
			UserCenterTesting.waitFor("toast " + toast, () -> ShadowToast.shownToastCount() > shown
					&& toast.equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void registerChecksNameBytesAndPasswordLength() throws Exception {
		PaymentCenterRegist regist = Robolectric.buildActivity(PaymentCenterRegist.class).setup().get();
		register(regist, "", "secret1", "用户名不能为空");
		// ab is two bytes, under the 3-byte minimum.
		register(regist, "ab", "secret1", "用户名长度应为3-15个字节");
		// Eight Chinese characters are 16 bytes in GBK.
		register(regist, "一二三四五六七八", "secret1", "用户名长度应为3-15个字节");
		// The two characters are four bytes in GBK, inside 3 to 15, so the password checks are
		// reached.
		register(regist, "一二", "", "你忘了填写密码");
		// Five characters fail the six-or-more rule.
		register(regist, "一二", "12345", "密码长度应为6位以上");
	}

	@Test
	public void newAccountTellsTheListenersAndOpensBindPhoneATakenNameShowsTheServersMessage() throws Exception {
		UserCenterTesting.Listener listener = new UserCenterTesting.Listener();
		PaymentCenterRegist regist = Robolectric.buildActivity(PaymentCenterRegist.class).setup().get();
		register(regist, "一二", "secret1", null);
		// A new account reports success under the typed name, starts PaymentCenterBindPhone and
		// finishes the register screen.
		Bundle bundle = listener.nextLogin();
		assertEquals("success", bundle.getString("login_state"));
		assertEquals("一二", bundle.getString("uname"));
		Intent next = shadowOf(regist).getNextStartedActivity();
		assertEquals(PaymentCenterBindPhone.class.getName(), next.getComponent().getClassName());
		assertTrue(regist.isFinishing());

		PaymentCenterRegist again = Robolectric.buildActivity(PaymentCenterRegist.class).setup().get();
		// Registering the same name again shows the server's message after the screen's failure
		// prefix, and no login is reported.
		register(again, "一二", "secret2", "注册失败>>用户名已存在");
		assertTrue(listener.logins.isEmpty());
	}

	@Test
	public void shownPasswordStaysATextFieldAndTheBindReminderCancels() throws Exception {
		PaymentCenterRegist regist = Robolectric.buildActivity(PaymentCenterRegist.class).setup().get();
		EditText pass = (EditText) regist.findViewById(R.id.et_regist_password);
		regist.findViewById(R.id.iv_regist_display_pass).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT, pass.getInputType() & InputType.TYPE_MASK_CLASS);

		// Opens the reminder directly with an empty Bundle; its cancel button dismisses it.
		regist.remindBindDialog(regist, new Bundle());
		Dialog remind = ShadowDialog.getLatestDialog();
		assertTrue(remind.isShowing());
		remind.findViewById(R.id.btn_bindphone_cancel).performClick();
		assertFalse(remind.isShowing());
	}
}
