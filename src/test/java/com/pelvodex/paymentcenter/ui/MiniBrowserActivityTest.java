/*
 * Opens MiniBrowserActivity with url and title extras and drives it through its views and the
 * WebView shadow. The menu switch shows the bottom menu and the title bar, and close hides them
 * again. Back and forward act on history pushed into the shadow. Once the chrome client reports
 * progress 100, the refresh button is tagged refresh; clicking it reloads the last URL, turns the
 * tag back to stop and closes the menu. A second test checks that a download no app can open
 * starts nothing and leaves the browser running.
 */
package com.pelvodex.paymentcenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mini browser: the given page and title; back, forward, refresh and close from its menu. */
@RunWith(RobolectricTestRunner.class)
public class MiniBrowserActivityTest {
	private static final String FIRST = "http://user.example/m/?a=retrievepass";
	/**
	 * Differs from FIRST only by a step parameter, so each history move can be told apart by its
	 * URL.
	 */
	private static final String SECOND = "http://user.example/m/?a=retrievepass&step=2";

	private static MiniBrowserActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniBrowserActivity.class)
				.putExtra("url", FIRST).putExtra("title", "找回密码");
		// setup runs create, start and resume, so the page is already loaded when open returns.
		return Robolectric.buildActivity(MiniBrowserActivity.class, intent).setup().get();
	}

	@Test
	public void opensTheUrlAndTheMenuGoesBackForwardRefreshesAndCloses() {
		MiniBrowserActivity browser = open();
		WebView web = (WebView) browser.findViewById(R.id.mini_webview);
		View menu = browser.findViewById(R.id.mini_bottom_layout);
		View bar = browser.findViewById(R.id.mini_brower_title);
		assertEquals("找回密码", ((TextView) browser.findViewById(R.id.mini_title)).getText().toString());
		assertEquals(FIRST, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, menu.getVisibility());
		assertEquals(View.GONE, bar.getVisibility());

		browser.findViewById(R.id.mini_muen_switch).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// A link is followed; the page history is the engine's, kept here by the shadow.
		assertTrue("loaded here, not again by the engine",
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SECOND));
		assertEquals(SECOND, shadowOf(web).getLastLoadedUrl());
		// Pushed in this order so SECOND is current, with FIRST one step back.
		shadowOf(web).pushEntryToHistory(FIRST);
		shadowOf(web).pushEntryToHistory(SECOND);
		browser.findViewById(R.id.mini_muen_backward).performClick();
		assertEquals(FIRST, web.getUrl());
		browser.findViewById(R.id.mini_muen_forward).performClick();
		assertEquals(SECOND, web.getUrl());

		browser.findViewById(R.id.mini_muen_close).performClick();
		assertEquals(View.INVISIBLE, menu.getVisibility());
		assertEquals(View.GONE, bar.getVisibility());

		// Loaded: the stop button turns into refresh, which loads the page again.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		View refresh = browser.findViewById(R.id.mini_muen_refresh);
		// The tag shows the button's mode.
		assertEquals("refresh", refresh.getTag());
		browser.findViewById(R.id.mini_muen_switch).performClick();
		refresh.performClick();
		assertEquals("stop", refresh.getTag());
		assertEquals(SECOND, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, menu.getVisibility());

		browser.findViewById(R.id.mini_back).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void aDownloadNoAppOpensLeavesTheBrowserAsItIs() {
		MiniBrowserActivity browser = open();
		WebView web = (WebView) browser.findViewById(R.id.mini_webview);
		// With checkActivities on, starting an activity that nothing resolves throws, as no app
		// here handles the APK; the browser must then neither start anything nor finish.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(web).getDownloadListener().onDownloadStart("http://dl.example/game.apk", "Mozilla/5.0",
				"attachment; filename=game.apk", "application/vnd.android.package-archive", 1024);
		assertNull(shadowOf(browser).getNextStartedActivity());
		assertFalse(browser.isFinishing());
	}
}
