/*
 * Runs a Google Play in-app purchase through the asynchronous IabHelper API and reports the
 * outcome to an SdkResult handler. doPurchase calls googlePlaySetup, which builds a helper, waits
 * for setup and queries the inventory. It then either consumes a leftover item from itemArray and
 * buys through googlePlayVending, or launches the purchase flow directly. Each launch stores a
 * fresh random developer payload in mDeveloperPayload, and the purchase listener checks it before
 * consuming the item and reporting success. onActivityResult must pass the billing request's
 * result to the helper, and it also saves the raw purchase data and signature in static fields
 * that the success report copies.
 */
package com.braratro.thirdparty.googleplay.purchase;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.braratro.thirdparty.common.SdkFactory;
import com.braratro.thirdparty.common.SdkResult;
import com.braratro.thirdparty.googleplay.vending.util.IabHelper;
import com.braratro.thirdparty.googleplay.vending.util.IabResult;
import com.braratro.thirdparty.googleplay.vending.util.Inventory;
import com.braratro.thirdparty.googleplay.vending.util.Purchase;
import com.braratro.thirdparty.purchase.AbsPurchase;

public class Purchase_GooglePlay extends AbsPurchase {
	/**
	 * Request code passed to launchPurchaseFlow; onActivityResult acts only on results carrying
	 * this code.
	 */
	private static final int VENDING_REQUEST = 1001;
	/**
	 * Raw purchase JSON and its signature from the last billing result; being static, every
	 * instance shares and overwrites them, and they stay null until a result with data arrives.
	 */
	private static String purchaseData;
	private static String dataSignature;
	private IabHelper mHelper;
	/**
	 * Payload of the most recent launch; only a purchase echoing this exact value passes
	 * verifyDeveloperPayload.
	 */
	private String mDeveloperPayload;
	private static final SecureRandom PAYLOAD_RANDOM = new SecureRandom();

	/**
	 * Product ids checked in array order for unconsumed purchases before a new one is bought.
	 */
	public static String[] itemArray = { "dota_pay_000", "dota_pay_010",
			"dota_pay_020", "dota_pay_030", "dota_pay_040", "dota_pay_050",
			"dota_pay_060" };

	public Purchase_GooglePlay(Activity activity) {
		super(activity);
	}

	@Override
	public SdkFactory.SdkType getType() {
		return SdkFactory.SdkType.Googleplay;
	}

	@Override
	protected void doPurchase(SdkResult handler) {
		googlePlaySetup(mActivity, handler);

	}

	/**
	 * Finds the first owned item in itemArray, starts its consumption and returns true at once
	 * without waiting. If the consume succeeds, the requested item is bought through
	 * googlePlayVending; if it fails, the handler gets resultFail. Returns false when nothing is
	 * owned or the array is empty, and handles at most one item per call even if several are
	 * owned.
	 */
	boolean checkIventory(final Inventory inv,
			final SdkResult handler,
			final SdkResult.SdkSuccessResultInfo successInfo,
			final SdkResult.SdkFailResultInfo failInfo) {
		if (itemArray != null && itemArray.length > 0) {
			final int length = itemArray.length;
			for (int i = 0; i < length; i++) {
				if (inv.hasPurchase(itemArray[i])) {
					Purchase outItems = inv.getPurchase(itemArray[i]);
					mHelper.consumeAsync(outItems,
							new IabHelper.OnConsumeFinishedListener() {

								@Override
								public void onConsumeFinished(Purchase purchase,
										IabResult result) {
									Log.d("Purchase", "Consumption finished. Purchase: "
											+ purchase + ", result: " + result);
									if (mHelper != null) {
										if (result.isSuccess()) {
											Log.d("Purchase", "Consumption successful. Provisioning.");
											googlePlayVending(handler,successInfo,failInfo);
										} else {
											Log.e("Purchase", "Consumption fail");
											failInfo.result = SdkResult.Result.FAILED;
											failInfo.orginResult = result
													.getMessage();
											handler.resultFail(failInfo);
										}
										Log.d("Purchase", "End consumption flow.");
									}
								}
							});
					return true;
				}
			}
		}
		return false;
	}
	   
