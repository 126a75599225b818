package com.ixverio.maker.creators.tube.InApp.a;

/* Stand-in for the Play billing helper (IabHelper sample family) that the app keeps under this
 * package. Billing cannot be had here: the helper answers unpaid. */

/** One owned purchase. */
public class q {
    private final String sku;
    private final String orderId;
    private final long purchaseTime;

    public q(String sku, String orderId, long purchaseTime) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public String a() {
        return sku;
    }

    public String b() {
        return orderId;
    }

    public long c() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku + " " + orderId;
    }
}
