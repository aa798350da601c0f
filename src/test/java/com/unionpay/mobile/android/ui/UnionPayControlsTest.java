/*
 * Builds an ItemListView of three entries with a listener, and a TipPopup anchored on it, inside a
 * plain resumed activity. Native graphics mode gives real text measurements, which the tip's width
 * check depends on. A click on the second row must reach onItemClick with index 1 and nothing
 * else. The tip must then show once the main looper idles, hold the given text in its ScrollView,
 * be wider than its closeSize, and hide when the first child of its content is clicked.
 */
package com.unionpay.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unionpay.mobile.android.model.c;
import com.unionpay.mobile.android.nocard.views.listview.ItemListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The UnionPay plug-in's item list and tip bar as a screen uses them (real text measures: native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnionPayControlsTest {

	@Test
	public void aRowClickReachesTheListenerAndTheTipShowsAndCloses() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> clicked = new ArrayList<Integer>();
		ItemListView list = new ItemListView(screen, Arrays.asList(new c("储蓄卡", 0), new c("信用卡", 1),
				new c("其它", 1)), new ItemListView.ItemListener() {
					@Override
					public void onItemClick(int index) {
						clicked.add(index);
					}

					@Override
					public void onItemLongClick(int index) {
					}
				});
		// populate builds the rows before the list is shown; the count of 3 checks one child per
		// entry.
		list.populate();
		screen.setContentView(list);
		assertEquals(3, list.getChildCount());
		list.getChildAt(1).performClick();
		// Only onItemClick records indexes, so exactly [1] shows the click reached the listener
		// once with the row's position.
		assertEquals(Arrays.asList(1), clicked);

		TipPopup tip = new TipPopup(screen, "请输入银行卡号");
		tip.show(list, "卡号为16到19位数字");
		// Showing the tip may be posted to the main thread, so the looper is idled before
		// isShowing is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(tip.isShowing());
		ViewGroup content = (ViewGroup) tip.popup.a().getContentView();
		// This relies on the content layout: child 0 is the close control clicked below and child
		// 1 is a ScrollView whose first child holds the text.
		TextView text = (TextView) ((ScrollView) content.getChildAt(1)).getChildAt(0);
		assertEquals("卡号为16到19位数字", text.getText().toString());
		assertTrue("the tip is narrower than its close button", tip.popup.a().getWidth() > tip.closeSize);
		content.getChildAt(0).performClick();
		assertFalse(tip.isShowing());
	}
}
