package com.ixverio.maker.creators.tube.InApp.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixverio.maker.creators.tube.InApp.a.o;
import com.ixverio.maker.creators.tube.InApp.a.p;
import com.ixverio.maker.creators.tube.InApp.a.q;
import com.ixverio.maker.creators.tube.utils.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The one gate every locked item asks. It holds the catalogue (StoreInfo), drives the Store and
 * turns its billing events into IUIStoreCallback calls. An item is owned only when the billing
 * service reports its product, or a running pack that holds it, as bought; ids no product covers
 * are free content.
 */
public class GateKeepClass implements GateKeeper, StoreHelper.StoreCallback {

    private static final String TAG = GateKeepClass.class.getSimpleName();
    private static final String SKU_PREFIX = "com.ixverio.maker.creators.tube.";
    private static final int REMOVE_WATER_MARK_ID = 1;
    private static final int PURCHASE_CANCELLED = -1005;
    private static GateKeepClass sGateKeepClass;

    private final Context mContext;
    private final Store mStore;
    private final StoreInfo mStoreInfo;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private StoreHelper.IUIStoreCallback mHelperCallback;
    private JSONArray mServerStoreInfo;
    private final StoreProduct mRemoveWaterMark;

    private GateKeepClass(Context context) {
        mContext = context;
        mStoreInfo = StoreInfo.getInstance();
        mRemoveWaterMark = new StoreProduct("Remove Watermark", REMOVE_WATER_MARK_ID, null, -2, null, null, -2);
        mRemoveWaterMark.setProductId(SKU_PREFIX + "remove_watermark");
        mStoreInfo.getStoreProducts().add(mRemoveWaterMark);
        // Prices stay unknown until the billing service gives them.
        for (StoreProduct product : mStoreInfo.getStoreProducts()) {
            product.setPrice(null);
        }
        mStore = new Store(context, this);
    }

    public static synchronized GateKeepClass getInstance(Context context) {
        if (sGateKeepClass == null) {
            Context app = context.getApplicationContext();
            sGateKeepClass = new GateKeepClass(app != null ? app : context);
        }
        return sGateKeepClass;
    }

    public ArrayList<StoreProduct> getProductList() {
        return mStoreInfo.getStoreProducts();
    }

    @Override
    public ArrayList<StoreProduct> getProductsForIdentifier(int internalId) {
        ArrayList<StoreProduct> products = new ArrayList<>();
        for (StoreProduct product : mStoreInfo.getStoreProducts()) {
            if (product.getInternalIdentifier() == internalId || holds(product, internalId)) {
                products.add(product);
            }
        }
        return products;
    }

    private static boolean holds(StoreProduct pack, int internalId) {
        if (pack.getLinkedProducts() == null) {
            return false;
        }
        for (StoreProduct product : pack.getLinkedProducts()) {
            if (product.getInternalIdentifier() == internalId || holds(product, internalId)) {
                return true;
            }
        }
        return false;
    }

    /** The watermark removal shares id 1 with B&W but gates only the export, not an effect. */
    private boolean isOwned(int internalId) {
        ArrayList<StoreProduct> products = getProductsForIdentifier(internalId);
        products.remove(mRemoveWaterMark);
        for (StoreProduct product : products) {
            if (product.mIsPurchased && (!product.isTrialPack() || product.getDaysLeft() > 0)) {
                return true;
            }
        }
        return products.isEmpty();
    }

    public boolean isWaterMarkRemoved() {
        return mRemoveWaterMark.mIsPurchased;
    }

    public boolean isVideoIAOwned(int filterId) {
        return isOwned(filterId);
    }

    public boolean isAudioIAOwned(int filterId) {
        return isOwned(filterId);
    }

    public boolean isThemeOwned(int flavourId) {
        return isOwned(flavourId);
    }

    public boolean isFilterOwned(int filterId) {
        return isOwned(filterId);
    }

    public boolean isViztuneOwned(int clipIndex) {
        return isOwned(clipIndex);
    }

    private StoreProduct findProduct(String productId) {
        for (StoreProduct product : mStoreInfo.getStoreProducts()) {
            if (product.getProductId().equals(productId)) {
                return product;
            }
        }
        return null;
    }

    public void setHelperCallback(StoreHelper.IUIStoreCallback callback) {
        mHelperCallback = callback;
    }

    public void setUpStoreHelper(Activity activity) {
        mStore.setupStoreHelper(activity);
    }

