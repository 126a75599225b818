/*
 * Returns a newly built list of 19 StoreProduct entries, each made with the two-argument
 * constructor from a product id and a display name. Every call creates fresh objects, so callers
 * can change their list without affecting others. The ids use a different prefix from those in
 * StoreInfo, and the list includes a watermark item and six individual background tracks that
 * StoreInfo does not define.
 */
package com.ixverio.maker.creators.tube.InApp.store;

import java.util.ArrayList;

public class StoreItemInfo {

    public static ArrayList<StoreProduct> fetchAllStoreProductData(){
        ArrayList<StoreProduct> list = new ArrayList<StoreProduct>();

        // Order is fixed: the watermark item, three packs, the hip-hop, blockbuster and old-school
        // items, five effects, chipmunk, then the tracks.
        StoreProduct removeWaterMark = new StoreProduct("com.globaldelight.testapp.remove_watermark","Remove Watermark");
        list.add(removeWaterMark);
        StoreProduct VisualFxProductPack = new StoreProduct("com.globaldelight.testapp.trail_pack","One Month Trial Pack");
        list.add(VisualFxProductPack);

         // Reassigning the variable leaves the entry already added unchanged, so the list keeps
         // three distinct pack objects.
         VisualFxProductPack = new StoreProduct("com.globaldelight.testapp.visualfx_pack","Visual FX Pack");
        list.add(VisualFxProductPack);

        VisualFxProductPack = new StoreProduct("com.globaldelight.testapp.background_music","Background Music Pack");
        list.add(VisualFxProductPack);

        StoreProduct hip_hop_theme = new StoreProduct("com.globaldelight.testapp.theme_hiphop", "HipHop");
        list.add(hip_hop_theme);

        StoreProduct blockbuster_theme = new StoreProduct("com.globaldelight.testapp.filter_blockbuster", "Blockbuster");
        list.add(blockbuster_theme);


        StoreProduct old_school= new StoreProduct("com.globaldelight.testapp.filter_old_school", "Old School");
        list.add(old_school);

        StoreProduct rgb_split = new StoreProduct("com.globaldelight.testapp.visual_fx_rgb_split","RGB Split");
        list.add(rgb_split);

        StoreProduct jitter = new StoreProduct("com.globaldelight.testapp.visual_fx_jitter","Jitter");
        list.add(jitter);

        StoreProduct flicker = new StoreProduct("com.globaldelight.testapp.flicker","Flicker");
        list.add(flicker);

        StoreProduct shake = new StoreProduct("com.globaldelight.testapp.shake","Shake");
        list.add(shake);

        StoreProduct lineart = new StoreProduct("com.globaldelight.testapp.visual_fx_lineart","Lineart");
        list.add(lineart);

        StoreProduct chipmunk = new StoreProduct("com.globaldelight.testapp.audio_fx_chipmunk","Chipmunk");
        list.add(chipmunk);

        // The six tracks fill the last positions, indexes 13 to 18.
        StoreProduct m1 = new StoreProduct("com.globaldelight.testapp.background_track_energetic","Energetic");
        list.add(m1);

        StoreProduct m2 = new StoreProduct("com.globaldelight.testapp.background_track_tropical","Tropical");
        list.add(m2);

        StoreProduct m3 = new StoreProduct("com.globaldelight.testapp.background_track_reflection","Reflection");
        list.add(m3);

        StoreProduct m4 = new StoreProduct("com.globaldelight.testapp.background_track_rebelling","Rebelling");
        list.add(m4);

        StoreProduct m5 = new StoreProduct("com.globaldelight.testapp.background_track_westwings","Westwings");
        list.add(m5);

        StoreProduct m6 = new StoreProduct("com.globaldelight.testapp.background_track_chill","Chill");
        list.add(m6);

        return list;

    }
}
