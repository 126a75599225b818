/*
 * Holds one catalogue entry: its billing product id, name, internal id, linked pack contents,
 * price, display data and ownership. GateKeepClass fills the price and mIsPurchased from the
 * billing inventory and the image, colour and list type from the server data, then reads ownership
 * back through mIsPurchased, isTrialPack and getDaysLeft. The class is Serializable, so every
 * field type it holds, including the nested linked products, must stay serializable too.
 */
package com.ixverio.maker.creators.tube.InApp.store;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One store item or pack. A pack holds the products it unlocks in mLinkedProducts; a single item
 * unlocks the filter, theme or track whose id is mInternalIdentifier.
 */
public class StoreProduct implements Serializable {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    /**
     * Trial length in days; getDaysLeft counts down from this.
     */
    private static final int TRIAL_DAYS = 30;

    private String mProductId;
    private String mProductName;
    private int mInternalIdentifier;
    private ArrayList<StoreProduct> mLinkedProducts;
    /**
     * Starts as the constructor's time argument and is replaced by the purchase time through
     * setPurchaseTime; getDaysLeft counts from it.
     */
    private long mTime;
    private String mPrice;
    private String mProductInfo;
    /**
     * A flag of -1 makes the product a trial pack; the short constructor passes -2, so those
     * products never are.
     */
    private int mFlag;
    private String mImageName;
    private String mColorCode;
    private String mProductType;
    /**
     * Written directly by GateKeepClass on purchase, consume and inventory refresh.
     */
    public boolean mIsPurchased;

    public StoreProduct(String productId, String name) {
        // Internal id 0, no linked products, time and flag -2, no price or info; only the id and
        // name are real.
        this(name, 0, null, -2, null, null, -2);
        mProductId = productId;
    }

    public StoreProduct(String name, int internalIdentifier, ArrayList<StoreProduct> linked, long time,
                        String price, String info, int flag) {
        mProductName = name;
        mInternalIdentifier = internalIdentifier;
        mLinkedProducts = linked;
        mTime = time;
        mPrice = price;
        mProductInfo = info;
        mFlag = flag;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductName() {
        return mProductName;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getProductInfo() {
        return mProductInfo;
    }

    public String getImageName() {
        return mImageName;
    }

    public void setImageName(String imageName) {
        mImageName = imageName;
    }

    public String getColorCode() {
        return mColorCode;
    }

    public void setColorCode(String colorCode) {
        mColorCode = colorCode;
    }

    public String getProductType() {
        return mProductType;
    }

    public void setProductType(String productType) {
        mProductType = productType;
    }

    public ArrayList<StoreProduct> getLinkedProducts() {
        return mLinkedProducts;
    }

    public int getInternalIdentifier() {
        return mInternalIdentifier;
    }

    /**
     * Packs built with flag -1 are time limited: they run for a month from mTime.
     */
    public boolean isTrialPack() {
        return mFlag == -1;
    }

    public void setPurchaseTime(long time) {
        mTime = time;
    }

    public int getDaysLeft() {
        // Integer division drops part days. Bought 10.5 days ago: 907,200,000 / 86,400,000 = 10,
        // so 30 - 10 = 20 days left. An unset time of -2 gives a huge elapsed span and a negative
        // result.
        long left = TRIAL_DAYS - (System.currentTimeMillis() - mTime) / DAY_MS;
        // Negative remainders clamp to 0, so an expired trial reads as 0, never below, and
        // GateKeepClass then treats it as not owned.
        return (int) Math.max(0, left);
    }

    @Override
    public String toString() {
        return mProductName + " (" + mProductId + ")";
    }
}
