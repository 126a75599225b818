package com.ixverio.maker.creators.tube.InApp.a;

/* Stand-in for the Play billing helper (IabHelper sample family) that the app keeps under this
 * package. Billing cannot be had here: the helper answers unpaid. */

public interface m {
    void onIabSetupFinished(o result);
}
