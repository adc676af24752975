package com.welverel.funnyfakechat.fakevideocall.ads.prefs;

/**
 * A product the user owns, named by its product id (sku).
 */
public class Purchase {
    private final String sku;

    /**
     * The same product id that PurchaseVerifier uses as its key.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
