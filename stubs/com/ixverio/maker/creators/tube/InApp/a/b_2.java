package com.ixverio.maker.creators.tube.InApp.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/* Stand-in for the Play billing helper (IabHelper sample family) that the app keeps under this
 * package. Billing cannot be had here: the helper answers unpaid. */

/**
 * Billing helper. Setup reports billing unavailable, so nothing is owned and no purchase
 * completes. Results arrive on the main thread, as the service connection would deliver them.
 */
public class b_2 {

    /** True when the helper must be rebuilt before use. */
    public boolean c = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public b_2(Context context, String base64Key) {
    }

    private static o unavailable() {
        return new o(o.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }

    /** startSetup */
    public void a(final m listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(unavailable());
            }
        });
    }

    /** flagEndAsync */
    public void b() {
    }

    /** launchPurchaseFlow */
    public void a(Activity activity, String sku, int requestCode, final l listener, String payload) throws i {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(unavailable(), null);
            }
        });
    }

    /** queryInventoryAsync with SKU details */
    public void a(boolean querySkuDetails, List<String> skus, n listener) throws i {
        a(listener);
    }

    /** queryInventoryAsync */
    public void a(final n listener) throws i {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(unavailable(), null);
            }
        });
    }

    /** consumeAsync */
    public void a(final q purchase, final j listener) throws i {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, unavailable());
            }
        });
    }

    /** consume */
    public void b(q purchase) throws a {
        throw new a(unavailable());
    }

    /** dispose */
    public void a() throws i {
    }

    /** handleActivityResult: no purchase screen is ever started, so no result is ours. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
