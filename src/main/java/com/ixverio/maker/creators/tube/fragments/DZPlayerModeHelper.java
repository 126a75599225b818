/*
 * Extends DZEditModeHelper with mode-level calls for attaching a Fragment, reading the current
 * mode, reporting bar and toolbar heights, and passing theme volume and flavour data as a HashMap.
 */
package com.ixverio.maker.creators.tube.fragments;

import android.support.v4.app.Fragment;

import java.util.HashMap;

public interface DZPlayerModeHelper extends DZEditModeHelper {

    void attachedFragment(Fragment fragment);

    int getCurrentMode();

    void setEnableRecyclerViewOverlay(boolean enable);

    void onEndOfAudioInstantAction();

    void onEndOfVideoInstantAction();

    int getIABarHeight();

    void updatePurchaseUI();

    float getToolbarHeight();

    void updateThemeVolume(int themeVolume);

    void updateFlavour(HashMap<String, Object> data);
}
