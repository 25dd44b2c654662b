/*
 * Owns one BillingClient, whose connection starts in the constructor. Only a setup that reports OK
 * sets connected and then fetches the product details and the current purchases. Purchases from
 * that query or from onPurchasesUpdated all pass through storePurchases. storePurchases rewrites
 * the "activated" flag in the "BILLING" preferences, which the static isActivated reads without
 * needing an instance. Until connected, launchPurchaseFlow and queryAllPurchases do nothing, and
 * disconnect ends the connection.
 */
package com.talvenix.weightlost.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

/**
 * Activation through the store's billing client. The activated state is stored only from a
 * purchase the store reports as purchased, and cleared when the store no longer reports one.
 */
public class BillingHelper implements PurchasesUpdatedListener {
	/**
	 * A purchase counts only when every SKU it holds appears in this list.
	 */
	private static final List<String> SKUS = Arrays.asList(
			"com.talvenix.weightlost.activation.1",
			"com.talvenix.weightlost.activation.2",
			"com.talvenix.weightlost.activation.5");

	private final Context context;
	private final BillingListener listener;
	private final BillingClient client;
	/**
	 * Set by a successful setup and cleared on disconnect. Nothing in this class connects again,
	 * so for this instance the guarded calls stay no-ops after a disconnect.
	 */
	private boolean connected;

	public interface BillingListener {
		void onSkuDetails(SkuDetails skuDetails);

		void onBillingError(String message);

		void onActivated();
	}

	public BillingHelper(Context context, BillingListener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
		// The client is built with pending purchases enabled, but storePurchases counts only the
		// PURCHASED state, so a pending purchase never activates.
		client = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
		client.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				// On a failed setup connected stays false, so every guarded call afterwards does
				// nothing.
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
					BillingHelper.this.listener.onBillingError(result.getDebugMessage());
					return;
				}
				connected = true;
				// Both queries start only after an OK setup, because they need a working
				// connection.
				querySkuDetails();
				queryAllPurchases();
			}

			@Override
			public void onBillingServiceDisconnected() {
				connected = false;
			}
		});
	}

	public static boolean isActivated(Context context) {
		return context.getSharedPreferences("BILLING", Context.MODE_PRIVATE).getBoolean("activated", false);
	}

	private void querySkuDetails() {
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(SKUS).setType(BillingClient.SkuType.INAPP).build();
		client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
				// A null list is reported as an error even when the response code is OK.
				if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
					listener.onBillingError(result.getDebugMessage());
					return;
				}
				for (SkuDetails details : list)
					listener.onSkuDetails(details);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
		if (!connected || skuDetails == null)
			return;
		// The outcome of the flow is not read here; it arrives later in onPurchasesUpdated.
		client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
	}

	public void queryAllPurchases() {
		if (!connected)
			return;
		client.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
				// On a failed query the stored flag keeps its old value, so a query error never
				// revokes activation.
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
					storePurchases(purchases);
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		// OK with a null list falls through to the error branch, because OK is not USER_CANCELED;
		// only a user cancel stays silent.
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
			storePurchases(purchases);
		else if (result.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED)
			listener.onBillingError(result.getDebugMessage());
	}

	private void storePurchases(List<Purchase> purchases) {
		// The flag is rewritten on every call, so an empty list stores false.
		boolean activated = false;
		for (Purchase purchase : purchases) {
			// For example, a PURCHASED purchase of "...activation.2" counts, while a PENDING one,
			// or one that holds any SKU not in SKUS, is skipped.
			if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !SKUS.containsAll(purchase.getSkus()))
				continue;
			activated = true;
			// The acknowledge result is ignored. A purchase that is still unacknowledged is sent
			// again on the next query that reaches this point.
			if (!purchase.isAcknowledged()) {
				AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
				client.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult result) {
					}
				});
			}
		}
		// Written once after the loop, so a single matching purchase among many is enough to
		// activate.
		context.getSharedPreferences("BILLING", Context.MODE_PRIVATE).edit().putBoolean("activated", activated).apply();
		// Only activation calls the listener; clearing the flag produces no callback.
		if (activated)
			listener.onActivated();
	}

	public void disconnect() {
		client.endConnection();
	}
}
