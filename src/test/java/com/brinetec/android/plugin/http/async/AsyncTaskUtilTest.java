/*
 * Robolectric tests of AsyncTaskUtil.doAsync. One checks that a returned value reaches the result
 * callback and that a thrown exception reaches the error callback with its message. The other
 * cancels two dialogs while their tasks are blocked, then checks that only the task with an error
 * callback reports the cancel and that neither delivers its result. Both poll, sleeping and idling
 * the main looper, until the expected entries arrive or ten seconds pass.
 */
package com.brinetec.android.plugin.http.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * doAsync: the work's result reaches the callback, its exception the exception callback;
 * cancelling the dialog cancels the work.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncTaskUtilTest {
	@Test
	public void resultAndExceptionReachTheirCallbacks() throws Exception {
		final List<Object> got = new ArrayList<Object>();
		AsyncCallback<Exception> onError = new AsyncCallback<Exception>() {
			public void onCallback(Exception e) {
				got.add("error " + e.getMessage());
			}
		};
		AsyncCallback<String> onResult = new AsyncCallback<String>() {
			public void onCallback(String s) {
				got.add(s);
			}
		};
		AsyncTaskUtil.doAsync(new AsyncCallable<String>() {
			public String call() {
				return "done";
			}
		}, onResult, onError, false, null);
		AsyncTaskUtil.doAsync(new AsyncCallable<String>() {
			public String call() throws Exception {
				throw new Exception("no network");
			}
		}, onResult, onError, false, null);
		long deadline = System.currentTimeMillis() + 10000;
		// The callbacks run only when the main looper is idled, so each round sleeps and then
		// idles it; the order of the two entries is not asserted.
		while (got.size() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(2, got.size());
		assertTrue(got.contains("done"));
		assertTrue(got.contains("error no network"));
	}

	@Test
	public void cancellingTheDialogCancelsTheWork() throws Exception {
		// A set-up activity gives both dialogs a valid context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Object> got = new ArrayList<Object>();
		final CountDownLatch release = new CountDownLatch(1);
		AsyncCallable<String> slow = new AsyncCallable<String>() {
			public String call() throws Exception {
				// Blocks until release is counted down, so both tasks are still running when their
				// dialogs are cancelled.
				release.await();
				return "done";
			}
		};
		AsyncCallback<String> onResult = new AsyncCallback<String>() {
			public void onCallback(String s) {
				got.add(s);
			}
		};
		Dialog withCallback = new Dialog(activity);
		Dialog withoutCallback = new Dialog(activity);
		AsyncTaskUtil.doAsync(slow, onResult, new AsyncCallback<Exception>() {
			public void onCallback(Exception e) {
				got.add("error " + e.getMessage());
			}
		}, true, withCallback);
		// A null error callback checks that cancelling without one reports nothing and does not
		// throw.
		AsyncTaskUtil.doAsync(slow, onResult, null, true, withoutCallback);

		withCallback.cancel();
		withoutCallback.cancel();
		// Runs whatever the cancels posted before the blocked calls are released.
		ShadowLooper.idleMainLooper();
		release.countDown();
		// the tasks run one after another, so this one's result comes after anything the
		// cancelled ones post
		AsyncTaskUtil.doAsync(new AsyncCallable<String>() {
			public String call() {
				return "next";
			}
		}, onResult, null, false, null);
		long deadline = System.currentTimeMillis() + 10000;
		while (!got.contains("next") && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Exactly one cancel error, from the dialog that had an error callback, no "done" from
		// either released task, and "next" last.
		assertEquals(Arrays.asList("error cancel http request", "next"), got);
	}
}
