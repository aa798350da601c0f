package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stands in for the cocos2d-x engine's native side of JniProxy (the Lua bridge): every reply the game
 * posts back is printed and kept, in order, for the start and for tests. Use with @Config(shadows=...).
 */
@Implements(className = "org.cocos2dx.lua.JniProxy", isInAndroidSdk = false)
public class ShadowJniProxy {
	private static final List<String> replies = new ArrayList<String>();

	@Implementation
	protected static void onPostResponse(String jsonstr) {
		add(jsonstr);
	}

	/** Kept as {"rspShareInfo":sns_type,"token":...,"snsNickName":...}; a null value leaves its key out. */
	@Implementation
	protected static void rspShareInfo(int sns_type, String token, String snsNickName) {
		try {
			add(new JSONObject().put("rspShareInfo", sns_type).put("token", token)
					.put("snsNickName", snsNickName).toString());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static void add(String reply) {
		synchronized (replies) {
			replies.add(reply);
		}
		System.out.println("reply: " + reply);
	}

	/** The replies so far, oldest first (a copy). */
	public static List<String> replies() {
		synchronized (replies) {
			return new ArrayList<String>(replies);
		}
	}

	@Resetter
	public static void reset() {
		synchronized (replies) {
			replies.clear();
		}
	}
}
