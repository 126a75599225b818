package com.ixverio.maker.creators.tube.InApp.a;

/* Stand-in for the Play billing helper (IabHelper sample family) that the app keeps under this
 * package. Billing cannot be had here: the helper answers unpaid. */

/** A billing operation failed; carries the result. */
public class a extends Exception {
    private final o result;

    public a(o result) {
        super(result.b());
        this.result = result;
    }

    public o a() {
        return result;
    }
}
