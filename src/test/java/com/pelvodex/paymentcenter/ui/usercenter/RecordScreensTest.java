/*
 * Drives the charge and consume record screens against orders seeded on the server, and separately
 * tests the ScrollLayout pager on a plain activity. Each record screen has a week list and a month
 * list, both PinnedHeaderListView, and each loads a first page when the screen opens. pullUp drags
 * a list past its bottom to request the next page, and rows, footerHint and offersMore then read
 * the result from the list's adapter. The pager tests build their own two-screen layout with pager
 * and send touches through the window's decor view with swipeLeft.
 */
package com.pelvodex.paymentcenter.ui.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.paymentcenter.ui.usercenter.view.PinnedHeaderListView;
import com.pelvodex.paymentcenter.ui.util.view.ScrollLayout;
import com.pelvodex.paymentcenter.util.PaymentResourceFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The charge and consume record screens: week and month tabs, year sections, paging, no data, errors; their pager. */
@RunWith(RobolectricTestRunner.class)
public class RecordScreensTest extends ScreenTestBase {

	@Test
	public void chargeRecordsPageTenAtATimeUntilNoMoreCome() throws Exception {
		// Twenty orders one second apart, newest first; the odd indexes carry a product name and
		// the even ones none.
		String uid = signUp("record01", "secret12").getString("uid");
		long now = System.currentTimeMillis();
		for (int i = 0; i < 20; i++) {
			// Order i has amount i+1, so the newest order shows 1.00.
			server.addOrder(uid, "支付宝", String.valueOf(i + 1) + ".00", i % 2 == 0 ? null : "金币", now - i * 1000L);
		}
		Activity screen = Robolectric.buildActivity(PaymentCenterChargeRecord.class).setup().get();
		PinnedHeaderListView week = screen.findViewById(id(screen, "section_list_view"));
		PinnedHeaderListView month = screen.findViewById(id(screen, "section_list_view_month"));
		assertEquals("充值记录", text(screen, "tv_top_title"));
		assertEquals("本周内", text(screen, "rb_1"));
		// Both lists show ten rows after opening, so a page holds ten orders.
		waitFor("both first pages", () -> rows(week) == 10 && rows(month) == 10);

		// A year section above the rows, pinned on top, and the newest order first.
		String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		// Adapter position 0 is the year section, which is also pinned as the header, and position
		// 1 is the newest order.
		assertEquals(year, sections(week).getItem(0));
		assertEquals(year, ((TextView) week.getPinnedHeaderView().findViewById(id(screen, "tv_section_title")))
				.getText().toString());
		View row = sections(week).getView(1, null, week);
		// A charge is shown with a plus sign and its payment method.
		assertEquals("+1.00", ((TextView) row.findViewById(id(screen, "tv_record_money"))).getText().toString());
		assertEquals("充值方式：支付宝", ((TextView) row.findViewById(id(screen, "tv_record_mode"))).getText().toString());

		pullUp(week);
		// After the second page, 20 rows plus one year section and the footer make 22 items, so
		// all the orders fall under one year.
		waitFor("the second week page", () -> rows(week) == 20 && week.getCount() == 22);
		pullUp(week);
		// The third request brings nothing back; the test waits until the footer hint is no longer
		// the loading text.
		waitFor("the empty third page", () -> !"正在加载...".equals(footerHint(screen, week)));
		// An empty page ends the paging: the footer no longer offers more.
		assertFalse(offersMore(screen, week));

		// Switches to the month tab, so the month list is the one on screen when it is dragged.
		select(screen, "rb_2");
		pullUp(month);
		waitFor("the second month page", () -> rows(month) == 20 && month.getCount() == 22);
		pullUp(month);
		waitFor("the empty third month page", () -> !"正在加载...".equals(footerHint(screen, month)));
		assertFalse(offersMore(screen, month));
	}

