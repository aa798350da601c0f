package com.brinetec.android.plugin.http.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** doAsync: the work's result reaches the callback, its exception the exception callback. */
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
		while (got.size() < 2 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(2, got.size());
		assertTrue(got.contains("done"));
		assertTrue(got.contains("error no network"));
	}
}
