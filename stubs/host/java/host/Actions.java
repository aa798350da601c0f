package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.cocos2dx.lua.JniProxy;
import org.json.JSONObject;

import standin.ShadowJniProxy;
import standin.TaldelorPeer;

/**
 * One line of a requests file for the game start:
 * - {...}: a request, as the Lua side hands it to JniProxy.event_processor; "$msgid" in it stands for the
 *   msgid of the latest reply that has one (as the Lua side would take it from that reply);
 * - share TEXT | URL: the Lua side's direct call JniProxy.reqThirdPartyShare;
 * - type TARGET = TEXT, click TARGET: the user types into or taps a view on screen (topmost window first),
 *   TARGET being the view's id name, text or hint;
 * - back: the user presses back on the top activity;
 * - wait MS: the user waits (e.g. holds the talk button); the main looper runs that long;
 * - peer {...}: another player of the game sends a taldelor request from another device (TaldelorPeer).
 */
final class Actions {
	private static TaldelorPeer peer;

	private Actions() {
	}

	static void run(Activity top, String line) throws Exception {
		String[] w = line.split(" ", 2);
		String arg = w.length > 1 ? w[1] : "";
		if (line.startsWith("{")) {
			JniProxy.event_processor(line.replace("$msgid", lastMsgid()));
		} else if ("share".equals(w[0])) {
			String[] p = arg.split(" \\| ", 2);
			JniProxy.reqThirdPartyShare(p[0], p[1]);
		} else if ("type".equals(w[0])) {
			String[] p = arg.split(" = ", 2);
			((TextView) find(top, p[0])).setText(p[1]);
		} else if ("click".equals(w[0])) {
			find(top, arg).performClick();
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

	/** The shown view whose id name, text or hint is target, in the topmost window that has one. */
	private static View find(Activity top, String target) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		String[] names = windows.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			View found = find(windows.getRootView(names[i]), target);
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