	@Test
	public void consumeRecordsShowPurchasesOnlyAndLoadTheMonthOnce() throws Exception {
		String uid = signUp("record02", "secret12").getString("uid");
		long now = System.currentTimeMillis();
		// Eleven orders are seeded, one charge and ten purchases paid in coins with a product
		// name, yet each list shows only ten rows.
		server.addOrder(uid, "支付宝", "30.00", null, now);
		for (int i = 1; i <= 10; i++) {
			server.addOrder(uid, "蚂蚁币", "6", "金币礼包", now - i * 1000L);
		}
		Activity screen = Robolectric.buildActivity(PaymentCenterConsumeRecord.class).setup().get();
		PinnedHeaderListView week = screen.findViewById(id(screen, "section_list_view"));
		PinnedHeaderListView month = screen.findViewById(id(screen, "section_list_view_month"));
		assertEquals("消费记录", text(screen, "tv_top_title"));
		waitFor("both first pages", () -> rows(week) == 10 && rows(month) == 10);
		View row = sections(week).getView(1, null, week);
		// A purchase shows a minus sign and the product bought.
		assertEquals("-6", ((TextView) row.findViewById(id(screen, "tv_record_money"))).getText().toString());
		assertEquals("购买：金币礼包", ((TextView) row.findViewById(id(screen, "tv_record_mode"))).getText().toString());

		// The week's next page is empty: loading ends and the month rows stay as they were.
		pullUp(week);
		waitFor("the empty second page", () -> !"正在加载...".equals(footerHint(screen, week)));
		assertFalse(offersMore(screen, week));
		// Allows half a second for any further month load and runs queued main-thread work before
		// checking that the month list still has ten rows.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(10, rows(month));
		select(screen, "rb_2");
		pullUp(month);
		waitFor("the empty second month page", () -> !"正在加载...".equals(footerHint(screen, month)));
		assertFalse(offersMore(screen, month));
	}

	@Test
	public void noRecordsAndLoadErrorsAreSaid() throws Exception {
		signUp("record03", "secret12");
		Activity charge = Robolectric.buildActivity(PaymentCenterChargeRecord.class).setup().get();
		View[] pages = pages(charge);
		// A user with no orders gets the no-data tip on both pages, with the no-data image shown
		// and the loading view gone.
		waitFor("no-data tips", () -> tip(pages[0]).equals("这段时间还没有冲过值哦~")
				&& tip(pages[1]).equals("这段时间还没有冲过值哦~"));
		assertEquals(View.VISIBLE, pages[0].findViewById(id(charge, "img_no_data")).getVisibility());
		assertEquals(View.GONE, pages[0].findViewById(id(charge, "loading_wait")).getVisibility());
		Activity consume = Robolectric.buildActivity(PaymentCenterConsumeRecord.class).setup().get();
		View[] consumePages = pages(consume);
		waitFor("no-data tips", () -> tip(consumePages[0]).equals("这段时间还没有消费过哦~")
				&& tip(consumePages[1]).equals("这段时间还没有消费过哦~"));

		// With the server stopped, loading fails and both pages show the error tip; a new server
		// is then started so the field again holds a running server.
		server.stop();
		Activity failed = Robolectric.buildActivity(PaymentCenterChargeRecord.class).setup().get();
		View[] failedPages = pages(failed);
		waitFor("error tips", () -> tip(failedPages[0]).equals("数据加载错误!")
				&& tip(failedPages[1]).equals("数据加载错误!"));
		server = standin.PayCenterServer.start(0);
	}

