/*
 * Callback receiving the platform key chosen on a ShareViewPagerAdapter page.
 */
package com.ixverio.maker.creators.tube.adapters;

public interface OnSocialTargetSelectedListener {
    void onSelectingApp(String type);
}
