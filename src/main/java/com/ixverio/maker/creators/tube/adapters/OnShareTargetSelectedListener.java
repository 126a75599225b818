/*
 * Callback receiving the key of a share target chosen in SocialShareAdapter.
 */
package com.ixverio.maker.creators.tube.adapters;

public interface OnShareTargetSelectedListener {
    void onSelectingApp(String key);
}
