package standin;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The pay center's payment servers for PayCenterServer: the order and result calls of Alipay, bank
 * card (chinapay) and prepaid card (19pay), the 19pay gateway, the coin calls and the cancel reason.
 * Nothing is paid on its own: an order is paid only when a test marks it (markPaid), pays with a
 * prepaid card the test added (addPrepaidCard), or pays with coins that came from the test (addCoins,
 * addCoinCard). Paid orders go into the server's records (addOrder).
 */
public class PayRoutes {
	private static final String PAY = "/payment/";
	private static final double COIN_RATE = 100; // coins per yuan, as getcoinurl answers

	private static class Order {
		String id, channel, uid, price, productName;
		boolean paid, posted, failed, wrongPin, credited;
		String merchantKey, card, pin, amount;
	}

	private final PayCenterServer server;
	private final Map<String, Order> orders = new HashMap<String, Order>();
	private final Map<String, String[]> prepaidCards = new HashMap<String, String[]>(); // number -> pin, value
	private final Map<String, Double> coinCards = new HashMap<String, Double>(); // password -> coins
	private final Map<String, String> coinPasses = new HashMap<String, String>(); // uid -> pay password
	private final List<String> leaves = new ArrayList<String>();
	private final KeyPair merchantKeys, alipayKeys;
	private int next = 1;

	PayRoutes(PayCenterServer server) {
		this.server = server;
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(1024);
			merchantKeys = gen.generateKeyPair();
			alipayKeys = gen.generateKeyPair();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		String store = "pay.store.example";
		server.route(store, PAY + "alipay/get_order.php", "", f -> alipayOrder(f));
		server.route(store, PAY + "alipay/return_data.php", "", f -> poll(f));
		server.route(store, PAY + "chinapay/get_order.php", "", f -> chinapayOrder(f));
		server.route(store, PAY + "chinapay/return_data.php", "", f -> poll(f));
		server.route(store, PAY + "19pay/get_order.php", "", f -> prepaidOrder(f));
		server.route(store, PAY + "19pay/return_data.php", "", f -> prepaidPoll(f));
		server.route("change.19ego.cn", "/pgworder/orderdirect.do", "", f -> gateway(f));
		server.route(store, "/", "getcoin", f -> ok().put("coin", account(f).coins));
		server.route(store, "/", "addcoin", f -> addCoins(f));
		server.route(store, "/", "usecoin", f -> useCoins(f));
		server.route(store, "/", "mayicard", f -> coinCard(f));
		server.route(store, "/user/index.php", "testinfo", f -> ok());
		server.route("pay.coinshop.example", "/", "getorder",
				f -> ok().put("order_id", newOrder("coin", info(f)).id));
		server.route("pay.coinshop.example", "/", "confirmpayresult", f -> confirmCoins(f));
		server.route("pay.paycenter.example", "/user/", "stapayleave", f -> leave(f));
	}

	/* ---------------- for tests ---------------- */

	/** Marks the order paid (as the payment service's notice would) and records it. */
	public void markPaid(String orderId) {
		synchronized (server) {
			paid(orders.get(orderId), orders.get(orderId).price);
		}
	}

	/** A prepaid phone card with this number, PIN and value (yuan, e.g. "50"), good for one payment. */
	public void addPrepaidCard(String number, String pin, String value) {
		synchronized (server) {
			prepaidCards.put(number, new String[] { pin, value });
		}
	}

	/** A coin card: its password tops the account up by the coins, once. */
	public void addCoinCard(String password, double coins) {
		synchronized (server) {
			coinCards.put(password, coins);
		}
	}

	/** Gives the account coins, as a top-up on the pay site would. */
	public void addCoins(String uid, double coins) {
		synchronized (server) {
			server.accounts.get(uid).coins += coins;
		}
	}

	/** Sets the account's coin pay password. */
	public void setCoinPass(String uid, String pass) {
		synchronized (server) {
			coinPasses.put(uid, pass);
		}
	}

	/** The key (Base64 PKCS8) the Alipay secure-pay service signs results with, for SecurePayService.setPaid. */
	public String alipayKey() {
		return Base64.getEncoder().encodeToString(alipayKeys.getPrivate().getEncoded());
	}

	/** The cancel reasons received: "state reason contactState contact" each. */
	public List<String> leaves() {
		synchronized (server) {
			return new ArrayList<String>(leaves);
		}
	}

	/* ---------------- orders ---------------- */

