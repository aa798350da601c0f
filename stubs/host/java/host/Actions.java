package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.JniProxy;
import org.json.JSONObject;

import standin.PayCenterServer;
import standin.ShadowJniProxy;
import standin.TaldelorPeer;

/**
 * One line of a requests file for the game start (the demo's takes all but the JSON requests):
 * - {...}: a request, as the Lua side hands it to JniProxy.event_processor; "$msgid" in it stands for the
 *   msgid of the latest reply that has one (as the Lua side would take it from that reply); in any line,
 *   "$sms" stands for the last validation code the stand-in sent (what the user reads off the SMS);
 * - share TEXT | URL: the Lua side's direct call JniProxy.reqThirdPartyShare;
 * - type TARGET = TEXT, click TARGET: the user types into or taps a view on screen (the top activity's window and
 *   the windows shown over it, topmost first), TARGET being the view's id name, text or hint; the user first scrolls
 *   it into view; a tap is a touch down and up at the centre of TARGET or, when TARGET takes no touches (neither
 *   clickable nor with a touch listener), of its nearest ancestor that does, and is refused off the screen;
 * - open CLASS: another app starts the exported activity CLASS by an explicit intent;
 * - back: the user presses back on the top activity;
 * - wait MS: the user waits (e.g. holds the talk button); the main looper runs that long;
 * - peer {...}: another player of the game sends a taldelor request from another device (TaldelorPeer).
 */
final class Actions {
	private static TaldelorPeer peer;

	private Actions() {
	}

	static void run(Activity top, String line, PayCenterServer server) throws Exception {
		line = line.replace("$sms", String.valueOf(server.lastSms()));
		String[] w = line.split(" ", 2);
		String arg = w.length > 1 ? w[1] : "";
		if (line.startsWith("{")) {
			JniProxy.event_processor(line.replace("$msgid", lastMsgid()));
		} else if ("share".equals(w[0])) {
			String[] p = arg.split(" \\| ", 2);
			JniProxy.reqThirdPartyShare(p[0], p[1]);
		} else if ("type".equals(w[0])) {
			String[] p = arg.split(" = ", 2);
			TextView field = (TextView) find(top, p[0]);
			field.requestRectangleOnScreen(new Rect(0, 0, field.getWidth(), field.getHeight()), true);
			field.setText(p[1]);
		} else if ("click".equals(w[0])) {
			tap(find(top, arg), arg);
		} else if ("open".equals(w[0])) {
			Context app = top.getApplicationContext();
			ComponentName name = new ComponentName(app, arg);
			if (!app.getPackageManager().getActivityInfo(name, 0).exported) {
				throw new IllegalArgumentException(arg + " is not exported: no other app can start it");
			}
			app.startActivity(new Intent().setComponent(name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if ("back".equals(w[0])) {
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			System.out.println("back: " + top.getClass().getName() + (top.isFinishing() ? " finishes" : " stays"));
		} else if ("wait".equals(w[0])) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
		} else if ("peer".equals(w[0])) {
			if (peer == null) {
				peer = new TaldelorPeer(top);
			}
			peer.request(new JSONObject(arg));
		} else {
			throw new IllegalArgumentException("not a request or an action: " + line);
		}
	}

	private static String lastMsgid() throws Exception {
		List<String> replies = ShadowJniProxy.replies();
		for (int i = replies.size() - 1; i >= 0; i--) {
			String msgid = new JSONObject(replies.get(i)).optString("msgid");
			if (!msgid.isEmpty()) {
				return msgid;
			}
		}
		return "";
	}

	private static void tap(View target, String name) {
		View v = target;
		while (v != null && !v.isClickable() && shadowOf(v).getOnTouchListener() == null) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		v = v == null ? target : v;
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		// The user taps what a frame shows: drawing it lets scrolls and animations catch up with the clock.
		View root = v.getRootView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2f;
		float y = at[1] + v.getHeight() / 2f;
		// The centre must show: inside what its window and scrolling parents let through, and on the screen.
		DisplayMetrics dm = v.getResources().getDisplayMetrics();
		Rect screen = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
		Rect window = Start.placed(root, screen);
		Rect shown = new Rect();
		if (!v.getGlobalVisibleRect(shown) || !shown.contains((int) x, (int) y)
				|| !screen.contains(window.left + (int) x, window.top + (int) y)) {
			throw new IllegalArgumentException(name + " is off the screen: a tap there reaches nothing");
		}
		long now = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The shown view whose id name, text or hint is target, in the topmost window on screen that has one. */
	private static View find(Activity top, String target) {
		View decor = top.getWindow().getDecorView();
		List<View> roots = new ArrayList<>();
		roots.add(decor);
		for (String name : Start.windowsOver(decor)) {
			roots.add(0, WindowManagerGlobal.getInstance().getRootView(name));
		}
		for (View root : roots) {
			View found = find(root, target);
			if (found != null) {
				return found;
			}
		}
		throw new IllegalArgumentException("nothing on screen is " + target + " (top: " + top.getClass().getName() + ")");
	}

	private static View find(View v, String target) {
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() != View.NO_ID && v.getResources() != null && isIdNamed(v, target)) {
			return v;
		}
		if (v instanceof TextView && (target.equals(String.valueOf(((TextView) v).getText()))
				|| target.equals(String.valueOf(((TextView) v).getHint())))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), target);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static boolean isIdNamed(View v, String target) {
		try {
			return target.equals(v.getResources().getResourceEntryName(v.getId()));
		} catch (android.content.res.Resources.NotFoundException e) {
			return false;
		}
	}
}
