/*
 * Drives the SDK's update offer through PaymentCenterInstance.initial, using a local
 * PayCenterServer whose downloads object offers a full APK, an incremental patch or a forced
 * update, and a download service bound through DownServiceHost. Each test waits for the update
 * dialog and works its buttons. It then waits for the install intent and compares the file that
 * intent names with the bytes offered. setUp clears the static downService before binding;
 * tearDown cancels any download still running before stopping the server.
 */
package com.pelvodex.paymentcenter.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvodex.paymentcenter.util.PaymentServerInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Random;
import java.util.function.BooleanSupplier;

import host.DownServiceHost;
import standin.Downloads;
import standin.PayCenterServer;

/** The SDK's self-update, as initial() offers it: the dialog, download with pause and resume, patch, install, cancel. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCenterDownLoadServiceTest {
	private PayCenterServer server;
	private Activity activity;
	private Dialog dialog;

	@Before
	public void setUp() {
		server = UserCenterTesting.startServer();
		PaymentCenterInstance.downService = null;
		DownServiceHost.bind(RuntimeEnvironment.getApplication());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (PaymentCenterInstance.downService != null) {
			PaymentCenterInstance.downService.cancelDownAll();
		}
		UserCenterTesting.stopServer(server);
	}

	/**
	 * Runs pending main-looper tasks before each check so work posted to the main thread takes
	 * effect; checks every 30 ms and fails after 30 seconds.
	 */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(30);
		}
	}

	/** Starts the SDK as the game does and waits for the update dialog. */
	private void startAndWaitForTheDialog() throws InterruptedException {
		// Remembered so that a dialog still showing from an earlier start is not taken for the new
		// one.
		Dialog before = ShadowDialog.getLatestDialog();
		PaymentCenterInstance.getInstance(activity).initial(activity, "key-123", "游戏");
		waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing());
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("版本更新", text(R.id.tv_paycenter_update_dialog_title));
		assertEquals("升级", text(R.id.btn_update_submit));
	}

	private String text(int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private Button button(int id) {
		return (Button) dialog.findViewById(id);
	}

	/** Waits for the install intent and returns the APK it names. */
	private File installed() throws InterruptedException {
		waitFor("the install", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// Exactly one activity may be started for the install.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return new File(intent.getData().getPath());
	}

	@Test
	public void upgradeDownloadsPausesResumesAndInstalls() throws Exception {
		// 128 KiB of seeded random bytes, throttled by setRate so the download can be paused
		// midway; the dialog shows 131072 bytes as 0.13MB (131072 / 1048576 = 0.125, rounded).
		byte[] apk = new byte[128 * 1024];
		new Random(7).nextBytes(apk);
		server.downloads.offerUpdate(apk, false);
		server.downloads.setRate(32 * 1024);
		startAndWaitForTheDialog();
		assertTrue(text(R.id.tv_paycenter_update_dialog_remond).contains("0.13MB的更新包"));

		button(R.id.btn_update_submit).performClick();
		assertEquals("暂停", text(R.id.btn_update_submit));
		ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.pb_update_download);
		waitFor("progress", () -> pb.getMax() == apk.length && pb.getProgress() >= 32 * 1024);
		button(R.id.btn_update_submit).performClick();
		assertEquals("升级", text(R.id.btn_update_submit));
		// The pause counts as done once the service has no running download, and the bar has
		// stopped short of the full size.
		waitFor("the pause", () -> PaymentCenterInstance.downService.getDowningNumber() == 0);
		assertTrue(pb.getProgress() < apk.length);

		server.downloads.setRate(0);
		button(R.id.btn_update_submit).performClick();
		File file = installed();
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertTrue(file.getName().endsWith("_1000.apk"));
		assertFalse(dialog.isShowing());
		// At least one logged request must be the update path followed by a positive number; the
		// whole log is printed if none is.
		assertTrue(server.downloads.requests().toString(), server.downloads.requests().stream()
				.anyMatch(r -> r.matches("\\Q" + Downloads.UPDATE_PATH + "\\E [1-9][0-9]*")));
	}

	@Test
	public void incrementalUpdatePatchesTheInstalledApk() throws Exception {
		// The patch is built against the APK Robolectric reports as installed, and the bytes
		// returned are the APK that patching must produce; no request may go to the full-update
		// path.
		byte[] apk = server.downloads.offerIncrement(
				Files.readAllBytes(Paths.get(activity.getPackageResourcePath())), false);
		startAndWaitForTheDialog();

		button(R.id.btn_update_submit).performClick();
		File file = installed();
		assertTrue(file.getName().startsWith("newpatch_"));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertTrue(server.downloads.requests().stream().noneMatch(r -> r.startsWith(Downloads.UPDATE_PATH)));
	}

	@Test
	public void cancelGoesIntoTheGameOrExitsOnAForcedUpdate() throws Exception {
		server.downloads.offerUpdate(new byte[4096], false);
		// Emptied so the wait below can see the game's start-up fill it again after cancel.
		PaymentServerInterface.PELVODEX_MAYI_COINT_HASH_KEY = "";
		startAndWaitForTheDialog();
		button(R.id.btn_update_cancel).performClick();
		assertFalse(dialog.isShowing());
		waitFor("the game's start-up", () -> PaymentServerInterface.PELVODEX_MAYI_COINT_HASH_KEY.length() > 0);

		server.downloads.offerUpdate(new byte[4096], true);
		startAndWaitForTheDialog();
		assertTrue(text(R.id.tv_paycenter_update_dialog_remond).contains("选择取消将会退出游戏"));
		final Integer[] exit = new Integer[1];
		// Allows every permission but turns System.exit into an exception that records the status;
		// finally removes it again.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			button(R.id.btn_update_cancel).performClick();
		} finally {
			System.setSecurityManager(null);
		}
		assertNotNull("no exit", exit[0]);
		assertEquals(0, exit[0].intValue());
	}
}
