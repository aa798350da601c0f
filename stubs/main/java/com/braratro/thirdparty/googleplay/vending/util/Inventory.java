package com.braratro.thirdparty.googleplay.vending.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play billing sample's Inventory: the user's unconsumed purchases by sku.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchases.put(p.getSku(), p);
	}
}
