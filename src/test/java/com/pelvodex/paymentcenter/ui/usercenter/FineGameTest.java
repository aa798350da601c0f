/*
 * Drives the recommended-games list under Robolectric against a local pay-center server whose
 * download rate each test sets. It follows a game from its row's button through download, pause,
 * resume, install intent and package-added broadcast. setUp clears the static download service,
 * install receiver and Constants.SOFT_INSTALLING before binding the download service host, so a
 * test never sees downloads left by another; tearDown cancels downloads before stopping the
 * server. games() registers a user and opens PaymentCenterMain until its adapter holds three
 * games, and installed() waits for and takes the next install intent.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvodex.paymentcenter.ui.PaymentCenterInstance;
import com.pelvodex.paymentcenter.ui.R;
import com.pelvodex.paymentcenter.ui.UserCenterTesting;
import com.pelvodex.paymentcenter.ui.usercenter.view.MyListView;
import com.pelvodex.paymentcenter.util.Constants;
import com.pelvodex.paymentcenter.util.DevLoader;
import com.pelvodex.paymentcenter.vo.GameInfoVo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import host.DownServiceHost;
import standin.Downloads;
import standin.PayCenterServer;

/** The recommended games: the user center's second tab (FineGameView) and PaymentCenterFineGame. */
@RunWith(RobolectricTestRunner.class)
public class FineGameTest {
	private PayCenterServer server;
	private Application app;

	@Before
	public void setUp() {
		server = UserCenterTesting.startServer();
		app = RuntimeEnvironment.getApplication();
		// These statics outlive a single test, so they are nulled here; otherwise a service,
		// receiver or downloading set from an earlier test would carry its state into this one.
		PaymentCenterInstance.downService = null;
		DevLoader.installedReceiver = null;
		Constants.SOFT_INSTALLING = null;
		DownServiceHost.bind(app);
	}

