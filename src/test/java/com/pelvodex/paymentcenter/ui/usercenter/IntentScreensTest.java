/*
 * Starts the account, complete-info and mail activities from explicit Intents that intentFor first
 * resolves through the package manager, so each test also fails if the screen is not declared. A
 * user signed up through ScreenTestBase backs the account and complete-info tests; the account
 * test sets an onLoginListener on PaymentCenterInstance to capture the logout message, and the
 * complete-info test ends with a login through AccountFactory to show the new name and password
 * reached the server. The mail tests steer the login dialog through the mailinfo shared
 * preferences, cleared or filled before each screen opens.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.business.onLoginListener;
import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.ui.UserCenterTesting;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The screens only a game starts, by Intent: the account screen, complete info and mail. */
@RunWith(RobolectricTestRunner.class)
public class IntentScreensTest extends ScreenTestBase {

	/** The Intent a game sends, resolved through the manifest. */
	private Intent intentFor(Class<? extends Activity> screen) {
		// A class-name intent is what a game can build; resolveActivity returns null unless the
		// manifest declares the screen, failing the assert with the screen's name.
		Intent intent = new Intent().setClassName(context.getPackageName(), screen.getName());
		assertNotNull(screen.getSimpleName() + " is not declared",
				context.getPackageManager().resolveActivity(intent, 0));
		return intent;
	}

