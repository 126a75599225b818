/*
 * Robolectric shadow whose methods replace those of b_2 in tests that list it in @Config. Setup
 * reports code 0, a purchase records a new q under its sku in sOwned, and an inventory query
 * answers with a p holding every recorded purchase. Each answer is posted to the main looper, so a
 * test must idle it before results show.
 */
package com.ixverio.maker.creators.tube.InApp.a;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Test only: a billing service that takes payment, in place of the unpaid stand-in. */
@Implements(b_2.class)
public class PaidBillingShadow {

    /**
     * Static and insertion-ordered, so a purchase stays visible to later inventory queries in the
     * same test; BillingStoreTest clears it after each test.
     */
    static final Map<String, q> sOwned = new LinkedHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Implementation
    protected void a(final m listener) {
        handler.post(() -> listener.onIabSetupFinished(new o(0, "Setup successful.")));
    }

    @Implementation
    protected void a(Activity activity, final String sku, int requestCode, final l listener, String payload) {
        handler.post(() -> {
            // Order ids count up from the map's size: the first purchase gets order.1; buying an
            // owned sku again replaces its entry.
            q purchase = new q(sku, "order." + (sOwned.size() + 1), System.currentTimeMillis());
            sOwned.put(sku, purchase);
            listener.onIabPurchaseFinished(new o(0, "Success"), purchase);
        });
    }

    @Implementation
    protected void a(boolean querySkuDetails, List<String> skus, n listener) {
        // The detail flag and sku list are ignored; it answers like the plain inventory query.
        a(listener);
    }

    @Implementation
    protected void a(final n listener) {
        handler.post(() -> {
            p inventory = new p();
            inventory.purchases.putAll(sOwned);
            listener.onQueryInventoryFinished(new o(0, "Inventory refresh successful."), inventory);
        });
    }
}