	@Test
	public void thePagerSnapsToTheNextScreenWithNoScreenListener() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ScrollLayout pager = pager(screen);
		View page = pager.getChildAt(0);
		int[] at = new int[2];
		// Finds the page's position in the window, so the swipe runs inside the pager, 10 px above
		// its bottom edge.
		page.getLocationInWindow(at);
		swipeLeft(screen, at[1] + page.getHeight() - 10);
		// With no screen listener set, the swipe still snaps to screen 1, scrolled exactly one
		// pager width.
		assertEquals(1, pager.getCurScreen());
		assertEquals(pager.getWidth(), pager.getScrollX());
	}

	@Test
	public void aSwipeOverThePagersTaggedBandIsLeftToTheBand() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ScrollLayout pager = pager(screen);
		// A clickable band 100 px tall at the top of the first screen, set as the pager's tag.
		RelativeLayout band = new RelativeLayout(screen);
		band.setClickable(true);
		((ViewGroup) pager.getChildAt(0)).addView(band, ViewGroup.LayoutParams.MATCH_PARENT, 100);
		pager.setTag(band);
		ShadowLooper.idleMainLooper();
		int[] at = new int[2];
		band.getLocationInWindow(at);
		swipeLeft(screen, at[1] + 20);
		// The same swipe started 20 px into the band leaves the pager on screen 0.
		assertEquals(0, pager.getCurScreen());
	}

	/** The week and month pages. */
	private static View[] pages(Activity screen) {
		// Each list's parent is the page that also holds the tip, the no-data image and the
		// loading view.
		return new View[] { (View) screen.findViewById(id(screen, "section_list_view")).getParent(),
				(View) screen.findViewById(id(screen, "section_list_view_month")).getParent() };
	}

	private static String tip(View page) {
		TextView tip = page.findViewById(PaymentResourceFileUtil.GetXML(page.getContext(), "id", "tv_tip"));
		// Returns an empty string while the tip is hidden, so a wait on a tip's text keeps failing
		// until the tip shows.
		return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
	}

	private static ListAdapter sections(PinnedHeaderListView list) {
		ListAdapter adapter = list.getAdapter();
		// Unwraps the HeaderViewListAdapter the list uses once a footer is added, so positions
		// count only sections and rows.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: adapter;
	}

	/** Record rows (not sections) in the list's adapter. */
	private static int rows(PinnedHeaderListView list) {
		ListAdapter adapter = sections(list);
		int rows = 0;
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Sections are disabled items, so only enabled positions count as rows.
			rows += adapter.isEnabled(i) ? 1 : 0;
		}
		return rows;
	}

	private static String footerHint(Activity screen, PinnedHeaderListView list) {
		// The last item of the outer adapter is the footer; getView builds it so its hint can be
		// read.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) footer.findViewById(id(screen, "tv_footer_hint"))).getText().toString();
	}

	/** Whether the list's footer shows, offering the next page. */
	private static boolean offersMore(Activity screen, PinnedHeaderListView list) {
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return footer.findViewById(id(screen, "la_footer_content")).getVisibility() == View.VISIBLE;
	}

	private static void select(Activity screen, String tab) {
		screen.findViewById(id(screen, tab)).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Scrolls to the bottom and drags the list up past the load distance. */
	private static void pullUp(PinnedHeaderListView list) {
		// Jumps to the last item first, so the list is at its bottom when the drag starts.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves of 20 px lift the finger 200 px over 100 ms, and the up event at 120 ms
		// releases at that point.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 200, 0));
		ShadowLooper.idleMainLooper();
	}

	/** A two-screen pager below a 200 px bar, as the record screens have one below their title and tabs. */
	private static ScrollLayout pager(Activity screen) {
		// A 200 px view on top and the pager taking the rest of the height through its weight of
		// 1, with two empty LinearLayouts as its screens.
		LinearLayout content = new LinearLayout(screen);
		content.setOrientation(LinearLayout.VERTICAL);
		content.addView(new View(screen), ViewGroup.LayoutParams.MATCH_PARENT, 200);
		ScrollLayout pager = new ScrollLayout(screen, null);
		pager.addView(new LinearLayout(screen));
		pager.addView(new LinearLayout(screen));
		content.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		screen.setContentView(content);
		ShadowLooper.idleMainLooper();
		return pager;
	}

	/** Drags a finger slowly from right to left at window height y, then lets the snap's frames draw. */
	private static void swipeLeft(Activity screen, float y) {
		View root = screen.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		// Starts at x 300 and moves 20 px every 50 ms for thirteen steps, releasing at x 40 after
		// 700 ms, a 260 px drag to the left.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		for (int i = 1; i <= 13; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 300 - i * 20, y, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 40, y, 0));
		// Runs half a second of main-looper time, then draws the whole window into a bitmap so the
		// pager's snap gets draw passes in which to advance.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static String text(Activity a, String name) {
		return ((TextView) a.findViewById(id(a, name))).getText().toString();
	}

	/**
	 * Takes any Context, so ids resolve from an activity or from a page's context.
	 */
	private static int id(android.content.Context c, String name) {
		return PaymentResourceFileUtil.GetXML(c, "id", name);
	}
}
