/*
 * Callback receiving the chosen share app's ResolveInfo together with the text to share.
 */
package com.ixverio.maker.creators.tube.adapters;

import android.content.pm.ResolveInfo;

public interface OnAppSelectedListener {
    void onSelectingApp(ResolveInfo info, String shareText);
}
