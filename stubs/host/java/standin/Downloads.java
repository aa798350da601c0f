package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the download side of the pay center: the SDK's update offer (a=increment), the
 * files offered (the update, its patch, the recommended games and their icons), served on any host
 * by path with Range support, the md5 server (md5.php), the hijack ip list and the recommended-games
 * list (a=recommendgame). No update is offered unless a test calls offerUpdate or offerIncrement,
 * or the environment variable PAYCENTER_UPDATE says so at start: "full", "forced" (cancel exits) or
 * "increment:PATH" (a patch from the installed APK at PATH).
 */
public class Downloads {
	/** A download host the SDK's download code accepts (DownLoaderConfigurationFactory, identity 4). */
	public static final String HOST = "http://apku.market.example";
	public static final String UPDATE_PATH = "/update/dotatw_2.0.apk";
	public static final String PATCH_PATH = "/update/dotatw_1_2.0_patch.apk";
	/** The users' head icon (one for all), named with a query string by the sign-in answers. */
	static final String AVATAR_PATH = "/avatar/head.png";
	/** Recommended games: softID, name, package, introduction. */
	private static final String[][] GAMES = {
			{ "2001", "塔防三国", "com.example.towerkingdoms", "经典塔防，百关剧情" },
			{ "2002", "极速飞车", "com.example.speedracer", "指尖漂移，极限竞速" },
			{ "2003", "消除物语", "com.example.matchstory", "轻松三消，休闲益智" } };
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "paycenter-standin");
		t.setDaemon(true);
		return t;
	});
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final List<String> requests = new ArrayList<String>();
	private volatile JSONObject update;
	private volatile int rate;

	Downloads(PayCenterServer server) {
		for (String[] game : GAMES) {
			files.put(gamePath(game[2]), bytes(Integer.parseInt(game[0]), 64 * 1024));
			files.put("/icon/" + game[0] + ".png", icon(Integer.parseInt(game[0])));
		}
		files.put(AVATAR_PATH, icon(0));
		final String user = "/user/index.php";
		server.route("pay.store.example", user, "increment", f -> (update != null ? new JSONObject(
				update.toString()) : new JSONObject().put("status", "0"))
				.put("coin_pri_key", PayCenterServer.COIN_KEY));
		server.route("pay.store.example", user, "recommendgame", f -> recommended(f));
		server.route("md5.example", "/md5.php", "", f -> md5Answer(f.get("url")));
		server.route("xml.market.example", "/v18/iplist_for_hijacking.php", "",
				f -> new JSONObject().put("iplist", new JSONArray().put("ip1.market.example").put("ip2.market.example")));
		String offer = System.getenv("PAYCENTER_UPDATE");
		try {
			if ("full".equals(offer) || "forced".equals(offer)) {
				offerUpdate(bytes(2, 96 * 1024), "forced".equals(offer));
			} else if (offer != null && offer.startsWith("increment:")) {
				offerIncrement(Files.readAllBytes(Paths.get(offer.substring(10))), false);
			}
		} catch (Exception e) {
			throw new IllegalStateException("PAYCENTER_UPDATE=" + offer, e);
		}
	}

	/* ---------------- for tests (and the start) ---------------- */

	/**
	 * Offers apk as a full update (status 1); forced: close_status 1, cancelling exits the game.
	 * The answer always has the increment object with all its fields (the SDK reads
	 * increment_history_apkmd5 before it looks at is_increment).
	 */
	public void offerUpdate(byte[] apk, boolean forced) throws Exception {
		files.put(UPDATE_PATH, apk);
		update = new JSONObject().put("status", "1").put("update_url", HOST + UPDATE_PATH)
				.put("apksize", String.valueOf(apk.length)).put("close_status", forced ? "1" : "0")
				.put("increment", new JSONObject().put("is_increment", "0").put("increment_history_apkmd5", "")
						.put("increment_download", "").put("increment_filemd5", "").put("increment_softsize", "0"));
	}

	/**
	 * Offers an update that the installed APK (its bytes) can reach by patch: the new APK is the
	 * installed one with a changed stretch and more bytes at the end; returns it.
	 */
	public byte[] offerIncrement(byte[] installed, boolean forced) throws Exception {
		byte[] apk = new byte[installed.length + 4096];
		System.arraycopy(installed, 0, apk, 0, installed.length);
		byte[] more = bytes(3, 4096 + 512);
		System.arraycopy(more, 0, apk, installed.length, 4096);
		for (int i = 0; i < 512 && i < installed.length; i++) {
			apk[installed.length / 2 + i / 2] ^= more[4096 + i];
		}
		byte[] patch = bsdiff(installed, apk);
		offerUpdate(apk, forced);
		files.put(PATCH_PATH, patch);
		update.put("increment", new JSONObject().put("is_increment", "1")
				.put("increment_history_apkmd5", md5(installed))
				.put("increment_download", HOST + PATCH_PATH)
				.put("increment_filemd5", md5(patch))
				.put("increment_softsize", String.valueOf(patch.length)));
		return apk;
	}

	/** Sends files at about this many bytes a second (0: as fast as it goes). */
	public void setRate(int bytesPerSecond) {
		rate = bytesPerSecond;
	}

	/** The file served at path (as on HOST), or null. */
	public byte[] file(String path) {
		return files.get(path);
	}

	/** The path a recommended game's APK is served at. */
	public static String gamePath(String softPack) {
		return "/soft/" + softPack + ".apk";
	}

	/** Each file request so far: "path first-byte" ("path -" when it asked for no range). */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** A BSDIFF40 patch from old to neu: one control triple, the diff of their common length, the rest as extra. */
	public static byte[] bsdiff(byte[] old, byte[] neu) throws Exception {
		int x = Math.min(old.length, neu.length);
		byte[] diff = new byte[x];
		for (int i = 0; i < x; i++) {
			diff[i] = (byte) (neu[i] - old[i]);
		}
		byte[] extra = new byte[neu.length - x];
		System.arraycopy(neu, x, extra, 0, extra.length);
		byte[] ctrl = new byte[24];
		offout(x, ctrl, 0);
		offout(extra.length, ctrl, 8);
		offout(0, ctrl, 16);
		byte[] c = bzip2(ctrl), d = bzip2(diff), e = bzip2(extra);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] header = new byte[32];
		System.arraycopy("BSDIFF40".getBytes("US-ASCII"), 0, header, 0, 8);
		offout(c.length, header, 8);
		offout(d.length, header, 16);
		offout(neu.length, header, 24);
		out.write(header);
		out.write(c);
		out.write(d);
		out.write(e);
		return out.toByteArray();
	}

	/* ---------------- routes ---------------- */

	private JSONObject recommended(Map<String, String> f) throws Exception {
		JSONArray result = new JSONArray();
		for (int i = 0; "1".equals(f.get("page")) && i < GAMES.length; i++) {
			String[] g = GAMES[i];
			result.put(new JSONObject().put("softID", Integer.parseInt(g[0])).put("appName", g[1])
					.put("softPack", g[2]).put("appUrl", HOST + gamePath(g[2]))
					.put("appIconUrl", "http://img.market.example/icon/" + g[0] + ".png")
					.put("appSize", files.get(gamePath(g[2])).length / 1024 + "K")
					.put("appIntroduction", g[3]).put("downCounter", 1000 * (i + 1)));
		}
		return new JSONObject().put("status", "1").put("result", result);
	}

	/** The md5 server: {"status":1,"data":{"md5":...}} for a file served here, else status 0. */
	private JSONObject md5Answer(String url) throws Exception {
		byte[] data = url == null ? null : files.get(URI.create(url).getRawPath());
		return data == null ? new JSONObject().put("status", 0)
				: new JSONObject().put("status", 1).put("data", new JSONObject().put("md5", md5(data)));
	}

	/** Serves a GET for a file offered here (on any host), honouring a Range; false if it is no such request. */
	boolean serve(HttpExchange exchange) throws IOException {
		byte[] data = files.get(String.valueOf(exchange.getRequestURI().getRawPath()));
		if (data == null || !"GET".equals(exchange.getRequestMethod())) {
			return false;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		int start = 0, end = data.length - 1, status = 200;
		if (m != null && m.matches()) {
			start = Integer.parseInt(m.group(1));
			if (m.group(2).length() > 0) {
				end = (int) Math.min(end, Long.parseLong(m.group(2)));
			}
			status = 206;
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		}
		synchronized (this) {
			requests.add(exchange.getRequestURI().getRawPath() + " " + (status == 206 ? start : "-"));
		}
		System.out.println("GET " + exchange.getRequestURI() + (range != null ? " " + range : ""));
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.getResponseHeaders().set("Content-Type", exchange.getRequestURI().getPath().endsWith(".png")
				? "image/png" : "application/vnd.android.package-archive");
		if (start > end) {
			exchange.sendResponseHeaders(416, -1);
			exchange.close();
			return true;
		}
		exchange.sendResponseHeaders(status, end - start + 1);
		try (OutputStream out = exchange.getResponseBody()) {
			for (int at = start; at <= end; at += 1024) {
				out.write(data, at, Math.min(1024, end + 1 - at));
				out.flush();
				if (rate > 0) {
					Thread.sleep(1024L * 1000 / rate);
				}
			}
		} catch (IOException | InterruptedException e) {
			// the client went away (a paused download)
		}
		exchange.close();
		return true;
	}

	/* ---------------- helpers ---------------- */

	static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	/** Made-up file content: "PK" and seeded random bytes. */
	private static byte[] bytes(int seed, int size) {
		byte[] data = new byte[size];
		new Random(seed).nextBytes(data);
		data[0] = 'P';
		data[1] = 'K';
		return data;
	}

	/** A plain coloured square (48x48 PNG), a colour for each game. */
	private static byte[] icon(int seed) {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((seed % 7) / 7f, 0.6f, 0.85f);
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** An 8-byte BSDIFF40 number: little-endian magnitude, sign in the top bit. */
	private static void offout(long v, byte[] b, int at) {
		long m = Math.abs(v);
		for (int i = 0; i < 8; i++) {
			b[at + i] = (byte) (m >>> (8 * i));
		}
		if (v < 0) {
			b[at + 7] |= (byte) 0x80;
		}
	}

	/** Compresses with Debian's bzip2. */
	private static byte[] bzip2(byte[] data) throws Exception {
		Process p = new ProcessBuilder("bzip2", "-c", "-9").start();
		Thread writer = new Thread(() -> {
			try (OutputStream in = p.getOutputStream()) {
				in.write(data);
			} catch (IOException e) {
				// bzip2 failed; its exit code tells
			}
		});
		writer.start();
		byte[] out;
		try (InputStream in = p.getInputStream()) {
			out = in.readAllBytes();
		}
		writer.join();
		if (p.waitFor() != 0) {
			throw new IOException("bzip2 failed");
		}
		return out;
	}
}
