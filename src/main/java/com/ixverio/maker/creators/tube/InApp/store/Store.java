/*
 * Queues in-app billing requests (product-info queries, purchases, consumes) until a billing
 * helper finishes setup, then replays or fails them and reports results through a StoreCallback.
 * setupStoreHelper keeps the context, and setupStoreInfo builds the helper, whose setup listener
 * sets mSetUpComplete and drains mRequestObject via checkForRequestQueue. A public request runs at
 * once only when setup is complete and the helper's c flag is clear; with c set it rebuilds the
 * helper and queues, and before setup it only queues. Results arrive in the three listener fields,
 * and the host activity must forward its activity results to handleActivityResult.
 */
package com.ixverio.maker.creators.tube.InApp.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixverio.maker.creators.tube.InApp.a.a;
import com.ixverio.maker.creators.tube.InApp.a.b_2;
import com.ixverio.maker.creators.tube.InApp.a.i;
import com.ixverio.maker.creators.tube.InApp.a.j;
import com.ixverio.maker.creators.tube.InApp.a.l;
import com.ixverio.maker.creators.tube.InApp.a.m;
import com.ixverio.maker.creators.tube.InApp.a.n;
import com.ixverio.maker.creators.tube.InApp.a.o;
import com.ixverio.maker.creators.tube.InApp.a.p;
import com.ixverio.maker.creators.tube.InApp.a.q;
import com.ixverio.maker.creators.tube.InApp.a.r;

import java.util.ArrayList;
import java.util.List;

public class Store implements StoreHelper {

    private static final String TAG = "Store";
    private static final String api_key = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /**
     * Passed as the last argument of the purchase call in beginPurchageProduct.
     */
    private static final String DEVELOPER_PAYLOAD = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIB";
    /**
     * Pending requests, created lazily and kept across disposeStoreHelper; each r has a type code
     * in field b (0 product info, 1 purchase, 2 consume) and either the id list or the product.
     */
    private ArrayList<r> mRequestObject;
    Context mContext = null;
    b_2 mHelper = null;
    p mInventory;
    /**
     * True only after a successful setup callback; disposing and rebuilding reset it, so requests
     * queue in the meantime.
     */
    boolean mSetUpComplete = false;
    boolean IS_ERROR;
    n mGotInventoryListener = new n() {
        public void onQueryInventoryFinished(o result, p inventory) {
            if (result.d()) {
                return;
            }
        }
    };
    StoreCallback mCallback;

