/*
 * Opens the FAQ, feedback and about-us activities under Robolectric against the pay-center server
 * held by ScreenTestBase, waiting for lists the server fills and checking that the feedback form
 * validates its fields in a fixed order before its entry reaches the server. Views are found by
 * resource name through id(), and chooseContactType drives the contact-type dialog the feedback
 * screen uses. The FAQ test stops the shared server to see the failure tip, then puts a new one in
 * its place.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The FAQ, feedback and about-us screens. */
@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest extends ScreenTestBase {

	@Test
	public void faqComesFromTheServerAndLeadsToFeedbackAndMail() throws Exception {
		Activity screen = Robolectric.buildActivity(PaymentCenterQuestion.class).setup().get();
		ListView list = screen.findViewById(id(screen, "lv_q_questions"));
		// The adapter is set only once the server replies, so both null and count are checked.
		waitFor("the questions", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("忘记密码怎么办？", ((TextView) row.findViewById(id(screen, "tv_q_title"))).getText().toString());
		Spanned msg = (Spanned) ((TextView) row.findViewById(id(screen, "tv_q_msg"))).getText();
		// The answer text must carry its link as a URLSpan, not just as plain text.
		assertEquals("http://user.example/m/", msg.getSpans(0, msg.length(), URLSpan.class)[0].getURL());

		screen.findViewById(id(screen, "tv_dial_service")).performClick();
		// The service entry opens the feedback screen.
		assertEquals(PaymentCenterFeedBack.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen.findViewById(id(screen, "tv_send_mail")).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Mail goes through a confirming dialog first; only its OK button starts anything.
		assertTrue(dialog.isShowing());
		assertEquals("发送邮件到:support@vendor.example",
				((TextView) dialog.findViewById(id(screen, "tv_tip"))).getText().toString());
		dialog.findViewById(id(screen, "btn_fqs_ok")).performClick();
		// The started intent is a chooser, and the SENDTO mail intent sits inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@vendor.example", mail.getDataString());

		// With the server stopped the load fails, and a fresh screen must show the failure tip
		// instead of a list.
		server.stop();
		Activity failed = Robolectric.buildActivity(PaymentCenterQuestion.class).setup().get();
		TextView tip = failed.findViewById(id(failed, "tv_tip"));
		waitFor("the failure tip", () -> tip.getVisibility() == View.VISIBLE);
		assertEquals("数据加载失败!", tip.getText().toString());
		// A new server replaces the stopped one in the inherited field.
		server = standin.PayCenterServer.start(0);
	}

	@Test
	public void feedbackChecksContentAndContactThenReachesTheServer() throws Exception {
		String uid = signUp("feedback01", "secret12").getString("uid");
		Activity screen = Robolectric.buildActivity(PaymentCenterFeedBack.class).setup().get();
		EditText content = screen.findViewById(id(screen, "et_fqs_content"));
		EditText contact = screen.findViewById(id(screen, "et_connect"));
		View send = screen.findViewById(id(screen, "btn_fqs_send"));

		// Each click names the toast expected next: content is checked first, then that a contact
		// is given, then the contact's format for the chosen type.
		clickForToast(send, "请填写反馈信息~");
		content.setText("充值没有到帐");
		clickForToast(send, "请填写联系方式~");
		chooseContactType(screen, 0, "QQ");
		contact.setText("01234");
		clickForToast(send, "请填入合法QQ号~");
		chooseContactType(screen, 1, "电话");
		contact.setText("12345");
		clickForToast(send, "请填入合法的手机号~");
		chooseContactType(screen, 2, "邮箱");
		contact.setText("me@example");
		clickForToast(send, "请填入合法的邮箱地址~");
		contact.setText("me@example.com");
		clickForToast(send, "问题已反馈至木蚂蚁");
		// The server keeps one entry holding the signed-up user's uid with the content and contact
		// that passed validation.
		assertEquals("[" + uid + ": 充值没有到帐 (1 me@example.com)]", server.feedback().toString());

		// The chosen type stays for the next visit, and the screen says which it is.
		Activity again = Robolectric.buildActivity(PaymentCenterFeedBack.class).setup().get();
		// A new screen reads 邮箱, the last choice, so the type is kept beyond the activity.
		assertEquals("邮箱", ((TextView) again.findViewById(id(again, "tv_connect"))).getText().toString());
	}

	@Test
	public void feedbackWithNoLoggedInUserStillReachesTheServer() throws Exception {
		// With no logged-in user the send must still go out; one entry reaching the server is what
		// is checked.
		PaymentConstants.NOW_LOGIN_USER = null;
		Activity screen = Robolectric.buildActivity(PaymentCenterFeedBack.class).setup().get();
		((EditText) screen.findViewById(id(screen, "et_fqs_content"))).setText("忘记帐号了");
		chooseContactType(screen, 0, "QQ");
		((EditText) screen.findViewById(id(screen, "et_connect"))).setText("10001");
		clickForToast(screen.findViewById(id(screen, "btn_fqs_send")), "问题已反馈至木蚂蚁");
		assertEquals(1, server.feedback().size());
	}

	@Test
	public void aboutUsComesFromTheServer() throws Exception {
		Activity screen = Robolectric.buildActivity(PaymentCenterAboutUs.class).setup().get();
		ListView list = screen.findViewById(id(screen, "lv_about_us"));
		// The adapter appears only after the six entries arrive from the server.
		waitFor("the entries", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		assertEquals("关于我们", ((TextView) screen.findViewById(id(screen, "tv_top_title"))).getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("客服邮箱", ((TextView) row.findViewById(id(screen, "tv_aboutus_title"))).getText().toString());
		assertEquals("support@vendor.example",
				((TextView) row.findViewById(id(screen, "tv_aboutus_msg"))).getText().toString());
	}

	/** Opens the contact type chooser and picks the entry. */
	private static void chooseContactType(Activity screen, int position, String label) {
		// idleMainLooper lets the dialog show and, after the pick, lets the label update before it
		// is checked.
		screen.findViewById(id(screen, "tv_connect")).performClick();
		ShadowLooper.idleMainLooper();
		Dialog chooser = ShadowDialog.getLatestDialog();
		// The chooser dialog's list uses the lv_prepaid_card_choice id.
		ListView types = chooser.findViewById(id(screen, "lv_prepaid_card_choice"));
		types.getChildAt(position).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(label, ((TextView) screen.findViewById(id(screen, "tv_connect"))).getText().toString());
	}

	/**
	 * Resolves a view id by resource name at run time, since these tests look views up by name.
	 */
	private static int id(Activity a, String name) {
		return PaymentResourceFileUtil.GetXML(a, "id", name);
	}
}
