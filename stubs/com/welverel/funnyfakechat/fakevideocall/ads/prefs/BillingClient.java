/*
 * Stand-in for the Google Play billing service behind the app's billing helper. There is no Play
 * store here: setup succeeds, no product is owned, and every purchase flow ends unpaid. Only a
 * test's own call to ownForTest may mark a product owned; nothing in the app calls it.
 */
package com.welverel.funnyfakechat.fakevideocall.ads.prefs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class BillingClient {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;

    private static final Map<String, Purchase> owned = new HashMap<>();

    public interface SetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryPurchasesListener {
        void onQueryFinished(BillingResult result, PurchaseVerifier verifier);
    }

    public interface PurchaseListener {
        void onPurchaseResult(BillingResult result, Purchase purchase);
    }

    public static class BillingServiceException extends Exception {
    }

    public BillingClient(Context context, String publicKey) {
    }

    /** For tests only: the products the user owns from now on (none when called without). */
    public static void ownForTest(String... skus) {
        owned.clear();
        for (String sku : skus) {
            owned.put(sku, new Purchase(sku));
        }
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(new BillingResult(RESULT_OK, "Setup successful."));
    }

    public void queryInventory(QueryPurchasesListener listener) {
        listener.onQueryFinished(new BillingResult(RESULT_OK, "Inventory refresh successful."),
                new PurchaseVerifier(new HashMap<>(owned)));
    }

    /** No store can take a payment here, so the flow ends as a cancelled purchase. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        listener.onPurchaseResult(new BillingResult(RESULT_USER_CANCELED, "User canceled."), null);
    }

    /** No store activity is ever started, so no result belongs to billing. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void endAsyncOperation() {
    }
}
