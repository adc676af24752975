/*
 * Records whether the user holds one of two purchases and logs payment events to Firebase
 * Analytics. checkPurchase sets up the billing client and, once setup succeeds, queries its
 * inventory, while launchPurchase starts a purchase flow. The listeners compare product ids with
 * the remote-config strings "key_free" and "key_paid" from FbConfigs, save ALREADY_PAYMENT,
 * TRIAL_PAYMENT or NO_PAYMENT under RecoverPrefs.noPaymentState, and set a shared Ref.BooleanRef.
 * Remote config must be set in FbConfigs before any listener runs.
 */
package com.welverel.funnyfakechat.fakevideocall.ads.prefs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.welverel.funnyfakechat.fakevideocall.ads.FbConfigs;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class BillingUtils {
    public static final BillingUtils instance = new BillingUtils();

    private BillingUtils(){
    }

    public final void logPaymentEvent(String string, Context context) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        // The event name doubles as the single parameter's key and value, so
        // logPaymentEvent("buy", ctx) logs event "buy" with {buy: "buy"}.
        params.putString(string, string);
        firebaseAnalytics.logEvent(string, params);
    }

    public final boolean checkPurchase(Activity context, BillingClient mBillingHelper) {
        mBillingHelper.enableDebugLogging(true);
        // finResult is handed to the listener so the callback can write the outcome. The method
        // returns whatever it holds when startSetup returns, while the preference string is
        // written whenever the listener runs.
        Ref.BooleanRef finResult = new Ref.BooleanRef();
        finResult.element = false;
        try {
            if (false) {
                throw (BillingClient.BillingServiceException) null;
            }
            mBillingHelper.startSetup((BillingClient.SetupListener) new BillingSetupListener(mBillingHelper, finResult, context));
        }catch (BillingClient.BillingServiceException e) {
            e.printStackTrace();
        }
        return finResult.element;
    }

    /**
     * Listener for client setup, which keeps the shared flag and the activity used as the Context
     * for RecoverPrefs.
     */
    static final class BillingSetupListener implements BillingClient.SetupListener {
        final BillingClient billingHelper;

        final Ref.BooleanRef ref;

        final Activity activity;

        BillingSetupListener(BillingClient billingHelper, Ref.BooleanRef ref, Activity activity) {
            this.billingHelper = billingHelper;
            this.ref= ref;
            this.activity= activity;
        }

        @Override
        public final void onSetupFinished(BillingResult result) {
             boolean isFailure = result.isFailure();
             if (!isFailure) {
                 // Only a successful setup leads to an inventory query, and a failed setup is
                 // stored as no purchase.
                 billingHelper.queryInventory((BillingClient.QueryPurchasesListener) (new BillingClient.QueryPurchasesListener() {
                     @Override
                     final public void onQueryFinished(BillingResult result, PurchaseVerifier verifier) {
                         FbConfigs fbConfig = FbConfigs.getInstance();
                         // key_free is checked first, so a user holding both products is stored as
                         // ALREADY_PAYMENT, not TRIAL_PAYMENT.
                         if (verifier.hasPurchase(fbConfig.getRemoteConfig().getString("key_free"))) {
                             ref.element = true;
                             RecoverPrefs.saveString((Context)activity, RecoverPrefs.noPaymentState, "ALREADY_PAYMENT");
                         } else {
                             FbConfigs paidConfig = FbConfigs.getInstance();
                             if (verifier.hasPurchase(paidConfig.getRemoteConfig().getString("key_paid"))) {
                                 ref.element = true;
                                 RecoverPrefs.saveString((Context)activity, RecoverPrefs.noPaymentState, "TRIAL_PAYMENT");
                             } else {
                                 ref.element = false;
                                 RecoverPrefs.saveString((Context)activity, RecoverPrefs.noPaymentState, "NO_PAYMENT");
                             }
                         }
                     }
                 }));
             } else {
                 RecoverPrefs.saveString((Context)activity, RecoverPrefs.noPaymentState, "NO_PAYMENT");
                 ref.element = false;
             }
        }

    }
    public final boolean launchPurchase(Activity context, BillingClient mBillingHelper, String key) {
        Ref.BooleanRef finResult = new Ref.BooleanRef();
        finResult.element = false;
        try {
            // 1111 is the request code passed to the purchase flow. The result arrives through
            // PurchaseUpdateListener, which writes finResult and the stored payment state.
            mBillingHelper.launchPurchaseFlow(context, key, 1111, (BillingClient.PurchaseListener) (new PurchaseUpdateListener(finResult, context, mBillingHelper)));
        } catch (IllegalStateException e) {
            // If launching throws IllegalStateException, the helper's asynchronous operation is
            // ended here and the method returns false.
            mBillingHelper.endAsyncOperation();
        }
        return finResult.element;
    }

    static final class PurchaseUpdateListener implements BillingClient.PurchaseListener {
        final Ref.BooleanRef ref;

        final Activity activity;

        final BillingClient billingHelper;

        PurchaseUpdateListener(Ref.BooleanRef ref, Activity activity, BillingClient billingHelper) {
            this.ref= ref;
            this.activity= activity;
            this.billingHelper= billingHelper;
        }

        @Override
        public final void onPurchaseResult(BillingResult result, Purchase purchase) {
            boolean isFailure = result.isFailure();
            if (!isFailure) {
                String purchaseKey1 = purchase.getSku();
                FbConfigs fbConfigs1 = FbConfigs.getInstance();
                String firebaseKey1 = fbConfigs1.getRemoteConfig().getString("key_free");
                // Intrinsics.areEqual is a null-safe equals, so a null product id fails both
                // matches and leads to NO_PAYMENT.
                if (Intrinsics.areEqual((Object)purchaseKey1, (Object)firebaseKey1)) {
                    ref.element = true;
                    RecoverPrefs.saveString((Context)activity, RecoverPrefs.noPaymentState, "ALREADY_PAYMENT");
                } else {
                    String purchaseKey2 = purchase.getSku();

                    FbConfigs fbConfigs2 = FbConfigs.getInstance();
                    String firebaseKey2 = fbConfigs2.getRemoteConfig().getString("key_paid");
                    if (!Intrinsics.areEqual((Object)purchaseKey2, (Object)firebaseKey2)) {
                        ref.element = false;
                        RecoverPrefs.saveString((Context)activity, RecoverPrefs.noPaymentState, "NO_PAYMENT");
                    } else {
                        ref.element = true;
                        RecoverPrefs.saveString((Context)activity, RecoverPrefs.noPaymentState, "TRIAL_PAYMENT");
                    }
                }
            } else {
                ref.element = false;
                RecoverPrefs.saveString((Context)activity, RecoverPrefs.noPaymentState, "NO_PAYMENT");
            }

            // The helper's asynchronous operation is ended on every result, success or failure,
            // after the state is saved.
            billingHelper.endAsyncOperation();
        }
    }
}