	private static JSONObject ok() throws Exception {
		return new JSONObject().put("status", "1");
	}

	private static JSONObject refused(String message) throws Exception {
		return new JSONObject().put("status", "0").put("message", message);
	}

	private static JSONObject info(Map<String, String> f) throws Exception {
		return new JSONObject(f.containsKey("mobileinfo") ? f.get("mobileinfo") : "{}");
	}

	private Order newOrder(String channel, JSONObject info) {
		Order o = new Order();
		o.id = "PO" + System.currentTimeMillis() + "-" + next++;
		o.channel = channel;
		o.uid = info.optString("uid");
		o.price = info.optString("productPrice");
		o.productName = info.optString("productName");
		orders.put(o.id, o);
		return o;
	}

	private void paid(Order o, String money) {
		if (!o.paid) {
			o.paid = true;
			server.addOrder(o.uid, o.channel, money, o.productName, System.currentTimeMillis());
		}
	}

	/** The two RSA keys come scrambled as the client's PartnerUtil.getLongPartnerInfo puts them back. */
	private JSONObject alipayOrder(Map<String, String> f) throws Exception {
		JSONObject channel = new JSONObject().put("alixPartner", "2088000000000001")
				.put("alixSeller", "seller@pay.example")
				.put("RSAPrivate", scramble(merchantKeys.getPrivate().getEncoded()))
				.put("RSAPublic", scramble(alipayKeys.getPublic().getEncoded()));
		return ok().put("order_id", newOrder("支付宝", info(f)).id)
				.put("pay_channel_info", channel.toString());
	}

	private static String scramble(byte[] key) {
		String k = Base64.getEncoder().encodeToString(key);
		int n = k.length();
		return k.substring(0, 10) + k.substring(n - 30, n - 15) + k.substring(20, n - 30)
				+ k.substring(10, 20) + k.substring(n - 15);
	}

	/** The price comes in fen; tn names the order for the UnionPay plug-in. */
	private JSONObject chinapayOrder(Map<String, String> f) throws Exception {
		JSONObject info = info(f);
		Order o = newOrder("银行卡", info);
		o.price = String.valueOf(Long.parseLong(info.getString("productPrice")) / 100.0);
		return ok().put("order_id", o.id).put("tn", "TN" + o.id);
	}

	private JSONObject poll(Map<String, String> f) throws Exception {
		Order o = orders.get(info(f).optString("orderId"));
		if (o == null) {
			return refused("订单不存在");
		}
		return o.paid ? ok() : refused("订单未支付");
	}

	/* ---------------- prepaid cards (19pay) ---------------- */

	private JSONObject prepaidOrder(Map<String, String> f) throws Exception {
		Order o = newOrder("充值卡", info(f));
		o.merchantKey = Long.toHexString(Double.doubleToLongBits(Math.random())) + "19pay";
		return ok().put("order_id", o.id).put("pay_channel_info", new JSONObject()
				.put("merchant_id", "19pay-merchant").put("merchant_key", o.merchantKey).toString());
	}

