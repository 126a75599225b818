package com.ixverio.maker.creators.tube_framework.player;

import android.content.Context;

import com.ixverio.maker.creators.tube.decode.ItemLocks;

import java.util.ArrayList;

/**
 * Whether a file can be played here: none of ItemLocks' codes 0 (unreadable), 1 (audio to convert)
 * or 3 (video not playable) applies to it.
 */
public class FileValidator {

    /** context may be null; unsupportedFeatures as FormatSupport.formatsFor gives them. */
    public static boolean validate(String path, Context context, ArrayList<Integer> unsupportedFeatures) {
        ArrayList<Integer> items = ItemLocks.lockedItems(path, unsupportedFeatures);
        return !items.contains(0) && !items.contains(1) && !items.contains(3);
    }
}