	@Test
	public void accountScreenShowsTheUserAndLogsOut() throws Exception {
		String uid = signUp("account01", "secret12").getString("uid");
		final List<String> loginOuts = new ArrayList<String>();
		// A plain activity hosts PaymentCenterInstance so a listener can be set; it records each
		// logout message passed to it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PaymentCenterInstance.getInstance(host).setListeners(new onLoginListener() {
			@Override
			public void onLoginFinish(Bundle data) {
			}

			@Override
			public void onLoginOut(String message) {
				loginOuts.add(message);
			}
		});
		Activity screen = Robolectric.buildActivity(PaymentCenter.class, intentFor(PaymentCenter.class)).setup().get();
		assertEquals("account01", text(screen, "tv_usercenter_name"));
		assertEquals("(UID:" + uid + ")", text(screen, "tv_usercenter_uid"));

		screen.findViewById(id(screen, "btn_usercenter_completeinfo")).performClick();
		assertEquals(PaymentCenterCompleteInfo.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// Changing account logs out: a toast, then the login screen starts and this one finishes.
		clickForToast(screen.findViewById(id(screen, "btn_usercenter_changeaccount")), "注销成功");
		assertEquals(PaymentCenterLogin.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
		// Exactly one logout is reported, as a JSON string carrying the code and the user's uid
		// and name.
		assertEquals(1, loginOuts.size());
		JSONObject out = new JSONObject(loginOuts.get(0));
		assertEquals("success", out.getString("loginOutCode"));
		assertEquals(uid, out.getString("uid"));
		assertEquals("account01", out.getString("uname"));
	}

	@Test
	public void completeInfoChecksThenRenamesATrialAccount() throws Exception {
		// Signing up with no name or password gives a trial account whose server-given name is
		// kept for the checks.
		String trialName = signUp(null, null).getString("uname");
		Activity screen = Robolectric.buildActivity(PaymentCenterCompleteInfo.class,
				intentFor(PaymentCenterCompleteInfo.class)).setup().get();
		EditText name = screen.findViewById(id(screen, "et_completeinfo_user_name"));
		EditText oldPass = screen.findViewById(id(screen, "et_completeinfo_old_password"));
		EditText newPass = screen.findViewById(id(screen, "et_completeinfo_new_password"));
		EditText phone = screen.findViewById(id(screen, "et_completeinfo_phone"));
		android.view.View submit = screen.findViewById(id(screen, "btn_completeinfo_submit"));
		assertEquals(trialName, name.getText().toString());
		assertEquals(PaymentConstants.NOW_LOGIN_USER.getPass(), oldPass.getText().toString());
		// The old password is filled in from the logged-in user and cannot be edited.
		assertFalse("a trial account's password is given", oldPass.isEnabled());

		// Each click names the next toast expected, so the checks are met one at a time: the name,
		// its length, the new password and its format, then the phone; an empty phone is accepted.
		clickForToast(submit, "含有小蚂蚁的帐号已被系统保留，请换个帐号。");
		name.setText("小蚂蚁玩家");
		clickForToast(submit, "亲爱的小蚂蚁,你的账号是试玩账号,所以完善信息时需要把账号也修改一下哦~");
		name.setText("");
		clickForToast(submit, "用户名不能为空");
		name.setText("ab");
		clickForToast(submit, "用户名长度应为3-15个字节");
		name.setText("player77");
		clickForToast(submit, "你没有填写新密码");
		newPass.setText("abcdef");
		clickForToast(submit, "新的密码密码格式不对，必须包含小写字母和数字,不能包含中文");
		phone.setText("1381234");
		clickForToast(submit, "手机号码好像不对哦，请重新输入");
		phone.setText("");
		// abc123 has lowercase letters and digits, which passes where abcdef failed.
		newPass.setText("abc123");
		clickForToast(submit, "完善资料成功");
		assertTrue(screen.isFinishing());
		assertEquals("player77", PaymentConstants.NOW_LOGIN_USER.getName());

		// A fresh login with the new name and password must succeed, showing both reached the
		// server.
		Object login = UserCenterTesting.reply("login",
				cb -> AccountFactory.createFactory(context).login("player77", "abc123", cb));
		assertEquals("success", ((JSONObject) login).getString("loginCode"));
	}

	@Test
	public void mailAsksForTheMailAccountOnceThenOpens() throws Exception {
		// Cleared so no mail account is saved and the screen must ask for one.
		context.getSharedPreferences("mailinfo", Context.MODE_PRIVATE).edit().clear().commit();
		Activity screen = Robolectric.buildActivity(PaymentCenterMail.class, intentFor(PaymentCenterMail.class)).setup().get();
		assertEquals("邮件发送", text(screen, "tv_top_title"));
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		EditText user = login.findViewById(id(screen, "et_mail_user_name"));
		EditText pwd = login.findViewById(id(screen, "et_mail_user_pwd"));
		android.view.View submit = login.findViewById(id(screen, "btn_mail_login_submit"));
		clickForToast(submit, "请填写邮箱帐号~");
		user.setText("me@example.com");
		clickForToast(submit, "请填写邮箱密码~");
		pwd.setText("mailpass");
		submit.performClick();
		// A complete submit closes the dialog and saves the account name.
		assertFalse(login.isShowing());
		assertEquals("me@example.com",
				context.getSharedPreferences("mailinfo", Context.MODE_PRIVATE).getString("mailUserName", null));

		// Resetting clears the latest dialog, so null afterwards means the second screen showed
		// none.
		ShadowDialog.reset();
		Robolectric.buildActivity(PaymentCenterMail.class, intentFor(PaymentCenterMail.class)).setup();
		assertEquals("the saved account is used", null, ShadowDialog.getLatestDialog());

		context.getSharedPreferences("mailinfo", Context.MODE_PRIVATE).edit().clear().commit();
		Activity cancelled = Robolectric.buildActivity(PaymentCenterMail.class, intentFor(PaymentCenterMail.class))
				.setup().get();
		// With no saved account, cancelling the dialog finishes the screen; the ids share one
		// package, so resolving them through the first screen works.
		ShadowDialog.getLatestDialog().findViewById(id(screen, "btn_mail_login_cancel")).performClick();
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void mailIsNotSentWithoutContentOrSubject() throws Exception {
		// A saved account means no login dialog opens.
		context.getSharedPreferences("mailinfo", Context.MODE_PRIVATE).edit()
				.putString("mailUserName", "me@example.com").putString("mailUserPwd", "mailpass").commit();
		Activity screen = Robolectric.buildActivity(PaymentCenterMail.class, intentFor(PaymentCenterMail.class)).setup().get();
		android.view.View send = screen.findViewById(id(screen, "btn_email_send"));
		// Reset after the screen opens, so any dialog seen later can only come from a send
		// attempt.
		ShadowDialog.reset();
		clickForToast(send, "请填写发送内容~");
		((EditText) screen.findViewById(id(screen, "et_mail_content"))).setText("充值没有到帐");
		clickForToast(send, "请将标题填写完整~");
		// Neither click got past validation, so no dialog appeared.
		assertNull("nothing is being sent", ShadowDialog.getLatestDialog());
	}

	/**
	 * Reads a TextView's text by resource name.
	 */
	private static String text(Activity a, String name) {
		return ((TextView) a.findViewById(id(a, name))).getText().toString();
	}

	private static int id(Activity a, String name) {
		return PaymentResourceFileUtil.GetXML(a, "id", name);
	}
}
