package com.ixverio.maker.creators.tube.utils;

/**
 * Told when the user accepts a dialog from DialogUtils.
 */
public interface ConfirmListener {
    void onPositiveClicked();
}
