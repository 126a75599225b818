/*
 * Builds a three-state StateListDrawable from drawable resource ids.
 */
package com.ixverio.maker.creators.tube.utils;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;

public class SelectorDrawables {

    /** Shows pressed while pressed, selected while the view is selected, and normal otherwise. */
    public static StateListDrawable create(Context context, int normal, int pressed, int selected) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable picks the first state set that matches, so pressed goes before
        // selected and the empty set, which matches any state, goes last. A view that is both
        // pressed and selected shows the pressed image.
        drawable.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, pressed));
        drawable.addState(new int[]{android.R.attr.state_selected}, ContextCompat.getDrawable(context, selected));
        drawable.addState(new int[]{}, ContextCompat.getDrawable(context, normal));
        return drawable;
    }
}
