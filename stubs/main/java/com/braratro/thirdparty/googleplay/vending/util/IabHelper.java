/*
 * Imitates the Play billing sample's helper on top of PlayBilling and BuyScreen, without the
 * setup-done check that the sample's query, consume and purchase calls make before running.
 */
package com.braratro.thirdparty.googleplay.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.stub.BuyScreen;
import com.android.vending.stub.PlayBilling;

import org.json.JSONException;

/**
 * Stand-in for the Play billing sample's IabHelper, talking to the billing service stand-in
 * (com.android.vending.stub). Setup, inventory and consume answer asynchronously on the main thread;
 * launchPurchaseFlow opens the purchase screen for result, and its answer comes back through
 * handleActivityResult. Purchase signatures are not checked here.
 */
public class IabHelper {
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private boolean mDebug;
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * Context and key are both dropped, where the sample keeps them for binding the service and
	 * checking purchases.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebug = enable;
	}

	private void logDebug(String msg) {
		if (mDebug) {
			Log.d("IabHelper", msg);
		}
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		mMain.post(new Runnable() {
			@Override
			public void run() {
				// Setup always succeeds at once with nothing bound, unlike the sample, which binds
				// to the billing service and can report failure.
				listener.onIabSetupFinished(new IabResult(PlayBilling.RESULT_OK, "Setup successful."));
			}
		});
	}

	/**
	 * Owned items are read on the calling thread and only the answer is posted, whereas the sample
	 * queries on a background thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		IabResult result = new IabResult(PlayBilling.RESULT_OK, "Inventory refresh successful.");
		try {
			for (String[] item : PlayBilling.ownedItems()) {
				inv.addPurchase(new Purchase(item[0]));
			}
		} catch (JSONException e) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
		final IabResult answer = result;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(answer, inv);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		logDebug("Consuming sku: " + purchase.getSku());
		int response = PlayBilling.consume(purchase.getToken());
		final IabResult result = new IabResult(response,
				response == PlayBilling.RESULT_OK ? "Successful consume of sku " + purchase.getSku()
						: "Error consuming sku " + purchase.getSku());
		mMain.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		logDebug("Constructing buy intent for " + sku);
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		Intent intent = new Intent(act, BuyScreen.class);
		intent.putExtra(BuyScreen.EXTRA_PACKAGE, act.getPackageName());
		intent.putExtra(BuyScreen.EXTRA_SKU, sku);
		intent.putExtra(BuyScreen.EXTRA_PAYLOAD, extraData);
		act.startActivityForResult(intent, requestCode);
	}

	/** Takes the purchase screen's answer; true when requestCode is the pending purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response."), null);
			return true;
		}
		int response = data.getIntExtra(PlayBilling.RESPONSE_CODE, PlayBilling.RESULT_OK);
		if (response != PlayBilling.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra(PlayBilling.INAPP_PURCHASE_DATA);
		try {
			if (purchaseData == null) {
				throw new JSONException("no purchase data");
			}
			Purchase purchase = new Purchase(purchaseData);
			listener.onIabPurchaseFinished(new IabResult(PlayBilling.RESULT_OK, "Success"), purchase);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
					"Failed to parse purchase data."), null);
		}
		return true;
	}
}