    /**
     * Only the callback is kept; until setupStoreHelper runs there is no helper and every request
     * stays queued.
     */
    public Store(Context context, StoreCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Appends at the tail; checkForRequestQueue removes from index 0, so requests run first in,
     * first out.
     */
    private void addToRequestQueue(List<String> inventorylist, int purchaseRequest) {

        if (mRequestObject == null) {
            mRequestObject = new ArrayList();
        }
        mRequestObject.add(new r(purchaseRequest, inventorylist));

    }

    /**
     * mContext is cast to Activity, so setupStoreHelper must receive an Activity; an i exception
     * becomes onCancelled for this product, while a ClassCastException is not caught here.
     */
    private void beginPurchageProduct(StoreProduct product) {
        try {
            Log.e("PURCHASE", "beginPurchageProduct ");
            // We will be notified of completion via mPurchaseFinishedListener

            if (mHelper != null) {
                mHelper.b();
            }

            mHelper.a((Activity) mContext, product.getProductId(), 10001, mPurchaseFinishedListener, DEVELOPER_PAYLOAD);
        } catch (i e) {
            e.printStackTrace();
            mCallback.onCancelled(product);
        }
    }

    /**
     * Drains the whole queue in one pass: while setup is complete each entry reruns its normal
     * method, otherwise type 0 gives onFetchInfoFailed and types 1 and 2 give onCancelled. For
     * example, a failed setup with [info, purchase X] queued yields onFetchInfoFailed, then
     * onCancelled(X).
     */
    final void checkForRequestQueue() {
        if (mRequestObject != null) {
            if (mSetUpComplete) {
                while (mRequestObject.size() > 0) {
                    r obj = mRequestObject.remove(0);
                    if (obj.b == 0) {
                        executeProductInfoRequest(obj.a);
                    } else if (obj.b == 1) {
                        beginPurchageProduct(obj.a());
                    } else if (obj.b == 2) {
                        consumeProduct(obj.a());
                    }
                }
            } else {
                while (mRequestObject.size() > 0) {
                    r obj = mRequestObject.remove(0);
                    if (obj.b == 0) {
                        mCallback.onFetchInfoFailed();
                    } else if (obj.b == 1) {
                        mCallback.onCancelled(obj.a());
                    } else if (obj.b == 2) {
                        mCallback.onCancelled(obj.a());
                    }
                }
            }
        }
    }

    private void consumeProduct() {
    }

    /**
     * Queries only when setup is complete and c is clear, calling b() first; the result reaches
     * mQueryFinishedListener, and an i exception is only printed, so no callback fires for that
     * request.
     */
    private void executeProductInfoRequest(List<String> inventorylist) {


        try {

            if (mSetUpComplete) {
                if (mHelper.c) {
                    restartIAhelper();
                    if (mRequestObject == null) {
                        mRequestObject = new ArrayList();
                    }
                    mRequestObject.add(new r(0, inventorylist));

                } else {
                    Log.e(TAG, "executeProductInfoRequest: ");
                    mHelper.b();
                    mHelper.a(true, inventorylist, mQueryFinishedListener);
                }
            } else {
                if (mRequestObject == null) {
                    mRequestObject = new ArrayList();

                }
                mRequestObject.add(new r(0, inventorylist));

            }


        } catch (i e) {
            e.printStackTrace();
        }
    }

    private void getListOfUserPurchasedItems() {
        try {


            mHelper.a(mGotInventoryListener);


        } catch (i e) {
            e.printStackTrace();
        }
    }

    public void checkForPurchasedItem() {
        try {
            mHelper.a(mGotInventoryListener);
        } catch (i e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the purchase in mInventory, which only mQueryFinishedListener fills; if no purchase
     * matches the id, nothing is sent. An i exception re-queues the request until the next drain,
     * which follows a setup callback or a successful consume.
     */
    public void consumeProduct(StoreProduct product) {
        try {

            if (mSetUpComplete) {
                if (mHelper.c) {
                    restartIAhelper();
                    if (mRequestObject == null) {
                        mRequestObject = new ArrayList();
                    }
                    mRequestObject.add(new r(2, product));
                } else {
                    p inv = mInventory;
                    q purchase = inv.a(product.getProductId());

                    if (purchase != null) {
                        Log.e(TAG, "purchase" + purchase.b());
                        mHelper.a(purchase, mConsumeFinishedListener);
                    }
                }
            } else {
                if (mRequestObject == null) {
                    mRequestObject = new ArrayList();
                }
                mRequestObject.add(new r(2, product));
            }
        } catch (i e) {
            if (mRequestObject == null) {
                mRequestObject = new ArrayList();
            }
            mRequestObject.add(new r(2, product));
            e.printStackTrace();
        }


    }

    /**
     * Consumes via mHelper.b(purchase) without a listener, so onConsumed is never sent and the
     * queue is not drained; when setup is incomplete or c is set, it queues without rebuilding the
     * helper.
     */
    public void consumeProductTest(StoreProduct product) {
        try {
            if (mSetUpComplete && !mHelper.c) {
                p inv = mInventory;
                q purchase = inv.a(product.getProductId());
                if (purchase != null) {
                    Log.e(TAG, "purchase" + purchase.b());
                    mHelper.b(purchase);
                }
            } else {
                if (mRequestObject == null) {
                    mRequestObject = new ArrayList();
                }
                mRequestObject.add(new r(2, product));
            }
        } catch (a e2) {
            e2.printStackTrace();
        }
    }

    /**
     * The flag is cleared first so new requests queue; mContext is cleared only if both helper
     * calls return normally, mHelper is nulled in every case so setupStoreInfo can build a new
     * one, and the queue is kept.
     */
    public void disposeStoreHelper() {
        mSetUpComplete = false;
        if (mHelper != null) {
            try {
                mHelper.b();
                mHelper.a();
                mContext = null;
            } catch (i e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
    }

    public void getProductInfo(List<String> inventorylist) {

        Log.e("Store", "getProductInfo: ");

        if (mSetUpComplete) {
            if (mHelper.c) {
                // helper needs a restart; queue the request until setup completes again
                restartIAhelper();
                addToRequestQueue(inventorylist, 0);
            } else {
                executeProductInfoRequest(inventorylist);
            }
        } else {
            addToRequestQueue(inventorylist, 0);
        }


    }

    /**
     * Without a helper this returns false; otherwise it returns the helper's answer for this
     * result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (mHelper != null) {
            return mHelper.a(requestCode, resultCode, data);
        }

        return false;
    }

    public void purchaseProduct(StoreProduct product) {

        if (mSetUpComplete) {
            Log.e("PURCHASE", "set up complete purchase product ");
            // Rebuilds the helper as restartIAhelper does, then queues the purchase for the next
            // queue drain.
            if (mHelper.c) {
                disposeStoreHelper();
                setupStoreInfo();
                if (mRequestObject == null) {
                    mRequestObject = new ArrayList();

                }
                mRequestObject.add(new r(1, product));

            } else {
                beginPurchageProduct(product);
            }
        } else {
            Log.e(TAG, "put end of queue");
            if (mRequestObject == null) {
                mRequestObject = new ArrayList();

            }
            mRequestObject.add(new r(1, product));

        }
    }

    public void restoreProduct(StoreProduct product) {
    }

    public void setStoreCallback(StoreCallback callback) {
    }

    public void setupStoreHelper(Context context) {
        this.mContext = context;
        setupStoreInfo();
    }

    private void restartIAhelper() {
        disposeStoreHelper();
        setupStoreInfo();
    }

    /**
     * Does nothing while a helper exists, which is why both rebuild paths dispose first; the
     * listener drains the queue on either setup outcome.
     */
    private void setupStoreInfo() {
        Log.e(TAG, "setup store helper");
        if (mHelper == null) {
            mSetUpComplete = false;
            mHelper = new b_2(mContext, api_key);
            mHelper.a(new m() {
                public void onIabSetupFinished(o result) {
                    if (result.c()) {
                        Log.e(TAG, "success " + result);
                        mSetUpComplete = true;
                        IS_ERROR = false;
                        checkForRequestQueue();
                    } else {
                        Log.e(TAG, "Problem setting up In-app Billing: " + result);
                        IS_ERROR = true;
                        mSetUpComplete = false;
                        checkForRequestQueue();
                    }
                }
            });
        }
    }

    /**
     * Keeps the inventory because consumeProduct looks purchases up in it.
     */
    n mQueryFinishedListener = new n() {

        public void onQueryInventoryFinished(o result, p inventory) {

            if (result.d()) {
                Log.e(TAG, "onQueryInventoryFinished: fail "+ result.b());
                mCallback.onFetchInfoFailed();
            } else {
                // WE have product info
                Log.e(TAG, "onQueryInventoryFinished: success");
                mInventory = inventory;
                mCallback.onProductInfoAvailable(inventory);
            }

        }
    };

    // Callback for when a purchase is finished
    l mPurchaseFinishedListener = new l() {

        public void onIabPurchaseFinished(o result, q purchase) {




            // A null purchase counts as failure even when result.d() is false, and onFailed may
            // then receive null.
            if (result.d() || purchase == null) {
                Log.e(TAG, "onIabPurchaseFinished: cancel");
                Log.d("PURCHASE", "Error purchasing: " + result);
                mCallback.onFailed(purchase, result);

            } else {
                Log.e("PURCHASE", "Successful " + purchase);
                mCallback.onPurchased(purchase);
                return;
            }

        }
    };

    // Called when consumption is complete
    j mConsumeFinishedListener = new j() {

        // Only success is handled, by onConsumed and a queue drain; a failed consume sends no
        // callback.
        public void onConsumeFinished(q purchase, o result) {
            if (result.c()) {
                mCallback.onConsumed(purchase);
                checkForRequestQueue();
            }

        }
    };
}
