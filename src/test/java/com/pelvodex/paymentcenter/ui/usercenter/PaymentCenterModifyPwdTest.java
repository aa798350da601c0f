/*
 * Tests the change-password screen on top of ScreenTestBase. It walks the screen's checks in the
 * order they fire, then changes the password and confirms through AccountFactory that only the new
 * one logs in. A login listener set on PaymentCenterInstance records the Bundle the screen reports
 * after a change. The second test fixes which typed value becomes the new password and that
 * trailing spaces are dropped; the third checks that the show-password toggles leave all three
 * fields as text input.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Changing the password on PaymentCenterModifyPwd. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCenterModifyPwdTest extends ScreenTestBase {

	@Test
	public void checksThenChangesThePasswordAndTellsTheListeners() throws Exception {
		// signUp returns a JSON reply whose uid is later compared with the uid reported after the
		// change.
		String uid = signUp("modify01", "secret12").getString("uid");
		final List<Bundle> logins = new ArrayList<Bundle>();
		// A plain activity gives PaymentCenterInstance a context before the listener is set on it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PaymentCenterInstance.getInstance(host).setListeners(new onLoginListener() {
			@Override
			public void onLoginFinish(Bundle data) {
				logins.add(data);
			}

			@Override
			public void onLoginOut(String message) {
			}
		});
		Activity screen = Robolectric.buildActivity(PaymentCenterModifyPwd.class).setup().get();
		EditText oldPwd = screen.findViewById(id(screen, "et_modify_old_pwd"));
		EditText newPwd = screen.findViewById(id(screen, "et_modify_new_pwd"));
		EditText confirm = screen.findViewById(id(screen, "et_modify_confirm_pwd"));
		android.view.View save = screen.findViewById(id(screen, "btn_modify_save"));
		// For a normal account, the old-password field starts empty and editable.
		assertTrue("a normal account types its old password", oldPwd.isEnabled());
		assertEquals("", oldPwd.getText().toString());

		// The checks fire in this order: old password missing, old password wrong, new password
		// incomplete, the two new entries differing, new equal to old, and new too short.
		clickForToast(save, "请填写旧密码~");
		oldPwd.setText("wrong123");
		clickForToast(save, "旧密码填写错误,请检查后重新填写~");
		oldPwd.setText("secret12");
		newPwd.setText("newpass1");
		clickForToast(save, "请补充完成新密码~");
		confirm.setText("newpass2");
		clickForToast(save, "前后两次密码不一致,请检查后重新填写~");
		newPwd.setText("secret12");
		confirm.setText("secret12");
		clickForToast(save, "新密码与旧密码一样,请重新设置新密码~");
		newPwd.setText("abc12");
		confirm.setText("abc12");
		// abc12 is five characters, one short of the six-character minimum.
		clickForToast(save, "密码长度不得小于6位~");
		assertFalse(screen.isFinishing());

		newPwd.setText("newpass1");
		confirm.setText("newpass1");
		// Success finishes the screen, reports exactly one login Bundle with the same uid and
		// name, and stores the new password on NOW_LOGIN_USER.
		clickForToast(save, "密码修改成功！");
		assertTrue(screen.isFinishing());
		assertEquals(1, logins.size());
		assertEquals("success", logins.get(0).getString("login_state"));
		assertEquals(uid, logins.get(0).getString("uid"));
		assertEquals("modify01", logins.get(0).getString("uname"));
		assertEquals("newpass1", PaymentConstants.NOW_LOGIN_USER.getPass());

		// Logging in again through AccountFactory shows the server changed the password: the new
		// one succeeds and the old one fails.
		assertEquals("success", login("modify01", "newpass1").getString("loginCode"));
		assertEquals("failed", login("modify01", "secret12").getString("loginCode"));
	}

	@Test
	public void theNewPasswordIsTheConfirmedOneWithoutATrailingSpace() throws Exception {
		signUp("modify02", "secret12");
		Activity screen = Robolectric.buildActivity(PaymentCenterModifyPwd.class).setup().get();
		((EditText) screen.findViewById(id(screen, "et_modify_old_pwd"))).setText("secret12 ");
		((EditText) screen.findViewById(id(screen, "et_modify_new_pwd"))).setText("newpass1 ");
		((EditText) screen.findViewById(id(screen, "et_modify_confirm_pwd"))).setText("newpass1");
		// Old and new carry a trailing space and confirm does not; the change still succeeds, and
		// the stored and working password is newpass1 without the space.
		clickForToast(screen.findViewById(id(screen, "btn_modify_save")), "密码修改成功！");
		assertEquals("success", login("modify02", "newpass1").getString("loginCode"));
		assertEquals("newpass1", PaymentConstants.NOW_LOGIN_USER.getPass());
	}

	@Test
	public void shownPasswordsStayTextFields() throws Exception {
		signUp("modify03", "secret12");
		Activity screen = Robolectric.buildActivity(PaymentCenterModifyPwd.class).setup().get();
		// Only two toggles are clicked, yet all three fields must end up with a text-class input
		// type.
		screen.findViewById(id(screen, "iv_modify_display_pass")).performClick();
		screen.findViewById(id(screen, "iv_modify_display_confirmedpass")).performClick();
		for (String field : new String[] { "et_modify_old_pwd", "et_modify_new_pwd", "et_modify_confirm_pwd" }) {
			EditText text = screen.findViewById(id(screen, field));
			assertEquals(field, InputType.TYPE_CLASS_TEXT, text.getInputType() & InputType.TYPE_MASK_CLASS);
		}
	}

	/**
	 * Calls the account API directly and returns the reply UserCenterTesting.reply collects for
	 * the login callback, a JSON object whose loginCode is success or failed.
	 */
	private JSONObject login(String name, String pass) throws Exception {
		return (JSONObject) UserCenterTesting.reply("login",
				cb -> AccountFactory.createFactory(context).login(name, pass, cb));
	}

	private static int id(Activity a, String name) {
		return PaymentResourceFileUtil.GetXML(a, "id", name);
	}
}
