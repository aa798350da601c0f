package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the pay center's servers (sign-in, user center, billing bookkeeping). One HTTP
 * server answers for every host the app calls; the app reaches it through the JVM's proxy
 * settings (http.proxyHost/http.proxyPort), so requests arrive with absolute URIs and are routed
 * on host + path + the form field "a" (or "s"). Form fields come from the query string and from
 * an x-www-form-urlencoded body. Everything is kept in memory; the FAQ and about-us entries come
 * from paycenter.txt beside this class on the class path. Sent SMS codes are printed. The environment
 * variable PAYCENTER_NOTICE ("TEXT | URL") posts a game notice at start (GameNotice).
 */
public class PayCenterServer {
	/** The coin key handed out by a=increment; a=getcoinurl needs "<millis>/pay" DES-encrypted with it. */
	static final String COIN_KEY = "paycoin8";
	private static final String FORUM_URL = "http://user.example/bbs/";

	/** Answers one request: a JSONObject, or a String or byte[] sent as it is. */
	public interface Route {
		Object answer(Map<String, String> f) throws Exception;
	}

	static class Account {
		String uid, name, password, token, session, phone, userType;
		double coins;
	}

	private static class Order {
		String orderId, uid, payName, money, productName;
		long time;
	}

	private final HttpServer http;
	private final Map<String, Route> routes = new HashMap<String, Route>();
	final Map<String, Account> accounts = new HashMap<String, Account>(); // by uid
	private final Map<String, String> validCodes = new HashMap<String, String>(); // phone -> code
	private String lastSms;
	private final List<String> feedback = new ArrayList<String>();
	private final List<Order> orders = new ArrayList<Order>();
	private final JSONArray faq = new JSONArray();
	private final JSONArray aboutUs = new JSONArray();
	private final SecureRandom random = new SecureRandom();
	private int nextUid = 10001;
	private int nextOrder = 1;
	/** The payment calls, and the test's ways to pay. */
	public PayRoutes pay;
	/** The update offer, the files to download, md5 and the recommended games. */
	public Downloads downloads;

