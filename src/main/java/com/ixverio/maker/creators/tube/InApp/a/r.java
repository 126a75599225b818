package com.ixverio.maker.creators.tube.InApp.a;

import com.ixverio.maker.creators.tube.InApp.store.StoreProduct;

import java.util.List;

/**
 * One queued store request: b is 0 for product info (SKUs in a), 1 for a purchase and 2 for a
 * consume (the product in a()).
 */
public class r {
    public final int b;
    public final List<String> a;
    private final StoreProduct product;

    public r(int type, List<String> skus) {
        this.b = type;
        this.a = skus;
        this.product = null;
    }

    public r(int type, StoreProduct product) {
        this.b = type;
        this.a = null;
        this.product = product;
    }

    public StoreProduct a() {
        return product;
    }
}
