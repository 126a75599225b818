package com.ixverio.maker.creators.tube.InApp.a;

/* Stand-in for the Play billing helper (IabHelper sample family) that the app keeps under this
 * package. Billing cannot be had here: the helper answers unpaid. */

/** An async billing operation is already in progress. */
public class i extends Exception {
    public i(String message) {
        super(message);
    }
}
