/*
 * Exercises the pay screen MMYPayMain as a game opens it, through PaymentPayContro or, for the
 * user center, PaymentUsercenterControlTest's API PaymentUsercenterContro. It covers the tab set,
 * Alipay through SecurePayService, the bank-card plug-in PayActivity, prepaid cards through the
 * 19pay gateway, coins, and cancelling with a reason, all against PayCenterServer. Each test
 * follows the same order: pay or open builds a screen, then clicks, taps and dialogs drive it,
 * then result waits for the screen to finish and for the trade listener from setUp to record
 * "type:code". Finished screens are destroyed by open before the next one is set up.
 */
package com.pelvodex.paymentcenter.ui.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.securepay.SecurePayService;
import com.pelvodex.paymentcenter.business.factory.AccountFactory;
import com.pelvodex.paymentcenter.ui.MainActivity;
import com.pelvodex.paymentcenter.ui.MiniBrowserActivity;
import com.pelvodex.paymentcenter.ui.PaymentPayContro;
import com.pelvodex.paymentcenter.ui.PaymentUsercenterContro;
import com.pelvodex.paymentcenter.ui.UserCenterTesting;
import com.pelvodex.paymentcenter.ui.pay.view.ScrollTabView;
import com.pelvodex.paymentcenter.ui.usercenter.PaymentCenterQuestion;
import com.pelvodex.paymentcenter.ui.util.PrePaidCradAdapter;
import com.pelvodex.paymentcenter.util.PaymentConstants;
import com.pelvodex.paymentcenter.util.PaymentListener;
import com.pelvodex.paymentcenter.util.PaymentServerInterface;
import com.pelvodex.paymentcenter.vo.UserBean;
import com.renlelin.dotatw.R;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import standin.PayCenterServer;

