package com.ixverio.maker.creators.tube_framework.format;

import android.content.Context;

import com.ixverio.maker.creators.tube.activity.DZDazzleApplication;

import java.util.ArrayList;

/**
 * What this device can't decode, in ItemLocks' item codes.
 */
public class FormatSupport {

    /** context may be null: the application found the codes at start. */
    public static ArrayList<Integer> formatsFor(Context context) {
        return DZDazzleApplication.getUnSupportedFeatures();
    }
}
