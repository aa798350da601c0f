package standin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in's game notice (a=gamenotice on pay.market.example/user/): none is posted unless a
 * test or the host posts one.
 */
public final class GameNotice {
	private static String content;
	private static String url;

	private GameNotice() {
	}

	/** Posts the notice the game shows next; a null url takes it down. */
	public static synchronized void post(String noticeContent, String noticeUrl) {
		content = noticeContent;
		url = noticeUrl;
	}

	static synchronized JSONObject answer() throws JSONException {
		if (url == null) {
			return new JSONObject().put("status", "0");
		}
		return new JSONObject().put("status", "1").put("notice_content", content == null ? "" : content)
				.put("notice_url", url);
	}
}
