/*
 * Tests the user-center API a game calls: the notice dialog that getUsercenterApi shows from the
 * notice posted to GameNotice, and the reminders checkUserState shows for an auto-registered
 * account or an account with no phone. It also covers a bind still pending when finish runs, and
 * findUserData handing a saved account to the login screen. setUp starts the server and a plain
 * host activity; tearDown posts an empty notice and stops the server, which also deletes the
 * saved-account files. Each wait goes through UserCenterTesting.waitFor, which drains the main
 * looper, because the SDK's requests answer on other threads.
 */
package com.pelvodex.paymentcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterModifyPwd;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.vo.UserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.GameNotice;
import standin.PayCenterServer;

/** The calling game's user-center API: notice, reminders, saved accounts, finish. */
@RunWith(RobolectricTestRunner.class)
public class PaymentUsercenterControTest {
	private PayCenterServer server;
	private Activity game;

	@Before
	public void setUp() {
		server = UserCenterTesting.startServer();
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		GameNotice.post(null, null);
		UserCenterTesting.stopServer(server);
	}

	/**
	 * Waits until the latest dialog both exists and is showing, then returns it. A dialog that was
	 * built but already dismissed does not count.
	 */
	private static Dialog shownDialog() throws Exception {
		UserCenterTesting.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void usercenterApiShowsTheServersNoticeAndFinishClosesIt() throws Exception {
		GameNotice.post("周末礼包", "gift.example/7");
		PaymentUsercenterContro api = PaymentCenterInstance.getInstance(game).getUsercenterApi();

		Dialog notice = shownDialog();
		assertEquals("周末礼包", ((TextView) notice.findViewById(R.id.tv_paycenter_dialog_content)).getText().toString());
		assertEquals("取消", ((TextView) notice.findViewById(R.id.btn_paycenter_dialog_button_1)).getText().toString());
		notice.findViewById(R.id.btn_paycenter_dialog_button_2).performClick();
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://gift.example/7", view.getDataString());
		assertFalse(notice.isShowing());

		// go2Login starts PaymentCenterLogin from the game activity.
		api.go2Login();
		assertEquals(PaymentCenterLogin.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// An empty notice text makes the dialog show its default gift message instead.
		GameNotice.post("", "gift.example/8");
		api = PaymentCenterInstance.getInstance(game).getUsercenterApi();
		notice = shownDialog();
		assertEquals("游戏有礼包领取哦~", ((TextView) notice.findViewById(R.id.tv_paycenter_dialog_content)).getText().toString());
		// finish both closes the shown notice and leaves the application with no payment float.
		api.finish();
		assertFalse(notice.isShowing());
		assertNull(((PaymentApplication) game.getApplication()).getPaymentFloat());
	}

	@Test
	public void checkUserStateRemindsToChangeTheAutoPasswordOrToBindAPhone() throws Exception {
		PaymentUsercenterContro api = PaymentUsercenterContro.getInstance(game);
		UserBean auto = new UserBean();
		auto.setName("小蚂蚁1");
		// A user of type "auto" gets the change-password reminder, and its submit button opens
		// PaymentCenterModifyPwd.
		auto.setUserType("auto");
		PaymentConstants.NOW_LOGIN_USER = auto;
		api.checkUserState(game);
		Dialog complete = shownDialog();
		assertEquals("你的帐号是一键注册的，请修改密码，以免忘记",
				((TextView) complete.findViewById(R.id.tv_paycenter_complete_dialog_title)).getText().toString());
		complete.findViewById(R.id.btn_complete_submit).performClick();
		UserCenterTesting.waitFor("the password screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals(PaymentCenterModifyPwd.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertFalse(complete.isShowing());

		// A freshly registered account has no phone, so checkUserState shows the bind-phone
		// dialog. A 7-digit number is refused with a length toast; the 11-digit one binds, closes
		// the dialog and is set on the logged-in user.
		UserBean user = UserCenterTesting.register(game, "no_phone", "secret1");
		api.checkUserState(game);
		Dialog bind = shownDialog();
		((EditText) bind.findViewById(R.id.et_paycenter_bindphone_phone)).setText("1380000");
		bind.findViewById(R.id.btn_bindphone_submit).performClick();
		UserCenterTesting.waitFor("the length toast", () -> ShadowToast.showedToast("手机号必须是11位。"));
		((EditText) bind.findViewById(R.id.et_paycenter_bindphone_phone)).setText("13800001111");
		bind.findViewById(R.id.btn_bindphone_submit).performClick();
		UserCenterTesting.waitFor("the bound toast", () -> ShadowToast.showedToast("绑定手机成功。"));
		assertFalse(bind.isShowing());
		assertEquals("13800001111", user.getPhone());

		// The latest dialog is kept as an object so that the check below can prove no new dialog
		// was made once a phone is bound.
		Dialog last = ShadowDialog.getLatestDialog();
		api.checkUserState(game);
		assertSame("no reminder once a phone is bound", last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aBindStillPendingWhenTheGameFinishesEndsWithItsToast() throws Exception {
		PaymentUsercenterContro api = PaymentUsercenterContro.getInstance(game);
		UserCenterTesting.register(game, "no_phone", "secret1");
		api.checkUserState(game);
		Dialog bind = shownDialog();
		((EditText) bind.findViewById(R.id.et_paycenter_bindphone_phone)).setText("13800001111");
		// Submit and finish both run while the test holds the server's monitor, so finish always
		// comes before the bind's reply. After the block exits, that late reply must still end in
		// the toast and a closed progress dialog.
		synchronized (server) { // the stand-in answers only once finish has run
			bind.findViewById(R.id.btn_bindphone_submit).performClick();
			api.finish();
		}
		UserCenterTesting.waitFor("the bound toast", () -> ShadowToast.showedToast("绑定手机成功。"));
		assertFalse("the progress dialog is closed", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void findUserDataOpensTheLoginScreenFilledWithTheSavedAccount() throws Exception {
		UserCenterTesting.register(game, "saved_one", "secret1");
		// The logged-in user is replaced by an empty one and both update flags are cleared.
		// Anything the login screen fills in can then only come from the account that registration
		// saved on the device.
		PaymentConstants.NOW_LOGIN_USER = new UserBean();
		PaymentCenterInstance.isCheckUpdate = false;
		PaymentCenterInstance.isCanUpdate = false;

		PaymentCenterInstance.getInstance(game).findUserData();
		UserCenterTesting.waitFor("the login screen", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PaymentCenterLogin.class.getName(), intent.getComponent().getClassName());
		// The started intent is built into a live login activity. This checks that the name and
		// password fields hold the saved account, that there is exactly one saved account, and
		// that it became the logged-in user with login type "loginin".
		PaymentCenterLogin login = Robolectric.buildActivity(PaymentCenterLogin.class, intent).setup().get();
		assertEquals("saved_one", ((EditText) login.findViewById(R.id.et_login_user_name)).getText().toString());
		assertEquals("secret1", ((EditText) login.findViewById(R.id.et_login_password)).getText().toString());
		assertEquals(1, PaymentCenterLogin.ALL_LOGIN_ACCOUNT.size());
		assertNotNull(PaymentConstants.NOW_LOGIN_USER.getUid());
		assertTrue("loginin".equals(PaymentConstants.NOW_LOGIN_USER.getLoginType()));
	}
}
