/*
 * Shows the purchase call-to-action with fixed text at a fixed vertical position, or hides it; all
 * three values are set at construction.
 */
package com.ixverio.maker.creators.tube.activity;

import android.view.View;

class PurchaseCtaRunnable implements Runnable {

    final float yPosition;
    final String text;
    final boolean show;
    final DZEditActivity activity;

    PurchaseCtaRunnable(DZEditActivity activityParam, boolean showPurchase, String CTAText, float yPosition) {

        activity = activityParam;
        show = showPurchase;
        text = CTAText;
        this.yPosition = yPosition;
    }
    @Override
    public void run() {
        // The hide path leaves the text and position untouched, and GONE also releases the view's
        // layout space.
        if (show) {
            activity.mPurchaseCTA.setText(text);
            activity.mPurchaseCTA.setY(yPosition);
            activity.mPurchaseCTA.setVisibility(View.VISIBLE);
            activity.mPurchaseCTA.requestLayout();
        }
        else {
            activity.mPurchaseCTA.setVisibility(View.GONE);
        }
    }
}
