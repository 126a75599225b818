package com.ixverio.maker.creators.tube.InApp.store;

import android.content.Intent;

import com.ixverio.maker.creators.tube.InApp.a.o;
import com.ixverio.maker.creators.tube.InApp.a.p;
import com.ixverio.maker.creators.tube.InApp.a.q;

import java.util.List;

/**
 * Facade interface for Store
 * Any In-App purchase service provider should implement this interface
 */

public interface StoreHelper {

    /**
     *  Set store event callback
     *  @param callback StoreCallback implemented in the class who want the callbacks
     */
    void setStoreCallback(StoreCallback callback);

    /**
     * Fetches product info for the given product ids.
     * @param inventorylist product ids to query
     */
    void getProductInfo(List<String> inventorylist);

    /**
     * Starts the purchase flow for 'productToPurchase'.
     * @param productToPurchase product to buy
     */
    void purchaseProduct(StoreProduct productToPurchase);

    /**
     * Starts the restore flow for 'productToRestore'.
     * @param productToRestore product to restore
     */
    void restoreProduct(StoreProduct productToRestore);

    /**
     * Starts the consume flow for 'productToConsume'.
     * @param productToConsume product to consume
     */
    void consumeProduct(StoreProduct productToConsume);
    /**
     * Passes an activity result to the store and returns true only if the store handled it. Store
     * returns false while it has no billing helper.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Queries the inventory of purchased items.
     */
    void checkForPurchasedItem();

    /**
     * Store also reports here for requests still queued when setup fails. Info requests get
     * onFetchInfoFailed; purchases and consumes get onCancelled.
     */
    public static interface StoreCallback{

        void onPurchased(q purchase);
        void onCancelled(StoreProduct product);
        void onFetchInfoFailed();
        void onConsumed(q purchase);
        void onFailed(q purchase, o result);
        void onProductUpdateCompletion();

        void onProductInfoAvailable(p inventory);
    }

    public static interface IUIStoreCallback{

        void onPurchase(StoreProduct product);
        void onError(StoreProduct product);
        void onConsumed(StoreProduct product);
        void onFailed(StoreProduct product, int errorcode);
        void onStoreInfoFetchComplete(boolean successfull);

    }
}
