package com.pelvodex.paymentcenter.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.UserCenterTesting;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import standin.PayCenterServer;

/** For these screen tests: the stand-in server (see UserCenterTesting), a signed-in account, clicks that bring a toast. */
abstract class ScreenTestBase {
	PayCenterServer server;
	Context context;

	@Before
	public void startServer() {
		server = UserCenterTesting.startServer();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		UserCenterTesting.stopServer(server);
	}

	/** Registers the account (or, with a null name, one-click registers one) and so signs it in. */
	JSONObject signUp(String name, String pass) throws Exception {
		Object obj = UserCenterTesting.reply("sign-up", cb -> {
			if (name == null) {
				AccountFactory.createFactory(context).autoRegist(cb);
			} else {
				AccountFactory.createFactory(context).regist(name, pass, "", cb);
			}
		});
		assertTrue("sign-up: " + obj, obj instanceof JSONObject);
		return (JSONObject) obj;
	}

	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		UserCenterTesting.waitFor(what, done);
	}

	/** Clicks the view and waits for the toast it brings. */
	static void clickForToast(View v, String toast) throws Exception {
		ShadowToast.reset();
		v.performClick();
		waitFor("toast " + toast, () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