	private PayCenterServer(int port) throws IOException {
		loadEntries();
		addRoutes();
		String notice = System.getenv("PAYCENTER_NOTICE");
		if (notice != null) {
			String[] p = notice.split(" \\| ", 2);
			GameNotice.post(p[0], p.length > 1 ? p[1] : null);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			if (!downloads.serve(exchange)) {
				handle(exchange);
			}
		});
		http.setExecutor(Downloads.EXECUTOR);
		http.start();
	}

	public static PayCenterServer start(int port) {
		try {
			return new PayCenterServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the pay center stand-in on port " + port, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		PayCenterServer server = start(Integer.parseInt(args[0]));
		System.out.println("pay center stand-in listening on 127.0.0.1:" + server.port());
	}

	/* ---------------- routes ---------------- */

	/** Answers host + path + action (the form field "a" or "s") with r, in place of any route there; tests may add their own. */
	public void route(String host, String path, String action, Route r) {
		routes.put(host + path + "?" + action, r);
	}

	/** The route table: host, path, action. Pay, download and md5 routes go here too. */
	private void addRoutes() {
		final String user = "/user/index.php";
		// start-up
		route("pay.store.example", "/user/", "geturls", f -> urlTable());
		route("pay.store.example", user, "statistics", f -> ok());
		route("pay.payment.example", "/user/", "statistical", f -> ok());
		route("pay.payment.example", "/user/", "payleaveflag", f -> ok());
		route("pay.payment.example", "/", "getcoinurl", f -> coinUrls(f));
		route("pay.example", "/", "getcoinurl", f -> coinUrls(f));
		route("pay.store.example", user, "getApkUrl", f -> ok().put("packageInfo",
				new JSONObject().put("bbs_url", FORUM_URL)));
		route("pay.market.example", "/user/", "gamenotice", f -> GameNotice.answer());
		route("pay.market.example", "/user/", "modifypass", f -> ok());
		// accounts
		route("pay.store.example", user, "login", f -> login(f));
		route("pay.store.example", user, "autoregist", f -> autoRegist());
		route("pay.store.example", user, "regist", f -> regist(f));
		route("pay.store.example", user, "checkusername", f -> byName(f.get("username")) == null
				? ok() : refused("用户名已存在"));
		route("pay.store.example", user, "usercenterurl", f -> userCenterUrl(f));
		route("pay.store.example", user, "loginout", f -> loginOut(f));
		route("pay.store.example", user, "updatepass", f -> updatePass(f));
		route("pay.store.example", user, "completeinfo", f -> completeInfo(f));
		route("pay.store.example", user, "getvalidcode", f -> sendValidCode(f));
		route("pay.store.example", user, "bindphone", f -> bindPhone(f));
		route("pay.store.example", user, "releasephone", f -> releasePhone(f));
		route("pay.store.example", user, "feedback", f -> feedback(f));
		route("pay.store.example", user, "question", f -> ok().put("result", faq));
		route("pay.store.example", user, "aboutus", f -> ok().put("result", aboutUs));
		route("pay.store.example", user, "getchargelist", f -> records(f, false));
		route("pay.store.example", user, "getpaylist", f -> records(f, true));
		pay = new PayRoutes(this);
		downloads = new Downloads(this);
	}

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "1");
	}

	private static JSONObject refused(String message) throws Exception {
		return new JSONObject().put("status", "0").put("message", message);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/* ---------------- start-up ---------------- */

	/** The addresses the code starts with, all answered here (the 19pay gateway's is left as it is). */
	private static JSONObject urlTable() throws Exception {
		String pay = "http://pay.store.example/payment/";
		return new JSONObject()
				.put("userApi", "http://pay.store.example/user/index.php")
				.put("baseApi", "http://pay.store.example/index.php?m=index&a=processcoin")
				.put("manage", "http://pay.store.example/user/index.php?m=Person&a=manage")
				.put("alipayOrder", pay + "alipay/get_order.php")
				.put("alipayReturn", pay + "alipay/return_data.php")
				.put("chinapayOrder", pay + "chinapay/get_order.php")
				.put("chinapayReturn", pay + "chinapay/return_data.php")
				.put("19pay", pay + "19pay/get_order.php")
				.put("19payReturn", pay + "19pay/return_data.php")
				.put("mayiCard", pay + "mycard/pay.php")
				.put("increment", "http://pay.store.example/user/index.php?s=/Index/increment");
	}

	/** The coin action names, for a hash of "<millis>/pay" made with COIN_KEY. */
	private static JSONObject coinUrls(Map<String, String> f) throws Exception {
		String plain;
		try {
			byte[] key = new byte[8];
			byte[] k = COIN_KEY.getBytes("UTF-8");
			System.arraycopy(k, 0, key, 0, Math.min(8, k.length));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
			plain = new String(cipher.doFinal(Base64.getDecoder().decode(f.get("hash").trim())), "UTF-8");
		} catch (Exception e) {
			plain = "";
		}
		if (!plain.matches("\\d+/pay")) {
			return refused("hash error");
		}
		return ok().put("get_coin", "getcoin").put("use_coin", "usecoin").put("add_coin", "addcoin")
				.put("set_coin_pass", "setcoinpass").put("get_order", "getorder")
				.put("confirm_pay_result", "confirmpayresult").put("mayi_card", "mayicard")
				.put("coin_rate", 100).put("pay_pass_is_set", "0")
				.put("recommend_game", "recommendgame").put("bind_phone", "bindphone");
	}

	/* ---------------- accounts ---------------- */

	private Account byName(String name) {
		for (Account a : accounts.values()) {
			if (a.name.equals(name)) {
				return a;
			}
		}
		return null;
	}

	private Account newAccount(String name, String password, String userType) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.name = name != null ? name : "小蚂蚁" + a.uid;
		a.password = password;
		a.userType = userType;
		accounts.put(a.uid, a);
		return a;
	}

	private String randomDigits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(random.nextInt(10));
		}
		return s.toString();
	}

	/** Starts a session for the account and answers with it under codeKey. */
	private JSONObject signedIn(Account a, String codeKey) throws Exception {
		a.token = Long.toHexString(random.nextLong());
		a.session = Long.toHexString(random.nextLong());
		JSONObject json = new JSONObject().put(codeKey, "success").put("uid", a.uid)
				.put("uname", a.name).put("token", a.token).put("session", a.session)
				.put("userType", a.userType).put("coin", a.coins)
				.put("avator", "http://img.market.example" + Downloads.AVATAR_PATH + "?uid=" + a.uid);
		if (a.phone != null) {
			json.put("phone", a.phone);
		}
		return json;
	}

	private static JSONObject failed(String codeKey, String message) throws Exception {
		return new JSONObject().put(codeKey, "failed").put("message", message);
	}

	private JSONObject login(Map<String, String> f) throws Exception {
		Account a = byName(f.get("username"));
		if (a == null) {
			return failed("loginCode", "帐号不存在,请检查帐号和密码");
		}
		if (!a.password.equals(f.get("password"))) {
			return failed("loginCode", "密码错误");
		}
		return signedIn(a, "loginCode");
	}

	private JSONObject autoRegist() throws Exception {
		Account a = newAccount(null, randomDigits(8), "auto");
		return signedIn(a, "autoRegistCode").put("password", a.password);
	}

	private JSONObject regist(Map<String, String> f) throws Exception {
		String name = f.get("username");
		if (empty(name) || empty(f.get("password"))) {
			return failed("registCode", "用户名和密码不能为空");
		}
		if (byName(name) != null) {
			return failed("registCode", "用户名已存在");
		}
		return signedIn(newAccount(name, f.get("password"), "normal"), "registCode");
	}

	private JSONObject userCenterUrl(Map<String, String> f) throws Exception {
		Account a = accounts.get(f.get("uid"));
		if (a == null || !a.password.equals(f.get("password"))) {
			return refused("帐号或密码错误");
		}
		return ok().put("pay", "http://pay.coinshop.example/?uid=" + a.uid)
				.put("wapUserCenter", "http://user.example/m/?a=usercenter&uid=" + a.uid);
	}

	private JSONObject loginOut(Map<String, String> f) throws Exception {
		Account a = accounts.get(f.get("uid"));
		if (a == null || a.session == null || !a.session.equals(f.get("session"))) {
			return failed("loginOutCode", "未登录");
		}
		a.session = null;
		a.token = null;
		return new JSONObject().put("loginOutCode", "success").put("uid", a.uid).put("uname", a.name);
	}

	private JSONObject updatePass(Map<String, String> f) throws Exception {
		Account a = accounts.get(f.get("uid"));
		if (a == null || !a.password.equals(f.get("oldpass"))) {
			return refused("原密码错误");
		}
		if (empty(f.get("newpass"))) {
			return refused("新密码不能为空");
		}
		a.password = f.get("newpass");
		return ok();
	}

	/** Any of name, password (with the old one) and phone, where given, take the new value. */
	private JSONObject completeInfo(Map<String, String> f) throws Exception {
		Account a = accounts.get(f.get("uid"));
		String name = f.get("username");
		if (a == null) {
			return failed("completeCode", "帐号不存在");
		}
		if (!empty(f.get("newpass")) && !a.password.equals(f.get("oldpass"))) {
			return failed("completeCode", "原密码错误");
		}
		if (!empty(name) && !name.equals(a.name) && byName(name) != null) {
			return failed("completeCode", "用户名已存在");
		}
		if (!empty(name)) {
			a.name = name;
		}
		if (!empty(f.get("newpass"))) {
			a.password = f.get("newpass");
		}
		if (!empty(f.get("phone"))) {
			a.phone = f.get("phone");
		}
		return new JSONObject().put("completeCode", "success");
	}

	private JSONObject sendValidCode(Map<String, String> f) throws Exception {
		String phone = f.get("phone");
		if (accounts.get(f.get("uid")) == null || empty(phone)) {
			return refused("验证码发送失败");
		}
		String code = randomDigits(4);
		validCodes.put(phone, code);
		lastSms = code;
		System.out.println("SMS to " + phone + ": 验证码 " + code);
		return ok();
	}

	/** True, and the code used up, if it is the last one sent to the phone. */
	private boolean useCode(String phone, String code) {
		if (code == null || !code.equals(validCodes.get(phone))) {
			return false;
		}
		validCodes.remove(phone);
		return true;
	}

	private JSONObject bindPhone(Map<String, String> f) throws Exception {
		Account a = accounts.get(f.get("uid"));
		if (a == null) {
			return refused("帐号不存在");
		}
		if (!useCode(f.get("phone"), f.get("validcode"))) {
			return refused("验证码错误");
		}
		a.phone = f.get("phone");
		return ok();
	}

	private JSONObject releasePhone(Map<String, String> f) throws Exception {
		Account a = accounts.get(f.get("uid"));
		if (a == null || a.phone == null || !a.phone.equals(f.get("phone"))) {
			return refused("该手机号未绑定此帐号");
		}
		if (!useCode(f.get("phone"), f.get("validcode"))) {
			return refused("验证码错误");
		}
		a.phone = null;
		return ok();
	}

	private JSONObject feedback(Map<String, String> f) throws Exception {
		if (empty(f.get("content"))) {
			return refused("反馈内容不能为空");
		}
		feedback.add(f.get("uid") + ": " + f.get("content") + " (" + f.get("contacttype") + " "
				+ f.get("contact") + ")");
		return ok();
	}

	/* ---------------- orders and records ---------------- */

	/**
	 * Records a paid order: money (yuan, as the code writes prices) paid through payName, for
	 * productName if something was bought (null for a plain top-up). Returns the order id.
	 */
	public synchronized String addOrder(String uid, String payName, String money,
			String productName, long time) {
		Order o = new Order();
		o.orderId = "SO" + time + "-" + nextOrder++;
		o.uid = uid;
		o.payName = payName;
		o.money = money;
		o.productName = productName;
		o.time = time;
		orders.add(o);
		return o.orderId;
	}

	/**
	 * The user's orders since the start of this week (range "1") or month (else), newest first,
	 * paged by start and size: all of them as charges, those with a product as purchases.
	 */
	private JSONObject records(Map<String, String> f, boolean purchases) throws Exception {
		Calendar from = Calendar.getInstance();
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		if ("1".equals(f.get("range"))) {
			from.add(Calendar.DAY_OF_MONTH, -((from.get(Calendar.DAY_OF_WEEK) + 5) % 7)); // back to Monday
		} else {
			from.set(Calendar.DAY_OF_MONTH, 1);
		}
		List<Order> found = new ArrayList<Order>();
		for (Order o : orders) {
			if (o.uid.equals(f.get("uid")) && o.time >= from.getTimeInMillis()
					&& (!purchases || o.productName != null)) {
				found.add(o);
			}
		}
		found.sort((x, y) -> Long.compare(y.time, x.time));
		int start = Integer.parseInt(f.get("start"));
		int end = Math.min(found.size(), start + Integer.parseInt(f.get("size")));
		JSONArray rows = new JSONArray();
		for (int i = start; i < end; i++) {
			Order o = found.get(i);
			Date d = new Date(o.time);
			JSONObject row = new JSONObject()
					.put("YEAR", new SimpleDateFormat("yyyy").format(d))
					.put("MONTH", new SimpleDateFormat("M").format(d))
					.put("DAY", new SimpleDateFormat("d").format(d))
					.put("TIME", new SimpleDateFormat("HH:mm:ss").format(d))
					.put("orderid", o.orderId);
			if (purchases) {
				row.put("mobileinfo", new JSONObject().put("money", o.money)
						.put("productName", o.productName));
			} else {
				row.put("money", o.money).put("payname", o.payName);
			}
			rows.put(row);
		}
		return ok().put("result", rows);
	}

	/* ---------------- for tests ---------------- */

	/** The last validation code sent to the phone (the stand-in's SMS), or null. */
	public synchronized String lastValidCode(String phone) {
		return validCodes.get(phone);
	}

	/** The last validation code sent to any phone, or null. */
	public synchronized String lastSms() {
		return lastSms;
	}

	/** The feedback received, one "uid: content (contact type, contact)" line each. */
	public synchronized List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	/* ---------------- HTTP ---------------- */

	/** paycenter.txt: "faq|tip|title|text" and "about|tip|title|text" lines; # starts a comment. */
	private void loadEntries() throws IOException {
		InputStream in = PayCenterServer.class.getResourceAsStream("paycenter.txt");
		if (in == null) {
			throw new IOException("standin/paycenter.txt is not on the class path");
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				String[] p = line.split("\\|", 4);
				if (line.startsWith("#") || p.length < 4) {
					continue;
				}
				JSONObject entry = new JSONObject();
				try {
					entry.put("questionTip", p[1]).put("questionTitle", p[2]).put("questionMsg", p[3]);
				} catch (org.json.JSONException e) {
					throw new IOException(e);
				}
				if ("faq".equals(p[0])) {
					faq.put(entry);
				} else if ("about".equals(p[0])) {
					aboutUs.put(entry);
				}
			}
		} finally {
			reader.close();
		}
	}

	private static void putFields(Map<String, String> fields, String form) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], "UTF-8"),
					kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost();
		if (host == null) {
			String header = exchange.getRequestHeaders().getFirst("Host");
			host = header == null ? "" : header.replaceFirst(":\\d+$", "");
		}
		String path = uri.getRawPath() == null || uri.getRawPath().length() == 0 ? "/" : uri.getRawPath();
		Map<String, String> fields = new HashMap<String, String>();
		putFields(fields, uri.getRawQuery());
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			putFields(fields, body.toString("UTF-8"));
		}
		String action = fields.containsKey("a") ? fields.get("a")
				: fields.containsKey("s") ? fields.get("s") : "";
		System.out.println(exchange.getRequestMethod() + " " + uri + " a=" + action);
		Route route = routes.get(host + path + "?" + action);
		int status = 200;
		Object answer;
		if (route == null) {
			status = 404;
			answer = "no route for " + host + path + " a=" + action;
		} else {
			try {
				answer = route.answer(fields);
			} catch (Exception e) {
				status = 500;
				answer = String.valueOf(e);
			}
		}
		byte[] out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[]
				? "application/octet-stream" : "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}
}