    public void disposeHelper() {
        mStore.disposeStoreHelper();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return mStore.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * A helper whose setup failed never drains its queue again, so a new request rebuilds it and
     * waits for the new setup's answer.
     */
    private void retryFailedSetup() {
        if (mStore.mHelper != null && mStore.IS_ERROR) {
            Context context = mStore.mContext;
            mStore.disposeStoreHelper();
            mStore.setupStoreHelper(context);
        }
    }

    public void purchaseProduct(StoreProduct product) {
        mStore.purchaseProduct(product);
        retryFailedSetup();
    }

    /**
     * Asks the billing service for the prices and the purchases of every product (the restore).
     * The answer comes through onStoreInfoFetchComplete. Store requests run on the main thread.
     * The start-up refresh comes before any store screen has set the billing helper up, so it is
     * set up here then.
     */
    public void fetchProductInfo() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    fetchProductInfo();
                }
            });
            return;
        }
        ArrayList<String> productIds = new ArrayList<>();
        for (StoreProduct product : mStoreInfo.getStoreProducts()) {
            productIds.add(product.getProductId());
        }
        if (mStore.mHelper == null) {
            mStore.setupStoreHelper(mContext);
        }
        mStore.getProductInfo(productIds);
        retryFailedSetup();
    }

    /**
     * Reads the store part of the server data: {"store":[{"product_id","type","image","color"}]}.
     */
    public void fetchStoreInfo() {
        String data = AppPreferences.getInstance(mContext).getApiData();
        try {
            mServerStoreInfo = data == null ? null : new JSONObject(data).optJSONArray("store");
        } catch (JSONException e) {
            Log.w(TAG, "fetchStoreInfo: " + e.getMessage());
            mServerStoreInfo = null;
        }
    }

    /**
     * Gives the catalogue the server's display data: list type, image and colour. Prices and
     * ownership come only from the billing service.
     */
    public void updateStoreInfor() {
        if (mServerStoreInfo == null) {
            return;
        }
        for (int k = 0; k < mServerStoreInfo.length(); k++) {
            JSONObject item = mServerStoreInfo.optJSONObject(k);
            StoreProduct product = item == null ? null : findProduct(item.optString("product_id"));
            if (product != null) {
                product.setProductType(item.optString("type", null));
                product.setImageName(item.optString("image", null));
                product.setColorCode(item.optString("color", null));
            }
        }
    }

    /**
     * Applies the stored server data when the server config did not get that far.
     */
    public void getServerUpdate() {
        if (mServerStoreInfo == null) {
            fetchStoreInfo();
            updateStoreInfor();
        }
    }

    @Override
    public void onPurchased(q purchase) {
        StoreProduct product = findProduct(purchase.a());
        if (product == null) {
            Log.w(TAG, "onPurchased: unknown product " + purchase.a());
            return;
        }
        product.mIsPurchased = true;
        product.setPurchaseTime(purchase.c());
        if (mHelperCallback != null) {
            mHelperCallback.onPurchase(product);
        }
    }

    @Override
    public void onCancelled(StoreProduct product) {
        if (mHelperCallback != null) {
            mHelperCallback.onFailed(product, PURCHASE_CANCELLED);
        }
    }

    @Override
    public void onFetchInfoFailed() {
        if (mHelperCallback != null) {
            mHelperCallback.onStoreInfoFetchComplete(false);
        }
    }

    @Override
    public void onConsumed(q purchase) {
        StoreProduct product = findProduct(purchase.a());
        if (product != null) {
            product.mIsPurchased = false;
        }
        if (mHelperCallback != null) {
            mHelperCallback.onConsumed(product);
        }
    }

    @Override
    public void onFailed(q purchase, o result) {
        if (mHelperCallback != null) {
            mHelperCallback.onFailed(purchase == null ? null : findProduct(purchase.a()), result.a());
        }
    }

    @Override
    public void onProductUpdateCompletion() {
    }

    @Override
    public void onProductInfoAvailable(p inventory) {
        for (StoreProduct product : mStoreInfo.getStoreProducts()) {
            q purchase = inventory.a(product.getProductId());
            product.mIsPurchased = purchase != null;
            if (purchase != null) {
                product.setPurchaseTime(purchase.c());
            }
            String price = inventory.b(product.getProductId());
            if (price != null) {
                product.setPrice(price);
            }
        }
        if (mHelperCallback != null) {
            mHelperCallback.onStoreInfoFetchComplete(true);
        }
    }
}
