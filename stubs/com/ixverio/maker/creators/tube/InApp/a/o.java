package com.ixverio.maker.creators.tube.InApp.a;

/* Stand-in for the Play billing helper (IabHelper sample family) that the app keeps under this
 * package. Billing cannot be had here: the helper answers unpaid. */

/** Result of a billing operation: response 0 is success. */
public class o {
    public static final int BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    public o(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int a() {
        return response;
    }

    public String b() {
        return message;
    }

    public boolean c() {
        return response == 0;
    }

    public boolean d() {
        return !c();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (" + response + ")";
    }
}
