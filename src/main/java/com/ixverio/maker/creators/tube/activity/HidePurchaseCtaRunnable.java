/*
 * Sets the purchase call-to-action to GONE; ShowPurchaseCtaRunnable is the counterpart that
 * repositions it and shows it again.
 */
package com.ixverio.maker.creators.tube.activity;

class HidePurchaseCtaRunnable implements Runnable {
    final DZVideoEditingActivity activity;

    HidePurchaseCtaRunnable(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mPurchaseCTA.setVisibility(8);
    }
}