    /**
     * Creates a new helper for each purchase, replacing any earlier one, then chains setup,
     * inventory query and purchase through nested callbacks.
     */
    void googlePlaySetup(final Activity activity, final SdkResult handler) {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(activity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d("Purchase", "IabHelper Setup finished.");
				// Created once per setup, so every later callback of this run fills and reports
				// the same two result objects.
				final SdkResult.SdkFailResultInfo failInfo = new SdkResult.SdkFailResultInfo();
				final SdkResult.SdkSuccessResultInfo successInfo = new SdkResult.SdkSuccessResultInfo(); 
				if (!result.isSuccess()) {
					failInfo.result = SdkResult.Result.FAILED;
					failInfo.orginResult = result.getMessage();
					handler.resultFail(failInfo);
					Log.d("Purchase", "IabHelper Setup finished Fail."+result.getMessage());
					return;
				}else if (mHelper == null){
					failInfo.result = SdkResult.Result.FAILED;
					failInfo.orginResult = result.getMessage();
					handler.resultFail(failInfo);
					Log.d("Purchase", "IabHelper Setup finished null.");
					return;
				}else{
					Log.d("Purchase", "Setup successful. Querying inventory.");
					mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

						@Override
						public void onQueryInventoryFinished(IabResult result,
								Inventory inv) {
							Log.e("Purchase", "Query inventory finished.");
							if (mHelper == null){
								failInfo.result = SdkResult.Result.FAILED;
								failInfo.orginResult = result.getMessage();
								handler.resultFail(failInfo);
							} else

							if (result.isFailure()) {
								failInfo.result = SdkResult.Result.FAILED;
								failInfo.orginResult = result.getMessage();
								handler.resultFail(failInfo);
							}else if(checkIventory(inv,handler,successInfo,failInfo)){
								failInfo.result = SdkResult.Result.FAILED;
								failInfo.orginResult = result.getMessage();
								handler.resultFail(failInfo);
							}else{
								// A fresh payload for each launch; the listener below rejects any
								// purchase whose payload differs, so a reply to an earlier launch
								// fails verification.
								String base64 = newDeveloperPayload();
								mDeveloperPayload = base64;
								// mPuchaseInfo comes from AbsPurchase and must be set before
								// doPurchase, since its id is the product bought.
								String id = mPuchaseInfo.id;
								
								IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {

									@Override
									public void onIabPurchaseFinished(
											IabResult result,
											Purchase info) {
										Log.d("Purchase", "Purchase finished: " + result
												+ ", purchase: " + info);
										if (mHelper == null){
											failInfo.result = SdkResult.Result.FAILED;
											failInfo.orginResult = result
													.getMessage();
											handler.resultFail(failInfo);
										} else
										if (result.isFailure()) {

											Log.d("Purchase", "Failure Error purchasing: "
													+ result);
											failInfo.result = SdkResult.Result.FAILED;
											failInfo.orginResult = result
													.getMessage();
											handler.resultFail(failInfo);
										}else if(!verifyDeveloperPayload(info)){
											failInfo.result = SdkResult.Result.FAILED;
											failInfo.orginResult = result
													.getMessage();
											handler.resultFail(failInfo);
										}else{
											final Purchase purchase = info;
											if (purchase.getSku().equals(info.getSku())) {
												mHelper.consumeAsync(purchase,
														new IabHelper.OnConsumeFinishedListener() {

															@Override
															public void onConsumeFinished(
																	Purchase purchase,
																	IabResult result) {
																Log.d("Purchase", "Consumption finished. Purchase: "
																		+ purchase
																		+ ", result: "
																		+ result);

																if (mHelper != null) {
																	if (result.isSuccess()) {
																		Log.d("Purchase", "Consumption successful. Provisioning.");
																	} else {
																		failInfo.result = SdkResult.Result.FAILED;
																		failInfo.orginResult = result
																				.getMessage();
																		handler.resultFail(failInfo);
																		Log.e("Purchase", "Consumption fail");
																	}
																	Log.d("Purchase", "End consumption flow.");
																}
															}
														});

												Log.d("Purchase", "Purchase finished: successful");
											}
											// Success is reported right after consumption starts
											// rather than after it ends, so a later consume
											// failure can still call resultFail on the same
											// handler.
											successInfo.orderId = info.getOrderId();
											successInfo.itemId = info.getSku();
											successInfo.signature = dataSignature;
											successInfo.signedData = purchaseData;
											handler.resultSuccess(successInfo);
										}

									}
								};
								mHelper.launchPurchaseFlow(activity, id, VENDING_REQUEST,
										listener, base64);
							}
						}

					});

				}
			}
		});
	}

    /**
     * Runs the same purchase launch as the one inside googlePlaySetup, used after a leftover item
     * has been consumed; it does nothing when no helper exists.
     */
    void googlePlayVending(final SdkResult handler,
    		final SdkResult.SdkSuccessResultInfo successInfo,
    		final SdkResult.SdkFailResultInfo failInfo) {
		if (mHelper != null) {

			String base64 = newDeveloperPayload();
			mDeveloperPayload = base64;
			String id = mPuchaseInfo.id;
			
			IabHelper.OnIabPurchaseFinishedListener listener = new IabHelper.OnIabPurchaseFinishedListener() {

				@Override
				public void onIabPurchaseFinished(IabResult result,
						Purchase info) {
					Log.d("Purchase", "Purchase finished: " + result
							+ ", purchase: " + info);
					if (mHelper == null){
						failInfo.result = SdkResult.Result.FAILED;
						failInfo.orginResult = result.getMessage();
						handler.resultFail(failInfo);
					} else
					if (result.isFailure()) {
						Log.d("Purchase", "Failure Error purchasing: " + result);
						failInfo.result = SdkResult.Result.FAILED;
						failInfo.orginResult = result.getMessage();
						handler.resultFail(failInfo);
					}else if(!verifyDeveloperPayload(info)){
						failInfo.result = SdkResult.Result.FAILED;
						failInfo.orginResult = result.getMessage();
						handler.resultFail(failInfo);
					}else{
						final Purchase purchase = info;
						if (purchase.getSku().equals(info.getSku())) {
							mHelper.consumeAsync(purchase,
									new IabHelper.OnConsumeFinishedListener() {

										@Override
										public void onConsumeFinished(
												Purchase purchase,
												IabResult result) {
											Log.d("Purchase", "Consumption finished. Purchase: "
													+ purchase
													+ ", result: "
													+ result);

											if (mHelper != null) {
												if (result.isSuccess()) {
													Log.d("Purchase", "Consumption successful. Provisioning.");
												} else {
													failInfo.result = SdkResult.Result.FAILED;
													failInfo.orginResult = result
															.getMessage();
													handler.resultFail(failInfo);
													Log.e("Purchase", "Consumption fail");
												}
												Log.d("Purchase", "End consumption flow.");

											}
										}
									});

							Log.d("Purchase", "Purchase finished: successful");
						}
						// signature and signedData are read from the static fields that
						// onActivityResult filled just before handing the result to the helper.
						successInfo.orderId = info.getOrderId();
						successInfo.itemId = info.getSku();
						successInfo.signature = dataSignature;
						successInfo.signedData = purchaseData;
						handler.resultSuccess(successInfo);
					}

				}
			};
			mHelper.launchPurchaseFlow(mActivity, id, VENDING_REQUEST,
					listener, base64);
		}
	}

	/**
	 * Returns false when the purchase carries no payload, so such a purchase never reaches
	 * consumption or success.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		Log.d("Purchase", "verifyDeveloperPayload");
		return payload != null && payload.equals(mDeveloperPayload);
	}

	/**
	 * Draws a random number of up to 130 bits and writes it in base 32 (digits 0-9 and a-v),
	 * giving at most 26 characters because 130 / 5 = 26.
	 */
	private static String newDeveloperPayload() {
		return new BigInteger(130, PAYLOAD_RANDOM).toString(32);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		Log.e("Purchase", "onActivityResult(" + requestCode + ","
				+ resultCode + ","
				+ data);
		// Results with any other request code are ignored here, including the call to super.
		if (requestCode == VENDING_REQUEST) {
			if (mHelper == null){
				Log.d("Purchase", "mHelper == null");
			} else {
				if(data != null){
					// Stored before handleActivityResult so that the purchase listener, which
					// reads these fields, sees this result's values; when data is null the
					// previous values stay.
					purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				}
				if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
					// Pass on the activity result to the helper for handling
				} else {
					// not handled, so handle it ourselves (here's where you'd
					// perform any handling of activity results not related to in-app
					// billing...
					super.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

}
