package com.android.vending.stub;

import android.content.Intent;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Store billing service: the owned (unconsumed) items of this device and the
 * purchase answers that BuyScreen gives. A purchase is unpaid (the user cancels) unless a test has called
 * payNextPurchase(); addOwnedItem() lets a test give the user an unconsumed item. Purchase data is
 * signed (SHA1withRSA) with a key made for the process.
 */
public final class PlayBilling {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private static boolean sPayNext;
	private static int sOrders;
	private static KeyPair sKeys;
	/** sku to {purchase data, signature} */
	private static final Map<String, String[]> sOwned = new LinkedHashMap<String, String[]>();

	private PlayBilling() {
	}

	/** Tests only: the next purchase is paid. */
	public static synchronized void payNextPurchase() {
		sPayNext = true;
	}

	/** Tests only: the user owns an unconsumed sku. */
	public static synchronized void addOwnedItem(String packageName, String sku) {
		own(packageName, sku, "");
	}

	/** The owned items as {purchase data, signature}. */
	public static synchronized List<String[]> ownedItems() {
		return new ArrayList<String[]>(sOwned.values());
	}

	/** Consumes the owned item with this purchase token; gives a response code. */
	public static synchronized int consume(String purchaseToken) {
		for (Map.Entry<String, String[]> e : sOwned.entrySet()) {
			try {
				if (new JSONObject(e.getValue()[0]).getString("purchaseToken").equals(purchaseToken)) {
					sOwned.remove(e.getKey());
					return RESULT_OK;
				}
			} catch (JSONException ex) {
				throw new IllegalStateException(ex);
			}
		}
		return RESULT_ITEM_NOT_OWNED;
	}

	/** The answer of the purchase screen: null when the user cancels (unpaid). */
	static synchronized Intent buy(String packageName, String sku, String payload) {
		if (!sPayNext) {
			return null;
		}
		sPayNext = false;
		Intent result = new Intent();
		if (sOwned.containsKey(sku)) {
			result.putExtra(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
			return result;
		}
		String[] bought = own(packageName, sku, payload);
		result.putExtra(RESPONSE_CODE, RESULT_OK);
		result.putExtra(INAPP_PURCHASE_DATA, bought[0]);
		result.putExtra(INAPP_DATA_SIGNATURE, bought[1]);
		return result;
	}

	private static String[] own(String packageName, String sku, String payload) {
		try {
			JSONObject json = new JSONObject();
			json.put("orderId", "STANDIN." + (++sOrders));
			json.put("packageName", packageName);
			json.put("productId", sku);
			json.put("purchaseTime", System.currentTimeMillis());
			json.put("purchaseState", 0);
			json.put("developerPayload", payload);
			json.put("purchaseToken", UUID.randomUUID().toString());
			String data = json.toString();
			String[] item = { data, sign(data) };
			sOwned.put(sku, item);
			return item;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String sign(String data) {
		try {
			if (sKeys == null) {
				KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
				gen.initialize(2048);
				sKeys = gen.generateKeyPair();
			}
			Signature s = Signature.getInstance("SHA1withRSA");
			s.initSign(sKeys.getPrivate());
			s.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
