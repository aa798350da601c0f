package com.android.vending.stub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Play Store purchase screen that IabHelper.launchPurchaseFlow opens. It answers at
 * once through PlayBilling: RESULT_OK with the purchase when the purchase is paid, else RESULT_CANCELED
 * (the user cancelled).
 */
public class BuyScreen extends Activity {
	public static final String EXTRA_PACKAGE = "packageName";
	public static final String EXTRA_SKU = "sku";
	public static final String EXTRA_PAYLOAD = "developerPayload";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		Intent result = PlayBilling.buy(in.getStringExtra(EXTRA_PACKAGE), in.getStringExtra(EXTRA_SKU),
				in.getStringExtra(EXTRA_PAYLOAD));
		if (result == null) {
			setResult(RESULT_CANCELED, new Intent().putExtra(PlayBilling.RESPONSE_CODE, PlayBilling.RESULT_USER_CANCELED));
		} else {
			setResult(RESULT_OK, result);
		}
		finish();
	}
}
