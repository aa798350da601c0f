/*
 * Drives the phone-binding screen through Robolectric with the server and helpers that
 * ScreenTestBase supplies. One test binds a number using the code the server last recorded for it,
 * then reopens the screen in its release mode and unbinds. The other clears the logged-in user and
 * expects the server to refuse both the code request and the bind. Widgets are looked up by
 * resource name through id, and each clickForToast call names the toast that click must raise, so
 * the order of edits and clicks follows the order in which the screen runs its checks.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Binding a phone on PaymentCenterBindPhone, and releasing it again. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCenterBindPhoneTest extends ScreenTestBase {
	/**
	 * An 11-digit number, accepted where the 7-digit one typed first is turned away.
	 */
	private static final String PHONE = "13812345678";

	@Test
	public void bindsWithTheSentCodeThenReleases() throws Exception {
		signUp("phone01", "secret12");
		Activity screen = Robolectric.buildActivity(PaymentCenterBindPhone.class).setup().get();
		assertEquals("暂时没有绑定手机号!", text(screen, "tv_bindphone_text"));
		EditText number = screen.findViewById(id(screen, "et_bind_phone_phonenum"));
		EditText code = screen.findViewById(id(screen, "et_phone_validcode"));
		Button getCode = screen.findViewById(id(screen, "btn_phone_getvalid"));
		View bind = screen.findViewById(id(screen, "btn_bindphone_bind"));

		// A 7-digit number must raise the invalid-number toast and leave the get-code button
		// enabled.
		number.setText("1234567");
		clickForToast(getCode, "请输入合法的手机号~");
		assertTrue(getCode.isEnabled());
		number.setText(PHONE);
		clickForToast(getCode, "验证码发送中~");
		// After a code is sent, the button is disabled and shows a countdown; the regex accepts
		// 60, 59 or 58 so a second or two can pass before the text is read.
		assertFalse("get code waits out the countdown", getCode.isEnabled());
		assertTrue(getCode.getText().toString(), getCode.getText().toString().matches("重新获取\\((60|59|58)\\)"));
		// The code the server recorded for this number is the one the later bind has to use.
		String sent = server.lastValidCode(PHONE);

		// The bind checks run in a fixed order: empty code, then wrong length (five characters
		// here), then a wrong code from the server.
		clickForToast(bind, "请填入接收到的短信验证码~");
		code.setText("12345");
		clickForToast(bind, "验证码只能是4位数字或字母~");
		// Picks a four-character code that cannot match the sent one: if the sent code is 0000 it
		// types 1111, otherwise 0000.
		code.setText(sent.equals("0000") ? "1111" : "0000");
		clickForToast(bind, "验证码错误");
		// A wrong code keeps the screen open; only the success toast is followed by finishing.
		assertFalse(screen.isFinishing());
		code.setText(sent);
		clickForToast(bind, "手机绑定成功！");
		assertTrue(screen.isFinishing());
		// The bound number ends up on the shared logged-in user in PaymentConstants.
		assertEquals(PHONE, PaymentConstants.NOW_LOGIN_USER.getPhone());

		// A user with a phone gets the release mode.
		screen = Robolectric.buildActivity(PaymentCenterBindPhone.class).setup().get();
		assertEquals("解绑手机", text(screen, "tv_top_title"));
		assertEquals("已绑定的号码:" + PHONE, text(screen, "tv_bindphone_text"));
		// The release layout is the one shown, and its code field has its own id,
		// et_bind_phone_validcode.
		assertEquals(View.VISIBLE, screen.findViewById(id(screen, "rl_release_phone")).getVisibility());
		Button getReleaseCode = screen.findViewById(id(screen, "btn_phone_release_valid"));
		View release = screen.findViewById(id(screen, "btn_phone_release"));
		// The release button also checks for an empty code before any code has been requested.
		clickForToast(release, "请填入接收到的短信验证码~");
		clickForToast(getReleaseCode, "验证码发送中~");
		((EditText) screen.findViewById(id(screen, "et_bind_phone_validcode"))).setText(server.lastValidCode(PHONE));
		clickForToast(release, "手机解绑成功~");
		// After the release, the same activity switches back to bind mode without being reopened,
		// and the user's phone becomes null.
		assertEquals("绑定手机", text(screen, "tv_top_title"));
		assertEquals(View.VISIBLE, screen.findViewById(id(screen, "rl_bind_phone")).getVisibility());
		assertNull(PaymentConstants.NOW_LOGIN_USER.getPhone());
	}

	@Test
	public void withNoLoggedInUserTheServerRefusesTheCodeAndTheBind() throws Exception {
		// With no logged-in user the screen still opens in bind mode, and the failures come from
		// the server's replies.
		PaymentConstants.NOW_LOGIN_USER = null;
		Activity screen = Robolectric.buildActivity(PaymentCenterBindPhone.class).setup().get();
		assertEquals("暂时没有绑定手机号!", text(screen, "tv_bindphone_text"));
		((EditText) screen.findViewById(id(screen, "et_bind_phone_phonenum"))).setText(PHONE);
		clickForToast(screen.findViewById(id(screen, "btn_phone_getvalid")), "验证码发送失败,请重新获取~");
		((EditText) screen.findViewById(id(screen, "et_phone_validcode"))).setText("1234");
		// The code 1234 passes the screen's four-character check, so the bind reaches the server
		// even though the code request failed, and the toast carries the server's
		// account-not-found message.
		clickForToast(screen.findViewById(id(screen, "btn_bindphone_bind")), "帐号不存在");
		assertFalse(screen.isFinishing());
	}

	private static String text(Activity a, String name) {
		return ((TextView) a.findViewById(id(a, name))).getText().toString();
	}

	/**
	 * Resolves a view id from its resource name through PaymentResourceFileUtil.GetXML with type
	 * id.
	 */
	private static int id(Activity a, String name) {
		return PaymentResourceFileUtil.GetXML(a, "id", name);
	}
}
