package com.welverel.funnyfakechat.fakevideocall.ads.prefs;

import java.util.Map;

/**
 * The purchases a query found, by product id.
 */
public class PurchaseVerifier {
    private final Map<String, Purchase> purchases;

    public PurchaseVerifier(Map<String, Purchase> purchases) {
        this.purchases = purchases;
    }

    public boolean hasPurchase(String sku) {
        // Only the key's presence counts, so a key mapped to null still reads as purchased.
        return purchases.containsKey(sku);
    }
}
