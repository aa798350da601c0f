/*
 * Drives DownService through its binder against PayCenterServer, which serves game files at a rate
 * the tests set and records each request's path and start offset. A listener records every engine
 * callback as "event id extra" in one list. Synchronized helpers filter that list by download id,
 * fold progress events, read the last downloaded size, and poll until a condition holds or 30
 * seconds pass. The tests cover queueing, cancel, resume, a re-check of a finished file, a forced
 * re-download, cancel-all, a missing file, cancels of a waiting task and of an unknown one, and
 * the queue thread ending on destroy.
 */
package com.pelvodex.down.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.listener.DownLoadListener;
import com.pelvodex.down.util.Downloader;

import com.pelvodex.paymentcenter.ui.UserCenterTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.Downloads;
import standin.PayCenterServer;

/** The download engine through DownService's binder, against the stand-in's file hosts. */
@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {
	private PayCenterServer server;
	private DownService service;
	/**
	 * Written from the engine's threads, so every read and write goes through the synchronized
	 * helpers below.
	 */
	private final List<String> events = new ArrayList<String>();
	private File dir;

	@Before
	public void setUp() throws Exception {
		server = UserCenterTesting.startServer();
		dir = Files.createTempDirectory("down").toFile();
		DownService created = Robolectric.buildService(DownService.class).create().get();
		// The listener is set before any down call, so no early event is missed.
		service = ((DownService.DownServiceBinder) created.onBind(new Intent()))
				.getDownService(DownService.IDENTITY_CHARGE);
		service.setListener(new DownLoadListener() {
			public void onDownQueueOffer(Task task) {
				add("offer", task.getDownBean(), "");
			}

			public void onDownCanceled(Downloader d, Task task) {
				add("cancel", task.getDownBean(), "");
			}

			public void onDownError(Downloader d, int number, int errorType) {
				add("error", d.getDownBean(), " " + errorType);
			}

			public void onDownProgressChange(Downloader d, int speed, int downSize, int fileSize) {
				add("progress", d.getDownBean(), " " + downSize + "/" + fileSize);
			}

			public void onDownStart(Downloader d) {
				add("start", d.getDownBean(), "");
			}

			public void onAppDownFirst(Downloader d) {
				add("first", d.getDownBean(), "");
			}

			public void onVerifyMd5(Downloader d) {
				add("verify", d.getDownBean(), "");
			}

			public void onVerifyMd5Success(Downloader d) {
				add("ok", d.getDownBean(), "");
			}

			public void onVerifyMd5Fail(Downloader d) {
				add("bad", d.getDownBean(), "");
			}

			public void onRequestHijacked(Downloader d) {
			}

			public void onHijackedIsGood(Downloader d) {
			}
		});
	}

	@After
	public void tearDown() {
		service.cancelDownAll();
		UserCenterTesting.stopServer(server);
	}

	/**
	 * For example, progress on 9001 at 24576 of 40000 bytes is stored as "progress 9001
	 * 24576/40000".
	 */
	private synchronized void add(String event, DownBean bean, String more) {
		events.add(event + " " + bean.getId() + more);
	}

	/** The events of one download, progress events folded into one "progress". */
	private synchronized List<String> of(String id) {
		List<String> list = new ArrayList<String>();
		for (String e : events) {
			// For "progress 9001 24576/40000" the name is progress and the id 9001; only the first
			// progress of a download is kept, so the list shows the order of its phases.
			String name = e.startsWith("progress ") ? "progress" : e.split(" ")[0];
			if (e.split(" ")[1].equals(id) && !(name.equals("progress") && list.contains("progress"))) {
				list.add(name);
			}
		}
		return list;
	}

	private synchronized int downloaded(String id) {
		int size = 0;
		for (String e : events) {
			if (e.startsWith("progress " + id + " ")) {
				// Keeps the last progress value, for example 24576 from "progress 9001
				// 24576/40000", and 0 if there is none yet.
				size = Integer.parseInt(e.split(" ")[2].split("/")[0]);
			}
		}
		return size;
	}

	private void waitFor(String what, java.util.function.BooleanSupplier done) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			// The message lists all events so far, so a timeout shows how far each download got.
			assertTrue("timed out waiting for " + what + ": " + events, System.currentTimeMillis() < deadline);
			Thread.sleep(50);
		}
	}

	private synchronized List<String> starting(String prefix) {
		List<String> list = new ArrayList<String>();
		for (String e : events) {
			if (e.startsWith(prefix)) {
				list.add(e);
			}
		}
		return list;
	}

	private synchronized boolean has(String event) {
		return events.contains(event);
	}

	private synchronized void clear() {
		events.clear();
	}

	private DownBean bean(String id, String softPack) {
		DownBean bean = new DownBean();
		bean.setId(id);
		bean.setDataType("1");
		bean.setPostfix(".apk");
		bean.setLink(Downloads.HOST + Downloads.gamePath(softPack));
		// Every bean saves into this test's temporary directory as the package name plus .apk, so
		// reusing a package reuses the same file.
		bean.setSavePath(dir.getAbsolutePath() + "/");
		bean.setSaveFileName(softPack + ".apk");
		return bean;
	}

	private int requests(String path, String from) {
		int n = 0;
		for (String r : server.downloads.requests()) {
			// Request log entries read "path offset"; passing "0" counts the fetches that started
			// at the first byte.
			n += r.equals(path + " " + from) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void downloadsQueuesCancelsResumesAndDownloadsAgainFromScratch() throws Exception {
		// The slow rate leaves time to queue the second download and to cancel the first part way
		// through.
		server.downloads.setRate(8 * 1024);
		DownBean racer = bean("9001", "com.example.speedracer");
		DownBean match = bean("9002", "com.example.matchstory");
		String racerPath = Downloads.gamePath("com.example.speedracer");
		byte[] racerApk = server.downloads.file(racerPath);

		service.down(racer);
		waitFor("the first download to run", () -> has("start 9001"));
		service.down(match);
		// Waiting for 24 KiB of progress lands the cancel mid-file; the assertion after the cancel
		// confirms the file was not complete.
		waitFor("some of the first file", () -> downloaded("9001") >= 24 * 1024);
		service.cancelDown(racer);
		waitFor("the cancel", () -> has("cancel 9001"));
		// The first run of a download reports first before start, and a cancelled one ends without
		// verify.
		assertEquals(List.of("offer", "first", "start", "progress", "cancel"), of("9001"));
		assertTrue(downloaded("9001") < racerApk.length);
		// The other download must still finish, pass verification and match the served bytes
		// exactly.
		waitFor("the second download", () -> has("ok 9002"));
		assertEquals(List.of("offer", "first", "start", "progress", "verify", "ok"), of("9002"));
		assertArrayEquals(server.downloads.file(Downloads.gamePath("com.example.matchstory")),
				Files.readAllBytes(new File(dir, "com.example.matchstory.apk").toPath()));

		// resumes from the position it saved: no range from 0 again, the file whole
		clear();
		server.downloads.setRate(0);
		service.down(racer);
		waitFor("the resumed download", () -> has("ok 9001"));
		// Unlike the first run, the resumed run has no first event.
		assertEquals(List.of("offer", "start", "progress", "verify", "ok"), of("9001"));
		// The count from offset 0 is still the single request of the first run; the pattern below
		// requires a request with a nonzero start.
		assertEquals(1, requests(racerPath, "0"));
		assertTrue(server.downloads.requests().toString(), server.downloads.requests().stream()
				.anyMatch(r -> r.matches(racerPath.replace(".", "\\.") + " [1-9][0-9]*")));
		File saved = new File(dir, "com.example.speedracer.apk");
		assertArrayEquals(racerApk, Files.readAllBytes(saved.toPath()));

		// down on a finished file only checks it; downAadClear fetches it all again
		clear();
		service.down(racer);
		waitFor("the check", () -> has("ok 9001"));
		// The count from 0 stays at 1, so checking the finished file made no new request from the
		// start.
		assertEquals(1, requests(racerPath, "0"));
		clear();
		service.downAadClear(racer);
		waitFor("the new download", () -> has("ok 9001"));
		// downAadClear adds a second request from offset 0 and the saved file again matches the
		// served one.
		assertEquals(2, requests(racerPath, "0"));
		assertArrayEquals(racerApk, Files.readAllBytes(saved.toPath()));

		// cancelDownAll stops what runs; a file the hosts lack is an error (404)
		clear();
		server.downloads.setRate(16 * 1024);
		service.downAadClear(match);
		waitFor("progress", () -> downloaded("9002") > 0);
		service.cancelDownAll();
		waitFor("the cancel", () -> has("cancel 9002"));
		service.down(bean("9003", "com.example.missing"));
		// The package the server lacks is reported as error type 1 for its id.
		waitFor("the error", () -> has("error 9003 1"));
	}

	@Test
	public void aCancelIsReportedOnceForAWaitingTaskAndForAnUnknownOne() throws Exception {
		server.downloads.setRate(8 * 1024);
		service.down(bean("9001", "com.example.speedracer"));
		service.down(bean("9002", "com.example.matchstory"));
		service.down(bean("9003", "com.example.towerkingdoms"));
		// With three downloads running, 9004 is queued behind them when it is cancelled.
		waitFor("three downloads", () -> service.getDowningNumber() == 3);
		DownBean waiting = bean("9004", "com.example.towerkingdoms");
		service.down(waiting);
		// 9005 was never queued, yet its cancel is still reported once, before that of 9004.
		service.cancelDown(bean("9005", "com.example.missing"));
		service.cancelDown(waiting);
		waitFor("the cancel", () -> has("cancel 9004"));
		// Exactly one cancel for each, and none for the three running downloads.
		assertEquals(List.of("cancel 9005", "cancel 9004"), starting("cancel "));
	}

	private static Set<Thread> queueThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Queue threads are recognized by their class name, DownService$QueueManager.
			if (t.getClass().getName().equals(DownService.class.getName() + "$QueueManager")) {
				threads.add(t);
			}
		}
		return threads;
	}

	@Test
	public void destroyEndsTheQueueThread() throws Exception {
		// Threads that already exist, such as the one from setUp, are subtracted so only the
		// thread of this new service is checked.
		Set<Thread> before = queueThreads();
		ServiceController<DownService> controller = Robolectric.buildService(DownService.class).create();
		Set<Thread> created = queueThreads();
		created.removeAll(before);
		assertEquals(1, created.size());
		controller.destroy();
		Thread thread = created.iterator().next();
		// Destroy must end that thread within ten seconds.
		thread.join(10000);
		assertFalse(thread.isAlive());
	}
}
