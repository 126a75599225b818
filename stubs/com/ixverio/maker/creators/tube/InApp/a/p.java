package com.ixverio.maker.creators.tube.InApp.a;

import java.util.HashMap;
import java.util.Map;

/* Stand-in for the Play billing helper (IabHelper sample family) that the app keeps under this
 * package. Billing cannot be had here: the helper answers unpaid. */

/** Purchases and prices known to the billing service, by SKU. */
public class p {
    final Map<String, q> purchases = new HashMap<>();
    final Map<String, String> prices = new HashMap<>();

    /** The purchase of this SKU, or null when it is not owned. */
    public q a(String sku) {
        return purchases.get(sku);
    }

    /** The display price of this SKU, or null when the service gave none. */
    public String b(String sku) {
        return prices.get(sku);
    }
}