/** The pay screen as the game opens it: its tabs, the four ways to pay against the stand-ins, and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class MMYPayMainTest {
	private PayCenterServer server;
	private Activity game;
	/**
	 * Trade callbacks as "type:code", in arrival order. For example, "0:1" is a paid Alipay order
	 * and "4:0" a failed prepaid card; result and the cancel test match on these strings.
	 */
	private final BlockingQueue<String> trades = new LinkedBlockingQueue<String>();
	/**
	 * Every controller that open built in this test, kept so that open can destroy the ones that
	 * have finished.
	 */
	private final List<ActivityController<MMYPayMain>> screens = new ArrayList<ActivityController<MMYPayMain>>();

	@Before
	public void setUp() {
		server = UserCenterTesting.startServer();
		// As Android 14 does for an app targeting it: a receiver registered with no export flag is refused.
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// Static settings the screen reads. These are: not a user-center payment, the app name
		// shown on the screen, no cancel-reason form, no pay password, and an exchange rate of
		// 100. The coin assertions rely on that rate: a price of 6 shows as 600.0 coins.
		PaymentConstants.MMY_IS_UCENTER_PAY = false;
		PaymentConstants.MMY_APP_NAME = "刀塔";
		PaymentConstants.MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE = false;
		PaymentConstants.PELVODEX_PAY_IS_SET_PAY_PASS = "0";
		PaymentConstants.PELVODEX_PAY_EXCHANGE_RATE = 100;
		// The coin action names, as the start-up's getcoinurl gives them.
		PaymentServerInterface.PELVODEX_PAY_GET_MAYI_ORDER = "getorder";
		PaymentServerInterface.PELVODEX_PAY_SUBMIT_PAY_RESULT = "confirmpayresult";
		// Both payment plug-ins start unpaid, and each test turns them on only for the case that
		// needs it.
		SecurePayService.setPaid(null);
		PayActivity.setPaid(false);
		ShadowToast.reset();
		PaymentListener.getListener().addTradeListener((type, code, intent) -> trades.add(type + ":" + code));
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.validateReceiverExportFlags");
		UserCenterTesting.stopServer(server);
	}

	/** Pays through the game's API (the user center's with ucenter) and opens the screen it starts. */
	private MMYPayMain pay(boolean ucenter, String price) {
		if (ucenter) {
			PaymentUsercenterContro.getInstance(game).pay(game, "1区", "玩家一", "钻石", price, "60颗钻石");
		} else {
			PaymentPayContro.getInstance(game).pay(game, "1区", "玩家一", "钻石", price, "60颗钻石");
		}
		// The pay call must have started the screen for a result with request code 100. That
		// intent is then built into a live MMYPayMain.
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(100, started.requestCode);
		return open(started.intent);
	}

	/** Opens the pay screen; screens that finished are destroyed first, as the system does. */
	private MMYPayMain open(Intent intent) {
		// Only screens already finishing are destroyed, as the system would destroy them, before
		// the next screen of the same test is set up.
		for (ActivityController<MMYPayMain> screen : screens) {
			if (screen.get().isFinishing() && !screen.get().isDestroyed()) {
				screen.pause().stop().destroy();
			}
		}
		screens.add(Robolectric.buildActivity(MMYPayMain.class, intent).setup());
		return screens.get(screens.size() - 1).get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		UserCenterTesting.waitFor(what, done);
	}

	/** Whether the latest dialog shows and says the message. */
	private static boolean shows(String message) {
		// Null-safe: returns false when no dialog exists yet, when the dialog has no content view,
		// or when it is no longer showing.
		Dialog d = ShadowDialog.getLatestDialog();
		TextView tv = d == null ? null : (TextView) d.findViewById(R.id.tv_paycenter_dialog_content);
		return d != null && d.isShowing() && tv != null && message.equals(tv.getText().toString());
	}

	/** Waits for a shown dialog saying the message. */
	private static Dialog dialog(String message) throws Exception {
		waitFor("dialog " + message, () -> shows(message));
		return ShadowDialog.getLatestDialog();
	}

	private static void ensure(Dialog d) {
		// Button 2 is the confirming button in the SDK's dialogs used here. Draining the looper
		// afterwards lets the click's posted work land before the next assertion.
		d.findViewById(R.id.btn_paycenter_dialog_button_2).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void toast(String text) throws Exception {
		waitFor("toast " + text, () -> ShadowToast.showedToast(text));
	}

	/** Picks the row saying text in the latest (chooser) dialog. */
	private static void choose(String text) {
		// A row matches either when the adapter item is the text itself (plain string lists) or
		// when the row view's value text equals it, as for card values. No match throws, so a
		// missing row fails the test at once.
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_prepaid_card_choice);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i)) || text.equals(((TextView) list.getAdapter()
					.getView(i, null, list).findViewById(R.id.tv_prepaid_value)).getText().toString())) {
				// The click goes to a freshly built view for that row, because the adapter's row
				// views handle clicks themselves.
				list.getAdapter().getView(i, null, list).performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Chooses a mobile prepaid card of the value, types its number and PIN and pays. */
	private static void payByCard(MMYPayMain main, String value, String number, String pin) {
		main.findViewById(R.id.la_prepaid_card_type_content).performClick();
		choose("全国移动充值卡");
		main.findViewById(R.id.la_prepaid_card_price_content).performClick();
		choose(value);
		((EditText) main.findViewById(R.id.et_prepaid_card_number)).setText(number);
		((EditText) main.findViewById(R.id.et_prepaid_card_pass)).setText(pin);
		main.findViewById(R.id.btn_goto_pay_prepaid_card).performClick();
	}

	/** A tap as the user makes it: a touch down and up at the view's centre, through its window. */
	private static void tap(View v) {
		// The touch is aimed at the view's centre in window coordinates: a view at (40, 10) that
		// is 80 by 30 gets the touch at (80, 25). Dispatching from the root view lets the parent
		// tab bar see the touch, which performClick would skip.
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Draws the screen (its scrolls move on as frames are drawn) until the condition holds. */
	private static void drawUntil(Activity a, String what, java.util.concurrent.Callable<Boolean> done)
			throws Exception {
		View root = a.getWindow().getDecorView();
		// Both sides are at least 1 because a window not yet laid out has zero size, and
		// createBitmap refuses zero. Each draw inside the wait lets the scroll advance.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888));
		waitFor(what, () -> {
			root.draw(canvas);
			return done.call();
		});
	}

	/** Runs the main looper as waitFor does until the condition holds; gives its longest turn, in ms. */
	private static long longestTurnUntil(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// This is the same loop as UserCenterTesting.waitFor but timed per idleFor call. A long
		// turn means the main thread was blocked by work run on it.
		long longest = 0;
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			long start = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			longest = Math.max(longest, System.currentTimeMillis() - start);
			Thread.sleep(10);
		}
		return longest;
	}

	private void result(MMYPayMain main, int code, String trade) throws Exception {
		// With no trade given, any recorded trade ending in the code counts, since the type
		// varies. The screen must also be finishing before its result code is read.
		waitFor("result " + code, () -> main.isFinishing() && (trade == null
				? trades.stream().anyMatch(t -> t.endsWith(":" + code)) : trades.contains(trade)));
		assertEquals(code, shadowOf(main).getResultCode());
	}

	/** The user's charge (or, with purchases, consume) records this week, as the server gives them. */
	private String records(String uid, boolean purchases) throws Exception {
		// Asks for page 1 with 10 rows through AccountFactory. The answer is the callback's object
		// as text, or "failed: " and the error.
		return String.valueOf(UserCenterTesting.reply("records", cb -> {
			if (purchases) {
				AccountFactory.createFactory(game).getPayRecord(uid, "1", "0", "10", cb);
			} else {
				AccountFactory.createFactory(game).getChargeRecord(uid, "1", "0", "10", cb);
			}
		}));
	}

	@Test
	public void startingOpensThePayScreenWithTheChannelTabsAndItsLinks() throws Exception {
		// With no active network the pay call only toasts, and no screen is started.
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		PaymentPayContro.getInstance(game).pay(game, "1区", "玩家一", "钻石", "6", "60颗钻石");
		assertEquals("当前网络不可用，请设置网络。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(game).getNextStartedActivity());
		shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				android.net.NetworkInfo.State.CONNECTED));
		// A description of only a space is refused with IllegalArgumentException before any screen
		// starts.
		try {
			PaymentPayContro.getInstance(game).pay(game, "1区", "玩家一", "钻石", "6", " ");
			throw new AssertionError("an empty description was taken");
		} catch (IllegalArgumentException expected) {
		}

		MMYPayMain main = pay(false, "6");
		// The mobile network set above brings the non-wifi advice toast. A plain payment shows
		// three tabs and hides the fourth.
		assertEquals("您当前使用的不是wifi网络，建议使用wifi网络。", ShadowToast.getTextOfLatestToast());
		assertEquals("玩家一", text(main, R.id.tv_account_name_value));
		assertEquals("刀塔", text(main, R.id.tv_game_name_value));
		assertEquals("钻石", text(main, R.id.tv_product_name_value));
		assertEquals("6元", text(main, R.id.tv_product_price_value));
		assertEquals("支付宝", text(main, R.id.btn1));
		assertEquals("银行卡", text(main, R.id.btn2));
		assertEquals("充值卡", text(main, R.id.btn3));
		assertEquals(View.GONE, main.findViewById(R.id.btn4).getVisibility());
		// Finds the flags used to register the pay-result receiver; the last matching registration
		// wins. The RECEIVER_NOT_EXPORTED bit must be set, as the validateReceiverExportFlags
		// property from setUp also demands.
		int receiverFlags = 0;
		for (ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			receiverFlags = r.broadcastReceiver instanceof MMYPayMain.PayResultReceiver ? r.flags : receiverFlags;
		}
		assertEquals("pay results come from the app alone", Context.RECEIVER_NOT_EXPORTED,
				receiverFlags & Context.RECEIVER_NOT_EXPORTED);
		// A tab bar that scrolls, as the bar does by default, still passes taps on to its tabs.
		((ScrollTabView) main.findViewById(R.id.hsv_pay_type_tab)).setIsScrollable(true);
		// tap goes through the scrollable bar's own touch handling, unlike performClick, which
		// would bypass it.
		tap(main.findViewById(R.id.btn3));
		assertTrue(((RadioButton) main.findViewById(R.id.btn3)).isChecked());
		main.findViewById(R.id.iv_top_help).performClick();
		assertEquals(PaymentCenterQuestion.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// A registered user paying through the user center gets the coin tab as the fourth tab,
		// and a recharge link that opens MiniBrowserActivity.
		UserBean user = UserCenterTesting.register(game, "coin_user", "secret1");
		main = pay(true, "6");
		assertEquals("coin_user", text(main, R.id.tv_account_name_value));
		assertEquals("蚂蚁币", text(main, R.id.btn4));
		main.findViewById(R.id.tv_mayicoin_remind).performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(MiniBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://pay.coinshop.example", browser.getStringExtra("url"));
		assertEquals("充值中心", browser.getStringExtra("title"));
		assertNotNull(user.getUid());
		// Coins enough and one other way to pay: the coin tab, here the second, comes first with its price in coins.
		user.setMaYiCoin("1000.0");
		// The screen is opened straight from an intent with payType "0". The wait draws frames
		// because the coin tab is checked only as the bar's scroll moves on. The price of 6 at
		// rate 100 shows as 600.0 coins.
		MMYPayMain coinFirst = open(new Intent(game, MMYPayMain.class).putExtra("productName", "钻石")
				.putExtra("productPrice", "6").putExtra("productDesc", "60颗钻石").putExtra("payType", "0"));
		assertEquals("蚂蚁币", text(coinFirst, R.id.btn2));
		drawUntil(coinFirst, "the coin tab", () -> ((RadioButton) coinFirst.findViewById(R.id.btn2)).isChecked());
		assertEquals("600.0蚂蚁币", text(coinFirst, R.id.tv_product_price_value));

		ShadowToast.reset();
		PaymentConstants.MMY_IS_UCENTER_PAY = false;
		// A price of 0, and separately an intent without payType, each make the screen toast and
		// finish at once.
		main = pay(false, "0");
		assertTrue(ShadowToast.showedToast("支付金额不正确"));
		assertTrue(main.isFinishing());
		Intent noType = new Intent(game, MMYPayMain.class).putExtra("productName", "钻石")
				.putExtra("productPrice", "6").putExtra("productDesc", "60颗钻石");
		main = open(noType);
		assertTrue(ShadowToast.showedToast("获取支付插件失败，请重试"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void alipayUnpaidFailsToTheCallerAndPaidSucceedsAndIsPolled() throws Exception {
		// The buy button in MainActivity starts the screen. The screen's result intent is fed back
		// to MainActivity, which toasts the failure with its own product text.
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		demo.findViewById(R.id.btn_buy).performClick();
		ShadowActivity.IntentForResult started = shadowOf(demo).getNextStartedActivityForResult();
		MMYPayMain main = open(started.intent);
		// SecurePayService is unpaid here, so the not-paid dialog appears and confirming it
		// returns code 0 with trade "0:0".
		main.findViewById(R.id.btn_goto_pay_alipay).performClick();
		ensure(dialog("支付未成功,请返回游戏界面重新下单"));
		result(main, 0, "0:0");
		shadowOf(demo).receiveResult(started.intent, 0, shadowOf(main).getResultIntent());
		assertEquals("一个美女 支付失败", ShadowToast.getTextOfLatestToast());

		// Paying with the server's Alipay key shows the verifying dialog. markPaid on the current
		// ORDER_ID lets the confirmation that follows report code 1, trade "0:1", and then the
		// success toast.
		SecurePayService.setPaid(server.pay.alipayKey());
		main = pay(false, "6");
		main.findViewById(R.id.btn_goto_pay_alipay).performClick();
		Dialog success = dialog("正在验证支付有效性，商品将稍后发送到您的账户");
		server.pay.markPaid(MMYPayMain.ORDER_ID);
		ensure(success);
		result(main, 1, "0:1");
		toast("实际支付成功");
	}

	@Test
	public void bankCardGoesThroughThePlugInAndItsAnswers() throws Exception {
		// One order for each plug-in answer; only "success" sets PayActivity as paid. The
		// bank-card trade type is 8.
		for (String answer : new String[] { "fail", "cancel", "success" }) {
			PayActivity.setPaid(answer.equals("success"));
			MMYPayMain main = pay(false, "6");
			main.findViewById(R.id.btn_goto_pay_union).performClick();
			waitFor("the plug-in", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
			ShadowActivity.IntentForResult plugin = shadowOf(main).getNextStartedActivityForResult();
			assertTrue(plugin.intent.getStringExtra("tn").startsWith("TN"));
			// The plug-in screen is built from the intent the pay screen started, whose tn starts
			// with "TN". Back gives "cancel"; otherwise the second child of the content's first
			// layout is clicked to finish with the set answer.
			PayActivity screen = Robolectric.buildActivity(PayActivity.class, plugin.intent).setup().get();
			if (answer.equals("cancel")) {
				screen.onBackPressed();
			} else {
				ViewGroup content = screen.findViewById(android.R.id.content);
				((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
			}
			assertEquals(answer, shadowOf(screen).getResultIntent().getStringExtra("pay_result"));
			// The plug-in's result is handed back by hand, because Robolectric does not deliver an
			// activity's result to its caller on its own.
			shadowOf(main).receiveResult(plugin.intent, shadowOf(screen).getResultCode(),
					shadowOf(screen).getResultIntent());
			if (answer.equals("success")) {
				server.pay.markPaid(MMYPayMain.ORDER_ID);
				ensure(dialog("正在验证支付有效性，商品将稍后发送到您的账户"));
				result(main, 1, "8:1");
			} else {
				ensure(dialog("支付未成功,请返回游戏界面重新下单"));
				result(main, 0, "8:0");
			}
			// Clearing trades means the next round's result only matches its own trade.
			trades.clear();
		}

		// A price of 100000元 orders 10000000 fen, as the paid order's record shows.
		UserBean user = UserCenterTesting.register(game, "bank_payer", "secret1");
		// The plug-in is started, but its answer is never delivered. markPaid alone makes the
		// order appear in this week's charge records.
		MMYPayMain main = pay(true, "100000");
		main.findViewById(R.id.btn_goto_pay_union).performClick();
		waitFor("the plug-in", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
		server.pay.markPaid(MMYPayMain.ORDER_ID);
		String record = records(user.getUid(), false);
		assertTrue(record, record.contains("100000.0"));
	}

	/** The choosers' rows (card type, card value, contact type): a click tells its own row, a row shows its own check. */
	@Test
	public void chooserRowsTellTheirOwnRowAndShowTheirOwnCheck() {
		List<Message> posted = new ArrayList<Message>();
		// Copies each message, because the handler's message is recycled once handleMessage
		// returns.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				posted.add(Message.obtain(msg));
			}
		};
		PrePaidCradAdapter adapter = new PrePaidCradAdapter(game, PrePaidCradAdapter.ADAPTER_TYPE_CONTACT,
				Arrays.asList("邮箱", "QQ", "电话"), handler);
		ListView list = new ListView(game);
		// Row 2 of three contact types. Two clicks give three messages in all, each carrying that
		// row's text in obj and its index 2 in arg1.
		View phone = adapter.getView(2, null, list);
		phone.performClick();
		phone.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, posted.size());
		for (Message msg : posted) {
			assertEquals("电话", msg.obj);
			assertEquals(2, msg.arg1);
		}
		// The checked row's view, reused for another row, shows that row's own check.
		assertFalse(((RadioButton) adapter.getView(0, phone, list).findViewById(R.id.ck_prepaid_choice)).isChecked());
		assertTrue(((RadioButton) adapter.getView(2, null, list).findViewById(R.id.ck_prepaid_choice)).isChecked());
	}

	@Test
	public void prepaidCardChecksItsFieldsAndPaysThrough19pay() throws Exception {
		// With a price of 30, the checks run in order. Picking a value before a type is refused;
		// paying with nothing chosen toasts both the missing type and the empty number.
		MMYPayMain main = pay(false, "30");
		View payButton = main.findViewById(R.id.btn_goto_pay_prepaid_card);
		EditText number = main.findViewById(R.id.et_prepaid_card_number);
		EditText pin = main.findViewById(R.id.et_prepaid_card_pass);
		main.findViewById(R.id.la_prepaid_card_price_content).performClick();
		assertEquals("请先选择充值卡类型。", ShadowToast.getTextOfLatestToast());
		payButton.performClick();
		assertTrue(ShadowToast.showedToast("请选择充值卡类型。"));
		assertTrue(ShadowToast.showedToast("充值卡卡号不能为空。"));

		main.findViewById(R.id.la_prepaid_card_type_content).performClick();
		choose("全国移动充值卡");
		assertEquals("全国移动充值卡", text(main, R.id.tv_prepaid_card_type));
		ShadowToast.reset();
		payButton.performClick();
		assertTrue(ShadowToast.showedToast("请选择充值金额。"));
		main.findViewById(R.id.la_prepaid_card_price_content).performClick();
		choose("20元");
		assertEquals("20元", text(main, R.id.tv_prepaid_card_price));
		// A number containing a letter, together with a 20 value below the 30 price, gives both
		// toasts. A 4-digit number and PIN then each get a wrong-length toast.
		number.setText("1234567890123456a");
		pin.setText("123456789012345678");
		ShadowToast.reset();
		payButton.performClick();
		assertTrue(ShadowToast.showedToast("充值卡卡号和密码都必须为数字。"));
		assertTrue(ShadowToast.showedToast("您选择的充值卡的金额不足以支付此商品,请重新选择充值卡"));
		number.setText("1234");
		pin.setText("1234");
		ShadowToast.reset();
		payButton.performClick();
		assertTrue(ShadowToast.showedToast("充值卡卡号输入错误，请检查卡号重新输入"));
		assertTrue(ShadowToast.showedToast("充值卡密码输入错误，请检查密码重新输入"));

		// A card the stand-in does not know: 19pay takes the post, the poll says it failed.
		main.findViewById(R.id.la_prepaid_card_price_content).performClick();
		// A 17-digit number and an 18-digit PIN pass the field checks, so the order reaches the
		// server, which does not know the card. The result is code 0 with prepaid trade type 4.
		choose("30元");
		number.setText("12345678901234567");
		pin.setText("123456789012345678");
		payButton.performClick();
		ensure(dialog("充值卡无效或面额不符"));
		result(main, 0, "4:0");

		// In the user center a card worth more than the price pays, and the rest becomes coins.
		UserBean user = UserCenterTesting.register(game, "card_user", "secret1");
		// A 50 card against a price of 30: the first dialog warns that the change becomes coins.
		// The 20 left over at rate 100 gives 2000.0 coins on the user.
		server.pay.addPrepaidCard("22345678901234567", "223456789012345678", "50");
		main = pay(true, "30");
		main.findViewById(R.id.la_prepaid_card_type_content).performClick();
		choose("全国移动充值卡");
		main.findViewById(R.id.la_prepaid_card_price_content).performClick();
		choose("50元");
		((EditText) main.findViewById(R.id.et_prepaid_card_number)).setText("22345678901234567");
		((EditText) main.findViewById(R.id.et_prepaid_card_pass)).setText("223456789012345678");
		main.findViewById(R.id.btn_goto_pay_prepaid_card).performClick();
		ensure(dialog("您选择的充值卡金额高于商品金额，充值完成后剩余金额会转换为蚂蚁币，方便下次直接充值"));
		ensure(dialog("正在验证支付有效性，商品将稍后发送到您的账户，余额将转换为蚂蚁币"));
		result(main, 1, "4:1");
		assertEquals("2000.0", user.getMaYiCoin());

		// A card worth just the price pays too, with no change to turn into coins.
		trades.clear();
		server.pay.addPrepaidCard("32345678901234567", "323456789012345678", "30");
		main = pay(true, "30");
		payByCard(main, "30元", "32345678901234567", "323456789012345678");
		ensure(dialog("正在验证支付有效性，商品将稍后发送到您的账户"));
		result(main, 1, "4:1");

		// The 19pay gateway refusing the post (its MD5 check) is told, and the progress closes.
		server.route("change.19ego.cn", "/pgworder/orderdirect.do", "",
				f -> "<response><result>F</result><resultstr>11111</resultstr></response>");
		main = pay(false, "30");
		payByCard(main, "30元", "42345678901234567", "423456789012345678");
		toast("MD5验证失败或订单参数有误。");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void coinsPayWithThePayPasswordAndTopUpWithACoinCard() throws Exception {
		UserBean user = UserCenterTesting.register(game, "coin_payer", "secret1");
		MMYPayMain main = pay(true, "6");
		// A fresh account has no coins, so paying with coins only toasts the low balance.
		main.findViewById(R.id.btn_goto_pay_mayicoin).performClick();
		assertEquals("蚂蚁币余额不足，请充值蚂蚁币或使用其他支付方式", ShadowToast.getTextOfLatestToast());

		EditText card = main.findViewById(R.id.et_mayicoin_card_charge);
		View submit = main.findViewById(R.id.btn_mayicoin_card_charge_sibmit);
		// The coin-card field stays invisible until the charge link is tapped. Submitting then
		// checks for an empty value, then for anything but digits and letters, and only then asks
		// the server.
		assertEquals(View.INVISIBLE, card.getVisibility());
		main.findViewById(R.id.tv_mayicoin_charge).performClick();
		assertEquals(View.VISIBLE, card.getVisibility());
		submit.performClick();
		assertEquals("蚂蚁卡密码不能为空", ShadowToast.getTextOfLatestToast());
		card.setText("ab-12");
		submit.performClick();
		assertEquals("蚂蚁卡密码只能包含数字和字母", ShadowToast.getTextOfLatestToast());
		card.setText("NOCARD1");
		submit.performClick();
		toast("蚂蚁卡失败，请稍候再试,失败原因:蚂蚁卡无效或已使用");
		// A card of 1000 coins added on the server tops the balance shown on the screen up to
		// 1000.0.
		server.pay.addCoinCard("GOODCARD1", 1000);
		card.setText("GOODCARD1");
		submit.performClick();
		toast("蚂蚁币充值成功");
		assertEquals("1000.0", text(main, R.id.tv_mayicoin_balance));

		// An order answer with an empty body fails the order, and the progress closes.
		server.route("pay.coinshop.example", "/", "emptyorder", f -> "");
		// The order action is pointed at the empty route and set back to "getorder" afterwards, so
		// the later payments order normally.
		PaymentServerInterface.PELVODEX_PAY_GET_MAYI_ORDER = "emptyorder";
		main.findViewById(R.id.btn_goto_pay_mayicoin).performClick();
		toast("获取订单失败，请稍后再试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		PaymentServerInterface.PELVODEX_PAY_GET_MAYI_ORDER = "getorder";

		// With a pay password required, the password dialog checks an empty value, then length 6
		// to 13, where "12345" has 5. A wrong password fails with trade "6:0".
		PaymentConstants.PELVODEX_PAY_IS_SET_PAY_PASS = "1";
		server.pay.setCoinPass(user.getUid(), "paypass1");
		main.findViewById(R.id.btn_goto_pay_mayicoin).performClick();
		Dialog passDialog = ShadowDialog.getLatestDialog();
		EditText pass = passDialog.findViewById(R.id.et_paycenter_dialog);
		ensure(passDialog);
		assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
		pass.setText("12345");
		ensure(passDialog);
		assertEquals("支付密码长度为6至13位", ShadowToast.getTextOfLatestToast());
		pass.setText("wrongpass");
		ensure(passDialog);
		ensure(dialog("支付失败,请稍候再试,失败原因:支付密码错误"));
		result(main, 0, "6:0");

		main = pay(true, "6");
		main.findViewById(R.id.btn_goto_pay_mayicoin).performClick();
		passDialog = ShadowDialog.getLatestDialog();
		((EditText) passDialog.findViewById(R.id.et_paycenter_dialog)).setText("paypass1");
		passDialog.findViewById(R.id.btn_paycenter_dialog_button_2).performClick();
		// The payment is confirmed away from the main thread: the screen never stops for its wait.
		long longest = longestTurnUntil("the success dialog", () -> shows("正在验证支付有效性，商品将稍后发送到您的账户"));
		assertTrue("the main thread stopped " + longest + " ms", longest < 1500);
		ensure(dialog("正在验证支付有效性，商品将稍后发送到您的账户"));
		result(main, 1, "6:1");
		// 1000 coins minus 600 for the price of 6 leaves 400.0. The charge records list the coin
		// card and the purchase records list the product.
		assertEquals("400.0", user.getMaYiCoin());
		assertTrue(records(user.getUid(), false).contains("蚂蚁卡"));
		assertTrue(records(user.getUid(), true).contains("钻石"));
	}

	@Test
	public void cancellingAsksToConfirmAndSendsTheReason() throws Exception {
		MMYPayMain main = pay(false, "6");
		// Back, as a down and an up key event, only asks for confirmation. Button 1 dismisses the
		// ask and leaves the screen open; the return icon with a confirm then finishes it with
		// code 0, whatever the trade type.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("back closed the screen without asking", main.isFinishing());
		Dialog ask = dialog("支付尚未完成,您确定放弃此次支付吗?");
		ask.findViewById(R.id.btn_paycenter_dialog_button_1).performClick();
		assertFalse(ask.isShowing());
		main.findViewById(R.id.iv_top_return).performClick();
		ensure(dialog("支付尚未完成,您确定放弃此次支付吗?"));
		result(main, 0, null);

		// Two rounds with the reason form on. Confirming with nothing picked is refused; reason 4
		// needs its own text of 5 to 50 characters, and "太贵" has 2, so reason 2 is picked instead.
		for (int round = 0; round < 2; round++) {
			PaymentConstants.MMY_ACCOUNT_CANCEL_PAY_REASON_IS_CAN_USE = true;
			trades.clear();
			MMYPayMain screen = pay(false, "6");
			screen.findViewById(R.id.iv_top_return).performClick();
			ensure(dialog("支付尚未完成,您确定放弃此次支付吗?"));
			Dialog reasons = ShadowDialog.getLatestDialog();
			ShadowToast.reset();
			ensure(reasons);
			assertEquals("round " + round, "请选择放弃支付的原因", ShadowToast.getTextOfLatestToast());
			reasons.findViewById(R.id.ra_cancel_reason_4).performClick();
			ensure(reasons);
			assertEquals("请填写放弃原因", ShadowToast.getTextOfLatestToast());
			((EditText) reasons.findViewById(R.id.et_cancel_other_reason)).setText("太贵");
			ensure(reasons);
			assertEquals("请输入5到50字原因", ShadowToast.getTextOfLatestToast());
			reasons.findViewById(R.id.ra_cancel_reason_2).performClick();
			// The first time a contact type is chosen after the reason, and keeps it; the next time it is the shown one.
			if (round == 0) {
				reasons.findViewById(R.id.ra_contact_type).performClick();
				choose("QQ");
			}
			assertEquals(round == 0 ? "QQ" : "邮箱", ((TextView) reasons.findViewById(R.id.tv_contact)).getText().toString());
			assertTrue(((RadioButton) reasons.findViewById(R.id.ck_cancel_reason_2)).isChecked());
			((EditText) reasons.findViewById(R.id.et_cancel_pay_contact)).setText("12345");
			ensure(reasons);
			waitFor("the screen to close", () -> screen.isFinishing());
			assertEquals(0, shadowOf(screen).getResultCode());
			// The server's leaves accumulate across rounds, so round n waits for n + 1 entries and
			// reads its own. In the expected text the contact-type field is 1 in round 0, where QQ
			// was chosen, and 0 in round 1, where 邮箱 shows.
			int sent = round + 1;
			waitFor("the reason to arrive", () -> server.pay.leaves().size() == sent);
			List<String> leaves = server.pay.leaves();
			assertEquals("1 重新选择其它道具购买 " + (1 - round) + " 12345", leaves.get(round));
		}
	}
}