	@After
	public void tearDown() {
		// A download may still be running when a test ends, so it is cancelled before the server
		// goes away; the null check covers a run where no service was set.
		if (PaymentCenterInstance.downService != null) {
			PaymentCenterInstance.downService.cancelDownAll();
		}
		UserCenterTesting.stopServer(server);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private File installed() throws Exception {
		// getNextStartedActivity removes the intent it returns, so a second call waits for a new
		// start; the first test relies on this when the install button is pressed again.
		UserCenterTesting.waitFor("the install", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The APK MIME type marks a package install request, and the file returned is taken from
		// the intent's data path.
		assertEquals("application/vnd.android.package-archive", intent.getType());
		return new File(intent.getData().getPath());
	}

	@Test
	public void aGameDownloadsPausesContinuesAndInstalls() throws Exception {
		UserCenterTesting.register(app, "fine_one", "secret1");
		// The third game is put on the shadow package manager, so its row must read 已安装 instead of
		// a download label.
		PackageInfo match = new PackageInfo();
		match.packageName = "com.example.matchstory";
		shadowOf(app.getPackageManager()).installPackage(match);
		// A low rate keeps the transfer slow enough to pause part-way.
		server.downloads.setRate(8 * 1024);
		PaymentCenterMain main = Robolectric.buildActivity(PaymentCenterMain.class).setup().get();
		MyListView list = (MyListView) main.findViewById(R.id.lv_fine_game_list);
		// Child count is awaited rather than adapter count because the test reads laid-out rows
		// through getChildAt.
		UserCenterTesting.waitFor("the games", () -> list.getChildCount() == 3);
		View row = list.getChildAt(0);
		assertEquals("塔防三国", text(row, R.id.tv_fine_game_name));
		assertEquals("已安装", text(list.getChildAt(2), R.id.btn_fine_game_down));
		Button button = (Button) row.findViewById(R.id.btn_fine_game_down);
		assertEquals("下载", button.getText().toString());

		button.performClick();
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.progressbar);
		// 24 * 1024 is three times the 8 * 1024 rate, so the download is well under way, not just
		// started, when it is paused.
		UserCenterTesting.waitFor("progress", () -> progress.getProgress() >= 24 * 1024);
		assertEquals("暂停", button.getText().toString());
		// Running and paused states differ in text colour as well as label: 0xFF888888 while
		// downloading, 0xFF333333 once paused.
		assertEquals(0xFF888888, button.getCurrentTextColor());
		ShadowNotificationManager notes = shadowOf(
				(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The download notification is keyed 2001, the same number the APK name carries below; it
		// must be gone once the file is complete.
		assertNotNull(notes.getNotification(2001));
		button.performClick();
		assertEquals("继续", button.getText().toString());
		assertEquals(0xFF333333, button.getCurrentTextColor());
		// The label changes at once, but the running-download count drops to 0 only later, so the
		// test waits for it before resuming.
		UserCenterTesting.waitFor("the pause", () -> PaymentCenterInstance.downService.getDowningNumber() == 0);

		// The test next expects the download to finish and an install to start, so the remaining
		// bytes must now come through.
		server.downloads.setRate(0);
		button.performClick();
		assertEquals("暂停", button.getText().toString());
		File apk = installed();
		assertEquals("塔防三国_2001.apk", apk.getName());
		// The saved file must equal the server's bytes for the game's path exactly, so a paused
		// and resumed download may neither lose nor repeat data.
		assertArrayEquals(server.downloads.file(Downloads.gamePath("com.example.towerkingdoms")),
				Files.readAllBytes(apk.toPath()));
		assertEquals("安装", button.getText().toString());
		assertNull(notes.getNotification(2001));
		// Clicking 安装 on a finished game starts an install of the same APK instead of a new
		// download.
		button.performClick();
		assertEquals(apk, installed());

		// A package-added broadcast for another package must leave the row alone; only the game's
		// own package name turns it to 已安装. idleMainLooper delivers the broadcast before the
		// check.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		ShadowLooper.idleMainLooper();
		assertEquals("安装", button.getText().toString());
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.towerkingdoms")));
		UserCenterTesting.waitFor("installed", () -> "已安装".equals(button.getText().toString()));
	}

	/**
	 * A fresh row from the adapter works even for positions not laid out on screen; the tests
	 * drive downloads through that row's button.
	 */
	private static Button button(MyListView list, int position) {
		return (Button) list.getAdapter().getView(position, null, list).findViewById(R.id.btn_fine_game_down);
	}

	private MyListView games(String user) throws Exception {
		UserCenterTesting.register(app, user, "secret1");
		PaymentCenterMain main = Robolectric.buildActivity(PaymentCenterMain.class).setup().get();
		MyListView list = (MyListView) main.findViewById(R.id.lv_fine_game_list);
		// Waits on the adapter's count rather than on children, since a small screen may lay out
		// fewer than three rows.
		UserCenterTesting.waitFor("the games", () -> list.getAdapter().getCount() == 3);
		return list;
	}

	@Test
	public void twoDownloadsEachKeepTheirOwnRow() throws Exception {
		server.downloads.setRate(8 * 1024);
		MyListView list = games("fine_two");
		Button tower = button(list, 0);
		Button racer = button(list, 1);
		tower.performClick();
		UserCenterTesting.waitFor("the first download", () -> "暂停".equals(tower.getText().toString()));
		tower.performClick();
		UserCenterTesting.waitFor("the pause", () -> PaymentCenterInstance.downService.getDowningNumber() == 0);
		// the second game takes the first one's idle downloader
		racer.performClick();
		UserCenterTesting.waitFor("the second download", () -> "暂停".equals(racer.getText().toString()));

		// continuing the first game resumes that game, not what its old downloader runs now
		tower.performClick();
		// Two running downloads show the tower game resumed while the racer that took over its old
		// downloader kept going.
		UserCenterTesting.waitFor("the first download again", () -> PaymentCenterInstance.downService.getDowningNumber() == 2);
		assertEquals("暂停", tower.getText().toString());
		racer.performClick();
		assertEquals("继续", racer.getText().toString());
		UserCenterTesting.waitFor("the second pause", () -> PaymentCenterInstance.downService.getDowningNumber() == 1);
		// the finished game's own row turns to 安装; five minutes on, it alone leaves the downloading set
		server.downloads.setRate(0);
		// Only the tower game was left running, so its APK is the one installed while the racer
		// stays paused.
		assertEquals("塔防三国_2001.apk", installed().getName());
		assertEquals("安装", tower.getText().toString());
		assertEquals("继续", racer.getText().toString());
		// Advances the main looper's clock so tasks posted with a delay run; the downloading set
		// is keyed by package name.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		assertFalse(Constants.SOFT_INSTALLING.containsKey("com.example.towerkingdoms"));
		assertTrue(Constants.SOFT_INSTALLING.containsKey("com.example.speedracer"));
	}

	@Test
	public void aFailedDownloadIsNoLongerMarkedDownloading() throws Exception {
		server.downloads.setRate(8 * 1024);
		MyListView list = games("fine_fail");
		Button racer = button(list, 1);
		racer.performClick();
		UserCenterTesting.waitFor("the first download", () -> "暂停".equals(racer.getText().toString()));
		// a game the hosts lack fails, after the next game's loader has taken over the service's listener
		GameInfoVo missing = new GameInfoVo();
		missing.setSoftID(2009);
		missing.setAppName("下架游戏");
		missing.setSoftPack("com.example.missing");
		missing.setAppUrl(Downloads.HOST + Downloads.gamePath("com.example.missing"));
		// This loader gets its own new Button and the real list; its download fails because the
		// server has nothing at that path.
		new DevLoader(app, missing, new Button(app), null, list).exectue();
		button(list, 0).performClick();
		// The failed package must still leave Constants.SOFT_INSTALLING, while the tower game,
		// still downloading, stays in it.
		UserCenterTesting.waitFor("the failure", () -> !Constants.SOFT_INSTALLING.containsKey("com.example.missing"));
		assertTrue(Constants.SOFT_INSTALLING.containsKey("com.example.towerkingdoms"));
	}

	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void progressGoesOnWhileItsRowIsScrolledOutOfView() throws Exception {
		server.downloads.setRate(8 * 1024);
		MyListView list = games("fine_small");
		// a small screen: the last game is downloaded, then the list is scrolled back to the top
		list.setSelection(2);
		ShadowLooper.idleMainLooper();
		View row = list.getAdapter().getView(2, null, list);
		((Button) row.findViewById(R.id.btn_fine_game_down)).performClick();
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.progressbar);
		UserCenterTesting.waitFor("progress", () -> progress.getProgress() > 0);
		list.setSelection(0);
		ShadowLooper.idleMainLooper();
		// Confirms the row is really off screen before the wait starts.
		assertTrue(list.getLastVisiblePosition() < 2);
		// Three seconds of wall-clock time pass with the row hidden, so progress is reported for a
		// row that is not shown; the download must still complete afterwards.
		long later = System.currentTimeMillis() + 3000;
		UserCenterTesting.waitFor("progress off screen", () -> System.currentTimeMillis() > later);
		server.downloads.setRate(0);
		assertEquals("消除物语_2003.apk", installed().getName());
	}

	@Test
	public void fineGameScreenListsItsGames() {
		PaymentCenterFineGame screen = Robolectric.buildActivity(PaymentCenterFineGame.class,
				new Intent(app, PaymentCenterFineGame.class)).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_fine_game);
		// The standalone screen lists ten games.
		assertEquals(10, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// Each row's name comes from the adapter's own item at that position.
		assertEquals(((GameInfoVo) list.getAdapter().getItem(0)).getAppName(), text(row, R.id.app_name_finegame));
	}
}