	private static String gatewayReply(String result, String code) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>" + result
				+ "</result><resultstr>" + code + "</resultstr></response>";
	}

	/** The 19pay order post: its verifystring and the encrypted card number and PIN. */
	private String gateway(Map<String, String> f) throws Exception {
		Order o = orders.get(f.get("order_id"));
		String[] need = { "merchant_id", "verifystring", "order_date", "amount", "cardnum1", "cardnum2",
				"pm_id", "pc_id" };
		for (String key : need) {
			if (o == null || f.get(key) == null || f.get(key).length() == 0) {
				return gatewayReply("F", "10123");
			}
		}
		String signed = "version_id=" + f.get("version_id") + "&merchant_id=" + f.get("merchant_id")
				+ "&order_date=" + f.get("order_date") + "&order_id=" + o.id + "&amount=" + f.get("amount")
				+ "&currency=" + f.get("currency") + "&cardnum1=" + f.get("cardnum1") + "&cardnum2="
				+ f.get("cardnum2") + "&pm_id=" + f.get("pm_id") + "&pc_id=" + f.get("pc_id")
				+ "&merchant_key=" + o.merchantKey;
		if (!Downloads.md5(signed.getBytes("UTF-8")).equals(f.get("verifystring"))) {
			return gatewayReply("F", "11111");
		}
		if (!f.get("amount").matches("\\d+\\.\\d\\d")) {
			return gatewayReply("F", "10014");
		}
		if (o.posted) {
			return gatewayReply("F", o.paid ? "10016" : o.failed ? "10076" : "10120");
		}
		try {
			o.card = decrypt(f.get("cardnum1"), o.merchantKey);
			o.pin = decrypt(f.get("cardnum2"), o.merchantKey);
		} catch (Exception e) {
			return gatewayReply("F", "82009");
		}
		o.posted = true;
		o.amount = f.get("amount");
		String[] card = prepaidCards.get(o.card);
		if (card != null && card[0].equals(o.pin)
				&& Double.parseDouble(card[1]) == Double.parseDouble(o.amount)) {
			prepaidCards.remove(o.card);
			paid(o, o.price);
		} else {
			o.failed = true;
			o.wrongPin = card != null;
		}
		return gatewayReply("P", "0");
	}

	/** The card fields: 3DES (ECB, PKCS5) with the merchant key's first 24 bytes, Base64. */
	private static String decrypt(String data, String key) throws Exception {
		byte[] k = new byte[24];
		byte[] raw = key.getBytes("UTF-8");
		System.arraycopy(raw, 0, k, 0, Math.min(raw.length, 24));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "DESede"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(data)), "UTF-8");
	}

	/** "1" paid, "2" the card's PIN is wrong, "0" with a message otherwise. */
	private JSONObject prepaidPoll(Map<String, String> f) throws Exception {
		Order o = orders.get(info(f).optString("orderId"));
		if (o == null || !o.posted) {
			return refused("订单未支付");
		}
		if (o.paid) {
			return ok();
		}
		return o.wrongPin ? new JSONObject().put("status", "2") : refused("充值卡无效或面额不符");
	}

	/* ---------------- coins ---------------- */

	private PayCenterServer.Account account(Map<String, String> f) throws Exception {
		PayCenterServer.Account a = server.accounts.get(f.get("uid"));
		if (a == null) {
			throw new IllegalArgumentException("no account " + f.get("uid"));
		}
		return a;
	}

	/** A paid prepaid card order's change (money, yuan) goes to its payer as coins, once. */
	private JSONObject addCoins(Map<String, String> f) throws Exception {
		PayCenterServer.Account a = account(f);
		Order o = orders.get(f.get("orderid"));
		double money = Double.parseDouble(f.get("money"));
		if (o == null || !o.paid || o.credited || !a.uid.equals(o.uid)
				|| money > Double.parseDouble(o.amount) - Double.parseDouble(o.price) + 0.001) {
			return refused("没有可转换的余额");
		}
		o.credited = true;
		a.coins += money * COIN_RATE;
		return ok().put("coin", a.coins);
	}

	private JSONObject useCoins(Map<String, String> f) throws Exception {
		PayCenterServer.Account a = account(f);
		Order o = orders.get(f.get("orderid"));
		double coins = Double.parseDouble(f.get("coin"));
		String pass = coinPasses.get(a.uid);
		if (o == null || !"coin".equals(o.channel) || o.paid) {
			return refused("订单无效");
		}
		if (pass != null && !pass.equals(f.get("paypass"))) {
			return refused("支付密码错误");
		}
		if (coins > a.coins) {
			return refused("蚂蚁币余额不足");
		}
		a.coins -= coins;
		o.channel = "蚂蚁币";
		paid(o, f.get("price"));
		return ok().put("coin", a.coins);
	}

	private JSONObject confirmCoins(Map<String, String> f) throws Exception {
		JSONObject info = info(f);
		Order o = orders.get(info.optString("orderId"));
		PayCenterServer.Account a = server.accounts.get(info.optString("uid"));
		double coins = a == null ? 0 : a.coins;
		return o != null && o.paid ? ok().put("coin", coins)
				: refused("订单未支付").put("coin", coins);
	}

	private JSONObject coinCard(Map<String, String> f) throws Exception {
		PayCenterServer.Account a = account(f);
		Double coins = coinCards.remove(f.get("cardpass"));
		if (coins == null) {
			return refused("蚂蚁卡无效或已使用");
		}
		a.coins += coins;
		server.addOrder(a.uid, "蚂蚁卡", String.valueOf(coins / COIN_RATE), null, System.currentTimeMillis());
		return ok().put("coin", a.coins);
	}

	private JSONObject leave(Map<String, String> f) throws Exception {
		leaves.add(f.get("xleavestate") + " " + f.get("xleavereason") + " " + f.get("xcontactstate") + " "
				+ f.get("xcontact"));
		return ok();
	}
}
