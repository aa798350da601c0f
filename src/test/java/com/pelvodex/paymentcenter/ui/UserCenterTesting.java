package com.pelvodex.paymentcenter.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.pelvodex.paymentcenter.business.ResponseCallBack;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.business.onLoginListener;
import com.pelvodex.paymentcenter.dao.util.DaoConstants;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterLogin;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentListener;
import com.pelvodex.paymentcenter.vo.UserBean;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import standin.PayCenterServer;

/** For the user-center screen tests: the stand-in server, waiting on the app's threads, accounts, listeners. */
public final class UserCenterTesting {
	private UserCenterTesting() {
	}

	/** Starts the stand-in behind the proxy settings, mounts storage and resets the logged-in state. */
	public static PayCenterServer startServer() {
		PayCenterServer server = PayCenterServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PaymentConstants.NOW_LOGIN_USER = new UserBean();
		PaymentConstants.MMY_IS_FLOAT_OPREATE = false;
		PaymentCenterLogin.ALL_LOGIN_ACCOUNT = new ArrayList<UserBean>();
		return server;
	}

	/** Stops the stand-in and removes the SD-card account files, whose folder outlives the test (a static path). */
	public static void stopServer(PayCenterServer server) {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		delete(new File(DaoConstants.PAYCENTER_USERDATA_CACHE));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}

	/** Runs the main looper, its clock running ahead of real time, until the condition holds (20 s at most). */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Makes the call and waits for its callback: what onSuccess got, or "failed: " and what onFail got. */
	public static Object reply(String what, Consumer<ResponseCallBack> call) throws Exception {
		final BlockingQueue<Object[]> done = new LinkedBlockingQueue<Object[]>();
		call.accept(new ResponseCallBack() {
			@Override
			public void onSuccess(Object obj) {
				done.add(new Object[] { obj });
			}

			@Override
			public void onFail(Object obj) {
				done.add(new Object[] { "failed: " + obj });
			}
		});
		waitFor(what, () -> !done.isEmpty());
		return done.poll()[0];
	}

	/** Registers the account on the stand-in; it is then the logged-in one, saved on the device. */
	public static UserBean register(Context context, String name, String pass) throws Exception {
		String done = String.valueOf(reply("registration of " + name,
				cb -> AccountFactory.createFactory(context).regist(name, pass, "", cb)));
		assertTrue(done, done.contains("success"));
		return PaymentConstants.NOW_LOGIN_USER;
	}

	/** A login listener added to the SDK's listeners, keeping what it is told. */
	public static class Listener implements onLoginListener {
		public final BlockingQueue<Bundle> logins = new LinkedBlockingQueue<Bundle>();
		public final BlockingQueue<String> logouts = new LinkedBlockingQueue<String>();

		public Listener() {
			PaymentListener.getListener().addLoginListener(this);
		}

		@Override
		public void onLoginFinish(Bundle data) {
			logins.add(data);
		}

		@Override
		public void onLoginOut(String message) {
			logouts.add(message);
		}

		/** The next login bundle, waiting for it. */
		public Bundle nextLogin() throws Exception {
			waitFor("a login result", () -> !logins.isEmpty());
			Bundle bundle = logins.poll();
			assertNotNull(bundle);
			return bundle;
		}
	}
}
