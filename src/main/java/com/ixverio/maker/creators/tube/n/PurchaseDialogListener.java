/*
 * Callbacks for showing a purchase dialog with a message and error code, and for hiding it.
 */
package com.ixverio.maker.creators.tube.n;

public interface PurchaseDialogListener {

    void showPurchaseDialog(String message, int errorCode);

    void hidePurchaseDialog();

}
