/*
 * Moves the purchase call-to-action to the stored mPurchaseY before making it visible, so it first
 * appears at that position.
 */
package com.ixverio.maker.creators.tube.activity;

class ShowPurchaseCtaRunnable implements Runnable {
    final DZVideoEditingActivity activity;

    ShowPurchaseCtaRunnable(DZVideoEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.mPurchaseCTA.setY(this.activity.mPurchaseY);
        this.activity.mPurchaseCTA.setVisibility(0);
    }
}
