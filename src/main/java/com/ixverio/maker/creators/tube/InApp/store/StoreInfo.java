/*
 * Builds a fixed in-memory product catalog once per process: getInstance lazily creates the single
 * StoreInfo and runs init, which creates StoreProduct entries, assigns their product ids and
 * appends them to mStoreProducts. Bundle products get a list of other products as the third
 * constructor argument, while single items pass null there. getStoreProducts hands out the live
 * list itself, so changes made by one caller are seen by every later caller.
 */
package com.ixverio.maker.creators.tube.InApp.store;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StoreInfo implements IStoreInfo {

    private static final boolean VERBOSE = true;
    private static StoreInfo sStoreInfo = null;
    private static final String TAG = StoreInfo.class.getSimpleName();
    /**
     * Holds 12 entries after one init call: five visual effects, the Visual FX pack, chipmunk, the
     * hip-hop, blockbuster and old-school items, one music track and the trial pack.
     */
    private ArrayList<StoreProduct> mStoreProducts = new ArrayList<>();

    /**
     * Creates and fills the instance on the first call only; later calls return the same object.
     */
    public static StoreInfo getInstance() {
        if (sStoreInfo == null) {
            sStoreInfo = new StoreInfo();
            sStoreInfo.init();
        }
        return sStoreInfo;
    }

    /**
     * Moves the current time by whole calendar days and returns epoch milliseconds; with -1 it
     * gives the same wall-clock time one day earlier, which is 86,400,000 ms back unless a
     * daylight-saving change falls in between.
     */
    private long getTimeOffsetToday(int offsetDays) {
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.add(Calendar.DATE, offsetDays);
        Date today = todayCalendar.getTime();
        return today.getTime();
    }

    @Override
    public ArrayList<StoreProduct> getStoreProducts() {
        return mStoreProducts;
    }

    /**
     * Appends rather than replaces, so calling init a second time adds duplicate entries.
     */
    public void init() {
        StoreProduct rgb_split = new StoreProduct("Buy RGB Split Effect", 8, null, -2, "1.99f", null, -2);
        rgb_split.setProductId("com.ixverio.maker.creators.tube.visual_fx_rgb_split");
        StoreProduct jitter = new StoreProduct("Buy Jitter", 10, null, -2, "1.99f", null, -2);
        jitter.setProductId("com.ixverio.maker.creators.tube.visual_fx_jitter");
        StoreProduct flicker = new StoreProduct("Buy Flicker", 6, null, -2, "1.99f", null, -2);
        flicker.setProductId("com.ixverio.maker.creators.tube.flicker");
        StoreProduct lineart = new StoreProduct("Buy LineArt", 35, null, -2, "1.99f", null, -2);
        lineart.setProductId("com.ixverio.maker.creators.tube.visual_fx_lineart");
        StoreProduct shake = new StoreProduct("Buy Shake", 35, null, -2, "1.99f", null, -2);
        shake.setProductId("com.ixverio.maker.creators.tube.shake");
        ArrayList<StoreProduct> productList = new ArrayList();
        productList.add(rgb_split);
        productList.add(jitter);
        productList.add(flicker);
        productList.add(lineart);
        productList.add(shake);
        // The pack holds productList, the same five objects that are also added to the catalog
        // individually below.
        StoreProduct VisualFxProductPack = new StoreProduct("Visual FX Pack", -3, productList, -2, "1.99f", "FREE for 1 month- All Themes - All Filters", -2);
        VisualFxProductPack.setProductId("com.ixverio.maker.creators.tube.visualfx_pack");
        mStoreProducts.add(rgb_split);
        mStoreProducts.add(jitter);
        mStoreProducts.add(flicker);
        mStoreProducts.add(lineart);
        mStoreProducts.add(shake);
        mStoreProducts.add(VisualFxProductPack);
        StoreProduct chipmunk = new StoreProduct("Buy Chipmunk", 101, null, -2, "1.99f", null, -2);
        chipmunk.setProductId("com.ixverio.maker.creators.tube.audio_fx_chipmunk");
        mStoreProducts.add(chipmunk);
        // This one-day-back timestamp goes where the single items pass -2.
        long now = getTimeOffsetToday(-1);
        StoreProduct backGroundMusicPack = new StoreProduct("Background Tracks", -3, productList, now, "1.99f", " All Background track", -1);
        backGroundMusicPack.setProductId("com.ixverio.maker.creators.tube.background_music");
        StoreProduct hip_hop_theme = new StoreProduct("Buy 'Hip-Hop' Theme", 405, null, -2, "1.99f", null, -2);
        hip_hop_theme.setProductId("com.ixverio.maker.creators.tube.theme_hiphop");
        mStoreProducts.add(hip_hop_theme);
        StoreProduct blockbuster_theme = new StoreProduct("Buy 'Blockbuster' Theme", 510, null, -2, "1.99f", null, -2);
        blockbuster_theme.setProductId("com.ixverio.maker.creators.tube.filter_blockbuster");
        mStoreProducts.add(blockbuster_theme);
        StoreProduct old_school_theme = new StoreProduct("Buy 'Old School' Theme", 512, null, -2, "1.99f", null, -2);
        old_school_theme.setProductId("com.ixverio.maker.creators.tube.filter_old_school");
        mStoreProducts.add(old_school_theme);

        StoreProduct back_migrd_funk_junk = new StoreProduct("Buy 'MIGRD Funk Junk' Music Track", 1005, null, -2, "1.20f", null, -2);
        back_migrd_funk_junk.setProductId("com.ixverio.maker.creators.tube.background_track_migrd_funk_junk");
        mStoreProducts.add(back_migrd_funk_junk);

        now = getTimeOffsetToday(-1);
        // The trial bundle has ten members and nests the Visual FX pack among them, so each effect
        // appears both directly and inside that nested pack.
        ArrayList<StoreProduct> trialPackList = new ArrayList();
        trialPackList.add(rgb_split);
        trialPackList.add(jitter);
        trialPackList.add(flicker);
        trialPackList.add(lineart);
        trialPackList.add(shake);
        trialPackList.add(VisualFxProductPack);
        trialPackList.add(hip_hop_theme);
        trialPackList.add(blockbuster_theme);
        trialPackList.add(old_school_theme);
        trialPackList.add(chipmunk);

        StoreProduct trailpack = new StoreProduct("One Month Trial Pack", -3, trialPackList, now, "1.99f", "FREE for 1 month- All Themes - All Filters", -1);
        trailpack.setProductId("com.ixverio.maker.creators.tube.trail_pack");
        mStoreProducts.add(trailpack);
    }
}
